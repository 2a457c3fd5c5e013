/*
 * Gives each test a new Host, built before it runs and closed after it, so the REST server and
 * started services end with each test; app is Robolectric's application.
 */
package com.britelor;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the tests that run the app in its host.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {

    protected final Application app = RuntimeEnvironment.getApplication();
    protected Host host;

    @Before
    public void startHost() throws Exception {
        host = new Host();
    }

    @After
    public void stopHost() {
        host.close();
    }
}
