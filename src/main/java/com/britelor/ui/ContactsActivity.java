/*
 * Lists the contacts stored through ContactDAO and opens a chat with the one tapped. onCreate
 * loads the list once and hands it to a ContactsAdapter. A tap starts ChatActivity with the
 * contact's Facebook id, name and image URL, passed under the extra keys ChatActivity reads. The
 * click listener indexes the same contactList the adapter was given, so positions match the rows
 * shown.
 */
package com.britelor.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.britelor.R;
import com.britelor.ui.Adapters.ContactsAdapter;
import com.britelor.ui.DAO.ContactDAO;
import com.britelor.ui.Entity.Contact;

import java.util.List;

public class ContactsActivity extends Activity {

    /**
     * ListView that shows the contacts; its adapter and click listener are set once in onCreate.
     */
    public ListView contactsListView;

    /**
     * Kept as a field so the click listener can map a tapped row position back to its contact.
     */
    public List<Contact> contactList;

    private ImageView deleteContacts;
    private ImageView backButton;
    private TextView chatTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.contact_activity);

        contactsListView = (ListView)findViewById(R.id.contact_list);

        //Get ActionBar
        ActionBar actionBar = this.getActionBar();

        //Customize the ActionBar
        if (actionBar != null) {
            //Add back button
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Swaps in the same custom action bar layout that ChatActivity uses.
            getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getActionBar().setCustomView(R.layout.carona_free_action_bar);

            ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT);
            layout.gravity = Gravity.CENTER;
            // Reattaches the custom view with full-size, centered layout params so the title spans
            // the bar.
            getActionBar().setCustomView(getActionBar().getCustomView(), layout);
        }

        chatTitle = ((TextView)findViewById(R.id.action_bar_title));
        // Fixed screen title, unlike ChatActivity, which shows the partner's name.
        chatTitle.setText( R.string.contact_title);

        backButton = (ImageView) findViewById(R.id.ic_action_bar_back);

        // The custom back image just finishes the activity.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        contactList = this.getContacts();

        ContactsAdapter contactsAdapter = new ContactsAdapter(this, contactList);

        contactsListView.setAdapter(contactsAdapter);

        contactsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                    @Override
                                                    public void onItemClick(AdapterView<?> parentAdapter, View view, int position, long id) {

                                                        //Em caso de seleção
                                                        if(contactList.get(position) != null)
                                                        {

                                                            Intent mensagens = new Intent(ContactsActivity.this, ChatActivity.class);

                                                            // These keys must match those ChatActivity.onCreate
                                                            // reads, or the chat opens with null partner data.
                                                            mensagens.putExtra("toFacebookId", contactList.get(position).getFacebookId());
                                                            mensagens.putExtra("userName", contactList.get(position).getName());
                                                            mensagens.putExtra("imgUrl", contactList.get(position).getImg_url());

                                                            startActivity(mensagens);
                                                        }
                                                    }
                                                }
        );

    }

    /**
     * Builds a new ContactDAO on this activity's context for each call.
     */
    public List<Contact> getContacts(){
        ContactDAO contactDAO = new ContactDAO(this);

        return contactDAO.getContacts("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Does not reload the list, so contacts added while this screen was in the background appear
     * only after it is recreated.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
}
