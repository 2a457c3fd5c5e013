/*
 * Drives LoginActivity through the shared host from HostTest and checks what sign-in and logout
 * leave in the users table, read back through UserDAO. Each test checks the logged user, the
 * services started and the activity on top.
 */
package com.britelor.ui;

import static com.britelor.Fixtures.ANA;
import static com.britelor.Fixtures.BRUNO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.britelor.HostTest;
import com.britelor.R;
import com.britelor.ui.DAO.UserDAO;
import com.britelor.ui.Entity.User;
import com.britelor.ui.Services.SyncUsers;
import com.facebook.Profile;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends HostTest {

    @Test
    public void signInKeepsTheUserStartsTheUserSyncAndOpensTheMap() {
        // signIn returns the activity on top once the login is done, and that activity must be the
        // map.
        assertTrue(host.signIn(ANA, "Ana Souza") instanceof MapActivity);

        User user = new UserDAO(app).getLoggedUser();
        assertEquals(ANA, user.getFacebookId());
        assertEquals("Ana Souza", user.getName());
        // A non-null result means the sign-in started the SyncUsers service.
        assertNotNull(host.service(SyncUsers.class));
        host.step("home");
        assertTrue(host.screen(), host.screen().contains("[profile_name_text_view_header] Ana Souza"));
    }

    @Test
    public void signInWithNoAccountStaysOnTheSignInScreenWithItsMessage() {
        // With no current profile, the login button has no account to save.
        Profile.setCurrentProfile(null);
        host.launch();
        host.step("click fb_login_button");

        assertTrue(host.top() instanceof LoginActivity);
        assertEquals(app.getString(R.string.common_google_play_services_sign_in_failed_text), ShadowToast.getTextOfLatestToast());
        // getLoggedUser still returns an object here, only with a null id, so the test checks the
        // id and not the object.
        assertNull(new UserDAO(app).getLoggedUser().getFacebookId());
    }

    @Test
    public void logoutLeadsBackToSignInAndANewSignInMakesTheNewUserTheLoggedOne() {
        host.signIn(ANA, "Ana Souza");
        host.step("home");
        // Item 3 of the drawer list logs out.
        host.step("pick list_slidermenu 3");
        assertTrue(host.top() instanceof LoginActivity);

        Profile.setCurrentProfile(new Profile(BRUNO, "Bruno Lima", null));
        host.step("click fb_login_button");

        UserDAO userDAO = new UserDAO(app);
        assertEquals(BRUNO, userDAO.getLoggedUser().getFacebookId());
        // The logged flag is stored as the strings 'true' and 'false', and after the second
        // sign-in exactly one row may hold 'true'.
        assertEquals(1, userDAO.getUsers("logged_user = 'true'").size());
        assertEquals("false", userDAO.getUsers("facebook_id = '" + ANA + "'").get(0).getLogged_user());
    }
}
