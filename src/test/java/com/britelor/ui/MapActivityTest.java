/*
 * Checks MapActivity after sign-in: which Carona rows become markers, the search, the info window
 * and the chat it opens, the match dialog between rows of the two kinds, the camera buttons, the
 * drawer, leaving with back, and the notification dialog. Rows go in through CaronaDAO before
 * signIn, so the map reads them when it starts. markers() turns the map's markers into strings
 * that the tests compare with marker().
 */
package com.britelor.ui;

import static com.britelor.Fixtures.ANA;
import static com.britelor.Fixtures.BRUNO;
import static com.britelor.Fixtures.FUTURE;
import static com.britelor.Fixtures.carona;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.britelor.Host;
import com.britelor.HostTest;
import com.britelor.R;
import com.britelor.ui.DAO.CaronaDAO;
import com.britelor.ui.Entity.Carona;
import com.britelor.ui.Services.CheckForNewMessages;
import com.britelor.ui.Services.SyncCaronas;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MapActivityTest extends HostTest {

    /**
     * Built along with the test instance, after the HostTest fields, so app is already set when
     * this runs.
     */
    private final CaronaDAO caronaDAO = new CaronaDAO(app);

    /**
     * Each entry is the icon's resource entry name, a space, then the LatLng text, for example
     * "icone_viagem lat/lng: (-23.5614,-46.6559)".
     */
    private List<String> markers() {
        List<String> markers = new ArrayList<>();
        for (Marker marker : host.map().getMarkers()) {
            markers.add(app.getResources().getResourceEntryName(marker.getIcon().getResourceId()) + " " + marker.getPosition());
        }
        return markers;
    }

    private String marker(String icon, String lat, String lng) {
        // Parsing through Double gives the digits that LatLng prints, so "-23.56140" would still
        // come out as -23.5614 and match markers().
        return icon + " lat/lng: (" + Double.parseDouble(lat) + "," + Double.parseDouble(lng) + ")";
    }

    @Test
    public void ridesStillToComeAreMarkersAndSyncedPastOnesAreDeleted() throws Exception {
        caronaDAO.insert(carona(1, ANA, "Avenida Paulista", "Estação da Luz", FUTURE));
        caronaDAO.insert(carona(0, BRUNO, "Parque Ibirapuera", "Praça da Sé", FUTURE));
        // Dated 2020, so unlike the FUTURE rows it must not become a marker, and the test expects
        // it to be gone from the table.
        caronaDAO.insert(carona(0, BRUNO, "Centro, Campinas", "Praça da Sé", "2020-01-01 8:0:00"));

        host.signIn(ANA, "Ana Souza");

        List<String> markers = markers();
        // There are two markers for three rows: the kind-1 row shows as icone_viagem and the
        // kind-0 row as icone_carona, each at its origin.
        assertEquals(2, markers.size());
        assertTrue(markers.contains(marker("icone_viagem", "-23.5614", "-46.6559")));
        assertTrue(markers.contains(marker("icone_carona", "-23.5874", "-46.6576")));
        assertEquals(2, caronaDAO.getCaronas().size());
        assertNotNull(host.service(SyncCaronas.class));
        assertNotNull(host.service(CheckForNewMessages.class));
    }

    @Test
    public void searchPinsTheMatchingRidesAndNoneFoundRedrawsAllAndSaysSo() throws Exception {
        caronaDAO.insert(carona(1, ANA, "Avenida Paulista", "Estação da Luz", FUTURE));
        caronaDAO.insert(carona(0, BRUNO, "Parque Ibirapuera", "Praça da Sé", FUTURE));
        host.signIn(ANA, "Ana Souza");

        // LUZ in upper case must still match Estação da Luz and leave only that row pinned.
        host.step("type action_search LUZ");
        host.step("ime action_search");
        assertEquals(List.of(marker("icone_viagem", "-23.5614", "-46.6559")), markers());

        // No row matches, so all markers are drawn again and the not_found text is shown.
        host.step("type action_search Copacabana");
        host.step("ime action_search");
        assertEquals(2, markers().size());
        assertTrue(host.screen().contains(app.getString(R.string.not_found)));
    }

    @Test
    public void aMarkerShowsItsRideAndItsWindowOpensTheChatWithTheOwnerOrTheRequester() throws Exception {
        caronaDAO.insert(carona(0, BRUNO, "Parque Ibirapuera", "Praça da Sé", FUTURE));
        host.signIn(ANA, "Ana Souza");

        // Only one row exists, so marker 0 is BRUNO's kind-0 row and its window shows that
        // record's fields.
        host.step("marker 0");
        String window = host.screen();
        assertTrue(window, window.contains("[info_view_user_name] Bruno Lima"));
        assertTrue(window.contains("[infoViewOrigemDescricao] Parque Ibirapuera"));
        assertTrue(window.contains("[infoViewHoraPartida] " + FUTURE));
        host.step("window");
        assertTrue(host.top() instanceof ChatActivity);
        // For a kind-0 row the chat goes to the requester.
        assertEquals(BRUNO, host.top().getIntent().getStringExtra("toFacebookId"));

        host.step("back");
        caronaDAO.insert(carona(1, "100005555555555", "Praça da Sé", "Parque Ibirapuera", FUTURE));
        // Going to the chat and back pauses and resumes the map, and after that the test expects
        // the new row as marker 1.
        host.step("click btn_chat");
        host.step("back");
        host.step("marker 1");
        host.step("window");
        // For a kind-1 row the chat goes to the owner id.
        assertEquals("100005555555555", host.top().getIntent().getStringExtra("toFacebookId"));
    }

    @Test
    public void aRideOfTheOtherKindNearAtBothEndsOpensTheMatchAndClosingItMarksTheRideSeen() throws Exception {
        caronaDAO.insert(carona(1, ANA, "Avenida Paulista", "Estação da Luz", FUTURE));
        caronaDAO.insert(carona(0, BRUNO, "Parque Ibirapuera", "Praça da Sé", FUTURE));
        host.signIn(ANA, "Ana Souza");

        // The two rows match: their origins -23.5614 and -23.5874 differ by 0.026, and their
        // longitudes -46.6559 and -46.6576 by 0.0017, so the match dialog opens on sign-in.
        assertTrue(host.screen().contains("[info_view_user_name] Bruno Lima"));
        // More than one dialog may be open, so the loop closes them one at a time until none is
        // left.
        while (host.screen().contains("-- dialog")) {
            host.step("click " + app.getString(R.string.closeDialog));
        }
        // Closing the match records it as seen on the other user's row.
        assertEquals("true", caronaDAO.getCaronas("solicitanteDaCarona = '" + BRUNO + "'").get(0).getCaronaVisualizada());

        host.step("click btn_chat");
        host.step("back");
        // A row already seen opens no dialog when the map resumes.
        assertFalse(host.screen(), host.screen().contains("-- dialog"));
    }

    @Test
    public void onlyARideOfTheOtherKindWithBothEndsWithin003DegreesMatches() throws Exception {
        caronaDAO.insert(carona(1, ANA, "Avenida Paulista", "Estação da Luz", FUTURE));
        // This row is of the same kind as ANA's, so it must not match however close it is.
        caronaDAO.insert(carona(1, BRUNO, "Avenida Paulista", "Estação da Luz", FUTURE));
        // This row differs from ANA's only in its origin and the next one only in its destination,
        // and the test expects each of them to fall outside 0.03 degrees.
        caronaDAO.insert(carona(0, BRUNO, "Aeroporto de Congonhas", "Estação da Luz", FUTURE));
        caronaDAO.insert(carona(0, BRUNO, "Avenida Paulista", "Cidade Universitária", FUTURE));
        host.signIn(ANA, "Ana Souza");

        // No dialog means none of the three rows matched.
        assertFalse(host.screen(), host.screen().contains("-- dialog"));
    }

    @Test
    public void theMatchChatIconOpensTheChatAndMarksTheRideSeen() throws Exception {
        // Here ANA's row is kind 0 and BRUNO's is kind 1, the reverse of the earlier match test.
        caronaDAO.insert(carona(0, ANA, "Avenida Paulista", "Estação da Luz", FUTURE));
        caronaDAO.insert(carona(1, BRUNO, "Avenida Paulista", "Praça da Sé", FUTURE));
        host.signIn(ANA, "Ana Souza");

        host.step("click user_chat_icon");

        assertTrue(host.top() instanceof ChatActivity);
        assertEquals(BRUNO, host.top().getIntent().getStringExtra("toFacebookId"));
        // Opening the chat from the icon marks BRUNO's owned row as seen, as closing the dialog
        // does.
        assertEquals("true", caronaDAO.getCaronas("donoDaCarona = '" + BRUNO + "'").get(0).getCaronaVisualizada());
    }

    @Test
    public void theCameraZoomsInAndOutAndGoesToMyPosition() {
        host.signIn(ANA, "Ana Souza");
        // Sign-in leaves the camera at zoom 14, and each plus or less click moves it by one, so
        // one plus and two less give 13.
        assertEquals(14, host.map().getCameraPosition().zoom, 0);

        host.step("click action_set_plus_zoom");
        assertEquals(15, host.map().getCameraPosition().zoom, 0);
        host.step("click action_set_less_zoom");
        host.step("click action_set_less_zoom");
        assertEquals(13, host.map().getCameraPosition().zoom, 0);
        // My position sets zoom 16 whatever the zoom was before and centres the camera on the
        // host's fixed location.
        host.step("click action_set_my_position");
        CameraPosition camera = host.map().getCameraPosition();
        assertEquals(16, camera.zoom, 0);
        assertEquals(Host.LATITUDE, camera.target.latitude, 0);
        assertEquals(Host.LONGITUDE, camera.target.longitude, 0);
    }

    @Test
    public void theDrawerOpensAboutAndTermsAndLogsOut() {
        host.signIn(ANA, "Ana Souza");
        host.step("home");
        // Drawer items 1 and 2 open dialogs with the about title and with the terms, and each one
        // is closed before the next pick.
        host.step("pick list_slidermenu 1");
        assertTrue(host.screen().contains(app.getString(R.string.app_title)));
        host.step("click " + app.getString(R.string.closeDialog));
        host.step("pick list_slidermenu 2");
        assertTrue(host.screen().contains(app.getString(R.string.terms_text)));
        host.step("click " + app.getString(R.string.closeDialog));

        host.step("pick list_slidermenu 3");

        assertTrue(host.top() instanceof LoginActivity);
        // Logout also clears the Facebook profile.
        assertNull(com.facebook.Profile.getCurrentProfile());
    }

    @Test
    public void aSecondBackWithinFourSecondsLeavesTheMap() {
        host.signIn(ANA, "Ana Souza");
        // The first back only warns with the close_app toast.
        host.step("back");
        assertEquals(app.getString(R.string.close_app), ShadowToast.getTextOfLatestToast());
        // Five seconds passes the four-second window, so the next back warns again and does not
        // leave.
        host.step("wait 5");
        host.step("back");
        assertTrue(host.top() instanceof MapActivity);

        // This back comes within the window of the previous one, so the map finishes and no
        // activity is left.
        host.step("back");

        assertNull(host.screen(), host.top());
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Leaving must leave no location update listener registered.
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void aNotificationsTitleAndBodyShowInItsDialog() {
        host.signIn(ANA, "Ana Souza");

        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from the application context.
        Intent intent = new Intent(app, MapActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("notificationTitle", "Promoção").putExtra("notificationBody", "Caronas grátis hoje");
        app.startActivity(intent);
        // settle lets the started activity run before the screen is read.
        host.settle();

        String screen = host.screen();
        // The title becomes the dialog's heading and the body fills notificationBody.
        assertTrue(screen, screen.contains("-- dialog Promoção"));
        assertTrue(screen.contains("[notificationBody] Caronas grátis hoje"));
    }
}
