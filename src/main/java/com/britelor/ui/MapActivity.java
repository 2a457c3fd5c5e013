/*
 * Main map screen: shows Carona records from the local CaronaDAO as markers on a Google map, with
 * a navigation drawer, a search box and bottom buttons that open other screens. onCreate builds
 * the drawer, the map and the listeners. onResume redraws caronas that depart later than now,
 * restarts the SyncCaronas and CheckForNewMessages services, and runs matchUsersInWay, which pairs
 * the logged user's caronas with other users' caronas and opens one dialog for the first close
 * pair. Markers are tied to caronas through mapIdMarkerCarona, which the marker-click handler and
 * the info-window adapters read; caronaClicked carries the carona of the last built info window to
 * the info-window click handler, which opens a chat. Route drawing goes through the Routing
 * library's RoutingListener callbacks. The static fields googleMap, context, showingRoute and
 * clearMap are shared by all these paths.
 */
package com.britelor.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.britelor.R;
import com.britelor.drawer.adapter.NavDrawerListAdapter;
import com.britelor.drawer.model.NavDrawerItem;
import com.britelor.ui.DAO.CaronaDAO;
import com.britelor.ui.DAO.UserDAO;
import com.britelor.ui.Entity.Carona;
import com.britelor.ui.Entity.Place;
import com.britelor.ui.Entity.User;
import com.britelor.ui.Helpers.DialogHelper;
import com.britelor.ui.Helpers.FontApplier;
import com.britelor.ui.Helpers.HomeFragment;
import com.britelor.ui.Helpers.LocationPoint;
import com.britelor.ui.Services.CheckForNewMessages;
import com.britelor.ui.Services.SyncCaronas;
import com.directions.route.AbstractRouting;
import com.directions.route.Route;
import com.directions.route.RouteException;
import com.directions.route.Routing;
import com.directions.route.RoutingListener;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.firebase.client.Firebase;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements RoutingListener so that showDirectionToDestination can pass itself to the Routing
 * builder and receive the result in the four callbacks below.
 */
public class MapActivity extends FontApplier implements RoutingListener {
	
	/**
	 * Set to this activity in onCreate and again in onResume. Click listeners, dialogs and DAOs
	 * read it when they are built, so it must be set before any of them runs.
	 */
	static Context context;
	private String[] navMenuTitles;
	private TypedArray navMenuIcons;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
	private LinearLayout mDrawerLinearLayout;
	private ArrayList<NavDrawerItem> navDrawerItems;
	private NavDrawerListAdapter adapter;
	private Toast toast;
	private ImageView novaCaronaButton;
	private ImageView novaViagemButton;
	private ImageView chatMapButton;
	/**
	 * Set true by showDirectionToDestination and false by onPause. While it is true,
	 * showCaronasOnTheMap does not clear the map, so a drawn route stays visible. onResume also
	 * uses it to restart the countdown search and show the loading bar.
	 */
	public static boolean showingRoute = false;
	/**
	 * Reset to null each time an info-window adapter is installed, and set by
	 * createCaronaInfoWindow's getInfoWindow when the marker maps to a carona. The info-window
	 * click listener opens a chat only while it is non-null.
	 */
	private static Carona caronaClicked = null;
	private LinearLayout llBottomButtons;
	/**
	 * Loading bar bound to R.id.ll_loading. It is shown on resume while a route is showing, and
	 * hidden by onPause and by the match dialog.
	 */
	LinearLayout llSearch;
	EditText searchView;
	ProgressDialog progressDialog;
	private ProgressDialog routeProgress;
	MenuItem toggleButtonItem;
	MenuItem fragmentMenuItems;
	LocationListener gpsListener;

	/**
	 * showCaronasOnTheMap clears the map before drawing only while this is true. onRoutingSuccess
	 * sets it false so the next redraw keeps the route, and showCaronasOnTheMap sets it back to
	 * true at its end, so it holds back one clear at most.
	 */
	public static boolean clearMap = true;
	/**
	 * Obtained once in createMapView and reached from static-context paths; some methods check it
	 * for null and others do not.
	 */
	private static GoogleMap googleMap;

	ImageView btnLessZoom;
	ImageView btnPlusZoom;
	ImageView btnSetMyPosition;
	ImageView btnSetNavIndicator;
	
	/**
	 * Match threshold in raw degrees, compared with the straight-line length of the latitude and
	 * longitude differences. For example, destinations 0.02 apart in both latitude and longitude
	 * give hypot ≈ 0.0283, which is under 0.03 and passes. A difference of 0.03 in one axis and 0
	 * in the other gives exactly 0.03, which fails because the test is strictly less than.
	 */
	private Double DISTANCIA_MAX_MATCH = 0.03;
	
	private static String apiKey; 

	private static Double latitude;
	private static Double longitude;
	
	private static double latitudeSearch;
	private static double longitudeSearch;

	private static String geoPosition;
	private static String requesturl;
	
	ProgressDialog loading = null;
	JSONObject jsonReturn = new JSONObject();
	private static ArrayList resultList = new ArrayList();
	
	/**
	 * Endpoints of the route request in flight. showDirectionToDestination sets them before the
	 * asynchronous request, and onRoutingSuccess reads them for the camera and the markers, then
	 * nulls them. A second request made before the first succeeds overwrites them.
	 */
	private LatLng startRoute=null;
	private LatLng endRoute=null;
	
	private Intent intentChat;
	private Intent SyncCarona;
	private Intent CheckForNewMessages;
	/**
	 * Timer of the 30-second search cycle, replaced on each startLookForRides call and cancelled
	 * in onPause.
	 */
	public static CountDownTimer countDown;

	View caronaView ;
	
	/**
	 * Once true, matchUsersInWay opens no further match dialog for this activity instance; nothing
	 * here sets it back to false.
	 */
	private boolean matchOpened = false;

