/*
 * Runs a ride-request screen with two address fields fed by Places autocomplete, a date and time
 * choice, and a button that stores the request locally. Picking a suggestion passes its place id
 * to PlacesDetails with the tag "carona", and the position button fills the origin field from the
 * last known device location through Geocoder. Saving first runs verifyItems, which accepts only
 * texts held in the static description list that autocomplete and the position button fill. Then
 * saveItems builds a Carona from the fields and the four static coordinates and inserts it through
 * CaronaDAO. The static collections and coordinates persist across instances of the screen.
 */
package com.britelor.ui;

import android.app.ActionBar;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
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
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.britelor.R;
import com.britelor.ui.Adapters.GooglePlacesAutocompleteAdapter;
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

public class NovaCaronaActivity extends FontApplier implements AdapterView.OnItemClickListener {

	private static final String LOG_TAG = "Google Places Autocomplete";

	/**
	 * The request URL joins base, "/autocomplete", "/json", "?key=" plus the key, and "&input="
	 * plus the encoded text, in that order.
	 */
	private static final String PLACES_API_BASE = PlacesDetails.PLACES_API_BASE;
	private static final String TYPE_AUTOCOMPLETE = "/autocomplete";
	private static final String OUT_JSON = "/json";

	private static final String API_KEY = "YOUR_PLACES_API_KEY";
	/**
	 * resultList holds only the latest autocomplete response. placeIds keeps the place id of every
	 * description seen, so a picked suggestion finds its own. allResultsDescriptions keeps every
	 * description seen, plus geocoded addresses, and verifyItems accepts only text found there.
	 */
	private static ArrayList<String> resultList;
	private static ArrayList<String> allResultsDescriptions = new ArrayList<String>();
	private static Map<String, String> placeIds = new ConcurrentHashMap<String, String>();
	private TextView activityTitle;
	private ImageView backButton;
	private Button saveButton;

	/**
	 * Public and static, so values from an earlier request remain until overwritten; each is 0.0
	 * until first set. The position button writes the origin pair, and saveItems reads all four.
	 */
	public static double latitudeOrigem;
	public static double longitudeOrigem;
	public static double latitudeDestino;
	public static double longitudeDestino;

