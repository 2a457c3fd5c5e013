/*
 * Checks one sync after sign-in: a user posted to the server beforehand comes down into the local
 * table, and the signed-in user goes up and is marked synced there.
 */
package com.britelor.ui.Services;

import static com.britelor.Fixtures.ANA;
import static com.britelor.Fixtures.BRUNO;
import static com.britelor.Fixtures.post;
import static org.junit.Assert.assertEquals;

import com.britelor.HostTest;
import com.britelor.ui.DAO.UserDAO;
import com.britelor.ui.Entity.User;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class SyncUsersTest extends HostTest {

    @Test
    public void theLoggedUserGoesUpMarkedSyncedAndTheOtherUsersComeDown() throws Exception {
        post(host, "user/enviar/", new JSONObject().put("facebook_id", BRUNO).put("name", "Bruno Lima").put("img_url", ""));
        UserDAO userDAO = new UserDAO(app);

        host.signIn(ANA, "Ana Souza");
        // Sign-in starts the sync in the background, so the test waits until both directions have
        // landed before it asserts anything.
        host.await(() -> userDAO.getLoggedUser().getIsSync() == 1 && userDAO.getUsers("facebook_id = '" + BRUNO + "'").size() == 1);

        User bruno = userDAO.getUsers("facebook_id = '" + BRUNO + "'").get(0);
        assertEquals("Bruno Lima", bruno.getName());
        assertEquals("false", bruno.getLogged_user());
        assertEquals(ANA, userDAO.getLoggedUser().getFacebookId());
        // Asking the server as Bruno gives back only Ana, which shows the upload reached it.
        JSONArray onBrunosPhone = new JSONArray(post(host, "users/receber/", new JSONObject().put("facebook_id", BRUNO)));
        assertEquals(1, onBrunosPhone.length());
        assertEquals("Ana Souza", onBrunosPhone.getJSONObject(0).getString("name"));
    }
}
