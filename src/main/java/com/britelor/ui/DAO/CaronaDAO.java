package com.britelor.ui.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.britelor.ui.Entity.Carona;
import com.britelor.ui.Helpers.DBAccess;

import java.util.ArrayList;
import java.util.List;

/**
 * Classe de construção da tabela no banco de dados e funções de acesso ao mesmo
 */
public class CaronaDAO implements BaseColumns {

    public static final String TABLE_NAME = "Carona";

    static final String COLUMN_CARONA_ORIGEM_DESCRICAO = "origemDescricao";
    static final String COLUMN_CARONA_DESTINO_DESCRICAO = "destinoDescricao";
    static final String COLUMN_CARONA_ORIGEM_LATITUDE = "origemLatitude";
    static final String COLUMN_CARONA_ORIGEM_LONGITUDE = "origemLongitude";
    static final String COLUMN_CARONA_DESTINO_LATITUDE = "destinoLatitude";
    static final String COLUMN_CARONA_DESTINO_LONGITUDE = "destinoLongitude";
    static final String COLUMN_CARONA_DATA_PARTIDA = "dataPartida";
    static final String COLUMN_CARONA_IS_SYNC = "isSync";
    static final String COLUMN_CARONA_DONO = "donoDaCarona";
    static final String COLUMN_CARONA_SOLICITANTE = "solicitanteDaCarona";
    static final String COLUMN_CARONA_NUMERO_VAGAS = "numeroVagas";
    static final String COLUMN_CARONA_IS_OFERED = "isOfered";
    static final String COLUMN_CARONA_BANCO_ID = "bancoId";
    static final String COLUMN_CARONA_USER_NAME = "userCaronaName";
    static final String COLUMN_CARONA_USER_PIC = "userCaronaPic";
    static final String COLUMN_CARONA_VISUALIZADA = "caronaVisualizada";

    //Definição de campos
    String origemDescricao;
    String destinoDescricao;
    String origemLatitude;
    String origemLongitude;
    String destinoLatitude;
    String destinoLongitude;
    String dataPartida;
    String donoDaCarona;
    String caronaVisualizada;

    //Constantes para definição de tipos de implementação de dados
    private static final String TEXT_TYPE = " TEXT";
    private static final String INTEGER_TYPE = " INTEGER";
    private static final String COMMA_SEP = ",";
    private static final String REAL_TYPE = " REAL";

    //Script de criacao da tabela no banco de dados
    public static final String SCRIPT_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
            + _ID + " INTEGER PRIMARY KEY,"
            + COLUMN_CARONA_ORIGEM_DESCRICAO + TEXT_TYPE + COMMA_SEP
            + COLUMN_CARONA_DESTINO_DESCRICAO + TEXT_TYPE + COMMA_SEP
            + COLUMN_CARONA_ORIGEM_LATITUDE + TEXT_TYPE + COMMA_SEP
            + COLUMN_CARONA_ORIGEM_LONGITUDE + TEXT_TYPE + COMMA_SEP
            + COLUMN_CARONA_DESTINO_LATITUDE + TEXT_TYPE + COMMA_SEP
            + COLUMN_CARONA_DESTINO_LONGITUDE + TEXT_TYPE + COMMA_SEP
            + COLUMN_CARONA_DATA_PARTIDA + TEXT_TYPE + COMMA_SEP
            + COLUMN_CARONA_IS_SYNC + TEXT_TYPE + COMMA_SEP
            + COLUMN_CARONA_DONO + TEXT_TYPE + COMMA_SEP
            + COLUMN_CARONA_SOLICITANTE + TEXT_TYPE + COMMA_SEP
            + COLUMN_CARONA_NUMERO_VAGAS + TEXT_TYPE + COMMA_SEP
            + COLUMN_CARONA_IS_OFERED + TEXT_TYPE + COMMA_SEP
            + COLUMN_CARONA_BANCO_ID + INTEGER_TYPE + COMMA_SEP
            + COLUMN_CARONA_USER_NAME + TEXT_TYPE + COMMA_SEP
            + COLUMN_CARONA_USER_PIC + TEXT_TYPE + COMMA_SEP
            + COLUMN_CARONA_VISUALIZADA + TEXT_TYPE
            + " )";

    //Objeto de acesso ao banco de dados
    private DBAccess dbAccess;

