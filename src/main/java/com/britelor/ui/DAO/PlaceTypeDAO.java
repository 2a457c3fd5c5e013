/*
 * Keeps the PlaceTypes table, an integer id plus one text column place_name, in step with
 * PlaceType objects. The list insert takes plain strings and wraps each one in a new PlaceType,
 * then uses the same getContentValues conversion as the single insert and the update. Two readers
 * run the same filtered SELECT: one returns PlaceType objects with their ids, the other only the
 * description strings. Each public method opens a writable database through DBAccess and closes it
 * before returning.
 */
package com.britelor.ui.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.britelor.ui.Entity.PlaceType;
import com.britelor.ui.Helpers.DBAccess;

import java.util.ArrayList;
import java.util.List;

/**
 * The _ID constant from BaseColumns names the key column in the create script, the update filter
 * and getPlaceTypes.
 */
public class PlaceTypeDAO implements BaseColumns {

    private DBAccess dbAccess;

    //Caracteriticas da tabela
    public static final String TABLE_NAME = "PlaceTypes";

    //Coluns da tabela
    static final String COLUMN_PLACE_TYPE_NAME = "place_name";


    /**
     * With these suffixes the create script reads CREATE TABLE IF NOT EXISTS PlaceTypes (_id
     * INTEGER PRIMARY KEY,place_name TEXT ).
     */
    private static final String TEXT_TYPE = " TEXT";
    private static final String INTEGER_TYPE = " INTEGER";
    private static final String REAL_TYPE = " REAL";
    private static final String COMMA_SEP = ",";

    //Script create da tabela
    public static final String SCRIPT_CREATE = "CREATE TABLE IF NOT EXISTS PlaceTypes (" +
            _ID + INTEGER_TYPE + " PRIMARY KEY" + COMMA_SEP +
            COLUMN_PLACE_TYPE_NAME + TEXT_TYPE + " )";

    public PlaceTypeDAO(Context ctx) {
        dbAccess = new DBAccess(ctx);
    }

    /**
     * Returns the generated row id as int, or -1 when SQLite reports a failure.
     */
    public int insert(PlaceType obj) {
        SQLiteDatabase db = dbAccess.getWritableDatabase();

        long newID = db.insert(TABLE_NAME, null, getContentValues(obj));

        db.close();
        return (int) newID;
    }

    /**
     * This bulk insert takes descriptions, not entities: each string becomes a PlaceType with no
     * id set, so SQLite assigns one, and ["bar", "park"] adds two rows. Failures are logged while
     * the loop continues; an empty list writes nothing.
     */
    public void insert(List<String> obj) {
        SQLiteDatabase db = dbAccess.getWritableDatabase();

        for (int i = 0; i < obj.size(); i++) {

            PlaceType aux = new PlaceType();
            aux.setType_description(obj.get(i));

            long newID = db.insert(TABLE_NAME, null, getContentValues(aux));
            if (newID == -1) {
                Log.e("ERROR!!", "Erro ao inserir um novo local!!");
            }
        }

        db.close();
    }

    /**
     * Updates place_name of the row whose _id equals obj.getId(); if no row matches, nothing
     * changes.
     */
    public void update(PlaceType obj) {
        SQLiteDatabase db = dbAccess.getWritableDatabase();

        db.update(TABLE_NAME, getContentValues(obj), _ID + "=?", new String[]{String.valueOf(obj.getId())});

        db.close();

    }


    private ContentValues getContentValues(PlaceType obj) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_PLACE_TYPE_NAME, obj.getType_description());
        return values;
    }

    /**
     * condicao is raw SQL placed after WHERE 1 = 1 AND; null or empty is replaced by 1 = 1 and
     * selects all rows.
     */
    public ArrayList<PlaceType> getPlaceTypes(String condicao) {

        if (condicao == null || condicao.equals("")) {
            condicao = " 1 = 1 ";
        }

        SQLiteDatabase db = dbAccess.getWritableDatabase();

        String sqlQuery = "SELECT * FROM " + TABLE_NAME +
                " " +
                "WHERE 1 = 1" +
                " AND " + condicao;


        Cursor returnDB = db.rawQuery(sqlQuery, null);
        ArrayList<PlaceType> returnPlaceType = new ArrayList<PlaceType>();

        // moveToFirst returns false when there are no rows, which leaves the list empty.
        if (returnDB.moveToFirst()) {
            do {
                PlaceType placeTypeAtual = new PlaceType();


                placeTypeAtual.setId(returnDB.getInt(returnDB.getColumnIndex(_ID)));
                placeTypeAtual.setType_description(returnDB.getString(returnDB.getColumnIndex(COLUMN_PLACE_TYPE_NAME)));


                returnPlaceType.add(placeTypeAtual);

            } while (returnDB.moveToNext());
        }

        returnDB.close();
        db.close();
        return returnPlaceType;

    }

    /**
     * Runs the same query as getPlaceTypes but keeps only place_name, so the ids are not returned
     * and equal descriptions appear once per row.
     */
    public ArrayList<String> getPlaceTypesArray(String condicao) {

        if (condicao == null || condicao.equals("")) {
            condicao = " 1 = 1 ";
        }

        SQLiteDatabase db = dbAccess.getWritableDatabase();

        String sqlQuery = "SELECT * FROM " + TABLE_NAME +
                " " +
                "WHERE 1 = 1" +
                " AND " + condicao;


        Cursor returnDB = db.rawQuery(sqlQuery, null);
        ArrayList<String> returnPlaceType = new ArrayList<String>();

        if (returnDB.moveToFirst()) {
            do {
                returnPlaceType.add(returnDB.getString(returnDB.getColumnIndex(COLUMN_PLACE_TYPE_NAME)));

            } while (returnDB.moveToNext());
        }

        returnDB.close();
        db.close();
        return returnPlaceType;

    }


}
