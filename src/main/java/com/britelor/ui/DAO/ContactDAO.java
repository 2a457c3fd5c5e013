package com.britelor.ui.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.britelor.ui.Entity.Contact;
import com.britelor.ui.Helpers.DBAccess;

import java.util.ArrayList;
import java.util.List;

/**
 * Classe de construção da tabela no banco de dados e funções de acesso ao mesmo
 */
public class ContactDAO implements BaseColumns {

    public static final String TABLE_NAME = "Contacts";

    static final String COLUMN_USER_NAME = "user_name";
    static final String COLUMN_USER_IMG_URL = "user_img_url";
    static final String COLUMN_FACEBOOK_ID = "facebook_id";

    //Constantes para definição de tipos de implementação de dados
    private static final String TEXT_TYPE = " TEXT";
    private static final String INTEGER_TYPE = " INTEGER";
    private static final String COMMA_SEP = ",";
    private static final String REAL_TYPE = " REAL";

    //Script de criacao da tabela no banco de dados
    public static final String SCRIPT_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
            + _ID + " INTEGER PRIMARY KEY,"
            + COLUMN_USER_NAME + TEXT_TYPE + COMMA_SEP
            + COLUMN_USER_IMG_URL + TEXT_TYPE + COMMA_SEP
            + COLUMN_FACEBOOK_ID + TEXT_TYPE
            + " )";

    //Objeto de acesso ao banco de dados
    private DBAccess dbAccess;

    /**
     * Construtor
     */
    public ContactDAO(Context ctx) {
        this.dbAccess = new DBAccess(ctx);
    }

    /**
     * Função de insercao que retorna o id de inserção para caso seja necessária uma atualização posteriormente
     *
     * @param contact
     * @return
     */
    public int insert(Contact contact) {

        //Conexão com o banco de dados
        SQLiteDatabase db = dbAccess.getWritableDatabase();
        long newID = db.insert(TABLE_NAME, null, getContentValues(contact));
        db.close();
        return (int) newID;
    }

    /**
     * Função que realiza a inserção de uma lista de contatos
     *
     * @param contacts
     */
    public void insert(List<Contact> contacts) {

        //Conexão com o banco de dados
        SQLiteDatabase db = dbAccess.getWritableDatabase();

        //Iterando a lista de contatos e inserindo-os no banco de dados
        for (Contact obj : contacts) {
            if (db.insert(TABLE_NAME, null, getContentValues(obj)) == -1) {
                Log.e("ERROR!!", "Erro ao inserir um novo local!!");
            }
        }
        db.close();
    }

    /**
     * Função que realiza a atualização de um contato
     *
     * @param obj
     */
    public void update(Contact obj) {

        //Conexão com o banco de dados
        SQLiteDatabase db = dbAccess.getWritableDatabase();
        db.update(TABLE_NAME, getContentValues(obj), _ID + "=?", new String[]{String.valueOf(obj.getId())});
        db.close();
    }

