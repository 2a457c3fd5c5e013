/*
 * Exercises the CheckForNewMessages service against the fake server under host: messages for ANA
 * are posted to the notification send endpoint, and the tests watch the system notifications and
 * what the receive endpoint still returns. The service polls while the app runs, so the tests move
 * time forward with wait steps and await the results.
 */
package com.britelor.ui.Services;

import static com.britelor.Fixtures.ANA;
import static com.britelor.Fixtures.BRUNO;
import static com.britelor.Fixtures.CARLOS;
import static com.britelor.Fixtures.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.britelor.HostTest;
import com.britelor.R;
import com.britelor.ui.ChatActivity;
import com.britelor.ui.DAO.ContactDAO;
import com.britelor.ui.Entity.Contact;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowNotificationManager;

public class CheckForNewMessagesTest extends HostTest {

    /**
     * Counts the entries the receive endpoint returns for ANA, which the tests read as her
     * messages still pending.
     */
    private int pendingForAna() throws Exception {
        return new JSONArray(post(host, "mensagens/notificacao/receber/", new JSONObject().put("toId", ANA))).length();
    }

    @Test
    public void theChatOnTopMarksItsOwnMessagesReadAndAnotherSendersNoticeOpensTheirChat() throws Exception {
        // Stored as a contact so that BRUNO is entry 0 of the chat list.
        Contact bruno = new Contact();
        bruno.setFacebookId(BRUNO);
        bruno.setName("Bruno Lima");
        new ContactDAO(app).insert(bruno);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        host.signIn(ANA, "Ana Souza");
        host.step("click btn_chat");
        // With BRUNO's chat on top, his messages are expected to be marked read without a
        // notification.
        host.step("pick contact_list 0");

        post(host, "mensagens/notificacao/enviar/", new JSONObject().put("fromName", "Bruno Lima").put("fromId", BRUNO).put("toId", ANA));
        post(host, "mensagens/notificacao/enviar/", new JSONObject().put("fromName", "Carlos Dias").put("fromId", CARLOS).put("toId", ANA));
        // After 11 seconds neither message has raised a notification, and only the one from CARLOS
        // stays pending.
        host.step("wait 11");
        assertEquals(0, notifications.getAllNotifications().size());
        assertEquals(1, pendingForAna());

        host.step("back");
        // Leaving the chat and the contact list lets the next poll notify about CARLOS.
        host.step("back");
        host.await(() -> notifications.getAllNotifications().size() == 1);

        Notification notification = notifications.getAllNotifications().get(0);
        // The title is fixed and the text is the sender's name.
        assertEquals("CaronaFree - Nova Mensagem", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Carlos Dias", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.notification, notification.getSmallIcon().getResId());
        // Once notified, the message must no longer be pending; the checked exception is wrapped
        // because the lambda passed to await cannot throw it.
        host.await(() -> {
            try {
                return pendingForAna() == 0;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // Tapping the notification opens the chat with its sender.
        host.step("notification 0");
        assertTrue(host.top() instanceof ChatActivity);
        assertEquals(CARLOS, host.top().getIntent().getStringExtra("toFacebookId"));
    }

    @Test
    public void aPollWithNoNetworkLeavesTheNextPollsToCome() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network during sign-in the first poll finds none; the saved network info
        // is restored right after.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        host.signIn(ANA, "Ana Souza");
        shadowOf(connectivity).setActiveNetworkInfo(network);

        post(host, "mensagens/notificacao/enviar/", new JSONObject().put("fromName", "Bruno Lima").put("fromId", BRUNO).put("toId", ANA));
        // A later poll must still run and raise the notification.
        host.step("wait 10");

        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        host.await(() -> notifications.getAllNotifications().size() == 1);
    }
}
