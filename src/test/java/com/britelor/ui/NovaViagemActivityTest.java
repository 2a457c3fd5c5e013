/*
 * Checks the offer form that btn_nova_viagem opens: offer() fills both places from suggestions,
 * waits for their coordinates in static fields of NovaViagemActivity, sets the seats and confirms.
 * The tests then read the saved row and follow the two buttons shown after saving, or check that
 * incomplete input is refused.
 */
package com.britelor.ui;

import static com.britelor.Fixtures.ANA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.NumberPicker;

import com.britelor.HostTest;
import com.britelor.R;
import com.britelor.ui.DAO.CaronaDAO;
import com.britelor.ui.Entity.Carona;

import org.junit.Before;
import org.junit.Test;

public class NovaViagemActivityTest extends HostTest {

    @Before
    public void setUp() throws Exception {
        host.signIn(ANA, "Ana Souza");
        host.step("click btn_nova_viagem");
    }

    /**
     * seats must lie within the picker's range of 1 to 20.
     */
    private void offer(int seats) {
        host.step("type deOndeAutoCompleteViagem Paulista");
        host.step("pick deOndeAutoCompleteViagem 0");
        host.step("type paraOndeAutoCompleteViagem luz");
        host.step("pick paraOndeAutoCompleteViagem 0");
        host.await(() -> NovaViagemActivity.latitudeDestinoViagem == -23.5347 && NovaViagemActivity.latitudeOrigemViagem == -23.5614);
        host.step("set picker_vagas_carro " + seats);
        // This is the same confirm button id as on the request form.
        host.step("click btn_confirmar_pedido_carona");
    }

    @Test
    public void anOfferIsSavedWithItsSeatsAndItsRouteIsDrawnOnTheMap() {
        NumberPicker seats = host.top().findViewById(R.id.picker_vagas_carro);
        assertEquals(1, seats.getMinValue());
        assertEquals(20, seats.getMaxValue());
        offer(5);

        Carona carona = new CaronaDAO(app).getCaronas().get(0);
        // 1 marks an offer, and the seat count and the owner id are stored with it.
        assertEquals(1, carona.getIsOfered());
        assertEquals(5, carona.getNumeroVagas());
        assertEquals(ANA, carona.getDonoDaCarona());
        assertEquals("Estação da Luz, São Paulo - SP, Brasil", carona.getDestinoDescricao());

        // The tracar_rota choice shown after saving goes back to the map and draws the route.
        host.step("click " + app.getString(R.string.tracar_rota));

        String map = host.screen();
        assertTrue(map, host.top() instanceof MapActivity);
        // The route runs from origin to destination, with a start_blue marker at the first point
        // and end_green at the last, and the search banner shows.
        assertTrue(map.contains("map route through [lat/lng: (-23.5614,-46.6559), lat/lng: (-23.5347,-46.6353)]"));
        assertTrue(map.contains("start_blue at lat/lng: (-23.5614,-46.6559)"));
        assertTrue(map.contains("end_green at lat/lng: (-23.5347,-46.6353)"));
        assertTrue(map.contains("[ride_search_text] Buscando caronas em: "));
    }

    @Test
    public void detailsShowTheSuccessPopUp() {
        offer(2);

        // The details choice shows the success pop-up with both full addresses.
        host.step("click " + app.getString(R.string.details));

        String popUp = host.screen();
        assertTrue(popUp, popUp.contains("-- dialog " + app.getString(R.string.viagem_save_success)));
        assertTrue(popUp.contains("[deOndeSucessoText] Avenida Paulista, São Paulo - SP, Brasil"));
        assertTrue(popUp.contains("[paraOndeSucessoText] Estação da Luz, São Paulo - SP, Brasil"));
    }

    @Test
    public void anEmptyFieldIsRefused() {
        host.step("type deOndeAutoCompleteViagem Paulista");
        host.step("pick deOndeAutoCompleteViagem 0");
        // Only the origin is filled, so confirming flags the destination and saves nothing.
        host.step("click btn_confirmar_pedido_carona");

        assertTrue(host.screen().contains("(Para onde?)  <- " + app.getString(R.string.campoObrigatorio)));
        assertEquals(0, new CaronaDAO(app).getCaronas().size());
    }
}