    /**
     * Construtor
     */
    public CaronaDAO(Context ctx) {
        this.dbAccess = new DBAccess(ctx);
    }

    /**
     * Função de insercao que retorna o id de inserção para caso seja necessária uma atualização posteriormente
     *
     * @param carona
     * @return
     */
    public int insert(Carona carona) {

        //Conexão com o banco de dados
        SQLiteDatabase db = dbAccess.getWritableDatabase();
        long newID = db.insert(TABLE_NAME, null, getContentValues(carona));
        db.close();
        return (int) newID;
    }

    /**
     * Função que realiza a inserção de uma lista de caronas
     *
     * @param caronas
     */
    public void insert(List<Carona> caronas) {

        //Conexão com o banco de dados
        SQLiteDatabase db = dbAccess.getWritableDatabase();

        //Iterando a lista de caronas e inserindo-as no banco de dados
        for (Carona obj : caronas) {
            if (db.insert(TABLE_NAME, null, getContentValues(obj)) == -1) {
                Log.e("ERROR!!", "Erro ao inserir um novo local!!");
            }
        }
        db.close();
    }

    /**
     * Função que realiza a atualização de uma carona
     *
     * @param obj
     */
    public void update(Carona obj) {

        //Conexão com o banco de dados
        SQLiteDatabase db = dbAccess.getWritableDatabase();
        db.update(TABLE_NAME, getContentValues(obj), _ID + "=?", new String[]{String.valueOf(obj.getId())});
        db.close();
    }