    /**
     * Transforma um objeto do tipo Contact em formato ContentValues
     *
     * @param contact
     * @return
     */
    private ContentValues getContentValues(Contact contact) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_USER_NAME, contact.getName());
        values.put(COLUMN_USER_IMG_URL, contact.getImg_url());
        values.put(COLUMN_FACEBOOK_ID, contact.getFacebookId());

        return values;
    }

    public ArrayList<Contact> getContacts(){
        return getContacts("");
    }

    /**
     * Função que retorna os contatos baseado um filtro
     *
     * @param filtro
     * @return
     */
    public ArrayList<Contact> getContacts(String filtro) {

        //Tratando o campo filtro
        filtro = (filtro == null || filtro.equals("") ? " 1 = 1 " : filtro);

        //Conectando com o banco de dados
        SQLiteDatabase db = dbAccess.getWritableDatabase();

        //Prepara e executa a query
        String query = "SELECT * FROM " + TABLE_NAME + " WHERE 1 = 1 AND " + filtro;
        Cursor returnDB = db.rawQuery(query, null);

        //Instaciando a lista de retorno
        ArrayList<Contact> returnContact = new ArrayList<>();

        //Verificando resultado da busca
        if (returnDB.moveToFirst()) {
            do {

                //Instanciando objeto do tipo Contact
                Contact contact = new Contact();

                contact.setId(returnDB.getInt(returnDB.getColumnIndex(_ID)));
                contact.setName(returnDB.getString(returnDB.getColumnIndex(COLUMN_USER_NAME)));
                contact.setImg_url(returnDB.getString(returnDB.getColumnIndex(COLUMN_USER_IMG_URL)));
                contact.setFacebookId(returnDB.getString(returnDB.getColumnIndex(COLUMN_FACEBOOK_ID)));

                //Adicionando na lista
                returnContact.add(contact);
            } while (returnDB.moveToNext());
        }

        //Encerrando a conexão
        returnDB.close();
        db.close();

        //Retornando a lista de contatos
        return returnContact;
    }

    public List<String> getContactsFacebookId(){
        //Conectando com o banco de dados
        SQLiteDatabase db = dbAccess.getWritableDatabase();

        //Prepara e executa a query
        String query = "SELECT * FROM " + TABLE_NAME;
        Cursor returnDB = db.rawQuery(query, null);

        //Instanciando a lista de retorno
        List<String> contactsFacebookId = new ArrayList<>();

        //Verificando resultado da busca
        if (returnDB.moveToFirst()) {
            do {

                //Adicionando na lista
                contactsFacebookId.add(returnDB.getString(returnDB.getColumnIndex(COLUMN_FACEBOOK_ID)));
            } while (returnDB.moveToNext());
        }

        //Encerrando a conexão
        returnDB.close();
        db.close();

        //Retornando a lista de ids do facebook
        return contactsFacebookId;
    }

    public Contact getContact(String filtro){

        //Tratando o campo filtro
        filtro = (filtro == null || filtro.equals("") ? " 1 = 1 " : filtro);

        //Conectando com o banco de dados
        SQLiteDatabase db = dbAccess.getWritableDatabase();

        //Prepara e executa a query
        String query = "SELECT * FROM " + TABLE_NAME + " WHERE 1 = 1 AND " + filtro;
        Cursor returnDB = db.rawQuery(query, null);

        //Instanciando o contato de retorno
        Contact contact = new Contact();

        //Verificando resultado da busca
        if (returnDB.moveToFirst()) {
            do {

                contact.setId(returnDB.getInt(returnDB.getColumnIndex(_ID)));
                contact.setName(returnDB.getString(returnDB.getColumnIndex(COLUMN_USER_NAME)));
                contact.setImg_url(returnDB.getString(returnDB.getColumnIndex(COLUMN_USER_IMG_URL)));
                contact.setFacebookId(returnDB.getString(returnDB.getColumnIndex(COLUMN_FACEBOOK_ID)));

            } while (returnDB.moveToNext());
        }

        //Encerrando a conexão
        returnDB.close();
        db.close();

        //Retornando o contato encontrado
        return contact;
    }

    public void clearContacts(){
        //Conectando com o banco de dados
        SQLiteDatabase db = dbAccess.getWritableDatabase();

        //Prepara e executa a query
        db.execSQL("DELETE FROM " + TABLE_NAME);

        //Encerrando a conexão
        db.close();
    }

    public void clearContact(String facebookId){
        //Conectando com o banco de dados
        SQLiteDatabase db = dbAccess.getWritableDatabase();

        //Prepara e executa a query
        db.execSQL("DELETE FROM " + TABLE_NAME + " WHERE "+COLUMN_FACEBOOK_ID+" = ?", new Object[]{facebookId});

        //Encerrando a conexão
        db.close();
    }
}
