/*
 * Fills a list with one row per contact, showing the contact's name and, when a picture URL is
 * present, a profile picture loaded by Picasso. Each row's delete icon opens a confirmation
 * dialog. Confirming deletes the matching rows from the local contacts table through ContactDAO,
 * starts a new ContactsActivity and finishes the current one when the context is that activity, so
 * the list is rebuilt from the database rather than from contactList. The adapter keeps the list
 * passed to the constructor and never changes it itself.
 */
package com.britelor.ui.Adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelor.R;
import com.britelor.ui.ContactsActivity;
import com.britelor.ui.DAO.ContactDAO;
import com.britelor.ui.Entity.Contact;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * Adapter usado para preencher a lista de contatos
 */
public class ContactsAdapter extends BaseAdapter {

    /**
     * Stored by reference, not copied; getCount, getItem and getView all read this same list.
     */
    private List<Contact> contactList;
    /**
     * Used to inflate rows, load images, build the confirmation dialog and start the activity.
     */
    private Context context;

    /**
     * Construtor
     * @param context
     * @param listContacts
     */
    public ContactsAdapter(Context context, List<Contact> listContacts){
        contactList = listContacts;
        this.context = context;
    }

    @Override
    public int getCount() {
        return contactList.size();
    }

    @Override
    public Object getItem(int position) {
        return contactList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot in the list, not the contact.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        //Recuperando o objeto
        final Contact contact = contactList.get(position);

        //Inflando o Layout
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is not reused, so every call inflates a fresh row.
        View v = mInflater.inflate(R.layout.contact_view,null);

        //Recuperando os componentes
        TextView userName = (TextView)v.findViewById(R.id.contact_user_name);
        CircleImageView userChatPicture = (CircleImageView)v.findViewById(R.id.contact_user_image);
        ImageView excluirContato = (ImageView)v.findViewById(R.id.deleteConcacts);

        //Verificando se esta objeto existe
        if(contact!=null){

            //Verificando se existe uma url para a imagem de perfil
            if (contact.getImg_url() != null && !contact.getImg_url().equals(""))
                //Caso exista a urls recuperamos a imagem de perfil
                Picasso.with(context).load(contact.getImg_url())
                        .placeholder(R.drawable.ic_launcher)
                        .into(userChatPicture);
            //Referenciando nome do User
            userName.setText(contact.getName());

            // The listener captures the final contact, so each row removes its own contact by
            // Facebook id, not by position.
            excluirContato.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removerContato(contact.getFacebookId());
                }
            });
        }

        //Retornando layout
        return v;
    }

    /**
     * Função para remover um contato
     * @param facebookId
     */
    public void removerContato(final String facebookId){

        //Customizando a Janela Dialog
        TextView sincMessageTitle = new TextView(context);
        sincMessageTitle.setText(R.string.removeContacts);
        sincMessageTitle.setTextColor(Color.BLACK);
        sincMessageTitle.setTypeface(Typeface.DEFAULT);
        sincMessageTitle.setTextSize(25);
        // Padding is left, top, right, bottom in pixels: 25, 15, 0 and 30.
        sincMessageTitle.setPadding(25, 15, 0, 30);

        //Setting message manually and performing action on button click
        TextView sincMessage = new TextView(context);
        sincMessage.setText(R.string.areYouSure);
        sincMessage.setTextColor(Color.BLACK);
        sincMessage.setTypeface(Typeface.DEFAULT);
        sincMessage.setTextSize(15);
        sincMessage.setPadding(25, 20, 0, 20);

        //Preparando acesso ao banco de dados
        final ContactDAO contactDAO = new ContactDAO(context);

        // With setCancelable(false), a back press or a tap outside does not close the dialog; only
        // the two buttons do.
        new AlertDialog.Builder(context)
                .setCustomTitle(sincMessageTitle)
                .setView(sincMessage)
                .setCancelable(false)
                .setPositiveButton(R.string.yesRemoveContacts, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Deletes every row whose facebook_id equals this id, so duplicate entries
                        // for the same contact are all removed.
                        contactDAO.clearContact(facebookId);
                        // Opening a fresh ContactsActivity and then finishing the current one
                        // reloads the list from the database. When the context is not a
                        // ContactsActivity, the earlier screen stays open beneath the new one.
                        Intent contactsActivity = new Intent(context, ContactsActivity.class);
                        context.startActivity(contactsActivity);
                        if(context instanceof ContactsActivity){
                            //Encerrando a activity para reinicia-la atualizando assim a lista
                            ((ContactsActivity)context).finish();
                        }
                    }
                })
                .setNegativeButton(R.string.noRemoveContacts, new DialogInterface.OnClickListener() {
                    // Does nothing beyond the dialog's own dismissal, so no data changes.
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .create()
                .show();

    }
}
