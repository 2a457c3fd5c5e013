/*
 * Fills in the request form that btn_nova_carona opens from the map: place suggestions, date and
 * time, the current position, and the checks on required fields, then reads what CaronaDAO saved.
 * Picked suggestions resolve later into static latitude fields of NovaCaronaActivity, so tests
 * await those fields before going on.
 */
package com.britelor.ui;

import static com.britelor.Fixtures.ANA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.britelor.Host;
import com.britelor.HostTest;
import com.britelor.R;
import com.britelor.ui.DAO.CaronaDAO;
import com.britelor.ui.Entity.Carona;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class NovaCaronaActivityTest extends HostTest {

    /**
     * Each test starts signed in, with the request form on top.
     */
    @Before
    public void setUp() throws Exception {
        host.signIn(ANA, "Ana Souza");
        host.step("click btn_nova_carona");
    }

    @Test
    public void aRequestBetweenTwoSuggestedPlacesIsSavedAndShownOnTheMap() {
        host.step("type deOndeAutoComplete paulista");
        host.step("pick deOndeAutoComplete 0");
        host.step("type paraOndeAutoComplete Luz");
        host.step("pick paraOndeAutoComplete 0");
        // The picked suggestions give their coordinates later, so the test waits for both static
        // latitudes before scheduling.
        host.await(() -> NovaCaronaActivity.latitudeDestino == -23.5347 && NovaCaronaActivity.latitudeOrigem == -23.5614);
        host.step("click btn_agendar_saida");
        host.step("click leaveDatePicker_pedir");
        // The date is typed as day/month/year and the time as 9:05, and the saved value is
        // 2030-03-05 09:05:00, year first and the hour padded to two digits.
        host.step("date 05/03/2030");
        host.step("set leaveTimePicker_pedir 9:05");
        host.step("click btn_confirmar_pedido_carona");

        String popUp = host.screen();
        assertTrue(popUp, popUp.contains("-- dialog " + app.getString(R.string.pedido_save_success)));
        assertTrue(popUp.contains("[dataHoraSucessoText] 2030-03-05 09:05:00"));
        List<Carona> caronas = new CaronaDAO(app).getCaronas();
        assertEquals(1, caronas.size());
        Carona carona = caronas.get(0);
        // 0 marks a request, where an offer holds 1.
        assertEquals(0, carona.getIsOfered());
        assertEquals(ANA, carona.getSolicitanteCarona());
        assertEquals("Avenida Paulista, São Paulo - SP, Brasil", carona.getOrigemDescricao());
        // Coordinates are kept as strings; here it is the same origin latitude the static field
        // held.
        assertEquals("-23.5614", carona.getOrigemLatitude());
        assertEquals("-46.6353", carona.getDestinoLongitude());
        assertEquals("2030-03-05 09:05:00", carona.getDataHoraPartida());

        host.step("click btnOKSucesso");
        assertTrue(host.top() instanceof MapActivity);
        // Back on the map, the new request shows as a marker.
        assertTrue(host.screen().contains("map marker m"));
    }

    @Test
    public void aSuggestionPickedAfterTheOtherFieldWasTypedGivesItsOwnPlace() {
        // Reset so the await below can't pass on a value left over from an earlier step.
        NovaCaronaActivity.latitudeOrigem = 0;
        host.step("type deOndeAutoComplete paulista");
        host.step("type paraOndeAutoComplete Luz");
        // Both fields are typed before either pick, and the origin pick must still give its own
        // place: -23.5614 for the Paulista suggestion, not the -23.5347 of Luz.
        host.step("pick deOndeAutoComplete 0");
        host.step("pick paraOndeAutoComplete 0");

        host.await(() -> NovaCaronaActivity.latitudeOrigem != 0);
        assertEquals(-23.5614, NovaCaronaActivity.latitudeOrigem, 0);
    }

    @Test
    public void theDateDialogIsStillThereAfterTheDeviceTurns() {
        host.step("click btn_agendar_saida");
        host.step("click leaveDatePicker_pedir");
        // Rotating recreates the activity while the date dialog is open, and the date picked
        // afterwards must reach the field of the new activity.
        host.step("rotate");
        host.step("date 10/04/2030");

        // The field shows the date as day/month/year.
        assertEquals("10/04/2030", ((TextView) host.top().findViewById(R.id.leaveDatePicker_pedir)).getText().toString());
    }

    @Test
    public void emptyFieldsAreRequiredAndTypedPlacesMustHaveBeenSuggested() {
        host.step("click btn_confirmar_pedido_carona");
        String required = app.getString(R.string.campoObrigatorio);
        // Each empty field shows the campoObrigatorio error next to its hint.
        assertTrue(host.screen().contains("(De onde?)  <- " + required));
        assertTrue(host.screen().contains("(Para onde?)  <- " + required));

        host.step("type deOndeAutoComplete Rua Inventada 123");
        host.step("type paraOndeAutoComplete Rua Inventada 456");
        host.step("click btn_confirmar_pedido_carona");

        // Text that was typed but never picked from the suggestions is refused with
        // locaisSugeridos, both on the field and as a toast, and nothing is saved.
        assertTrue(host.screen().contains("Rua Inventada 456  <- " + app.getString(R.string.locaisSugeridos)));
        assertEquals(app.getString(R.string.locaisSugeridos), ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof NovaCaronaActivity);
        assertEquals(0, new CaronaDAO(app).getCaronas().size());
    }

    @Test
    public void myPositionLeaveNowAndScheduleFillTheFields() {
        host.step("click image_my_position");
        // My position fills the origin with the address of the host's fixed location and sets the
        // static origin latitude to it.
        assertTrue(host.screen().contains("[deOndeAutoComplete] Praça da Sé, São Paulo - SP, Brasil"));
        assertEquals(Host.LATITUDE, NovaCaronaActivity.latitudeOrigem, 0);

        host.step("click btn_sair_agora");
        // Leave now confirms with a toast that starts with caronaDefinida; the rest of its text is
        // not checked.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.caronaDefinida)));

        View dateRows = host.top().findViewById(R.id.ll_data_hora_input);
        // The schedule button toggles the date and time rows between visible and gone.
        host.step("click btn_agendar_saida");
        assertEquals(View.VISIBLE, dateRows.getVisibility());
        host.step("click btn_agendar_saida");
        assertEquals(View.GONE, dateRows.getVisibility());
    }
}
