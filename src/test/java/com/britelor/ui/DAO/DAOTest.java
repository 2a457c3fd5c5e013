/*
 * Exercises each DAO against the app's database under Robolectric, without a Host. Rows are
 * inserted singly and in lists, read back whole and through SQL where-clause strings, updated and,
 * for some DAOs, cleared. After each test the close-guard reports are checked.
 */
package com.britelor.ui.DAO;

import static com.britelor.Fixtures.ANA;
import static com.britelor.Fixtures.BRUNO;
import static com.britelor.Fixtures.CARLOS;
import static com.britelor.Fixtures.FUTURE;
import static com.britelor.Fixtures.carona;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Log;

import com.britelor.ui.Entity.Carona;
import com.britelor.ui.Entity.Contact;
import com.britelor.ui.Entity.Country;
import com.britelor.ui.Entity.Message;
import com.britelor.ui.Entity.PlaceType;
import com.britelor.ui.Entity.User;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

@RunWith(RobolectricTestRunner.class)
public class DAOTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Every query of the DAOs closes its cursor before it returns. */
    @After
    public void noQueryLeavesItsCursorOpen() {
        // ShadowCloseGuard collects a stack trace for each resource released without being closed;
        // only traces passing through a DAO get method fail the test.
        for (Throwable open : ShadowCloseGuard.getErrors()) {
            assertFalse(Log.getStackTraceString(open), Log.getStackTraceString(open).contains("DAO.get"));
        }
    }

    @Test
    public void caronaDAOInsertsListsFiltersAndUpdates() throws Exception {
        CaronaDAO caronaDAO = new CaronaDAO(app);
        int id = caronaDAO.insert(carona(1, ANA, "Avenida Paulista", "Estação da Luz", FUTURE));
        caronaDAO.insert(asList(carona(0, BRUNO, "Parque Ibirapuera", "Praça da Sé", FUTURE),
                carona(0, BRUNO, "Praça da Sé", "Parque Ibirapuera", FUTURE)));

        // Of three inserted rides only the first is offered: the filter returns it with the id
        // insert gave back, and a filter no row meets returns an empty list.
        assertEquals(3, caronaDAO.getCaronas().size());
        List<Carona> offers = caronaDAO.getCaronas("isOfered = 1");
        assertEquals(1, offers.size());
        assertEquals(id, offers.get(0).getId());
        assertEquals("-23.5614", offers.get(0).getOrigemLatitude());
        assertEquals(3, offers.get(0).getNumeroVagas());
        assertEquals(0, caronaDAO.getCaronas("isOfered = 7").size());

        // The updated viewed flag must be found again by a string comparison in the filter.
        offers.get(0).setCaronaVisualizada("true");
        caronaDAO.update(offers.get(0));
        assertEquals(1, caronaDAO.getCaronas("caronaVisualizada = 'true'").size());
    }

    @Test
    public void clearCaronasDeletesOnlySyncedRidesBeforeTheDate() throws Exception {
        CaronaDAO caronaDAO = new CaronaDAO(app);
        caronaDAO.insert(carona(0, BRUNO, "Parque Ibirapuera", "Praça da Sé", "2026-01-01 08:00:00"));
        caronaDAO.insert(carona(0, BRUNO, "Parque Ibirapuera", "Praça da Sé", "2026-03-01 08:00:00"));
        caronaDAO.insert(carona(0, ANA, "Parque Ibirapuera", "Praça da Sé", "2026-01-01 08:00:00"));

        // The test expects two rides left after the cutoff: the later one first, then one with
        // isSync 0.
        caronaDAO.clearCaronas("2026-02-01 00:00:00");

        List<Carona> left = caronaDAO.getCaronas();
        assertEquals(2, left.size());
        assertEquals("2026-03-01 08:00:00", left.get(0).getDataHoraPartida());
        assertEquals(0, left.get(1).getIsSync());
    }

    @Test
    public void getMaxBancoIdIsTheHighestNumberOrZero() throws Exception {
        CaronaDAO caronaDAO = new CaronaDAO(app);
        // An empty table yields 0.
        assertEquals(0, caronaDAO.getMaxBancoId(""));
        for (int bancoId : new int[] {9, 10}) {
            Carona carona = carona(0, BRUNO, "Parque Ibirapuera", "Praça da Sé", FUTURE);
            carona.setBancoId(bancoId);
            caronaDAO.insert(carona);
        }

        // Ids 9 and 10 give 10, so the maximum is numeric rather than textual, where 9 would win;
        // a filter matching no row gives 0.
        assertEquals(10, caronaDAO.getMaxBancoId(""));
        assertEquals(0, caronaDAO.getMaxBancoId("isOfered = 1"));
    }

    @Test
    public void userDAOInsertsListsFiltersUpdatesAndKeepsTheSyncedFlag() {
        UserDAO userDAO = new UserDAO(app);
        User ana = new User();
        ana.setFacebookId(ANA);
        ana.setName("Ana Souza");
        ana.setId(userDAO.insert(ana));
        User bruno = new User();
        bruno.setFacebookId(BRUNO);
        userDAO.insert(asList(bruno));

        ana.setIsSync(1);
        userDAO.update(ana);

        assertEquals(2, userDAO.getUsers().size());
        // The isSync value set before update survives the update.
        assertEquals(1, userDAO.getUser("facebook_id = '" + ANA + "'").getIsSync());
        assertEquals(ANA, userDAO.getUser("facebook_id = '" + ANA + "'").getFacebookId());
        assertEquals(0, userDAO.getUsers("user_name = 'Carlos'").size());
        // A filter with no match returns an empty User, not null.
        assertNull(userDAO.getUser("user_name = 'Carlos'").getFacebookId());
    }

    @Test
    public void theLoggedUserIsTheRowWhoseLoggedUserIsTrue() {
        UserDAO userDAO = new UserDAO(app);
        assertNull(userDAO.getLoggedUser().getFacebookId());
        // Of the values True, true and false, only the lowercase true row is returned as the
        // logged user; before any insert the result is an empty User.
        for (String[] row : new String[][] {{ANA, "True"}, {BRUNO, "true"}, {CARLOS, "false"}}) {
            User user = new User();
            user.setFacebookId(row[0]);
            user.setLogged_user(row[1]);
            userDAO.insert(user);
        }

        assertEquals(BRUNO, userDAO.getLoggedUser().getFacebookId());
    }

    @Test
    public void contactDAOInsertsListsFiltersUpdatesAndClears() {
        ContactDAO contactDAO = new ContactDAO(app);
        Contact bruno = new Contact();
        bruno.setFacebookId(BRUNO);
        bruno.setName("Bruno");
        bruno.setId(contactDAO.insert(bruno));
        Contact carlos = new Contact();
        carlos.setFacebookId(CARLOS);
        contactDAO.insert(asList(carlos));

        bruno.setName("Bruno Lima");
        contactDAO.update(bruno);

        assertEquals(2, contactDAO.getContacts().size());
        assertEquals("Bruno Lima", contactDAO.getContact("facebook_id = '" + BRUNO + "'").getName());
        assertNull(contactDAO.getContact("facebook_id = '1'").getFacebookId());
        // Facebook ids come back in insertion order.
        assertEquals(asList(BRUNO, CARLOS), contactDAO.getContactsFacebookId());
        // clearContact removes only the given id, and clearContacts then empties the table.
        contactDAO.clearContact(BRUNO);
        assertEquals(1, contactDAO.getContacts("").size());
        contactDAO.clearContacts();
        assertEquals(0, contactDAO.getContacts("").size());
    }

    @Test
    public void countryDAOInsertsListsFiltersAndUpdates() {
        CountryDAO countryDAO = new CountryDAO(app);
        Country brasil = new Country();
        brasil.setName("Brasl");
        // A misspelt name is inserted and then corrected by update, so the name list and the
        // filter on user_name see the fixed one.
        brasil.setId(countryDAO.insert(brasil));
        Country chile = new Country();
        chile.setName("Chile");
        countryDAO.insert(asList(chile));

        brasil.setName("Brasil");
        countryDAO.update(brasil);

        assertEquals(asList("Brasil", "Chile"), countryDAO.getCountriesName());
        assertEquals(2, countryDAO.getCountries().size());
        assertEquals(brasil.getId(), countryDAO.getCountry("user_name = 'Brasil'").getId());
        assertEquals(0, countryDAO.getCountries("user_name = 'Peru'").size());
        assertNull(countryDAO.getCountry("user_name = 'Peru'").getName());
    }

    @Test
    public void placeTypeDAOInsertsListsFiltersAndUpdates() {
        PlaceTypeDAO placeTypeDAO = new PlaceTypeDAO(app);
        PlaceType bar = new PlaceType();
        bar.setType_description("Barr");
        bar.setId(placeTypeDAO.insert(bar));
        // The list insert takes plain descriptions, and the array read returns them after the
        // first row in insertion order.
        placeTypeDAO.insert(asList("Restaurante", "Hospedagem"));

        bar.setType_description("Bar");
        placeTypeDAO.update(bar);

        assertEquals(asList("Bar", "Restaurante", "Hospedagem"), placeTypeDAO.getPlaceTypesArray(""));
        assertEquals(bar.getId(), placeTypeDAO.getPlaceTypes("place_name = 'Bar'").get(0).getId());
        assertEquals(0, placeTypeDAO.getPlaceTypesArray("place_name = 'Praia'").size());
    }

    @Test
    public void messageDAOInsertsListsFiltersAndUpdates() {
        MessageDAO messageDAO = new MessageDAO(app);
        Message first = new Message();
        first.setFrom(BRUNO);
        first.setTo(ANA);
        first.setText("Oi");
        first.setId(messageDAO.insert(first));
        List<Message> more = new ArrayList<>();
        for (String text : new String[] {"Tudo bem?", "Saio às 9h"}) {
            Message message = new Message();
            message.setFrom(ANA);
            message.setTo(BRUNO);
            message.setText(text);
            more.add(message);
        }
        messageDAO.insert(more);

        first.setFromName("Bruno Lima");
        messageDAO.update(first);

        assertEquals(3, messageDAO.getMessages().size());
        // Two of the three messages come from the filtered sender, and the second of them is
        // addressed to the other user.
        List<Message> fromAna = messageDAO.getMessages("fromId = '" + ANA + "'");
        assertEquals(2, fromAna.size());
        assertEquals(BRUNO, fromAna.get(1).getTo());
        // The update of the first message sets its sender name, found again through a filter on
        // its text.
        assertEquals("Bruno Lima", messageDAO.getMessages("text = 'Oi'").get(0).getFromName());
        // A filter matching no message returns an empty list.
        assertTrue(messageDAO.getMessages("text = 'Tchau'").isEmpty());
    }
}
