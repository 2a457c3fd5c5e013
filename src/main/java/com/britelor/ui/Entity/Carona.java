/*
 * Holds one ride as plain fields with a getter and setter each; nothing is checked, converted or
 * derived. Coordinates and the departure time are kept as strings, and flags such as isSync and
 * isOfered as ints. The test fixtures build an offer with 3 seats and a request with 0.
 * Fixtures.json shows the keys each field goes to the server under.
 */
package com.britelor.ui.Entity;

/**
 * Uma carona: pedida (isOfered 0, solicitanteCarona) ou oferecida (isOfered 1, donoDaCarona).
 */
public class Carona {
    /**
     * An int, so it reads 0 until setId is called.
     */
    private int id;
    private String origemDescricao;
    private String destinoDescricao;
    /**
     * Coordinates stay strings, so any parsing to numbers is left to callers; the fixtures copy
     * them as read from the places file.
     */
    private String origemLatitude;
    private String origemLongitude;
    private String destinoLatitude;
    private String destinoLongitude;
    /**
     * Free-form date and time text; Fixtures.json sends it to the server under the key
     * dataPartida.
     */
    private String dataHoraPartida;
    /**
     * Int flag; the fixtures set 0 for rides of the ANA id and 1 for every other user.
     */
    private int isSync;
    /**
     * Holds a Facebook id in the fixtures; for a request it is the empty string, not null, so the
     * key is still sent.
     */
    private String donoDaCarona;
    /**
     * Sent to the server as solicitanteDaCarona; empty for an offer in the fixtures.
     */
    private String solicitanteCarona;
    /**
     * Seats on the ride; the fixtures use 3 for an offer and 0 for a request.
     */
    private int numeroVagas;
    private int isOfered;
    private int bancoId;
    /**
     * Name and picture of the ride's user, sent as userCaronaName and userCaronaPic; the fixtures
     * leave the picture as an empty string.
     */
    private String userCaronaName;
    private String userCaronaPic;
    /**
     * A String, unlike the int flags isSync and isOfered.
     */
    private String caronaVisualizada;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOrigemDescricao() {
        return origemDescricao;
    }

    public void setOrigemDescricao(String origemDescricao) {
        this.origemDescricao = origemDescricao;
    }

    public String getDestinoDescricao() {
        return destinoDescricao;
    }

    public void setDestinoDescricao(String destinoDescricao) {
        this.destinoDescricao = destinoDescricao;
    }

    public String getOrigemLatitude() {
        return origemLatitude;
    }

    public void setOrigemLatitude(String origemLatitude) {
        this.origemLatitude = origemLatitude;
    }

    public String getOrigemLongitude() {
        return origemLongitude;
    }

    public void setOrigemLongitude(String origemLongitude) {
        this.origemLongitude = origemLongitude;
    }

    public String getDestinoLatitude() {
        return destinoLatitude;
    }

    public void setDestinoLatitude(String destinoLatitude) {
        this.destinoLatitude = destinoLatitude;
    }

    public String getDestinoLongitude() {
        return destinoLongitude;
    }

    public void setDestinoLongitude(String destinoLongitude) {
        this.destinoLongitude = destinoLongitude;
    }

    public String getDataHoraPartida() {
        return dataHoraPartida;
    }

    public void setDataHoraPartida(String dataHoraPartida) {
        this.dataHoraPartida = dataHoraPartida;
    }

    public int getIsSync() {
        return isSync;
    }

    public void setIsSync(int isSync) {
        this.isSync = isSync;
    }

    public String getDonoDaCarona() {
        return donoDaCarona;
    }

    public void setDonoDaCarona(String donoDaCarona) {
        this.donoDaCarona = donoDaCarona;
    }

    public String getSolicitanteCarona() {
        return solicitanteCarona;
    }

    public void setSolicitanteCarona(String solicitanteCarona) {
        this.solicitanteCarona = solicitanteCarona;
    }

    public int getNumeroVagas() {
        return numeroVagas;
    }

    public void setNumeroVagas(int numeroVagas) {
        this.numeroVagas = numeroVagas;
    }

    public int getIsOfered() {
        return isOfered;
    }

    public void setIsOfered(int isOfered) {
        this.isOfered = isOfered;
    }

    public int getBancoId() {
        return bancoId;
    }

    public void setBancoId(int bancoId) {
        this.bancoId = bancoId;
    }

    public String getUserCaronaName() {
        return userCaronaName;
    }

    public void setUserCaronaName(String userCaronaName) {
        this.userCaronaName = userCaronaName;
    }

    public String getUserCaronaPic() {
        return userCaronaPic;
    }

    public void setUserCaronaPic(String userCaronaPic) {
        this.userCaronaPic = userCaronaPic;
    }

    public String getCaronaVisualizada() {
        return caronaVisualizada;
    }

    public void setCaronaVisualizada(String caronaVisualizada) {
        this.caronaVisualizada = caronaVisualizada;
    }
}
