package com.britelor;

import com.facebook.Profile;

import java.io.FileOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host and prints each screen: the sign-in screen, then the screen after
 * each of the user's steps (-Dsteps="step; step; ...", by default the sign-in). The phone's
 * Facebook account is -Dprofile="id;name" (none: no account). The device's log goes to
 * target/logcat.txt.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        System.setErr(new PrintStream(new FileOutputStream("target/logcat.txt"), true, "UTF-8"));
        String[] account = System.getProperty("profile", "100004567890123;Ana Souza").split(";");
        Profile.setCurrentProfile(account.length < 2 ? null : new Profile(account[0], account[1], null));

        Host host = new Host();
        host.launch();
        System.out.print(host.screen());
        for (String step : System.getProperty("steps", "click fb_login_button").split(";")) {
            System.out.println("> " + step.trim());
            host.step(step);
            System.out.print(host.screen());
        }
        host.close();
    }
}
