/*
 * Tests the chat screen end to end through the host. Rides and contacts are seeded through the
 * DAOs, a user signs in and reaches the chat either from a map marker's info window or from the
 * contacts list. Assertions read the rendered screen, the message list rows, the REST server's
 * notices and the local contacts table.
 */
package com.britelor.ui;

import static com.britelor.Fixtures.ANA;
import static com.britelor.Fixtures.BRUNO;
import static com.britelor.Fixtures.CARLOS;
import static com.britelor.Fixtures.FUTURE;
import static com.britelor.Fixtures.carona;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.RelativeLayout;

import com.britelor.Fixtures;
import com.britelor.HostTest;
import com.britelor.R;
import com.britelor.ui.DAO.CaronaDAO;
import com.britelor.ui.DAO.ContactDAO;
import com.britelor.ui.Entity.ChatMessage;
import com.britelor.ui.Entity.Contact;
import com.firebase.client.Firebase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ChatActivityTest extends HostTest {

    /** Davi's and Bruno's first nine digits add up to Ana's and Carlos's. */
    private static final String DAVI = "100002468000000";

    /**
     * The chat's message list, looked up on whichever activity is currently on top.
     */
    private ListView messages() {
        return host.top().findViewById(android.R.id.list);
    }

    /**
     * A row counts as the signed-in user's own when its user-data block carries a non-zero
     * ALIGN_PARENT_RIGHT rule.
     */
    private boolean onTheRight(int row) {
        RelativeLayout data = messages().getChildAt(row).findViewById(R.id.rl_chat_user_data);
        return ((RelativeLayout.LayoutParams) data.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_RIGHT] != 0;
    }

    @Test
    public void sentMessagesAreListedOnMySideAndAskTheServerToNotifyTheOtherUser() throws Exception {
        // A ride offered by the other user gives the map its first marker, and that marker's info
        // window opens the chat with that user.
        new CaronaDAO(app).insert(carona(0, BRUNO, "Parque Ibirapuera", "Praça da Sé", FUTURE));
        host.signIn(ANA, "Ana Souza");
        host.step("marker 0");
        host.step("window");
        assertTrue(host.screen().contains("[action_bar_title] Bruno Lima"));

        host.step("type text_edit Oi Bruno");
        host.step("click send_button");
        host.step("type text_edit Saio às 9h");
        host.step("click send_button");
        // The third send has an empty field, so it only shows the empty_text toast and adds no
        // row, leaving two messages.
        host.step("click send_button");

        assertEquals(app.getString(R.string.empty_text), ShadowToast.getTextOfLatestToast());
        host.await(() -> messages().getChildCount() == 2);
        assertTrue(host.screen().contains("[user_text] Oi Bruno"));
        assertTrue(host.screen().contains("[user_text] Saio às 9h"));
        assertTrue(onTheRight(0) && onTheRight(1));
        // Each sent message leaves one notice for the other user on the REST server; the second
        // notice names the sender's id and name.
        JSONArray notices = new JSONArray(Fixtures.post(host, "mensagens/notificacao/receber/", new JSONObject().put("toId", BRUNO)));
        assertEquals(2, notices.length());
        assertEquals(ANA, notices.getJSONObject(1).getString("fromId"));
        assertEquals("Ana Souza", notices.getJSONObject(1).getString("fromName"));

        // Opening the same chat again must not add a second contact row.
        host.step("back");
        host.step("marker 0");
        host.step("window");
        assertEquals(1, new ContactDAO(app).getContacts("").size());
    }

    @Test
    public void onlyThePairsMessagesAreListedTheOtherUsersOnTheirSideAndANamelessChatHasTheChatTitle() {
        // Contacts with empty names make the chat fall back to the chat_title string as its title.
        for (String facebookId : new String[] {BRUNO, CARLOS}) {
            Contact contact = new Contact();
            contact.setFacebookId(facebookId);
            contact.setName("");
            new ContactDAO(app).insert(contact);
        }
        // A first user sends a message to the first contact; it must not show in the later pair's
        // chat, which is why the awaited count is one.
        host.signIn(DAVI, "Davi Rocha");
        host.step("click btn_chat");
        host.step("pick contact_list 0");
        host.step("type text_edit Para o Bruno");
        host.step("click send_button");
        host.signIn(ANA, "Ana Souza");
        host.step("click btn_chat");
        host.step("pick contact_list 1");
        assertTrue(host.screen().contains("[action_bar_title] " + app.getString(R.string.chat_title)));

        // A message pushed through the Firebase client with the pair's identifier arrives in the
        // open chat as one from the other user.
        new Firebase(System.getProperty("firebase.url")).push()
                .setValue(new ChatMessage("Carlos Dias", "Oi Ana", CARLOS, ANA, "", ChatActivity.usersIdentifier(CARLOS, ANA)));

        host.await(() -> messages().getChildCount() == 1);
        assertTrue(host.screen().contains("[user_name] Carlos Dias"));
        assertTrue(host.screen().contains("[user_text] Oi Ana"));
        // Incoming rows stay on the left side.
        assertFalse(onTheRight(0));
    }
}