    /**
     * Transforma um objeto do tipo Carona em formato ContentValues
     *
     * @param carona
     * @return
     */
    private ContentValues getContentValues(Carona carona) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_CARONA_ORIGEM_DESCRICAO, carona.getOrigemDescricao());
        values.put(COLUMN_CARONA_DESTINO_DESCRICAO, carona.getDestinoDescricao());
        values.put(COLUMN_CARONA_ORIGEM_LATITUDE, carona.getOrigemLatitude());
        values.put(COLUMN_CARONA_ORIGEM_LONGITUDE, carona.getOrigemLongitude());
        values.put(COLUMN_CARONA_DESTINO_LATITUDE, carona.getDestinoLatitude());
        values.put(COLUMN_CARONA_DESTINO_LONGITUDE, carona.getDestinoLongitude());
        values.put(COLUMN_CARONA_DATA_PARTIDA, carona.getDataHoraPartida());
        values.put(COLUMN_CARONA_IS_SYNC, carona.getIsSync());
        values.put(COLUMN_CARONA_DONO, carona.getDonoDaCarona());
        values.put(COLUMN_CARONA_SOLICITANTE, carona.getSolicitanteCarona());
        values.put(COLUMN_CARONA_NUMERO_VAGAS, carona.getNumeroVagas());
        values.put(COLUMN_CARONA_IS_OFERED, carona.getIsOfered());
        values.put(COLUMN_CARONA_BANCO_ID, carona.getBancoId());
        values.put(COLUMN_CARONA_USER_NAME, carona.getUserCaronaName());
        values.put(COLUMN_CARONA_USER_PIC, carona.getUserCaronaPic());
        values.put(COLUMN_CARONA_VISUALIZADA, carona.getCaronaVisualizada());
        return values;
    }

    public ArrayList<Carona> getCaronas() {
        return getCaronas("");
    }


    /**
     * Função que retorna as caronas baseado um filtro
     *
     * @param filtro
     * @return
     */
    public ArrayList<Carona> getCaronas(String filtro) {

        //Tratando o campo filtro
        filtro = (filtro == null || filtro.equals("") ? " 1 = 1 " : filtro);

        //Conectando com o banco de dados
        SQLiteDatabase db = dbAccess.getWritableDatabase();

        //Prepara e executa a query
        String query = "SELECT * FROM " + TABLE_NAME + " WHERE 1 = 1 AND " + filtro;
        Cursor returnDB = db.rawQuery(query, null);

        //Instaciando a lista de retorno
        ArrayList<Carona> returnCarona = new ArrayList<>();

        //Verificando resultado da busca
        if (returnDB.moveToFirst()) {
            do {

                //Instanciando objeto do tipo Carona
                Carona carona = new Carona();

                carona.setId(returnDB.getInt(returnDB.getColumnIndex(_ID)));
                carona.setOrigemDescricao(returnDB.getString(returnDB.getColumnIndex(COLUMN_CARONA_ORIGEM_DESCRICAO)));
                carona.setDestinoDescricao(returnDB.getString(returnDB.getColumnIndex(COLUMN_CARONA_DESTINO_DESCRICAO)));
                carona.setOrigemLatitude(returnDB.getString(returnDB.getColumnIndex(COLUMN_CARONA_ORIGEM_LATITUDE)));
                carona.setOrigemLongitude(returnDB.getString(returnDB.getColumnIndex(COLUMN_CARONA_ORIGEM_LONGITUDE)));
                carona.setDestinoLatitude(returnDB.getString(returnDB.getColumnIndex(COLUMN_CARONA_DESTINO_LATITUDE)));
                carona.setDestinoLongitude(returnDB.getString(returnDB.getColumnIndex(COLUMN_CARONA_DESTINO_LONGITUDE)));
                carona.setDataHoraPartida(returnDB.getString(returnDB.getColumnIndex(COLUMN_CARONA_DATA_PARTIDA)));
                carona.setIsSync(returnDB.getInt(returnDB.getColumnIndex(COLUMN_CARONA_IS_SYNC)));
                carona.setDonoDaCarona(returnDB.getString(returnDB.getColumnIndex(COLUMN_CARONA_DONO)));
                carona.setSolicitanteCarona(returnDB.getString(returnDB.getColumnIndex(COLUMN_CARONA_SOLICITANTE)));
                carona.setNumeroVagas(returnDB.getInt(returnDB.getColumnIndex(COLUMN_CARONA_NUMERO_VAGAS)));
                carona.setIsOfered(returnDB.getInt(returnDB.getColumnIndex(COLUMN_CARONA_IS_OFERED)));
                carona.setBancoId(returnDB.getInt(returnDB.getColumnIndex(COLUMN_CARONA_BANCO_ID)));
                carona.setUserCaronaName(returnDB.getString(returnDB.getColumnIndex(COLUMN_CARONA_USER_NAME)));
                carona.setUserCaronaPic(returnDB.getString(returnDB.getColumnIndex(COLUMN_CARONA_USER_PIC)));
                carona.setCaronaVisualizada(returnDB.getString(returnDB.getColumnIndex(COLUMN_CARONA_VISUALIZADA)));

                //Adicionando na lista
                returnCarona.add(carona);
            } while (returnDB.moveToNext());
        }

        //Encerrando a conexão
        returnDB.close();
        db.close();

        //Retornando a lista de caronas
        return returnCarona;
    }

    /**
     * Função cujo objetivo é conseguir o último codigo de banco id de carona atualizado no sistema.
     *
     * @param filtro
     * @return
     */
    public int getMaxBancoId(String filtro) {

        //Tratando o campo filtro
        filtro = (filtro == null || filtro.equals("") ? " 1 = 1 " : filtro);

        //Conectando com o banco de dados
        SQLiteDatabase db = dbAccess.getWritableDatabase();

        //Prepara e executa a query
        String query = "SELECT MAX(" + COLUMN_CARONA_BANCO_ID + ") as " + COLUMN_CARONA_BANCO_ID + " FROM " + TABLE_NAME + " WHERE 1 = 1 AND " + filtro;
        Cursor returnDB = db.rawQuery(query, null);

        //Valor padrão caso não haja resultado
        int maxBancoId = 0;

        //Verificando resultado da busca
        if (returnDB.moveToFirst()) {
            do {

                maxBancoId = returnDB.getInt(returnDB.getColumnIndex(COLUMN_CARONA_BANCO_ID));

            } while (returnDB.moveToNext());
        }

        //Encerrando a conexão
        returnDB.close();
        db.close();

        //Retornando o maior banco id
        return maxBancoId;
    }

    /**
     * Faz a limpeza do banco de dados, removendo todas as carona que já foram sincronizadas porém tem a data de partida já expirada
     *
     * @param dataExclusao
     */
    public void clearCaronas(String dataExclusao) {
        SQLiteDatabase db = dbAccess.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_NAME + " WHERE " +
                COLUMN_CARONA_IS_SYNC + " = 1 AND " +
                COLUMN_CARONA_DATA_PARTIDA + " < ?", new Object[]{String.valueOf(dataExclusao)});
        db.close();
    }
}
