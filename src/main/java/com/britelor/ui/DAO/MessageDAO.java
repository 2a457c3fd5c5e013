/*
 * Stores and reads Message rows in the Messages table, which has an integer primary key plus the
 * text columns fromId, toId, text and fromName. The write methods turn a Message into
 * ContentValues through getContentValues. The reader rebuilds Message objects column by column
 * from a SELECT filtered by a caller-written SQL fragment. Every public method opens a writable
 * database from the DBAccess helper and closes it before returning.
 */
package com.britelor.ui.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.britelor.ui.Entity.Message;
import com.britelor.ui.Helpers.DBAccess;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseColumns provides _ID, the key column that SQLite fills on insert and that update matches
 * against getId().
 */
public class MessageDAO implements BaseColumns {

    private DBAccess dbAccess;

    //Caracteriticas da tabela
    public static final String TABLE_NAME = "Messages";

    //Coluns da tabela
    static final String COLUMN_MESSAGE_FROM = "fromId";
    static final String COLUMN_MESSAGE_TO = "toId";
    static final String COLUMN_MESSAGE_TEXT = "text";
    static final String COLUMN_MESSAGE_TEXT_FROM_NAME = "fromName";


    /**
     * The leading spaces let each type follow its column name directly, giving CREATE TABLE IF NOT
     * EXISTS Messages (_id INTEGER PRIMARY KEY,fromId TEXT,toId TEXT,text TEXT,fromName TEXT ).
     */
    private static final String TEXT_TYPE = " TEXT";
    private static final String INTEGER_TYPE = " INTEGER";
    private static final String REAL_TYPE = " REAL";
    private static final String COMMA_SEP = ",";

    //Script create da tabela
    public static final String SCRIPT_CREATE = "CREATE TABLE IF NOT EXISTS Messages (" +
            _ID + INTEGER_TYPE + " PRIMARY KEY" + COMMA_SEP +
            COLUMN_MESSAGE_FROM + TEXT_TYPE + COMMA_SEP +
            COLUMN_MESSAGE_TO + TEXT_TYPE + COMMA_SEP +
            COLUMN_MESSAGE_TEXT + TEXT_TYPE + COMMA_SEP +
            COLUMN_MESSAGE_TEXT_FROM_NAME + TEXT_TYPE + " )";

    public MessageDAO(Context ctx) {
        dbAccess = new DBAccess(ctx);
    }

    /**
     * Returns the SQLite row id cast to int, which is -1 if the insert failed.
     */
    public int insert(Message obj) {
        SQLiteDatabase db = dbAccess.getWritableDatabase();

        long newID = db.insert(TABLE_NAME, null, getContentValues(obj));

        db.close();
        return (int) newID;
    }

    /**
     * All messages share one database handle; a row that fails to insert is logged and the loop
     * continues, so the remaining rows are still written.
     */
    public void insert(List<Message> obj) {
        SQLiteDatabase db = dbAccess.getWritableDatabase();

        for (Message objAtual : obj) {

            long newID = db.insert(TABLE_NAME, null, getContentValues(objAtual));
            if (newID == -1) {
                Log.e("ERROR!!", "Erro ao inserir um novo local!!");
            }
        }

        db.close();
    }

    /**
     * Rewrites all four text columns of the row whose _id matches obj.getId(); the id itself is
     * never written, and if no row matches, nothing changes.
     */
    public void update(Message obj) {
        SQLiteDatabase db = dbAccess.getWritableDatabase();

        db.update(TABLE_NAME, getContentValues(obj), _ID + "=?", new String[]{String.valueOf(obj.getId())});

        db.close();

    }


    /**
     * ContentValues is keyed by column name, so the order of these puts need not match the create
     * script.
     */
    private ContentValues getContentValues(Message obj) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_MESSAGE_FROM, obj.getFrom());
        values.put(COLUMN_MESSAGE_TO, obj.getTo());
        values.put(COLUMN_MESSAGE_TEXT, obj.getText());
        values.put(COLUMN_MESSAGE_TEXT_FROM_NAME, obj.getFromName());
        return values;
    }

    public ArrayList<Message> getMessages() {
        return getMessages("");
    }


    /**
     * The caller's condition is joined into the SQL text as written, so it must be valid SQL with
     * any literals quoted; for example "toId = '7'" gives SELECT * FROM Messages WHERE 1 = 1 AND
     * toId = '7'.
     */
    public ArrayList<Message> getMessages(String condicao) {

        // An empty or null condition becomes 1 = 1, which keeps the statement well-formed and
        // returns all messages.
        if (condicao == null || condicao.equals("")) {
            condicao = " 1 = 1 ";
        }

        SQLiteDatabase db = dbAccess.getWritableDatabase();

        String sqlQuery = "SELECT * FROM " + TABLE_NAME +
                " " +
                "WHERE 1 = 1" +
                " AND " + condicao;


        Cursor returnDB = db.rawQuery(sqlQuery, null);
        ArrayList<Message> returnMessage = new ArrayList<Message>();

        // With no rows, moveToFirst returns false and the method returns an empty list.
        if (returnDB.moveToFirst()) {
            do {
                Message messageAtual = new Message();


                messageAtual.setId(returnDB.getInt(returnDB.getColumnIndex(_ID)));
                messageAtual.setFrom((returnDB.getString(returnDB.getColumnIndex(COLUMN_MESSAGE_FROM))));
                messageAtual.setTo((returnDB.getString(returnDB.getColumnIndex(COLUMN_MESSAGE_TO))));
                messageAtual.setText((returnDB.getString(returnDB.getColumnIndex(COLUMN_MESSAGE_TEXT))));
                messageAtual.setFromName((returnDB.getString(returnDB.getColumnIndex(COLUMN_MESSAGE_TEXT_FROM_NAME))));


                returnMessage.add(messageAtual);

            } while (returnDB.moveToNext());
        }

        returnDB.close();
        db.close();
        return returnMessage;

    }


}