	private Firebase mFirebaseRef;
	private GoogleApiClient mGoogleApiClient;

	/**
	 * Maps Marker.getId() to the carona drawn by that marker. addMarkerOnMap adds the entries, and
	 * the click and info-window code look caronas up here. Entries are only added, never removed,
	 * in this class.
	 */
	public static HashMap<String, Carona> mapIdMarkerCarona;

	/**
	 * Order matters: setContentView comes before any findViewById, and createMapView must assign
	 * googleMap before the map settings and listeners below use it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned first because the listeners and helpers built below read the static context.
		MapActivity.context = this;

		// Subscribes this device to the Firebase Cloud Messaging topic "allDevices", so messages
		// sent to that topic reach it.
		FirebaseMessaging.getInstance().subscribeToTopic("allDevices");
		Log.d("FCM Subscrite","Subscribed to allDevices topic");
		// Places client; onStart connects it and onStop disconnects it.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addApi(Places.GEO_DATA_API)
				.addApi(Places.PLACE_DETECTION_API)
				.build();
		FacebookSdk.sdkInitialize(getApplicationContext());
		setContentView(R.layout.mapactivity);
		ActionBar actionBar = getActionBar();
		// When an action bar exists, its title area is replaced by the custom map_action_bar
		// layout and the up affordance is turned on.
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			getActionBar().setCustomView(R.layout.map_action_bar);
			ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
			ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER;
		}

		// The drawer is set up before the map; on a first creation it also puts HomeFragment into
		// frame_container.
		setNavDrawer(savedInstanceState);
		createMapView();

		searchView = (EditText) findViewById(R.id.action_search);
		searchView.getBackground();
		searchView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_search, 0, 0, 0);
		searchView.bringToFront();
		// On the keyboard's search action, markers are filtered by description. When nothing
		// matches, searching "" redraws every carona, since every string contains the empty
		// string, and then the not-found dialog opens. Returning false leaves the default keyboard
		// handling in place.
		searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					int res = internalSearch(searchView.getText().toString(), context);
					if (res == 0) {
						internalSearch("", context);
						showNotFound();
					}
				}
				return false;
			}
		});

		// Both maps are recreated on each onCreate; since mapIdMarkerCarona is static, this drops
		// entries left by an earlier instance.
		mapIdMarkerPlace = new HashMap<String, Place>();
		mapIdMarkerCarona = new HashMap<String, Carona>();
		
		llBottomButtons = (LinearLayout) findViewById(R.id.ll_bottom_buttons);
		// bringToFront on each overlay keeps the controls above the map fragment in the shared
		// layout.
		llBottomButtons.bringToFront();
		
		novaViagemButton = (ImageView) findViewById(R.id.btn_nova_viagem);
		novaViagemButton.bringToFront();
		novaViagemButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				abrirNovaViagem();
			}
		});

		chatMapButton = (ImageView) findViewById(R.id.btn_chat);
		chatMapButton.bringToFront();
		chatMapButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openMainChatActivity();
			}
		});

		novaCaronaButton = (ImageView) findViewById(R.id.btn_nova_carona);
		novaCaronaButton.bringToFront();
		novaCaronaButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				abrirNovaCarona();
			}
		});
		// Shows the device location dot but hides the map's own button; the custom
		// btnSetMyPosition takes its place.
		googleMap.setMyLocationEnabled(true);
		googleMap.getUiSettings().setMyLocationButtonEnabled(false);
		llSearch = (LinearLayout) findViewById(R.id.ll_loading);
		llSearch.bringToFront();
		setMyPositionButton();
		setPlusZoomButton();
		setLessZoomButton();
		setNavIndicatorButton();

		// Clicking an info window opens a chat with the other party of the carona last shown. If
		// the carona is offered (getIsOfered() == 1), the chat goes to its owner
		// (getDonoDaCarona); otherwise it goes to its requester (getSolicitanteCarona).
		googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {

				if(caronaClicked != null){
					String toFacebookId = "";

					if (caronaClicked.getIsOfered() == 1) {
						toFacebookId = caronaClicked.getDonoDaCarona();
					} else {
						toFacebookId = caronaClicked.getSolicitanteCarona();
					}

					openUserChatView(toFacebookId,caronaClicked.getUserCaronaName(),caronaClicked.getUserCaronaPic(), context);
				}
			}
		});

	}

	private void setMyPositionButton(){
		btnSetMyPosition = (ImageView) findViewById(R.id.action_set_my_position);
		btnSetMyPosition.bringToFront();
		btnSetMyPosition.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setMyPosition();
					}
				});
	}
	
	/**
	 * Zoom buttons animate one zoom level in or out from the current camera.
	 */
	private void setPlusZoomButton(){
		btnPlusZoom = (ImageView) findViewById(R.id.action_set_plus_zoom);
		btnPlusZoom.bringToFront();
		btnPlusZoom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				googleMap.animateCamera(CameraUpdateFactory.zoomIn());
			}
		});
	}
	
	private void setLessZoomButton(){
		btnLessZoom = (ImageView) findViewById(R.id.action_set_less_zoom);
		btnLessZoom.bringToFront();
		btnLessZoom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				googleMap.animateCamera(CameraUpdateFactory.zoomOut());
			}
		});
	}
	
	/**
	 * Only raised above the map; no click behaviour is attached.
	 */
	private void setNavIndicatorButton(){
		btnSetNavIndicator = (ImageView) findViewById(R.id.nav_indicator);
		btnSetNavIndicator.bringToFront();
	}

	/**
	 * Centers the camera on the current fix at zoom 16 and does nothing when getLocation returns
	 * null. getLocation is called twice, and each call registers its location listeners again.
	 */
	private void setMyPosition() {
		if (getLocation() != null) {
			LocationPoint locationPoint = getLocation();
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(locationPoint.getLatitude(), locationPoint.getLongitude()), 16);
			googleMap.animateCamera(cameraUpdate);
		}
	}

	/**
	 * Builds the drawer from two parallel resource arrays, where title i pairs with icon i.
	 * getResourceId returns -1 when an icon entry is missing. The typed array is recycled once it
	 * has been read.
	 */
	private void setNavDrawer(Bundle savedInstanceState) {
		mTitle = mDrawerTitle = getTitle();
		navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);
		navMenuIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.list_slidermenu);
		mDrawerLinearLayout = (LinearLayout) findViewById(R.id.left_drawer);
		navDrawerItems = new ArrayList<NavDrawerItem>();
		for (int i = 0; i < navMenuTitles.length; i++) {
			navDrawerItems.add(new NavDrawerItem(navMenuTitles[i], navMenuIcons.getResourceId(i, -1)));
		}
		navMenuIcons.recycle();
		adapter = new NavDrawerListAdapter(getApplicationContext(), navDrawerItems);
		mDrawerList.setAdapter(adapter);
		// Opening or closing the drawer invalidates the options menu, so the action bar menu is
		// prepared again.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.ic_menu,
				R.string.app_name,
				R.string.app_name
		) {
			public void onDrawerClosed(View view) {
				invalidateOptionsMenu();
			}

			public void onDrawerOpened(View drawerView) {
				invalidateOptionsMenu();
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		// Only a first creation loads HomeFragment; on recreation the FragmentManager restores the
		// existing fragment.
		if (savedInstanceState == null) {
			displayView(0);
		}
		mDrawerList.setOnItemClickListener(new SlideMenuClickListener());
		View header = getHeaderView();
		View footer = getFooterView();
		// The adapter is detached, the header and footer are added, and the adapter is set again,
		// because older Android versions reject addHeaderView once an adapter is set. The header
		// takes position 0, so drawer item i is at list position i + 1.
		mDrawerList.setAdapter(null);
		mDrawerList.addHeaderView(header);
		mDrawerList.addFooterView(footer);
		mDrawerList.setAdapter(adapter);
	}

	private View getFooterView() {
		View view = View.inflate(MapActivity.this, R.layout.sliding_menu_footer, null);

		return view;
	}

	/**
	 * The header shows the logged user's name and picture. With no logged user the name stays
	 * empty; the Picasso call then throws on the null user, and the catch logs it, leaving the
	 * placeholder-less image view as inflated.
	 */
	private View getHeaderView() {
		View view = View.inflate(MapActivity.this, R.layout.sliding_menu_header, null);

		UserDAO userDAO = new UserDAO(this);
		User user = userDAO.getLoggedUser();

		String name = "";

		if (user != null) {
			name = user.getName();
		}

		TextView profileNameTextView = (TextView) view.findViewById(R.id.profile_name_text_view_header);
		CircleImageView profileCircleImageView = (CircleImageView) view.findViewById(R.id.profile_image_circle_view_header);
		try {

			Picasso.with(context).load(user.getImg_url()).placeholder(R.drawable.ic_launcher).into(profileCircleImageView);

		} catch (Exception e) {

			e.printStackTrace();

		}
		profileNameTextView.setText(name);

		return view;
	}

	/**
	 * Positions include the header at 0, so positions 1, 2 and 3 are the first three drawer items.
	 * Position 1 opens the about dialog, position 2 opens the terms dialog, and position 3 shows a
	 * wait dialog, logs out of Facebook and starts LoginActivity.
	 */
	private class SlideMenuClickListener implements
			ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			if (position == 1) {
				DialogHelper.getInstance().showDrawerDialog(context, 0, R.layout.pop_up_about);
			} else if (position == 2) {
				DialogHelper.getInstance().showDrawerDialog(context, 0, R.layout.pop_up_termos);
			} else if (position == 3) {
				showProgressDialog();
				if (LoginManager.getInstance() != null) {
					LoginManager.getInstance().logOut();
				}
				Intent loginActivity = new Intent(getApplicationContext(), LoginActivity.class);
				startActivity(loginActivity);
				mDrawerList.clearFocus();

			}
			// Runs for every position. Only position 0, the header, yields a fragment and closes
			// the drawer; every other position logs the error line.
			displayView(position);
		}
	}

	/**
	 * Only case 0 builds a fragment. The commit replaces whatever is in frame_container.
	 */
	private void displayView(int position) {
		Fragment fragment = null;
		switch (position) {
			case 0:
				fragment = new HomeFragment();
				break;
			default:
				break;
		}
		if (fragment != null) {
			FragmentManager fragmentManager = getFragmentManager();
			fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
			mDrawerLayout.closeDrawer(mDrawerLinearLayout);
		} else {
			Log.e("MainActivity", "Error in creating fragment");
		}
	}

	/**
	 * Restarts SyncCaronas with stop then start, then counts 30 seconds in 1-second ticks and
	 * shows the whole seconds left; for example, 29999 ms shows 29. onFinish calls this method
	 * again, so the cycle repeats every 30 seconds until onPause cancels countDown.
	 */
	public void startLookForRides(){
		SyncCarona = new Intent(this, SyncCaronas.class);
		stopService(SyncCarona);
		startService(SyncCarona);
		countDown =  new CountDownTimer(30000, 1000) {

			public void onTick(long millisUntilFinished) {
				TextView textRide = (TextView) findViewById(R.id.ride_search_text);
				textRide.setText("Buscando caronas em: " + millisUntilFinished / 1000);
			}

			public void onFinish() {
				startLookForRides();
			}
		}.start();
	}

	private Intent notificationIntent;

	@Override
	protected void onStart()
	{
		super.onStart();

		// getIntent() returns the intent that launched the activity, and onNewIntent here does not
		// replace it. Any non-null extras therefore open the notification dialog again on each
		// onStart, with null title or body for keys that are absent.
		notificationIntent = getIntent();
		Bundle notificationExtras = notificationIntent.getExtras();
		if ( notificationExtras != null )
		{
			String notificationTitle = notificationExtras.getString("notificationTitle");
			String notificationBody = notificationExtras.getString("notificationBody");

			DialogHelper dialogHelper = new DialogHelper();
			dialogHelper.showNotificationDialog(context, notificationTitle, notificationBody);
		}
		mGoogleApiClient.connect();
	}

	@Override
	protected void onStop() {
		mGoogleApiClient.disconnect();
		super.onStop();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

		// Handles an intent delivered to this running instance. It shows the notification dialog
		// in the same way as onStart, but only stores the intent in notificationIntent.
		notificationIntent = intent;
		Bundle notificationExtras = notificationIntent.getExtras();
		if ( notificationExtras != null )
		{
			String notificationTitle = notificationExtras.getString("notificationTitle");
			String notificationBody = notificationExtras.getString("notificationBody");

			DialogHelper dialogHelper = new DialogHelper();
			dialogHelper.showNotificationDialog(context, notificationTitle, notificationBody);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		MapActivity.context = this;

		CaronaDAO caronaDAO = new CaronaDAO(context);
		// The fixed-width, zero-padded pattern makes text order equal time order, so the SQL
		// string comparison dataPartida > now keeps only caronas that depart later than now.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date data = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(data);
		Date data_atual = cal.getTime();
		String dataFormatada = dateFormat.format(data_atual);
		List<Carona> listCaronas = caronaDAO.getCaronas("dataPartida > '" + dataFormatada + "'");

		// Each pass draws the whole list and then runs matchUsersInWay. With three caronas the
		// list is drawn three times, and every pass after the first clears the map first, because
		// showCaronasOnTheMap resets clearMap to true. With an empty list nothing is drawn and the
		// map stays as it was.
		for(int i = 0;i < listCaronas.size();i++){
			showCaronasOnTheMap(listCaronas, MapActivity.context);
		}

		SyncCarona = new Intent(this, SyncCaronas.class);
		CheckForNewMessages = new Intent(this, CheckForNewMessages.class);

		// The current timestamp goes to clearCaronas only after the future caronas have been read
		// and drawn.
		caronaDAO.clearCaronas(dataFormatada);

		UserDAO userDAO = new UserDAO(this);

		// Needs a logged user; getLoggedUser() is dereferenced without a null check.
		matchUsersInWay(userDAO.getLoggedUser().getFacebookId(), MapActivity.context);

		try {

			// Each service is stopped before it is started, so each resume begins a fresh run of
			// SyncCaronas and CheckForNewMessages. Any failure is only printed.
			stopService(SyncCarona);
			startService(SyncCarona);

			stopService(CheckForNewMessages);
			startService(CheckForNewMessages);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// onPause sets showingRoute false, so this branch runs only when a route was requested
		// since the last pause.
		if(showingRoute){
			startLookForRides();

			if(llSearch != null){
				llSearch.setVisibility(View.VISIBLE);
			}

		}

	}

	@Override
	public void onPause() {
		super.onPause();

		// Leaving the screen ends route mode, hides the loading bar and stops the repeating
		// 30-second search.
		showingRoute = false;
		llSearch.setVisibility(View.GONE);

		if(countDown!=null){
			countDown.cancel();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The GPS listener that getLocation registers goes with the screen.
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mLocationListener);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	}

	/**
	 * Exit needs two back presses within this window. With the first press at time t, the toast
	 * shows and t is stored. A press at t + 3000 ms fails the test t < t − 1000, so the activity
	 * closes. A press at t + 5000 ms passes t < t + 1000, so the toast shows again. Starting from
	 * 0, the first press always shows the toast.
	 */
	private static final int BACK_PRESSED_SELECT_LIMIT_IN_MILISECONDS = 4000;
	private long lastBackPressTime = 0;


	@Override
	public void onBackPressed() {
		if (lastBackPressTime < System.currentTimeMillis() - BACK_PRESSED_SELECT_LIMIT_IN_MILISECONDS) {
			toast = Toast.makeText(this, R.string.close_app, Toast.LENGTH_LONG);
			toast.show();
			lastBackPressTime = System.currentTimeMillis();
		} else {
			if (toast != null) {
				toast.cancel();
			}
			super.onBackPressed();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_activity_actions, menu);
		fragmentMenuItems = menu.findItem(R.id.fragmentMenuItems);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The drawer toggle consumes taps on the home icon to open or close the drawer.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncs the drawer indicator with the drawer state after any restore.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onSaveInstanceState(Bundle savedState) {
		super.onSaveInstanceState(savedState);
	}

	private void showShortDurationToast(String message) {
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * getMap() can return null, in which case a toast is shown. The NullPointerException catch
	 * then absorbs the failure of the later camera calls. A later animateCamera call cancels one
	 * still running, so the camera ends at the zoom-14 position, not the zoom-13 one.
	 */
	private void createMapView() {
		try {
			googleMap = ((MapFragment) this.getFragmentManager()
					.findFragmentById(R.id.mapView)).getMap();

			if (null == googleMap) {
				Toast.makeText(getApplicationContext(),
						"Error creating map", Toast.LENGTH_SHORT).show();
			}

			LocationPoint location = getLocation();

			if (location!=null){
				// Stores the starting fix in the static search coordinates.
				latitudeSearch = location.getLatitude();
				longitudeSearch = location.getLongitude();

				googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(),location.getLongitude()), 13));
				CameraPosition cameraPosition = new CameraPosition.Builder()
						.target(new LatLng(location.getLatitude(), location.getLongitude()))      // Sets the center of the map to location user
						.zoom(14)                   // Sets the zoom
						.bearing(0)                // Sets the orientation of the camera to north
						.tilt(0)                   // Sets the tilt of the camera to 0 degrees
						.build();                   // Creates a CameraPosition from the builder
				googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
			}

		} catch (NullPointerException exception) {
			Log.e("Mochileiro", exception.toString());
		}
	}
	
	private void abrirNovaViagem() {
		Intent intent = new Intent(context, NovaViagemActivity.class);
		startActivity(intent);
	}
	
	private void abrirNovaCarona() {
		Intent intent = new Intent(context, NovaCaronaActivity.class);
		startActivity(intent);
	}

	private void openMainChatActivity() {
		Intent intent = new Intent(context, ContactsActivity.class);
		startActivity(intent);
	}
	
	/**
	 * The context parameter shadows the static field. FLAG_ACTIVITY_NEW_TASK lets a non-activity
	 * context start the chat. ChatActivity reads the extras toFacebookId, userName and imgUrl.
	 */
	private void openUserChatView(String facebookId, String userName,String imgUrl, Context context){
		intentChat = new Intent(context, ChatActivity.class);
		intentChat.putExtra("toFacebookId",facebookId);
		intentChat.putExtra("userName",userName);
		intentChat.putExtra("imgUrl",imgUrl);
		intentChat.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intentChat);
	}
	
	public void showDirectionToDestination(Carona carona) { // Recebe uma carona para traçar a rota daquela carona
		// The coordinates are stored as strings and parsed here; a non-numeric value throws
		// NumberFormatException before any request is made.
		LatLng start = new LatLng(Double.parseDouble(carona.getOrigemLatitude()),Double.parseDouble(carona.getOrigemLongitude()));
		LatLng end = new LatLng(Double.parseDouble(carona.getDestinoLatitude()),Double.parseDouble(carona.getDestinoLongitude()));
		startRoute=start;
		endRoute=end;

		Routing routing = new Routing.Builder()
				.travelMode(AbstractRouting.TravelMode.DRIVING)
				.withListener(this)
				.waypoints(start, end)
				.build();
		routing.execute();
		// Set right after execute() queues the request, before any result arrives.
		showingRoute = true;

	}
	@Override
	public void onRoutingFailure(RouteException e) {

	}

	@Override
	public void onRoutingStart() {
	}

	/**
	 * Centers on the start point, then draws each returned route as a blue polyline whose width
	 * grows with its index: 10, 13, 16 for three routes. clearMap is set false so the next
	 * showCaronasOnTheMap keeps the route. The start and end markers are added without
	 * mapIdMarkerCarona entries, so their info windows show no carona data.
	 */
	@Override
	public void onRoutingSuccess(ArrayList<Route> route, int shortestRouteIndex) {
		CameraUpdate center = CameraUpdateFactory.newLatLng(startRoute);
		googleMap.moveCamera(center);

		List<Polyline> polylines = new ArrayList<>();

		for (int i = 0; i < route.size(); i++) {
			PolylineOptions polyOptions = new PolylineOptions();
			polyOptions.color(Color.BLUE);
			polyOptions.width(10 + i * 3);
			polyOptions.addAll(route.get(i).getPoints());
			Polyline polyline = googleMap.addPolyline(polyOptions);
			polylines.add(polyline);

		}
		clearMap = false;
		MarkerOptions startOptions = new MarkerOptions();
		startOptions.position(startRoute);
		startOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.start_blue));
		googleMap.addMarker(startOptions);

		MarkerOptions endOptions = new MarkerOptions();
		endOptions.position(endRoute);
		endOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.end_green));
		googleMap.addMarker(endOptions);

		startRoute=null;
		endRoute=null;

	}

	@Override
	public void onRoutingCancelled() {

	}
	
	/**
	 * Pairs the user's caronas with other users' caronas not yet seen (caronaVisualizada IS NULL).
	 * The Facebook id is spliced unquoted into both where clauses. The scan is nested: 3 own
	 * caronas against 10 others means up to 30 comparisons.
	 */
	private void matchUsersInWay(String facebookId, final Context context){
		final CaronaDAO caronaDAO = new CaronaDAO(context);
		Carona carona = null;
		ArrayList<Carona> caronasOutros = caronaDAO.getCaronas("donoDaCarona <> " + facebookId + " AND solicitanteDaCarona <> " + facebookId+ " AND caronaVisualizada IS NULL");
		ArrayList<Carona> minhasCaronas = caronaDAO.getCaronas("(donoDaCarona = " + facebookId + " OR solicitanteDaCarona = " + facebookId + ")"); // Caronas do usuário logado
		String meuDestinoLat,meuDestinoLong,minhaOrigemLat,minhaOrigemLong,outroDestinoLat,outroDestinoLong,outroOrigemLat,outroOrigemLong;
		for(int i = 0;i < minhasCaronas.size();i++){ // Varre minhas caronas
			carona = minhasCaronas.get(i);
			meuDestinoLat = carona.getDestinoLatitude();
			meuDestinoLong = carona.getDestinoLongitude();
			minhaOrigemLat = carona.getOrigemLatitude();
			minhaOrigemLong = carona.getOrigemLongitude();
			for(int n = 0;n < caronasOutros.size();n++){ // Varre as caronas de outros em busca do match
				final Carona caronaOutro = caronasOutros.get(n);
				// Only opposite kinds are paired: an offered carona with a requested one.
				if(caronaOutro.getIsOfered() == carona.getIsOfered()){
					continue;
				}else{
					outroDestinoLat = caronaOutro.getDestinoLatitude();
					outroDestinoLong = caronaOutro.getDestinoLongitude();
					outroOrigemLat = caronaOutro.getOrigemLatitude();
					outroOrigemLong = caronaOutro.getOrigemLongitude();

					// Destinations are compared first. Only when they fall within
					// DISTANCIA_MAX_MATCH are the origins measured, reusing the same variables.
					Double xOrigem = Double.parseDouble(meuDestinoLong)-Double.parseDouble(outroDestinoLong);
					Double yOrigem = Double.parseDouble(meuDestinoLat)-Double.parseDouble(outroDestinoLat);
					Double tamVetor = Math.hypot(xOrigem,yOrigem);

					if(tamVetor < DISTANCIA_MAX_MATCH){ //Possível MATCH. Verifica a distancia da origem para ter certeza

						xOrigem = Double.parseDouble(minhaOrigemLong)-Double.parseDouble(outroOrigemLong);
						yOrigem = Double.parseDouble(minhaOrigemLat)-Double.parseDouble(outroOrigemLat);
						tamVetor = Math.hypot(xOrigem,yOrigem);

						if(tamVetor < DISTANCIA_MAX_MATCH){

							// Only the first qualifying pair opens a dialog; every later pair is
							// skipped through matchOpened.
							if(!matchOpened) {
								matchOpened = true;
								LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

								final View caronaMatchView = inflater.inflate(R.layout.carona_info_view, null);
								TextView caronaUserName = (TextView) caronaMatchView.findViewById(R.id.info_view_user_name);
								TextView origemDescricao = (TextView) caronaMatchView.findViewById(R.id.infoViewOrigemDescricao);
								TextView destinoDescricao = (TextView) caronaMatchView.findViewById(R.id.infoViewDestinoDescricao);
								TextView horaPartida = (TextView) caronaMatchView.findViewById(R.id.infoViewHoraPartida);
								CircleImageView profileCircleImageView = (CircleImageView) caronaMatchView.findViewById(R.id.caronaUserImage);
								ImageView caronaType = (ImageView) caronaMatchView.findViewById(R.id.caronaType);
                                ImageView chatButton = (ImageView) caronaMatchView.findViewById(R.id.user_chat_icon);

								int caronaIcon;
								if (caronaOutro != null) {
									if (caronaOutro.getIsOfered() == 1) {
										caronaIcon = R.drawable.icone_viagem;
									} else {
										caronaIcon = R.drawable.icone_carona;
									}

									caronaType.setImageResource(caronaIcon);
									caronaUserName.setText(caronaOutro.getUserCaronaName());
									caronaUserName.setTextColor(Color.BLACK);
									origemDescricao.setText(caronaOutro.getOrigemDescricao());
									origemDescricao.setTextColor(Color.BLACK);
									destinoDescricao.setText(caronaOutro.getDestinoDescricao());
									destinoDescricao.setTextColor(Color.BLACK);
									horaPartida.setText(caronaOutro.getDataHoraPartida());
									horaPartida.setTextColor(Color.BLACK);

									try {
										// A picture loads only when the URL is non-empty. A null
										// URL throws here, and the catch prints it.
										if (!caronaOutro.getUserCaronaPic().equals("")) {
											Picasso.with(context).load(caronaOutro.getUserCaronaPic()).placeholder(R.drawable.ic_launcher).into(profileCircleImageView);

										}
									} catch (Exception e) {

										e.printStackTrace();

									}
								}
								TextView sincMessageTitle = new TextView(context);
								sincMessageTitle.setText(context.getString(R.string.match));
								sincMessageTitle.setGravity(Gravity.CENTER_HORIZONTAL);
								sincMessageTitle.setTextColor(Color.BLACK);
								sincMessageTitle.setTypeface(Typeface.DEFAULT);
								sincMessageTitle.setTextSize(25);
								sincMessageTitle.setPadding(25, 15, 0, 30);

								TextView sincMessage = new TextView(context);
								sincMessage.setText(context.getString(R.string.match_rota_message));
								sincMessage.setTextColor(Color.BLACK);
								sincMessage.setTypeface(Typeface.DEFAULT);
								sincMessage.setTextSize(15);
								sincMessage.setPadding(25, 20, 0, 20);

								// The dialog is built on the static MapActivity.context and is not
								// cancelable. Closing it marks the other carona as seen ("true")
								// and saves it, so the IS NULL filter leaves it out of later
								// matching.
								AlertDialog.Builder dialog = new AlertDialog.Builder(MapActivity.context);
								dialog.setCustomTitle(sincMessageTitle)
										.setView(caronaMatchView)
										.setCancelable(false)

										.setNegativeButton(R.string.closeDialog, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												caronaOutro.setCaronaVisualizada("true");
												caronaDAO.update(caronaOutro);
												dialog.dismiss();
											}
										}).create().show();
								// Hides the loading bar once a match is on screen.
								if (llSearch != null) {
									llSearch.setVisibility(View.GONE);
								}

                                // The chat icon inside the match view also marks the carona as
                                // seen. It then opens a chat with the requester when the carona is
                                // not offered, and with the owner when it is.
                                chatButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        caronaOutro.setCaronaVisualizada("true");
                                        caronaDAO.update(caronaOutro);


                                        if (caronaOutro.getIsOfered() != 1 ) {
                                            caronaOutro.setCaronaVisualizada("true");
                                            caronaDAO.update(caronaOutro);
                                            openUserChatView(caronaOutro.getSolicitanteCarona(), caronaOutro.getUserCaronaName(),caronaOutro.getUserCaronaPic(), context);
                                        } else {
                                            caronaOutro.setCaronaVisualizada("true");
                                            caronaDAO.update(caronaOutro);
                                            openUserChatView(caronaOutro.getDonoDaCarona(), caronaOutro.getUserCaronaName(),caronaOutro.getUserCaronaPic(), context);
                                        }

                                    }
                                });

							}
						}
					}
				}
			}
		}

	}

	/**
	 * readLine strips each line ending and "\n" is appended back, so "a\r\nb" becomes "a\nb\n". An
	 * IOException is printed, and the text read so far is returned.
	 */
	private String convertStreamToString(InputStream in) {
		BufferedReader br = new BufferedReader(new InputStreamReader(in));
		StringBuilder jsonstr =  new StringBuilder();
		String line;

		try{
			while( (line = br.readLine())!= null){
				line += "\n";
				jsonstr.append(line);
			}
			br.close();
		}catch(IOException e){
			e.printStackTrace();
		}
		return jsonstr.toString();

	}

	/**
	 * The wait dialog is stored in progressDialog and cannot be cancelled by the user;
	 * internalSearch dismisses it when stored caronas exist.
	 */
	public void showProgressDialog(){
		progressDialog  = new ProgressDialog(this);
		progressDialog.setMessage(getText(R.string.wait));
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public void showNotFound(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(R.string.not_found).create().show();
	}

	/**
	 * Loads every carona with an empty where clause and clears the map. It then places an origin
	 * marker for each carona whose origin or destination description contains the text, ignoring
	 * case, so "centro" matches "Centro". It returns the count of markers placed. The camera fits
	 * all placed markers with 0 padding. With no stored caronas it returns 0 and leaves the wait
	 * dialog showing.
	 */
	public int internalSearch(String searchText, Context context) {
		CaronaDAO caronaDAO = new CaronaDAO(context);

		ArrayList<Carona> caronasAdded = caronaDAO.getCaronas("");
		int pins = 0;

		if (googleMap != null) {
			googleMap.clear();
		}

		if (caronasAdded.size() > 0) {
			boolean hasMarkers = false;
			LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

			for (int i = 0; i < caronasAdded.size(); i++) {
				String origemDescricao = caronasAdded.get(i).getOrigemDescricao();
				String destinoDescricao = caronasAdded.get(i).getDestinoDescricao();

				if (origemDescricao.toLowerCase().contains(searchText.toLowerCase()) || destinoDescricao.toLowerCase().contains(searchText.toLowerCase())) {
					Carona carona = caronasAdded.get(i);
					int caronaIcon;
					Double latitude = Double.parseDouble(carona.getOrigemLatitude());
					Double longitude = Double.parseDouble(carona.getOrigemLongitude());

					if (carona.getIsOfered() == 1) {
						caronaIcon = R.drawable.icone_viagem;
					} else {
						caronaIcon = R.drawable.icone_carona;
					}

					boundsBuilder.include(addMarkerOnMap(latitude, longitude, carona, caronaIcon, context).getPosition());
					hasMarkers = true;
					pins++;
				}
			}
			if (hasMarkers) {
				LatLngBounds bounds = boundsBuilder.build();
				int padding = 0;
				CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
				googleMap.animateCamera(cu);
			}
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		
			return pins;
		}

		return pins;
	}

	/**
	 * A listener that does nothing. It gives getLocation's GPS request a stable instance that
	 * onDestroy can remove.
	 */
	private final LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {

		}

		@Override
		public void onStatusChanged(String s, int i, Bundle bundle) {

		}

		@Override
		public void onProviderEnabled(String s) {

		}

		@Override
		public void onProviderDisabled(String s) {

		}
	};

	/**
	 * Registers the no-op GPS listener with minimums of 1000 ms and 1000 m, then picks the best
	 * enabled provider for fine and for coarse accuracy. It reads each provider's last known fix,
	 * coarse first and fine second, so a fine fix overrides a coarse one. It returns null when
	 * neither has a cached fix. One-element arrays let the anonymous listeners write results into
	 * final locals.
	 */
	public LocationPoint getLocation() {

		final double[] latitude = new double[1];
		final double[] longitude = new double[1];
		LocationManager locationManager;

		final LocationPoint[] locationPoint = {null};
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		locationManager.requestLocationUpdates(
				LocationManager.GPS_PROVIDER, 1000, 1000, mLocationListener);

		// Creating an empty criteria object
		Criteria criteria = new Criteria();

		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(false);
		criteria.setPowerRequirement(Criteria.POWER_HIGH);
		criteria.setAccuracy(Criteria.ACCURACY_FINE);

		// Getting the name of the provider that meets the criteria
		final String providerFine = locationManager.getBestProvider(criteria, true);
		// The same Criteria object is reused, with only the accuracy changed, to find the coarse
		// provider.
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);

		final String providerCoarse = locationManager.getBestProvider(criteria, true);

		if (providerCoarse != null)
		{
			Location location = locationManager.getLastKnownLocation(providerCoarse);

			if(location!=null){

				latitude[0] = location.getLatitude();
				longitude[0] = location.getLongitude();
				locationPoint[0] = new LocationPoint(latitude[0], longitude[0]);
			}else{

				// With no last-known fix this only registers a GPS listener, removed after its first
				// fix. Its result arrives after the method has returned, so this call still returns
				// null.
				locationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 0, 0, new LocationListener() {
							public void onLocationChanged(Location location) {

								locationPoint[0] = new LocationPoint(location.getLatitude(), location.getLongitude());
								locationManager.removeUpdates(this);
							}
							public void onStatusChanged(String provider,
														int status, Bundle extras) {

							}
							public void onProviderEnabled(String provider) {
							}
							public void onProviderDisabled(String provider) {
							}
						});

			}

		}
		// Checked after the coarse provider so that its fix, when present, is the one returned.
		if (providerFine != null)
		{
			Location location = locationManager.getLastKnownLocation(providerFine);

			if(location!=null){

				latitude[0] = location.getLatitude();
				longitude[0] = location.getLongitude();
				locationPoint[0] = new LocationPoint(latitude[0], longitude[0]);
			}else{

				locationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 0, 0, new LocationListener() {
							public void onLocationChanged(Location location) {

								locationPoint[0] = new LocationPoint(location.getLatitude(), location.getLongitude());
								locationManager.removeUpdates(this);
							}
							public void onStatusChanged(String provider,
														int status, Bundle extras) {

							}
							public void onProviderEnabled(String provider) {
							}
							public void onProviderDisabled(String provider) {
							}
						});

			}

		}

		return locationPoint[0];
	}

	/**
	 * An empty list sets clearMap false, so existing markers stay; otherwise the map is cleared
	 * only while clearMap is true and no route is showing. Each carona gets a marker at its
	 * origin. A parse failure is caught per item, so one bad record does not stop the rest.
	 * Matching runs afterwards, and clearMap is reset to true for the next call.
	 */
	public void showCaronasOnTheMap(List<Carona> caronaList, Context context) {

		if (caronaList.size() == 0) {
			clearMap = false;
		}

		if (googleMap != null && clearMap && !showingRoute) {
			googleMap.clear();
		}

		for (int i = 0; i < caronaList.size(); i++) {
			try {
				int caronaIcon;
				Double latitude = Double.parseDouble(caronaList.get(i).getOrigemLatitude());
				Double longitude = Double.parseDouble(caronaList.get(i).getOrigemLongitude());

				if(caronaList.get(i).getIsOfered() == 1){
					caronaIcon = R.drawable.icone_viagem;
				} else {
					caronaIcon = R.drawable.icone_carona;
				}

				addMarkerOnMap(latitude, longitude, caronaList.get(i), caronaIcon, context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		UserDAO userDAO = new UserDAO(context);

		matchUsersInWay(userDAO.getLoggedUser().getFacebookId(), context);

		clearMap = true;

	}

	/**
	 * Returns null when the map is null. The carona is recorded under the new marker's id. The map
	 * holds a single marker-click listener, so each call replaces it with an equivalent one
	 * capturing this call's context.
	 */
	private Marker addMarkerOnMap(Double latitude, Double longitude, Carona carona, int caronaIcon, final Context context) {
		Marker m = null;

		if (googleMap != null) {
			m = googleMap.addMarker(new MarkerOptions()
							.position(new LatLng(latitude, longitude))
							.icon(BitmapDescriptorFactory.fromResource(caronaIcon))
			);

			if(carona != null){
				mapIdMarkerCarona.put(m.getId(), carona);
			}

			googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
				@Override
				public boolean onMarkerClick(Marker marker) {
					marker.showInfoWindow();
					try {
						createCaronaInfoWindow(mapIdMarkerCarona.get(marker.getId()), context);
						marker.showInfoWindow();
					} catch (Exception e) {
						e.printStackTrace();
					}
					marker.showInfoWindow();
					return true;
				}
			});

		}

		return m;

	}

	/**
	 * Installs an adapter that inflates user_info_view for any marker and returns it unfilled. It
	 * clears caronaClicked, so info-window clicks do nothing until a carona window is built again.
	 */
	private void createUserInfoView(User user, final Context context, int infoColor){

		caronaClicked = null;
		googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
			@Override
			public View getInfoContents(Marker arg0) {
				return null;
			}

			@Override
			public View getInfoWindow(Marker marker) {

				View caronaView;

				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				caronaView = inflater.inflate(R.layout.user_info_view, null);
				Carona carona = mapIdMarkerCarona.get(marker.getId());

				return caronaView;

			}
		});
	}

	/**
	 * getInfoWindow returns the whole custom view, so getInfoContents is never consulted. The text
	 * comes from the map lookup by marker id, while the picture comes from the carona parameter;
	 * on the marker-click path both come from the same lookup. A marker with no entry shows the
	 * empty layout and leaves caronaClicked null.
	 */
	private void createCaronaInfoWindow(final Carona carona, final Context context) {

		caronaClicked = null;
		googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
			@Override
			public View getInfoContents(Marker arg0) {
				return null;
			}

			@Override
			public View getInfoWindow(Marker marker) {

				View caronaView;
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				caronaView = inflater.inflate(R.layout.carona_info_view, null);

				// Setting the info text of the infoWindow; gets called on click.
				TextView caronaUserName = (TextView) caronaView.findViewById(R.id.info_view_user_name);
				TextView origemDescricao = (TextView) caronaView.findViewById(R.id.infoViewOrigemDescricao);
				TextView destinoDescricao = (TextView) caronaView.findViewById(R.id.infoViewDestinoDescricao);
				TextView horaPartida = (TextView) caronaView.findViewById(R.id.infoViewHoraPartida);
				CircleImageView profileCircleImageView = (CircleImageView) caronaView.findViewById(R.id.caronaUserImage);
				ImageView caronaType = (ImageView) caronaView.findViewById(R.id.caronaType);
				Carona caronaInfo = mapIdMarkerCarona.get(marker.getId());

				if (caronaInfo != null) {
					caronaClicked = caronaInfo;
					int caronaIcon;
					if(caronaInfo.getIsOfered() == 1){
						caronaIcon = R.drawable.icone_viagem;
					} else {
						caronaIcon = R.drawable.icone_carona;
					}
					caronaType.setImageResource(caronaIcon);
					caronaUserName.setText(caronaInfo.getUserCaronaName());
					caronaUserName.setTextColor(Color.BLACK);
					origemDescricao.setText(caronaInfo.getOrigemDescricao());
					origemDescricao.setTextColor(Color.BLACK);
					destinoDescricao.setText(caronaInfo.getDestinoDescricao());
					destinoDescricao.setTextColor(Color.BLACK);
					horaPartida.setText(caronaInfo.getDataHoraPartida());
					horaPartida.setTextColor(Color.BLACK);

					try {
						if (!carona.getUserCaronaPic().equals("")) {
							Picasso.with(context).load(carona.getUserCaronaPic()).placeholder(R.drawable.ic_launcher).into(profileCircleImageView);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				return caronaView;
			}
		});
	}

	/**
	 * Map of place markers keyed by marker id, created in onCreate.
	 */
	public static HashMap<String, Place> mapIdMarkerPlace;
}
