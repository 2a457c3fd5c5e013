/*
 * Maps Country objects to rows of the Country table in the local SQLite database, which holds an
 * integer id and one text column. Each public method gets a writable database from the DBAccess
 * field, runs one statement or query, and closes the database before returning, so no connection
 * is kept between calls. Both writes go through getContentValues, which fills only the name
 * column: SQLite supplies the id on insert, and update finds its row by the object's id. Reads
 * build a SELECT whose filter is a caller-supplied SQL fragment appended after WHERE 1 = 1.
 */
package com.britelor.ui.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.britelor.ui.Entity.Country;
import com.britelor.ui.Helpers.DBAccess;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementing BaseColumns supplies the _ID constant, which names the primary-key column in the
 * create script, in the update filter and in the row readers.
 */
public class CountryDAO implements BaseColumns {

    private DBAccess dbAccess;

    //Caracteriticas da tabela
    public static final String TABLE_NAME = "Country";

    //Coluns da tabela
    static final String COLUMN_COUNTRY_NAME = "user_name";


    /**
     * Each type suffix starts with a space so it can follow a column name directly; the create
     * script comes out as CREATE TABLE IF NOT EXISTS Country (_id INTEGER PRIMARY KEY,user_name
     * TEXT ).
     */
    private static final String TEXT_TYPE = " TEXT";
    private static final String INTEGER_TYPE = " INTEGER";
    private static final String REAL_TYPE = " REAL";
    private static final String COMMA_SEP = ",";

    //Script create da tabela
    public static final String SCRIPT_CREATE = "CREATE TABLE IF NOT EXISTS Country (" +
            _ID + INTEGER_TYPE + " PRIMARY KEY" + COMMA_SEP +
            COLUMN_COUNTRY_NAME + TEXT_TYPE + " )";

    public CountryDAO(Context ctx) {
        dbAccess = new DBAccess(ctx);
    }

    /**
     * Returns the row id from SQLiteDatabase.insert narrowed to int, or -1 when the insert fails;
     * the id is not among the written values, so SQLite assigns it.
     */
    public int insert(Country obj) {
        SQLiteDatabase db = dbAccess.getWritableDatabase();

        long newID = db.insert(TABLE_NAME, null, getContentValues(obj));

        db.close();
        return (int) newID;
    }

    /**
     * Inserts every element through one open handle and closes it once at the end; a failed row is
     * only logged and the loop goes on, so the caller cannot tell which rows were stored.
     */
    public void insert(List<Country> obj) {
        SQLiteDatabase db = dbAccess.getWritableDatabase();

        for (Country objAtual : obj) {

            long newID = db.insert(TABLE_NAME, null, getContentValues(objAtual));
            if (newID == -1) {
                Log.e("ERROR!!", "Erro ao inserir um novo local!!");
            }
        }

        db.close();
    }

    /**
     * Overwrites the name of the row whose _id equals obj.getId(), passed as a bound argument; if
     * no row matches, nothing changes and no error is reported.
     */
    public void update(Country obj) {
        SQLiteDatabase db = dbAccess.getWritableDatabase();

        db.update(TABLE_NAME, getContentValues(obj), _ID + "=?", new String[]{String.valueOf(obj.getId())});

        db.close();

    }


    private ContentValues getContentValues(Country obj) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_COUNTRY_NAME, obj.getName());
        return values;
    }

    /**
     * An empty condition makes the overload below return every row.
     */
    public ArrayList<Country> getCountries() {
        return getCountries("");
    }


    /**
     * condicao is appended as SQL text, so it must be a complete boolean expression over the
     * table's columns; for example "_id = 3" yields SELECT * FROM Country WHERE 1 = 1 AND _id = 3.
     */
    public ArrayList<Country> getCountries(String condicao) {

        // Null or empty becomes an always-true expression so the trailing AND still has an
        // operand: the query reads WHERE 1 = 1 AND 1 = 1 and returns all rows.
        if (condicao == null || condicao.equals("")) {
            condicao = " 1 = 1 ";
        }

        SQLiteDatabase db = dbAccess.getWritableDatabase();

        String sqlQuery = "SELECT * FROM " + TABLE_NAME +
                " " +
                "WHERE 1 = 1" +
                " AND " + condicao;

        Cursor returnDB = db.rawQuery(sqlQuery, null);
        ArrayList<Country> returnCountry = new ArrayList<Country>();

        // moveToFirst is false on an empty result, which skips the loop and returns an empty list
        // rather than null.
        if (returnDB.moveToFirst()) {
            do {
                Country countryAtual = new Country();


                countryAtual.setId(returnDB.getInt(returnDB.getColumnIndex(_ID)));
                countryAtual.setName(returnDB.getString(returnDB.getColumnIndex(COLUMN_COUNTRY_NAME)));

                returnCountry.add(countryAtual);

            } while (returnDB.moveToNext());
        }

        returnDB.close();
        db.close();
        return returnCountry;

    }


    /**
     * Reads only the name column of every row, with no filter; an empty table gives an empty list.
     */
    public ArrayList<String> getCountriesName() {

        SQLiteDatabase db = dbAccess.getWritableDatabase();

        String sqlQuery = "SELECT * FROM " + TABLE_NAME;

        Cursor returnDB = db.rawQuery(sqlQuery, null);
        ArrayList<String> returnCountry = new ArrayList<>();

        if (returnDB.moveToFirst()) {
            do {
                returnCountry.add(returnDB.getString(returnDB.getColumnIndex(COLUMN_COUNTRY_NAME)));

            } while (returnDB.moveToNext());
        }

        returnDB.close();
        db.close();
        return returnCountry;

    }


    /**
     * Fills a single object, and each matching row overwrites the same fields, so the result holds
     * the last row the cursor visits. With no match, the Country comes back as freshly constructed
     * with no setter called, never null.
     */
    public Country getCountry(String condicao) {

        if (condicao == null || condicao.equals("")) {
            condicao = " 1 = 1 ";
        }

        SQLiteDatabase db = dbAccess.getWritableDatabase();

        String sqlQuery = "SELECT * FROM " + TABLE_NAME +
                " " +
                "WHERE 1 = 1" +
                " AND " + condicao;


        Cursor returnDB = db.rawQuery(sqlQuery, null);
        Country returnCountry = new Country();

        if (returnDB.moveToFirst()) {
            do {

                returnCountry.setId(returnDB.getInt(returnDB.getColumnIndex(_ID)));
                returnCountry.setName((returnDB.getString(returnDB.getColumnIndex(COLUMN_COUNTRY_NAME))));


            } while (returnDB.moveToNext());
        }

        returnDB.close();
        db.close();
        return returnCountry;

    }


}
