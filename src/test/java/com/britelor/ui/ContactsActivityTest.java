/*
 * Checks the contacts screen reached from the chat button after signing in: two saved contacts are
 * listed, picking a row opens the chat for that contact, and deleting asks for confirmation first.
 */
package com.britelor.ui;

import static com.britelor.Fixtures.ANA;
import static com.britelor.Fixtures.BRUNO;
import static com.britelor.Fixtures.CARLOS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.britelor.HostTest;
import com.britelor.R;
import com.britelor.ui.DAO.ContactDAO;
import com.britelor.ui.Entity.Contact;

import org.junit.Before;
import org.junit.Test;

public class ContactsActivityTest extends HostTest {

    @Before
    public void setUp() throws Exception {
        // Both contacts are inserted before sign-in, so the list already holds them when it opens.
        ContactDAO contactDAO = new ContactDAO(app);
        for (String[] person : new String[][] {{BRUNO, "Bruno Lima"}, {CARLOS, "Carlos Dias"}}) {
            Contact contact = new Contact();
            contact.setFacebookId(person[0]);
            contact.setName(person[1]);
            contactDAO.insert(contact);
        }
        host.signIn(ANA, "Ana Souza");
        host.step("click btn_chat");
    }

    @Test
    public void savedContactsAreListedAndATapOpensTheirChat() {
        assertTrue(host.screen().contains("[contact_user_name] Bruno Lima"));
        assertTrue(host.screen().contains("[contact_user_name] Carlos Dias"));

        // Row 1 is the second inserted contact, and its Facebook id reaches the chat as the
        // toFacebookId extra.
        host.step("pick contact_list 1");

        assertTrue(host.top() instanceof ChatActivity);
        assertEquals(CARLOS, host.top().getIntent().getStringExtra("toFacebookId"));
    }

    @Test
    public void deletingAsksFirstAndYesRemovesTheContact() {
        host.step("click deleteConcacts");
        assertTrue(host.screen().contains(app.getString(R.string.areYouSure)));
        // Answering no leaves both contacts in the table.
        host.step("click " + app.getString(R.string.noRemoveContacts));
        assertEquals(2, new ContactDAO(app).getContacts("").size());

        host.step("click deleteConcacts");
        // Answering yes deletes one contact and keeps the contacts screen on top.
        host.step("click " + app.getString(R.string.yesRemoveContacts));

        assertEquals(1, new ContactDAO(app).getContacts("").size());
        assertTrue(host.top() instanceof ContactsActivity);
        assertFalse(host.screen().contains("Bruno Lima"));
        assertTrue(host.screen().contains("[contact_user_name] Carlos Dias"));
    }
}
