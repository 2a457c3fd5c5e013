/*
 * Persists User objects in the Users table, an integer id plus eleven columns of profile,
 * location, login and sync data. getContentValues is the single mapping from a User to columns for
 * both inserts and for update. Three readers rebuild Users from a cursor: getUsers returns every
 * matching row, getUser keeps the last matching row in one object, and getLoggedUser does the same
 * for rows whose logged_user value is the text 'true'. Each public method opens a writable
 * database from the DBAccess field and closes it before returning, so no handle outlives a call.
 */
package com.britelor.ui.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.britelor.ui.Entity.User;
import com.britelor.ui.Helpers.DBAccess;

import java.util.ArrayList;
import java.util.List;

/**
 * _ID from BaseColumns is the primary key that insert leaves to SQLite and that update matches
 * against getId().
 */
public class UserDAO implements BaseColumns {

    private DBAccess dbAccess;

    //Caracteriticas da tabela
    public static final String TABLE_NAME = "Users";

    //Coluns da tabela
    static final String COLUMN_USER_NAME = "user_name";
    static final String COLUMN_USER_GENDER = "user_gender";
    static final String COLUMN_USER_AGE = "user_AGE";
    static final String COLUMN_USER_COUNTRY = "user_country";
    static final String COLUMN_USER_LAST_LOGIN = "user_last_login";
    static final String COLUMN_USER_LATITUDE = "user_latitude";
    static final String COLUMN_USER_LONGITUDE = "user_longitude";
    static final String COLUMN_USER_IMG_URL = "user_img_url";
    static final String COLUMN_LOGGED_USER = "logged_user";
    static final String COLUMN_FACEBOOK_ID = "facebook_id";
    static final String COLUMN_IS_SYNC = "isSync";



    /**
     * Each type suffix has a leading space so it joins its column name directly; only _id and
     * user_last_login are declared INTEGER, and every other column is TEXT.
     */
    private static final String TEXT_TYPE = " TEXT";
    private static final String INTEGER_TYPE = " INTEGER";
    private static final String REAL_TYPE = " REAL";
    private static final String COMMA_SEP = ",";

    //Script create da tabela
    public static final String SCRIPT_CREATE = "CREATE TABLE IF NOT EXISTS Users (" +
            _ID + INTEGER_TYPE + " PRIMARY KEY" + COMMA_SEP +
            COLUMN_USER_NAME + TEXT_TYPE + COMMA_SEP +
            COLUMN_USER_GENDER + TEXT_TYPE + COMMA_SEP +
            COLUMN_USER_AGE + TEXT_TYPE + COMMA_SEP +
            COLUMN_USER_COUNTRY + TEXT_TYPE + COMMA_SEP +
            COLUMN_USER_LAST_LOGIN + INTEGER_TYPE + COMMA_SEP +
            COLUMN_USER_LATITUDE + TEXT_TYPE + COMMA_SEP +
            COLUMN_USER_LONGITUDE + TEXT_TYPE + COMMA_SEP +
            COLUMN_USER_IMG_URL + TEXT_TYPE+ COMMA_SEP +
            COLUMN_LOGGED_USER + TEXT_TYPE + COMMA_SEP +
            COLUMN_IS_SYNC + TEXT_TYPE + COMMA_SEP +
            COLUMN_FACEBOOK_ID + TEXT_TYPE  +" )";

    public UserDAO(Context ctx) {
        dbAccess = new DBAccess(ctx);
    }

    /**
     * Returns the SQLite-assigned row id as int; -1 means the insert failed.
     */
    public int insert(User obj) {
        SQLiteDatabase db = dbAccess.getWritableDatabase();

        long newID = db.insert(TABLE_NAME, null, getContentValues(obj));

        db.close();
        return (int) newID;
    }

    /**
     * Writes every user through one handle; a failed insert is logged and skipped, so the rows
     * before and after it are still stored.
     */
    public void insert(List<User> obj) {
        SQLiteDatabase db = dbAccess.getWritableDatabase();

        for (User objAtual : obj) {

            long newID = db.insert(TABLE_NAME, null, getContentValues(objAtual));
            if (newID == -1) {
                Log.e("ERROR!!", "Erro ao inserir um novo local!!");
            }
        }

        db.close();
    }

