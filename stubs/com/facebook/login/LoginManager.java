package com.facebook.login;

import android.app.Activity;

import com.facebook.Profile;

/**
 * Stand-in for the Facebook SDK's sign-in (a sign-in service, not rebuilt; no network): signing in
 * answers with the profile that the run or the test gave, or null when none was given.
 */
public final class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public Profile logIn(Activity activity) {
        return Profile.getCurrentProfile();
    }

    public void logOut() {
        Profile.setCurrentProfile(null);
    }
}
