/*
 * Opens the app's SQLite database through SQLiteOpenHelper. On the first open, onCreate runs each
 * DAO's create script in turn, so every table exists before any DAO reads or writes.
 */
package com.britelor.ui.Helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.britelor.ui.DAO.CaronaDAO;
import com.britelor.ui.DAO.ContactDAO;
import com.britelor.ui.DAO.CountryDAO;
import com.britelor.ui.DAO.MessageDAO;
import com.britelor.ui.DAO.PlaceTypeDAO;
import com.britelor.ui.DAO.UserDAO;

/**
 * Abre o banco de dados do aplicativo e cria as tabelas de todos os DAOs.
 */
public class DBAccess extends SQLiteOpenHelper {

    /**
     * The helper finds the database file by this name; a different name opens a new, empty
     * database.
     */
    private static final String DATABASE_NAME = "caronafree.db";
    /**
     * Raising this number makes the helper call onUpgrade, not onCreate, for databases that
     * already exist.
     */
    private static final int DATABASE_VERSION = 1;

    public DBAccess(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs only when the database does not exist yet; a failing script throws and the
        // scripts after it do not run.
        db.execSQL(UserDAO.SCRIPT_CREATE);
        db.execSQL(CaronaDAO.SCRIPT_CREATE);
        db.execSQL(ContactDAO.SCRIPT_CREATE);
        db.execSQL(CountryDAO.SCRIPT_CREATE);
        db.execSQL(PlaceTypeDAO.SCRIPT_CREATE);
        db.execSQL(MessageDAO.SCRIPT_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