    /**
     * Rewrites all eleven non-key columns of the row whose _id equals obj.getId() from the
     * object's current values, including any fields the caller left unset.
     */
    public void update(User obj) {
        SQLiteDatabase db = dbAccess.getWritableDatabase();

        db.update(TABLE_NAME, getContentValues(obj), _ID + "=?", new String[]{String.valueOf(obj.getId())});

        db.close();

    }


    /**
     * Every column except _id is written here, so adding a column means changing the create
     * script, this method and each of the three readers.
     */
    private ContentValues getContentValues(User obj) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_USER_NAME, obj.getName());
        values.put(COLUMN_USER_GENDER, obj.getGender());
        values.put(COLUMN_USER_AGE, obj.getAge());
        values.put(COLUMN_USER_COUNTRY, obj.getNationality());
        values.put(COLUMN_USER_LAST_LOGIN, obj.getLast_login());
        values.put(COLUMN_USER_LATITUDE, obj.getLatitude());
        values.put(COLUMN_USER_LONGITUDE, obj.getLongitude());
        values.put(COLUMN_USER_IMG_URL, obj.getImg_url());
        values.put(COLUMN_LOGGED_USER, obj.getLogged_user());
        values.put(COLUMN_FACEBOOK_ID, obj.getFacebookId());
        values.put(COLUMN_IS_SYNC, obj.getIsSync());
        return values;
    }

    /**
     * Passing an empty condition returns every user.
     */
    public ArrayList<User> getUsers() {
        return getUsers("");
    }

    /**
     * condicao is appended as raw SQL; for example "user_name = 'Ana'" gives SELECT * FROM Users
     * WHERE 1 = 1 AND user_name = 'Ana', and a null or empty value becomes 1 = 1, which returns
     * all rows.
     */
    public ArrayList<User> getUsers(String condicao) {

        if (condicao == null || condicao.equals("")) {
            condicao = " 1 = 1 ";
        }

        SQLiteDatabase db = dbAccess.getWritableDatabase();

        String sqlQuery = "SELECT * FROM " + TABLE_NAME +
                " " +
                "WHERE 1 = 1" +
                " AND " + condicao;

        Cursor returnDB = db.rawQuery(sqlQuery, null);
        ArrayList<User> returnUser = new ArrayList<User>();

        // With no rows, moveToFirst is false and an empty list is returned.
        if (returnDB.moveToFirst()) {
            do {
                User userAtual = new User();


                userAtual.setId(returnDB.getInt(returnDB.getColumnIndex(_ID)));
                userAtual.setName(returnDB.getString(returnDB.getColumnIndex(COLUMN_USER_NAME)));
                userAtual.setGender((returnDB.getString(returnDB.getColumnIndex(COLUMN_USER_GENDER))));
                userAtual.setAge((returnDB.getString(returnDB.getColumnIndex(COLUMN_USER_AGE))));
                userAtual.setNationality((returnDB.getString(returnDB.getColumnIndex(COLUMN_USER_COUNTRY))));
                // user_last_login is declared INTEGER but read with getString, which returns the
                // stored number as text.
                userAtual.setLast_login(returnDB.getString(returnDB.getColumnIndex(COLUMN_USER_LAST_LOGIN)));
                userAtual.setLatitude(returnDB.getString(returnDB.getColumnIndex(COLUMN_USER_LATITUDE)));
                userAtual.setLongitude((returnDB.getString(returnDB.getColumnIndex(COLUMN_USER_LONGITUDE))));
                userAtual.setImg_url(returnDB.getString(returnDB.getColumnIndex(COLUMN_USER_IMG_URL)));
                userAtual.setLogged_user((returnDB.getString(returnDB.getColumnIndex(COLUMN_LOGGED_USER))));
                userAtual.setFacebookId((returnDB.getString(returnDB.getColumnIndex(COLUMN_FACEBOOK_ID))));
                // isSync is declared TEXT but read with getInt, so SQLite converts the stored text
                // to a number; text such as "1" comes back as 1.
                userAtual.setIsSync((returnDB.getInt(returnDB.getColumnIndex(COLUMN_IS_SYNC))));


                returnUser.add(userAtual);

            } while (returnDB.moveToNext());
        }

        returnDB.close();
        db.close();
        return returnUser;
    }

    /**
     * With no condition, the result holds the last row the cursor reaches among all users.
     */
    public User getUser() {
        return getUser("");
    }

    /**
     * Copies each matching row into the same User, so with several matches the last one visited
     * wins; with none, the User is returned as freshly constructed, never null.
     */
    public User getUser(String condicao) {

        if (condicao == null || condicao.equals("")) {
            condicao = " 1 = 1 ";
        }

        SQLiteDatabase db = dbAccess.getWritableDatabase();

        String sqlQuery = "SELECT * FROM " + TABLE_NAME +
                " " +
                "WHERE 1 = 1" +
                " AND " + condicao;


        Cursor returnDB = db.rawQuery(sqlQuery, null);
        User returnUser = new User();

        if (returnDB.moveToFirst()) {
            do {

                returnUser.setId(returnDB.getInt(returnDB.getColumnIndex(_ID)));
                returnUser.setName(returnDB.getString(returnDB.getColumnIndex(COLUMN_USER_NAME)));
                returnUser.setGender((returnDB.getString(returnDB.getColumnIndex(COLUMN_USER_GENDER))));
                returnUser.setAge((returnDB.getString(returnDB.getColumnIndex(COLUMN_USER_AGE))));
                returnUser.setNationality((returnDB.getString(returnDB.getColumnIndex(COLUMN_USER_COUNTRY))));
                returnUser.setLast_login(returnDB.getString(returnDB.getColumnIndex(COLUMN_USER_LAST_LOGIN)));
                returnUser.setLatitude(returnDB.getString(returnDB.getColumnIndex(COLUMN_USER_LATITUDE)));
                returnUser.setLongitude((returnDB.getString(returnDB.getColumnIndex(COLUMN_USER_LONGITUDE))));
                returnUser.setImg_url(returnDB.getString(returnDB.getColumnIndex(COLUMN_USER_IMG_URL)));
                returnUser.setLogged_user((returnDB.getString(returnDB.getColumnIndex(COLUMN_LOGGED_USER))));
                returnUser.setFacebookId((returnDB.getString(returnDB.getColumnIndex(COLUMN_FACEBOOK_ID))));
                returnUser.setIsSync((returnDB.getInt(returnDB.getColumnIndex(COLUMN_IS_SYNC))));


            } while (returnDB.moveToNext());
        }

        returnDB.close();
        db.close();
        return returnUser;
    }

    /**
     * Matches rows whose logged_user holds exactly the text 'true'. If several match, the last one
     * visited fills the result. If none match, the caller gets an unfilled User rather than null,
     * so a null test cannot detect the absence of a logged user.
     */
    public User getLoggedUser() {
        SQLiteDatabase db = dbAccess.getWritableDatabase();

        String sqlQuery = "SELECT * FROM " + TABLE_NAME +
                " " +
                "WHERE 1 = 1" +
                " AND " + UserDAO.COLUMN_LOGGED_USER + " = 'true'";


        Cursor returnDB = db.rawQuery(sqlQuery, null);
        User returnUser = new User();

        // The column-to-setter mapping here repeats getUsers and getUser exactly and must change
        // together with them.
        if (returnDB.moveToFirst()) {
            do {

                returnUser.setId(returnDB.getInt(returnDB.getColumnIndex(_ID)));
                returnUser.setName(returnDB.getString(returnDB.getColumnIndex(COLUMN_USER_NAME)));
                returnUser.setGender((returnDB.getString(returnDB.getColumnIndex(COLUMN_USER_GENDER))));
                returnUser.setAge((returnDB.getString(returnDB.getColumnIndex(COLUMN_USER_AGE))));
                returnUser.setNationality((returnDB.getString(returnDB.getColumnIndex(COLUMN_USER_COUNTRY))));
                returnUser.setLast_login(returnDB.getString(returnDB.getColumnIndex(COLUMN_USER_LAST_LOGIN)));
                returnUser.setLatitude(returnDB.getString(returnDB.getColumnIndex(COLUMN_USER_LATITUDE)));
                returnUser.setLongitude((returnDB.getString(returnDB.getColumnIndex(COLUMN_USER_LONGITUDE))));
                returnUser.setImg_url(returnDB.getString(returnDB.getColumnIndex(COLUMN_USER_IMG_URL)));
                returnUser.setLogged_user((returnDB.getString(returnDB.getColumnIndex(COLUMN_LOGGED_USER))));
                returnUser.setFacebookId((returnDB.getString(returnDB.getColumnIndex(COLUMN_FACEBOOK_ID))));
                returnUser.setIsSync((returnDB.getInt(returnDB.getColumnIndex(COLUMN_IS_SYNC))));


            } while (returnDB.moveToNext());
        }

        returnDB.close();
        db.close();
        return returnUser;
    }


}
