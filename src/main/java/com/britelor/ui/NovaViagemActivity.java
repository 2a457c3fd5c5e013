/*
 * Lets the user offer a trip (origin, destination, departure date and time, and number of seats)
 * and stores it as a Carona through CaronaDAO, then offers to draw the route on the map screen.
 * The static autocomplete method fills three shared collections from the Places autocomplete
 * service. The field click listeners turn a picked description into a place id through placeIds.
 * verifyItems accepts only text found in allResultsDescriptions, so a save can pass only after
 * autocomplete or the my-position button has added that text. saveItems reads the four public
 * static coordinate fields, which keep their default 0.0 until something writes them.
 */
package com.britelor.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.britelor.R;
import com.britelor.ui.Adapters.GooglePlacesAutocompleteAdapterViagem;
import com.britelor.ui.DAO.CaronaDAO;
import com.britelor.ui.DAO.UserDAO;
import com.britelor.ui.Entity.Carona;
import com.britelor.ui.Entity.User;
import com.britelor.ui.Helpers.DatePickerHelper;
import com.britelor.ui.Helpers.DialogHelper;
import com.britelor.ui.Helpers.FontApplier;
import com.britelor.ui.Helpers.LocationPoint;
import com.britelor.ui.Helpers.PlacesDetails;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NovaViagemActivity extends FontApplier implements AdapterView.OnItemClickListener {
    private TextView activityTitle;
    private ImageView backButton, scheduleLeave, leaveNow, myPosition;
    private Button saveButton;
    private EditText datePicker;
    private TimePicker eventTimePicker;
    private LinearLayout llDateTimeTitle, llDateTimeInput;
    private DatePickerHelper datepickerHelper;
    /**
     * The activity itself, kept so the alert dialog in saveItems is built on an activity context;
     * the hand-made text views use the application context instead.
     */
    private final Context activityContext = this;
    /**
     * Seat picker, given its range 1 to 20 at the end of onCreate; the save listener reads this
     * field only when clicked, so it is set by then.
     */
    private NumberPicker vagasCarro;

    private static final String LOG_TAG = "Google Places Autocomplete";
    /**
     * These parts are joined in autocomplete as base + "/autocomplete" + "/json" + "?key=" + key +
     * "&input=" + encoded text.
     */
    private static final String PLACES_API_BASE = PlacesDetails.PLACES_API_BASE;
    private static final String TYPE_AUTOCOMPLETE = "/autocomplete";
    private static final String OUT_JSON = "/json";
    private static final String API_KEY = "YOUR_API_KEY";

    /**
     * Written by showTime as "AM" or "PM" for the hour it was given.
     */
    private String format = "";
    private Calendar calendar;
    /**
     * Shared by every autocomplete call, because it is static; each call first resets it to null
     * and then replaces it with that response's descriptions.
     */
    private static ArrayList<String> resultList;
    /**
     * The place id of every description seen, so a picked suggestion finds its own.
     */
    private static Map<String, String> placeIds = new ConcurrentHashMap<String, String>();
    /**
     * Grows with every description autocomplete returns and every address the my-position button
     * finds, and is never cleared here, so it keeps duplicates and outlives one activity instance
     * within the process.
     */
    private static ArrayList<String> allResultsDescriptions = new ArrayList<String>();
    private boolean isOrigin;

    /**
     * Read as a set of four by saveItems. The my-position button writes the origin pair, and any
     * other code can write them because they are public static.
     */
    public static double latitudeOrigemViagem;
    public static double longitudeOrigemViagem;
    public static double latitudeDestinoViagem;
    public static double longitudeDestinoViagem;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Must come before every findViewById below, which look up views in this layout.
        setContentView(R.layout.novaviagemactivity);

        // Custom action bar
        ActionBar actionBar = getActionBar();
        // The custom layout installed here supplies the title and back views found below.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.carona_free_action_bar);
            ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
        }
        activityTitle = (TextView) findViewById(R.id.action_bar_title);
        activityTitle.setText(R.string.nova_viagem_title);

        final AutoCompleteTextView deOndeAutoCompleteViagem = (AutoCompleteTextView) findViewById(R.id.deOndeAutoCompleteViagem);
        deOndeAutoCompleteViagem.setAdapter(new GooglePlacesAutocompleteAdapterViagem(this, R.layout.list_item));
        deOndeAutoCompleteViagem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The picked description gives its place id, whichever autocomplete call came
                // last. A description with none stores no coordinates.
                String placeId = placeIds.get(parent.getItemAtPosition(position));
                if(placeId != null) {
                    PlacesDetails placesDetails = new PlacesDetails();
                    placesDetails.setOriginLatLng(placeId, "viagem");
                }
            }
        });

        final AutoCompleteTextView paraOndeAutoCompleteViagem = (AutoCompleteTextView) findViewById(R.id.paraOndeAutoCompleteViagem);
        paraOndeAutoCompleteViagem.setAdapter(new GooglePlacesAutocompleteAdapterViagem(this, R.layout.list_item));
        paraOndeAutoCompleteViagem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same lookup as the origin field; the PlacesDetails object is created either way
                // but used only when an id was found.
                String placeId = placeIds.get(parent.getItemAtPosition(position));
                PlacesDetails placesDetails = new PlacesDetails();
                if(placeId != null) {
                    placesDetails.setDestinationLatLng(placeId, "viagem");
                }
            }
        });

        backButton = (ImageView) findViewById(R.id.ic_action_bar_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same effect as the action bar home button handled in onOptionsItemSelected.
                finish();
            }
        });

        saveButton = (Button) findViewById(R.id.btn_confirmar_pedido_carona);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving proceeds only when both fields pass verifyItems.
                if(verifyItems(deOndeAutoCompleteViagem,paraOndeAutoCompleteViagem)) {
                    saveItems(deOndeAutoCompleteViagem,paraOndeAutoCompleteViagem,vagasCarro);
                }
            }
        });

        llDateTimeTitle = (LinearLayout) findViewById(R.id.ll_data_hora_title);
        llDateTimeInput = (LinearLayout) findViewById(R.id.ll_data_hora_input);


        // Starts with the date a fresh helper gives; not focusable, so a tap opens the picker
        // dialog rather than the keyboard.
        datePicker = (EditText) findViewById(R.id.leaveDatePicker_pedir);
        datepickerHelper = new DatePickerHelper();
        datePicker.setText(datepickerHelper.getData());
        datePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment reads this activity's datepickerHelper, so the dialog opens on the
                // date chosen last.
                DialogFragment newFragment = new DatePickerFragment();
                newFragment.show(getFragmentManager(), "datePicker");
            }
        });
        datePicker.setFocusable(false);

        eventTimePicker = (TimePicker) findViewById(R.id.leaveTimePicker_pedir);
        eventTimePicker.setIs24HourView(true);
        calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        // Only sets format: 14 gives "PM", 0 gives "AM"; the time picker itself is not changed
        // here.
        showTime(hour, min);

        scheduleLeave = (ImageView) findViewById(R.id.btn_agendar_saida);
        scheduleLeave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isShown is false when the view or any ancestor is hidden; the title and input
                // rows are always shown or hidden together.
                if(!llDateTimeTitle.isShown()) {
                    llDateTimeTitle.setVisibility(View.VISIBLE);
                    llDateTimeInput.setVisibility(View.VISIBLE);
                } else {
                    llDateTimeTitle.setVisibility(View.GONE);
                    llDateTimeInput.setVisibility(View.GONE);
                }

            }
        });

        leaveNow = (ImageView) findViewById(R.id.btn_sair_agora);
        leaveNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replacing the helper also makes the next date dialog open on the fresh helper's
                // date. Hour and minute for the toast come from the time picker as it stands.
                datepickerHelper = new DatePickerHelper();
                datePicker.setText(datepickerHelper.getData());
                eventTimePicker.setIs24HourView(true);
                calendar = Calendar.getInstance();
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int min = calendar.get(Calendar.MINUTE);
                showTime(hour, min);

                String caronaDate = datePicker.getText().toString();
                if(caronaDate != null && !caronaDate.equals("")) {
                    // Unpadded, unlike saveItems: hour 9, minute 5 gives "9:5:00".
                    String caronaTime = eventTimePicker.getCurrentHour() + ":" + eventTimePicker.getCurrentMinute() + ":00";
                    caronaDate = caronaDate +" "+ caronaTime;
                }

                // The toast joins the string resource and the date text, with the time added when
                // the date is not empty.
                Toast.makeText(getApplicationContext(), getResources().getText(R.string.caronaDefinida) + " " + caronaDate , Toast.LENGTH_LONG).show();


            }
        });

        myPosition = (ImageView) findViewById(R.id.image_my_position);
        myPosition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the device locale for the returned address text.
                Geocoder gcd = new Geocoder(getApplicationContext(), Locale.getDefault());
                LocationPoint location = getLocation();

                // Stay 0.0 when getLocation finds no last-known position.
                Double latitude = 0.0;
                Double longitude = 0.0;
                List<Address> addresses = null;

                if(location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                }

                try {
                    // Asks for at most one address. Coordinates are stored once the call returns,
                    // whether or not it found an address; an IOException skips both.
                    addresses = gcd.getFromLocation(latitude, longitude, 1);
                    latitudeOrigemViagem = latitude;
                    longitudeOrigemViagem = longitude;

                    // The geocoder may find no address for the position
                    if (addresses != null && !addresses.isEmpty()) {
                        String address = addresses.get(0).getAddressLine(0);
                        // Adding the address lets verifyItems accept it even though autocomplete
                        // never suggested it.
                        allResultsDescriptions.add(address);
                        deOndeAutoCompleteViagem.setText(address);
                    }

                } catch (IOException e) {
                    // On failure the origin field and the stored origin coordinates keep their
                    // previous values.
                    e.printStackTrace();
                }
            }
        });

        vagasCarro = (NumberPicker) findViewById(R.id.picker_vagas_carro);
        // Range 1 to 20; with wrapping, scrolling past 20 goes back to 1.
        vagasCarro.setMaxValue(20);
        vagasCarro.setMinValue(1);
        vagasCarro.setWrapSelectorWheel(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // The home (up) item closes the screen; any other item is left to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Both empty-field checks always run, so both fields can show an error at once; the suggestion
     * checks run only when both have text.
     */
    public boolean verifyItems(AutoCompleteTextView deOndeAutoComplete, AutoCompleteTextView paraOndeAutoComplete){
        boolean isValidationOk = true;

        if(deOndeAutoComplete.getText().toString().equals("")){
            deOndeAutoComplete.setError(getResources().getString(R.string.campoObrigatorio));
            isValidationOk = false;
        }

        if(paraOndeAutoComplete.getText().toString().equals("")){
            paraOndeAutoComplete.setError(getResources().getString(R.string.campoObrigatorio));
            isValidationOk = false;
        }

        if(isValidationOk){
            // With no suggestion seen yet, both fields are flagged, whatever they contain.
            if(!(allResultsDescriptions==null) && allResultsDescriptions.size()==0 ) {
                deOndeAutoComplete.setError(getResources().getString(R.string.locaisSugeridos));
                paraOndeAutoComplete.setError(getResources().getString(R.string.locaisSugeridos));
                Toast toast = Toast.makeText(this, R.string.locaisSugeridos, Toast.LENGTH_SHORT);
                toast.show();

                isValidationOk = false;
            }else {
                // An exact string match: if the suggestion was "Rua A, Cidade", the text "Rua A"
                // fails, while the full text typed by hand passes.
                if (!(allResultsDescriptions==null) && !allResultsDescriptions.contains(deOndeAutoComplete.getText().toString())) {
                    deOndeAutoComplete.setError(getResources().getString(R.string.locaisSugeridos));
                    Toast toast = Toast.makeText(this, R.string.locaisSugeridos, Toast.LENGTH_SHORT);
                    toast.show();

                    isValidationOk = false;
                }

                if (!(allResultsDescriptions==null) && !allResultsDescriptions.contains(paraOndeAutoComplete.getText().toString())) {
                    paraOndeAutoComplete.setError(getResources().getString(R.string.locaisSugeridos));
                    Toast toast = Toast.makeText(this, R.string.locaisSugeridos, Toast.LENGTH_SHORT);
                    toast.show();

                    isValidationOk = false;
                }
            }
        }

        return isValidationOk;
    }

    /**
     * Builds one Carona from the fields and the static coordinates, inserts it, and shows either a
     * two-button dialog or a failure toast.
     */
    public void saveItems(AutoCompleteTextView deOndeAutoComplete, AutoCompleteTextView paraOndeAutoComplete, NumberPicker vagasCarro) {
        final Carona carona = new Carona();

        CaronaDAO caronaDAO = new CaronaDAO(getApplicationContext());
        UserDAO userDAO = new UserDAO(getApplicationContext());

        String caronaDate = datePicker.getText().toString();
        if(caronaDate != null && !caronaDate.equals("")) {
            // Reverses the three slash-separated parts, so "dd/mm/yyyy" becomes "yyyy-mm-dd"; text
            // with fewer than three parts throws ArrayIndexOutOfBoundsException.
            String[] brokenDate = caronaDate.split("/");
            caronaDate = brokenDate[2] + "-" + brokenDate[1] + "-" + brokenDate[0];

            // Zero-padded, and Locale.US keeps the digits ASCII: hour 9, minute 5 gives
            // "09:05:00".
            String caronaTime = String.format(Locale.US, "%02d:%02d:00", eventTimePicker.getCurrentHour(), eventTimePicker.getCurrentMinute());
            caronaDate = caronaDate +" "+ caronaTime;
        }

        final String deOnde = deOndeAutoComplete.getText().toString();
        final String paraOnde = paraOndeAutoComplete.getText().toString();
        int numeroVagas = vagasCarro.getValue();
        // A logged-in user must exist, since its fields are read below without a null check.
        User user = userDAO.getLoggedUser();

        // Stored as text; a coordinate never set is saved as "0.0".
        carona.setOrigemLatitude(String.valueOf(latitudeOrigemViagem));
        carona.setOrigemLongitude(String.valueOf(longitudeOrigemViagem));
        carona.setDestinoLatitude(String.valueOf(latitudeDestinoViagem));
        carona.setDestinoLongitude(String.valueOf(longitudeDestinoViagem));
        carona.setOrigemDescricao(deOnde);
        carona.setDestinoDescricao(paraOnde);
        carona.setDataHoraPartida(caronaDate);
        carona.setIsSync(0);
        carona.setNumeroVagas(numeroVagas);
        carona.setIsOfered(1);
        carona.setDonoDaCarona(user.getFacebookId());
        carona.setUserCaronaName(user.getName());
        carona.setUserCaronaPic(user.getImg_url());

        // An insert result of -1 is treated as failure; any other value counts as saved.
        if(caronaDAO.insert(carona) != -1) {
            final Intent savePedido = new Intent(this, MapActivity.class);

            // Title and body views are built in code with black text so the dialog does not take
            // its text style from the theme.
            TextView sincMessageTitle = new TextView(getApplicationContext());
            sincMessageTitle.setText(getString(R.string.success));
            sincMessageTitle.setTextColor(Color.BLACK);
            sincMessageTitle.setTypeface(Typeface.DEFAULT);
            sincMessageTitle.setTextSize(25);
            sincMessageTitle.setPadding(25, 15, 0, 30);

            TextView sincMessage = new TextView(getApplicationContext());
            sincMessage.setText(getString(R.string.iniciar_rota_body));
            sincMessage.setTextColor(Color.BLACK);
            sincMessage.setTypeface(Typeface.DEFAULT);
            sincMessage.setTextSize(15);
            sincMessage.setPadding(25, 20, 0, 20);

            // A final copy, because caronaDate is reassigned above and the anonymous listener
            // below can only capture an effectively final variable.
            final String finalCaronaDate = caronaDate;
            // Not cancelable, so back and outside taps do not close it; the user must choose one
            // of the two buttons.
            new AlertDialog.Builder(activityContext)
                    .setCustomTitle(sincMessageTitle)
                    .setView(sincMessage)
                    .setCancelable(false)
                    .setPositiveButton(R.string.tracar_rota, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The map screen under this one draws the route.
                            MapActivity mapActivity = (MapActivity) MapActivity.context;
                            mapActivity.showDirectionToDestination(carona);
                            NovaViagemActivity.this.finish();
                        }
                    })
                    .setNegativeButton(R.string.details, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Hands the success popup an intent for MapActivity along with the
                            // trip's text; unlike the route button, this path does not finish the
                            // activity itself.
                            DialogHelper.getInstance().exibirAlertaSucessoPedido(savePedido,
                                                                                NovaViagemActivity.this,
                                                                                getString(R.string.viagem_save_success),
                                                                                R.layout.pop_up_sucesso,
                                                                                deOnde, paraOnde, finalCaronaDate);

                        }
                    })
                    .create()
                    .show();
        } else {
            // Fields are left as they are, so the user can try again.
            Toast.makeText(this, R.string.viagem_save_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the last-known fix from the best enabled fine provider, or else from the coarse one,
     * or null when neither has a fix; it never requests a new fix.
     */
    public LocationPoint getLocation(){

        LocationPoint locationPoint = null;
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(false);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setAccuracy(Criteria.ACCURACY_FINE);

        // With enabledOnly true, this returns null when no enabled provider meets the criteria.
        String providerFine = locationManager.getBestProvider(criteria, true);

        // The same criteria object is reused; only the accuracy changes for the second lookup.
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);

        String providerCoarse = locationManager.getBestProvider(criteria, true);

        if (providerCoarse != null) {
            Location location = locationManager.getLastKnownLocation(providerCoarse);
            if(location != null){
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                locationPoint = new LocationPoint(latitude, longitude);
            }
        }

        // Read after the coarse one so that a fine fix replaces it; if only the coarse provider
        // has a fix, the coarse point is kept.
        if (providerFine != null) {
            Location location = locationManager.getLastKnownLocation(providerFine);
            if(location != null){
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                locationPoint = new LocationPoint(latitude, longitude);
            }
        }

        return locationPoint;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Called with the text typed so far. It clears resultList first, so it returns null when the
     * URL cannot be built or the request fails, and it stays null until a response is parsed. If
     * the JSON is malformed it returns whatever was built, which may be null or a partial list.
     */
    public static ArrayList autocomplete(String input) {
        resultList = null;
        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();

        try {

            // URL-encodes the text, so "Rua A" is sent as "Rua+A".
            String inputParameter = "&input=" + URLEncoder.encode(input, "utf8");
            URL url = new URL(PLACES_API_BASE + TYPE_AUTOCOMPLETE + OUT_JSON +
                    "?key=" + API_KEY + inputParameter);

            conn = (HttpURLConnection) url.openConnection();
            // Reads the whole body in chunks of up to 1024 characters, using the platform default
            // charset.
            InputStreamReader in = new InputStreamReader(conn.getInputStream());

            // Load the results into a StringBuilder
            int read;
            char[] buff = new char[1024];
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }
        } catch (MalformedURLException e) {
            Log.e("JSON", "Error processing Places API URL", e);
            return resultList;
        } catch (IOException e) {
            Log.e("JSON", "Error connecting to Places API", e);
            return resultList;
        } finally {
            // Runs on every path, including the early returns in the catch blocks, so the
            // connection is disconnected each time.
            if (conn != null) {
                conn.disconnect();
            }
        }

        try {

            // A body that is not a JSON object, or that lacks "predictions", throws JSONException
            // and goes to the catch below.
            JSONObject jsonObj = new JSONObject(jsonResults.toString());

            // Extract the Place descriptions from the results
            JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");
            // Each description's place_id is kept in placeIds. The click listeners in onCreate
            // rely on this to turn a picked description into a place id.
            resultList = new ArrayList<String>(predsJsonArray.length());

            // A description seen twice keeps the later place id in placeIds and appears twice in
            // allResultsDescriptions.
            for (int i = 0; i < predsJsonArray.length(); i++) {
                placeIds.put(predsJsonArray.getJSONObject(i).getString("description"), predsJsonArray.getJSONObject(i).getString("place_id"));
                resultList.add(predsJsonArray.getJSONObject(i).getString("description"));
                allResultsDescriptions.add(predsJsonArray.getJSONObject(i).getString("description"));
            }
        } catch (JSONException e) {
            Log.e("JSON", "Process JSON results", e);
        }

        return resultList;
    }

    /**
     * Maps a 24-hour hour to a 12-hour one and sets format: 0 gives 12 AM, 11 gives AM, 12 gives
     * PM, 13 gives 1 PM. Only format outlives the call.
     */
    public void showTime(int hour, int min) {
        if (hour == 0) {
            hour += 12;
            format = "AM";
        } else if (hour == 12) {
            format = "PM";
        } else if (hour > 12) {
            hour -= 12;
            format = "PM";
        } else {
            format = "AM";
        }
    }

    /**
     * Static, so that the system can re-create it with the screen. It reaches datepickerHelper and
     * datePicker of the activity it is attached to.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Assumes the hosting activity is a NovaViagemActivity. The helper's YEAR, MONTH and
            // DAY seed the dialog, and DatePickerDialog takes months from 0 to 11.
            DatePickerHelper datepickerHelper = ((NovaViagemActivity) getActivity()).datepickerHelper;

            return new DatePickerDialog(getActivity(),
                    this, datepickerHelper.YEAR, datepickerHelper.MONTH,
                    datepickerHelper.DAY);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Storing the choice in the helper makes the next dialog reopen on it; the formatted
            // text then replaces the date field's content.
            DatePickerHelper datepickerHelper = ((NovaViagemActivity) getActivity()).datepickerHelper;
            datepickerHelper.YEAR = year;
            datepickerHelper.MONTH = month;
            datepickerHelper.DAY = day;

            String data = datepickerHelper.formataData(datepickerHelper.YEAR,
                    datepickerHelper.MONTH, datepickerHelper.DAY);
            ((NovaViagemActivity) getActivity()).datePicker.setText(data);

        }
    }
}