	private DatePickerHelper datepickerHelper;
	private boolean isOrigin;
	private EditText datePicker;
	private TimePicker eventTimePicker;
	private LinearLayout llDateTimeTitle;
	private LinearLayout llDateTimeInput;
	private Calendar calendar;
	private ImageView scheduleLeave;
	private ImageView leaveNow;
	private ImageView myPosition;
	/**
	 * Written by showTime as "AM" or "PM".
	 */
	private String format = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.novacaronaactivity);

		// Configura ActionBar da activity
		final ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			getActionBar().setCustomView(R.layout.carona_free_action_bar);

			ActionBar.LayoutParams params = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT);
			params.gravity = Gravity.CENTER;
		}
		activityTitle = (TextView) findViewById(R.id.action_bar_title);
		activityTitle.setText(R.string.nova_carona_title);

		// Each field gets its own adapter instance, but both share the static placeIds and
		// allResultsDescriptions.
		final AutoCompleteTextView deOndeAutoComplete = ((AutoCompleteTextView) findViewById(R.id.deOndeAutoComplete));
		deOndeAutoComplete.setAdapter(new GooglePlacesAutocompleteAdapter(this, R.layout.list_item));
		deOndeAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The picked description gives its place id, whichever autocomplete call came last.
				String placeId = placeIds.get(parent.getItemAtPosition(position));
				// Null when the chosen text was never returned by autocomplete, in which case no
				// lookup is made.
				if (placeId != null) {
					PlacesDetails places = new PlacesDetails();
					places.setOriginLatLng(placeId, "carona");
				}
			}
		});

		final AutoCompleteTextView paraOndeAutoComplete = ((AutoCompleteTextView) findViewById(R.id.paraOndeAutoComplete));
		paraOndeAutoComplete.setAdapter(new GooglePlacesAutocompleteAdapter(this, R.layout.list_item));
		paraOndeAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String placeId = placeIds.get(parent.getItemAtPosition(position));
				PlacesDetails places = new PlacesDetails();
				if (placeId != null) {
					places.setDestinationLatLng(placeId, "carona");
				}
			}
		});

		backButton = (ImageView) findViewById(R.id.ic_action_bar_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		saveButton = (Button) findViewById(R.id.btn_confirmar_pedido_carona);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// saveItems runs only when both fields pass every check in verifyItems; on failure
				// the errors are shown on the fields.
				if (verifyItems(deOndeAutoComplete, paraOndeAutoComplete)) {
					saveItems(deOndeAutoComplete, paraOndeAutoComplete);
				}
			}
		});

		llDateTimeTitle = (LinearLayout) findViewById(R.id.ll_data_hora_title);
		llDateTimeInput = (LinearLayout) findViewById(R.id.ll_data_hora_input);
		datePicker = (EditText) findViewById(R.id.leaveDatePicker_pedir);
		datepickerHelper = new DatePickerHelper();
		// The field starts with the text that DatePickerHelper.getData() returns, and later
		// changes only through the dialog or the leave-now button.
		datePicker.setText(datepickerHelper.getData());
		datePicker.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				DialogFragment newFragment = new DatePickerFragment();
				newFragment.show(getFragmentManager(), "datePicker");
			}
		});
		// A non-focusable EditText cannot be typed into, so clicks reach the listener that opens
		// the dialog instead of the keyboard.
		datePicker.setFocusable(false);

		// Pega dados de hora e data
		eventTimePicker = (TimePicker) findViewById(R.id.leaveTimePicker_pedir);
		eventTimePicker.setIs24HourView(true);

		calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);
		// showTime only updates the format field; the picker itself is not set here.
		showTime(hour, min);

		scheduleLeave = (ImageView) findViewById(R.id.btn_agendar_saida);
		scheduleLeave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The title row's visibility serves as the toggle state, and both rows are always
				// shown or hidden together.
				if (!llDateTimeTitle.isShown()) {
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
				// Resets the date field to a new helper's date. The toast time comes from the
				// picker's current hour and minute without padding, so 9 and 5 give "9:5:00",
				// unlike the padded "09:05:00" that saveItems stores.
				datepickerHelper = new DatePickerHelper();
				datePicker.setText(datepickerHelper.getData());
				eventTimePicker.setIs24HourView(true);
				calendar = Calendar.getInstance();
				int hour = calendar.get(Calendar.HOUR_OF_DAY);
				int min = calendar.get(Calendar.MINUTE);
				showTime(hour, min);
				String caronaDate = datePicker.getText().toString();
				// getText().toString() never yields null, so only the empty check matters; with an
				// empty date, the toast shows just the message.
				if (caronaDate != null && !caronaDate.equals("")) {
					String caronaTime = eventTimePicker.getCurrentHour() + ":"
							+ eventTimePicker.getCurrentMinute() + ":00";
					caronaDate += " " + caronaTime;
				}
				Toast.makeText(getApplicationContext(),
						getResources().getText(R.string.caronaDefinida) + " " + caronaDate,
						Toast.LENGTH_LONG).show();
			}
		});

		myPosition = (ImageView) findViewById(R.id.image_my_position);
		myPosition.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Geocoder coder;
				coder = new Geocoder(getApplicationContext(), Locale.getDefault());
				List<Address> address;

				// Without any last known location, both values stay 0.0 and the geocoder is asked
				// about that point.
				LocationPoint location = getLocation();
				Double latitude = 0.0;
				Double longitude = 0.0;
				if (location != null) {
					latitude = location.getLatitude();
					longitude = location.getLongitude();
				}

				try {
					address = coder.getFromLocation(latitude, longitude, 1);

					// The origin coordinates change only after the geocoder call succeeds; an
					// IOException leaves the previous values.
					latitudeOrigem = latitude;
					longitudeOrigem = longitude;

					String addressText = "";
					if (address.size() > 0) {
						addressText = address.get(0).getAddressLine(0);
					}
					// Storing the address text lets verifyItems accept the origin field. When no
					// address is found, an empty string is stored and set.
					allResultsDescriptions.add(addressText);
					deOndeAutoComplete.setText(addressText);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			// The home item closes the screen, just as the custom back icon does.
			case android.R.id.home:
				this.finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Static, so that the system can re-create it with the screen. It reads and writes the
	 * datepickerHelper and date field of the activity it is attached to.
	 */
	public static class DatePickerFragment extends DialogFragment implements
			DatePickerDialog.OnDateSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// The dialog opens on the helper's YEAR, MONTH and DAY, so reopening it shows the last
			// chosen date. The cast requires this activity to be the host.
			DatePickerHelper datepickerHelper = ((NovaCaronaActivity) getActivity()).datepickerHelper;
			return new DatePickerDialog(getActivity(), this,
					datepickerHelper.YEAR, datepickerHelper.MONTH, datepickerHelper.DAY);
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			DatePickerHelper datepickerHelper = ((NovaCaronaActivity) getActivity()).datepickerHelper;
			datepickerHelper.YEAR = year;
			datepickerHelper.MONTH = month;
			datepickerHelper.DAY = day;
			// saveItems later splits this text on "/" and reads three parts from it.
			String data = datepickerHelper.formataData(datepickerHelper.YEAR, datepickerHelper.MONTH, datepickerHelper.DAY);
			// The activity's date field. The month is zero-based, as DatePickerDialog delivers it.
			((NovaCaronaActivity) getActivity()).datePicker.setText(data);
		}
	}

	/**
	 * Checks in two stages: first that neither field is empty, then that each text equals,
	 * exactly, a stored description. Case or spacing differences fail the second stage. Every
	 * failing field gets its own error, so both can be flagged in a single call.
	 */
	public boolean verifyItems(AutoCompleteTextView deOndeAutoComplete, AutoCompleteTextView paraOndeAutoComplete) {
		boolean isValidationOk = true;
		if (deOndeAutoComplete.getText().toString().equals("")) {
			deOndeAutoComplete.setError(getResources().getString(R.string.campoObrigatorio));
			isValidationOk = false;
		}
		if (paraOndeAutoComplete.getText().toString().equals("")) {
			paraOndeAutoComplete.setError(getResources().getString(R.string.campoObrigatorio));
			isValidationOk = false;
		}

		if (isValidationOk) {
			// When no description has been stored yet, because no suggestion was fetched and the
			// position button was not used, both fields are flagged at once.
			if (allResultsDescriptions == null || allResultsDescriptions.size() > 0) {
				if (allResultsDescriptions != null && !allResultsDescriptions.contains(deOndeAutoComplete.getText().toString())) {
					deOndeAutoComplete.setError(getResources().getString(R.string.locaisSugeridos));
					Toast.makeText(this, R.string.locaisSugeridos, Toast.LENGTH_SHORT).show();
					isValidationOk = false;
				}
				if (allResultsDescriptions != null && !allResultsDescriptions.contains(paraOndeAutoComplete.getText().toString())) {
					paraOndeAutoComplete.setError(getResources().getString(R.string.locaisSugeridos));
					Toast.makeText(this, R.string.locaisSugeridos, Toast.LENGTH_SHORT).show();
					isValidationOk = false;
				}
			} else {
				deOndeAutoComplete.setError(getResources().getString(R.string.locaisSugeridos));
				paraOndeAutoComplete.setError(getResources().getString(R.string.locaisSugeridos));
				Toast.makeText(this, R.string.locaisSugeridos, Toast.LENGTH_SHORT).show();
				isValidationOk = false;
			}
		}
		return isValidationOk;
	}

	/**
	 * Converts the date text from day/month/year order to year-month-day and appends the padded
	 * time. For parts "A/B/C", hour 9 and minute 5, the result is "C-B-A 09:05:00". Text with
	 * fewer than three "/"-separated parts throws ArrayIndexOutOfBoundsException here.
	 */
	public void saveItems(AutoCompleteTextView deOndeAutoComplete, AutoCompleteTextView paraOndeAutoComplete) {
		Carona carona = new Carona();
		CaronaDAO caronaDAO = new CaronaDAO(getApplicationContext());
		UserDAO userDAO = new UserDAO(getApplicationContext());
		String caronaDate = datePicker.getText().toString();
		if (caronaDate != null && !caronaDate.equals("")) {
			String[] brokenDate = caronaDate.split("/");
			caronaDate = brokenDate[2] + "-" + brokenDate[1] + "-" + brokenDate[0];
			String caronaTime = String.format(Locale.US, "%02d:%02d:00", eventTimePicker.getCurrentHour(), eventTimePicker.getCurrentMinute());
			caronaDate += " " + caronaTime;
		}
		String deOnde = deOndeAutoComplete.getText().toString();
		String paraOnde = paraOndeAutoComplete.getText().toString();
		User user = userDAO.getLoggedUser();

		// Coordinates are taken from the static fields, not from the field texts, so they reflect
		// the last lookup or position fix.
		carona.setSolicitanteCarona(user.getFacebookId());
		carona.setOrigemLatitude(String.valueOf(latitudeOrigem));
		carona.setOrigemLongitude(String.valueOf(longitudeOrigem));
		carona.setDestinoLatitude(String.valueOf(latitudeDestino));
		carona.setDestinoLongitude(String.valueOf(longitudeDestino));

		carona.setOrigemDescricao(deOnde);
		carona.setDestinoDescricao(paraOnde);
		carona.setDataHoraPartida(caronaDate);
		carona.setIsSync(0);
		carona.setUserCaronaName(user.getName());
		carona.setUserCaronaPic(user.getImg_url());

		// An id of -1 counts as failure. On success the intent for MapActivity is passed to
		// DialogHelper with the saved texts and date, and nothing is started directly here.
		long idSavedCarona = caronaDAO.insert(carona);
		if (idSavedCarona != -1) {
			Intent savePedido = new Intent(this, MapActivity.class);
			DialogHelper.getInstance().exibirAlertaSucessoPedido(savePedido, this, getString(R.string.pedido_save_success), R.layout.pop_up_sucesso, deOnde, paraOnde, caronaDate);
		} else {
			Toast.makeText(this, R.string.pedido_save_fail, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Uses only last known fixes and requests no fresh one, so it returns null when neither
	 * enabled provider has a fix. Passing true to getBestProvider limits the choice to enabled
	 * providers.
	 */
	public LocationPoint getLocation() {
		LocationPoint location = null;
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(false);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);

		String coarse_provider = locationManager.getBestProvider(criteria, true);
		// The same Criteria object is reused; the coarse provider was already chosen before the
		// accuracy changes here.
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		String fine_provider = locationManager.getBestProvider(criteria, true);

		if (coarse_provider != null) {
			Location l = locationManager.getLastKnownLocation(coarse_provider);
			if (l != null) {
				double lat = l.getLatitude();
				double lng = l.getLongitude();
				location = new LocationPoint(lat, lng);
			}
		}

		// A fine fix, when available, takes precedence over the coarse one
		if (fine_provider != null) {
			Location l = locationManager.getLastKnownLocation(fine_provider);
			if (l != null) {
				double lat = l.getLatitude();
				double lng = l.getLongitude();
				location = new LocationPoint(lat, lng);
			}

		}

		return location;
	}

	public void onItemClick(AdapterView<?> adapterView, View view, int position,
	                        long id) {
	}

	/**
	 * Does blocking network I/O on the calling thread. It clears resultList first, so a failed
	 * request returns null. A JSON error returns whatever was parsed before it.
	 */
	public static ArrayList autocomplete(String input) {

		resultList = null;

		HttpURLConnection conn = null;
		StringBuilder jsonResults = new StringBuilder();
		try {
			// Encoding keeps spaces and symbols in the typed text from breaking the query string.
			String inputParameter = "&input=" + URLEncoder.encode(input, "utf8");

			URL url = new URL(PLACES_API_BASE + TYPE_AUTOCOMPLETE + OUT_JSON + "?key="
							+ API_KEY + inputParameter);

			conn = (HttpURLConnection) url.openConnection();
			InputStreamReader in = new InputStreamReader(conn.getInputStream());

			// Load the results into a StringBuilder
			int read;
			char[] buff = new char[1024];
			// Reads up to 1024 chars at a time until the stream reports -1, appending only the
			// count actually read.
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
			// Runs on the early returns too, so the connection is released whether or not reading
			// succeeded.
			if (conn != null) {
				conn.disconnect();
			}
		}

		try {

			// Create a JSON object hierarchy from the results
			JSONObject jsonObj = new JSONObject(jsonResults.toString());
			// A response without "predictions" throws JSONException here, leaving resultList null.
			JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");

			resultList = new ArrayList<String>(predsJsonArray.length());

			// Extract the Place descriptions from the results
			for (int i = 0; i < predsJsonArray.length(); i++) {


				// Each description's place_id is kept in placeIds. Every description is also
				// appended to allResultsDescriptions, which is never cleared here.
				placeIds.put(predsJsonArray.getJSONObject(i).getString("description"), predsJsonArray.getJSONObject(i).getString("place_id"));
				// A repeated description overwrites its entry in placeIds, so it maps to the
				// latest place id, but it is appended to allResultsDescriptions again each time.
				resultList
						.add(predsJsonArray.getJSONObject(i).getString("description"));
				allResultsDescriptions.add(predsJsonArray.getJSONObject(i).getString("description"));

			}

		} catch (JSONException e) {
			Log.e("JSON", "Process JSON results", e);
		}

		return resultList;
	}

	/**
	 * Maps a 24-hour value to an AM or PM label: 0 gives AM (hour 12), 12 gives PM, 15 gives PM
	 * (hour 3), and 7 gives AM. Only format keeps the result; the adjusted hour stays local.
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
}
