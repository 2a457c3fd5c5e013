/*
 * Checks SyncCaronas against the fake server: local rows with isSync = 0 are uploaded through
 * carona/enviar, and the other users' rows come down from carona/receber and are drawn on the map.
 * The tests await the table state because the sync finishes after signIn returns.
 */
package com.britelor.ui.Services;

import static com.britelor.Fixtures.ANA;
import static com.britelor.Fixtures.BRUNO;
import static com.britelor.Fixtures.FUTURE;
import static com.britelor.Fixtures.carona;
import static com.britelor.Fixtures.json;
import static com.britelor.Fixtures.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.britelor.HostTest;
import com.britelor.ui.DAO.CaronaDAO;
import com.britelor.ui.Entity.Carona;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class SyncCaronasTest extends HostTest {

    private final CaronaDAO caronaDAO = new CaronaDAO(app);

    /**
     * Selects BRUNO's kind-0 rows, which hold him as the requester.
     */
    private String brunosRide() {
        return "solicitanteDaCarona = '" + BRUNO + "'";
    }

    @Test
    public void unsyncedRidesGoUpAndTheOtherUsersRidesComeDownToTheMap() throws Exception {
        post(host, "carona/enviar/", json(carona(0, BRUNO, "Parque Ibirapuera", "Praça da Sé", FUTURE)));
        caronaDAO.insert(carona(1, ANA, "Avenida Paulista", "Estação da Luz", FUTURE));
        caronaDAO.insert(carona(0, ANA, "Praça da Sé", "Aeroporto de Congonhas", FUTURE));

        host.signIn(ANA, "Ana Souza");
        // The sync is done once no local row is unsynced and BRUNO's row has arrived.
        host.await(() -> caronaDAO.getCaronas("isSync = 0").isEmpty() && caronaDAO.getCaronas(brunosRide()).size() == 1);

        Carona brunos = caronaDAO.getCaronas(brunosRide()).get(0);
        // It was the only row on the server before sign-in, so it got bancoId 1.
        assertEquals(1, brunos.getBancoId());
        assertEquals("Parque Ibirapuera, São Paulo - SP, Brasil", brunos.getOrigemDescricao());
        assertTrue(host.screen().contains("icone_carona at lat/lng: (-23.5874,-46.6576)"));
        // Asking as BRUNO for ids above 1 returns ANA's two uploads, the one inserted first coming
        // first.
        JSONArray onBrunosPhone = new JSONArray(post(host, "carona/receber/", new JSONObject().put("facebook_id", BRUNO).put("bancoId", 1)));
        assertEquals(2, onBrunosPhone.length());
        assertEquals("Avenida Paulista, São Paulo - SP, Brasil", onBrunosPhone.getJSONObject(0).getString("origemDescricao"));
    }

    @Test
    public void aLaterSyncFetchesOnlyRidesAboveTheHighestStoredBancoId() throws Exception {
        for (int i = 0; i < 10; i++) {
            post(host, "carona/enviar/", json(carona(0, BRUNO, "Parque Ibirapuera", "Praça da Sé", FUTURE)));
        }
        host.signIn(ANA, "Ana Souza");
        host.await(() -> caronaDAO.getCaronas(brunosRide()).size() == 10);

        post(host, "carona/enviar/", json(carona(0, BRUNO, "Praça da Sé", "Parque Ibirapuera", FUTURE)));
        // Going to the chat and back resumes the map, which starts another sync.
        host.step("click btn_chat");
        host.step("back");
        // The new server row has bancoId 11; with 10 as the highest stored id, the sync asks for
        // ids above 10 and gets only this one.
        host.await(() -> caronaDAO.getCaronas(brunosRide()).size() >= 11);
        host.step("click btn_chat");
        // A further sync must not download any of the 11 rows again.
        host.step("back");

        assertEquals(11, caronaDAO.getCaronas(brunosRide()).size());
    }

    @Test
    public void ridesStayUnsyncedWhileTheServerCannotBeReached() throws Exception {
        caronaDAO.insert(carona(1, ANA, "Avenida Paulista", "Estação da Luz", FUTURE));
        // With the fake server stopped, every upload fails.
        host.rest.stop();

        host.signIn(ANA, "Ana Souza");
        host.step("wait 1");

        // The row stays unsynced.
        assertEquals(1, caronaDAO.getCaronas("isSync = 0").size());
    }
}
