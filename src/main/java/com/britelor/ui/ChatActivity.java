/*
 * Shows and sends the one-to-one chat between the logged-in user and a partner whose Facebook id,
 * name and image URL arrive as intent extras. onCreate reads those extras, stores the partner as a
 * local contact, and binds a Firebase list adapter to the messages whose usersIdentifier equals
 * the pair's key from usersIdentifier. The send button calls sendMessage, which pushes a
 * ChatMessage under the same key so it shows in the list. sendMessage then fills three
 * notification fields and runs SendMessageNotification, which posts them to the REST server.
 * onDestroy cleans up the adapter.
 */
package com.britelor.ui;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.britelor.R;
import com.britelor.ui.DAO.ContactDAO;
import com.britelor.ui.DAO.UserDAO;
import com.britelor.ui.Entity.ChatMessage;
import com.britelor.ui.Entity.Contact;
import com.britelor.ui.Entity.User;
import com.britelor.ui.Helpers.Connectivity;
import com.britelor.ui.Helpers.FontApplier;
import com.firebase.client.Firebase;
import com.firebase.ui.FirebaseListAdapter;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends FontApplier {

    /**
     * Root Firebase reference; messages are pushed as its direct children and queried by their
     * usersIdentifier child.
     */
    private Firebase mFirebaseRef;
    /**
     * Logged user's id, set on every populateView call and compared with each message's recipient
     * id.
     */
    private static String facebookId;
    FirebaseListAdapter<ChatMessage> mListAdapter;
    /**
     * Partner id; keeps this initial value when the intent has no extras, and becomes null if the
     * extras lack the key.
     */
    private String toFacebookId = "000000000";
    private String userNameString = "";
    private String imgUrl = "";
    private ImageView backButton;
    private User interlocutor;
    private TextView chatTitle;
    public Intent chatIntent;
    /**
     * Set in sendMessage just before SendMessageNotification starts, which reads them on its
     * background thread.
     */
    private String fromNotificationUserId,fromNotificationUserName,toNotificationUserId;
    /**
     * Static so other classes can read which pair is open: toIdRead is the logged user and
     * fromIdRead the partner; both are set only when extras are present.
     */
    public static String toIdRead,fromIdRead;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Firebase needs the Android context before any Firebase reference is built below.
        Firebase.setAndroidContext(this);

        //Inflate the Layout
        setContentView(R.layout.chat_activity);

        //Get ActionBar
        ActionBar actionBar = this.getActionBar();

        //Customize the ActionBar
        if (actionBar != null) {
            //Add back button
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Replaces the standard title with the custom action bar layout, whose title view and
            // back image are looked up next.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.carona_free_action_bar);

            ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT);
            layout.gravity = Gravity.CENTER;
        }

        chatTitle = ((TextView)findViewById(R.id.action_bar_title));

        final EditText textEdit = (EditText) findViewById(R.id.text_edit);
        Button sendButton = (Button) findViewById(R.id.send_button);

        backButton = (ImageView) findViewById(R.id.ic_action_bar_back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        UserDAO userDAO = new UserDAO(this.getApplicationContext());
        // Logged user is read once and captured by the send listener and the adapter; a logged
        // user must exist before this screen opens, since its id is read below.
        final User finalLoggedUser = userDAO.getLoggedUser();

        ListView listView = (ListView) findViewById(android.R.id.list);
        // Base URL comes from the firebase.url system property, falling back to the built-in
        // default.
        mFirebaseRef = new Firebase(System.getProperty("firebase.url", "https://YOUR_FIREBASE_APP.firebaseio.com"));
        chatIntent = this.getIntent();

        Bundle bundle = chatIntent.getExtras();
        if(bundle != null){
            toFacebookId = bundle.getString("toFacebookId");
            userNameString = bundle.getString("userName");
            imgUrl = bundle.getString("imgUrl");

            // Partner built from the extras; it is saved as a local contact and read again in
            // populateView.
            interlocutor = new User();
            interlocutor.setFacebookId(toFacebookId);
            interlocutor.setName(userNameString);
            interlocutor.setImg_url(imgUrl);

            toIdRead = finalLoggedUser.getFacebookId();

            if(interlocutor!= null){
                fromIdRead = interlocutor.getFacebookId();
                this.addContact(interlocutor);
            }
        }

        // Falls back to the generic chat title when the name extra is missing or empty.
        if(userNameString == null){
            chatTitle.setText(this.getResources().getString(R.string.chat_title));
        }else if(userNameString.equals("")){
            chatTitle.setText(this.getResources().getString(R.string.chat_title));
        } else{
            chatTitle.setText(userNameString);
        }

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage(v, textEdit, finalLoggedUser);
            }
        });

        // The query limits the list to messages whose usersIdentifier equals this pair's key, so
        // other conversations stored under the same root are not shown; the adapter listens to the
        // query and refreshes the list as messages arrive.
        mListAdapter = new FirebaseListAdapter<ChatMessage>(this, ChatMessage.class, R.layout.chat_view, mFirebaseRef.orderByChild("usersIdentifier")
                                                    .equalTo(usersIdentifier(finalLoggedUser.getFacebookId(), toFacebookId))) {
            @Override
            protected void populateView(View v, ChatMessage model) {
                // Map a Chat object to an entry in our listview
                facebookId = finalLoggedUser.getFacebookId();
                TextView userName = (TextView) v.findViewById(R.id.user_name);
                TextView userText = (TextView) v.findViewById(R.id.user_text);
                RelativeLayout rlUserData = (RelativeLayout)v.findViewById(R.id.rl_chat_user_data);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

                CircleImageView userChatPicture = (CircleImageView)v.findViewById(R.id.chat_user_image);
                int textGravity;
                // A message addressed to the logged user was received, so it is aligned left and
                // shows the sender image stored in the message; otherwise the logged user sent it,
                // so it is aligned right and shows the user's own image.
                if(model.getToFacebookId().equals(facebookId)){
                    //Possiciona a mensagem  à esquerda
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    textGravity = Gravity.LEFT;
                    // Image load failures are only printed, so one bad row does not stop the list
                    // from binding.
                    try {
                        Picasso.with(getApplicationContext()).load(model.getImgURL()).placeholder(R.drawable.ic_launcher).into(userChatPicture);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }else{
                    //Possiciona a mensagem à direita
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    textGravity = Gravity.RIGHT;
                    try {
                        Picasso.with(getApplicationContext()).load(finalLoggedUser.getImg_url()).placeholder(R.drawable.ic_launcher).into(userChatPicture);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }

                userName.setText(model.getName());
                userText.setText(model.getText());

                rlUserData.setGravity(textGravity);
                rlUserData.setLayoutParams(params);

                // Overwrites the bound model with the partner's name, id and image after the row
                // views were already filled from it.
                if(interlocutor != null){
                    model.setName(interlocutor.getName());
                    model.setToFacebookId(interlocutor.getFacebookId());
                    model.setImgURL(interlocutor.getImg_url());
                }

            }
        };
        listView.setAdapter(mListAdapter);
    }

    /**
     * The pair's conversation: both Facebook ids, the smaller first, so it is the same in both
     * directions and no other pair has it.
     */
    static String usersIdentifier(String facebookId, String otherFacebookId) {
        // Example: ids "200" and "150" give "150_200" in either order. The comparison is by
        // string, not by number: "9" and "10" give "10_9".
        return facebookId.compareTo(otherFacebookId) < 0 ? facebookId + "_" + otherFacebookId : otherFacebookId + "_" + facebookId;
    }

    /**
     * Stores the partner as a local contact unless its Facebook id is already among the stored
     * ids, so opening the same chat twice adds no duplicate.
     */
    private void addContact(User interlocutor) {

        ContactDAO contactDAO = new ContactDAO(this.getApplicationContext());

        List<String> contactFacebookIdList = contactDAO.getContactsFacebookId();
        Contact contact = new Contact();

        if(!contactFacebookIdList.contains(interlocutor.getFacebookId())){
            contact.setFacebookId(interlocutor.getFacebookId());
            contact.setImg_url(interlocutor.getImg_url());
            contact.setName(interlocutor.getName());
            contactDAO.insert(contact);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the adapter from Firebase so it stops listening after the activity is gone.
        mListAdapter.cleanup();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only replaces what getIntent returns; onCreate does not run again, so the open chat and
        // chatIntent keep the first intent's partner.
        this.setIntent(intent);
    }

    /**
     * Sends the edited text to the current partner, or shows a short toast when the field is
     * empty; the keyboard is hidden afterwards in both cases.
     */
    public void sendMessage(View view, EditText textEdit, User finalLoggedUser) {
        String text = textEdit.getText().toString();

        // Only an exactly empty string is rejected; text made only of spaces is sent.
        if(text.equals("")){

            Context context = this.getApplicationContext();

            String texto = this.getResources().getString(R.string.empty_text);

            int duracao = Toast.LENGTH_SHORT;
            Toast toast = Toast.makeText(context, texto, duracao);
            toast.show();

        }else{
            String usersIdentifier = usersIdentifier(finalLoggedUser.getFacebookId(), toFacebookId);
            // The message carries the same pair key the adapter queries on, so the pushed message
            // appears in this list.
            ChatMessage chatMessage = new ChatMessage(finalLoggedUser.getName(), text, finalLoggedUser.getFacebookId(), toFacebookId, finalLoggedUser.getImg_url(),usersIdentifier);
            // push adds a new child under a generated unique key, so messages do not overwrite
            // each other.
            mFirebaseRef.push().setValue(chatMessage);

            textEdit.setText("");

            // Handed to SendMessageNotification through fields, since the task takes no
            // parameters.
            fromNotificationUserName = finalLoggedUser.getName();
            fromNotificationUserId = finalLoggedUser.getFacebookId();
            toNotificationUserId = toFacebookId;

            new SendMessageNotification().execute();

        }

        InputMethodManager imm = (InputMethodManager)getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(textEdit.getWindowToken(), 0);

    }

    /**
     * Posts the sender name, sender id and recipient id as JSON to the server's notification
     * endpoint on a background thread; no result is returned and onPostExecute does nothing.
     */
    @SuppressWarnings("deprecation")
    /**
     * Async Task that asks the server to send a new message notification
     * */
    class SendMessageNotification extends AsyncTask<Void, Void, Void> {
        private Void result;

        @Override
        protected Void doInBackground(Void... params) {

            DefaultHttpClient httpClient = new DefaultHttpClient();

            // specify the URL you want to post to
            HttpPost httppost = new HttpPost(Connectivity.caronaRestUrl() + "mensagens/notificacao/enviar/");
            // Errors while building, sending or reading are only printed, and execution still
            // reaches the client shutdown below.
            try {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("fromName", fromNotificationUserName);
                jsonObj.put("fromId", fromNotificationUserId);
                jsonObj.put("toId", toNotificationUserId);

                StringEntity se = new StringEntity(jsonObj.toString(), HTTP.UTF_8);
                se.setContentType("application/json");
                httppost.setEntity(se);

                // send the post request
                HttpResponse httpResponse = httpClient.execute(httppost);
                HttpEntity httpentity = httpResponse.getEntity();

                // Read the contents of an entity and return it as a String.
                String response = EntityUtils.toString(httpentity);

                // Parses the reply as a JSON array only as a check; the parsed value is discarded
                // and any parse error is printed.
                try {

                    // Transformando em conjunto de dados
                    new JSONArray(response);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Releases the client's connections after success or after a caught IOException or
            // JSONException.
            httpClient.getConnectionManager().shutdown();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

        }
    }
}
