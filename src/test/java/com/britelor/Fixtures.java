/*
 * Builds test data and talks to the REST server as another phone would. carona looks up both
 * endpoints in stubs/places.tsv through place. It then fills a Carona with the given kind, user
 * and date, plus fixed seat counts and sync flags. json turns that ride into the body the app
 * sends, and post sends such a body to an endpoint of a Host and returns the reply text.
 */
package com.britelor;

import com.britelor.ui.Entity.Carona;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;

/**
 * Users, rides at the places of stubs/places.tsv, and what another user's phone sends to the
 * REST server.
 */
public final class Fixtures {

    /**
     * Facebook ids of the test users; only ANA gets isSync 0 and a name of its own from name.
     */
    public static final String ANA = "100004567890123";
    public static final String BRUNO = "100009876543210";
    public static final String CARLOS = "100007777777777";
    public static final String FUTURE = "2030-12-24 9:5:00";

    private Fixtures() {
    }

    public static String name(String facebookId) {
        // Any id other than ANA, CARLOS included, gets the second name.
        return facebookId.equals(ANA) ? "Ana Souza" : "Bruno Lima";
    }

    /** A ride between the two places whose descriptions begin so; kind 1 offers, 0 asks. */
    public static Carona carona(int isOfered, String facebookId, String origem, String destino, String data) throws Exception {
        String[] from = place(origem);
        String[] to = place(destino);
        Carona carona = new Carona();
        carona.setIsOfered(isOfered);
        // The unused party is the empty string, not null, because org.json's put drops a key whose
        // value is null.
        carona.setDonoDaCarona(isOfered == 1 ? facebookId : "");
        carona.setSolicitanteCarona(isOfered == 1 ? "" : facebookId);
        carona.setOrigemDescricao(from[1]);
        carona.setOrigemLatitude(from[2]);
        carona.setOrigemLongitude(from[3]);
        carona.setDestinoDescricao(to[1]);
        carona.setDestinoLatitude(to[2]);
        carona.setDestinoLongitude(to[3]);
        carona.setDataHoraPartida(data);
        // An offer gets 3 seats, a request 0.
        carona.setNumeroVagas(isOfered == 1 ? 3 : 0);
        carona.setUserCaronaName(name(facebookId));
        carona.setUserCaronaPic("");
        // Rides of ANA are marked unsynced (0); every other user's are marked synced (1).
        carona.setIsSync(facebookId.equals(ANA) ? 0 : 1);
        return carona;
    }

    public static String[] place(String beginning) throws Exception {
        // The path is relative, so tests must run from the directory holding stubs; the file is
        // reread on every call.
        for (String line : Files.readAllLines(Paths.get("stubs/places.tsv"), StandardCharsets.UTF_8)) {
            // Skips lines starting with #, then matches column 1, the description, by prefix; the
            // first match wins, so a short prefix picks whichever matching line comes first. A
            // line without a tab throws ArrayIndexOutOfBoundsException.
            if (!line.startsWith("#") && line.split("\t")[1].startsWith(beginning)) {
                return line.split("\t");
            }
        }
        // No matching line fails at once with the prefix as the message.
        throw new IllegalArgumentException(beginning);
    }

    /** A ride as SyncCaronas sends it to the server. */
    public static JSONObject json(Carona carona) throws Exception {
        // Key names follow the server, so dataHoraPartida goes out as dataPartida and
        // solicitanteCarona as solicitanteDaCarona; id, isSync, bancoId and caronaVisualizada are
        // not sent.
        return new JSONObject().put("origemDescricao", carona.getOrigemDescricao())
                .put("destinoDescricao", carona.getDestinoDescricao()).put("origemLatitude", carona.getOrigemLatitude())
                .put("origemLongitude", carona.getOrigemLongitude()).put("destinoLatitude", carona.getDestinoLatitude())
                .put("destinoLongitude", carona.getDestinoLongitude()).put("dataPartida", carona.getDataHoraPartida())
                .put("donoDaCarona", carona.getDonoDaCarona()).put("solicitanteDaCarona", carona.getSolicitanteCarona())
                .put("numeroVagas", carona.getNumeroVagas()).put("isOfered", carona.getIsOfered())
                .put("userCaronaName", carona.getUserCaronaName()).put("userCaronaPic", carona.getUserCaronaPic());
    }

    /** A POST to the REST server, as the app does it; the answer's text. */
    public static String post(Host host, String endpoint, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(host.rest.getBaseUrl() + endpoint).openConnection();
        // setDoOutput makes HttpURLConnection send a POST; no content type header is set.
        connection.setDoOutput(true);
        // The body is written and the stream closed before the reply is read.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws IOException on an error status, so a failed request fails the test
        // instead of returning text.
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
