/*
 * Drives the app under Robolectric as a device and its user would. The constructor grants the
 * requested permissions, fixes the last known location and the geocoder's answer, starts the local
 * REST and Places servers and publishes their URLs as system properties. Activities and services
 * the app starts are built from their intents and kept in a back stack and a map keyed by class.
 * settle() updates both in repeated passes over the main looper until nothing changes. step()
 * parses a one-line user action, performs it on a view found by id name or text, then settles;
 * screen() renders the visible state as indented text, and close() destroys services and stops the
 * REST server.
 */
package com.britelor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.facebook.Profile;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import servers.CaronaRestServer;
import servers.PlacesApiServer;

/**
 * The app's host, here Robolectric: what the installer, the device and the user's touches do. It
 * grants the manifest's permissions, places the device at Praça da Sé, starts the replacement
 * servers and points the app's settings at them; it runs the activities and services that the app
 * starts, performs the user's steps and tells what the screen shows.
 */
public class Host {

    /**
     * The fixed device position, written to both the GPS and network providers as their last known
     * location.
     */
    public static final double LATITUDE = -23.5503;
    public static final double LONGITUDE = -46.6340;

    /**
     * Static and created only while still null, so every Host built while this class stays loaded
     * shares one Places server; close() does not stop it.
     */
    private static PlacesApiServer places;

    /**
     * A new REST server for each Host, stopped in close(); it is public so tests can reach it
     * directly.
     */
    public final CaronaRestServer rest;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Back stack of running activities in the order they were opened; the last entry is the top
     * one, and an empty list means the app is closed.
     */
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /**
     * Running services keyed by class name, the same key that started and stopped service intents
     * carry in their component, so a second start reuses the controller.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * How many toasts screen() has already reported; it is compared with the shadow's running
     * count so each toast is printed once.
     */
    private int toastsSeen;

    public Host() throws Exception {
        // Every permission the manifest requests is granted, so the app's runtime permission
        // checks for them pass.
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);

        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both providers get the same fix, stamped with the current wall time, so whichever
        // provider the app asks finds a recent last known location.
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location = new Location(provider);
            location.setLatitude(LATITUDE);
            location.setLongitude(LONGITUDE);
            location.setTime(System.currentTimeMillis());
            shadowOf(locationManager).setLastKnownLocation(provider, location);
        }
        // The shadow geocoder returns this line for any coordinates it is asked about.
        HostGeocoder.addressLine = "Praça da Sé, São Paulo - SP, Brasil";

        // The stub table is parsed only on the first construction; later Hosts reuse the same
        // server.
        if (places == null) {
            places = new PlacesApiServer(Paths.get("stubs/places.tsv"));
        }
        rest = new CaronaRestServer();
        // Set before any activity is launched, so the app picks up the local server URLs when it
        // starts.
        System.setProperty("places.url", places.getBaseUrl());
        System.setProperty("caronarest.url", rest.getBaseUrl());
        System.setProperty("firebase.url", "http://127.0.0.1:1");
    }

    /** Starts the app as its launcher icon does. */
    public Activity launch() {
        // The launcher intent names the launcher activity explicitly, which open() needs to load
        // its class.
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settle();
        return top();
    }

    /** Starts the app with that Facebook account on the phone and signs in. */
    public Activity signIn(String facebookId, String name) {
        // The profile must be in place before launch so the login click finds an account; the
        // returned activity is whatever is on top after that click settles.
        Profile.setCurrentProfile(new Profile(facebookId, name, null));
        launch();
        step("click fb_login_button");
        return top();
    }

    /** The activity on top, or null once the app is closed. */
    public Activity top() {
        // Reads the controller's current activity on each call, so after a rotate the recreated
        // instance is returned.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }

    public <T extends Service> T service(Class<T> type) {
        // Returns null when the service was never started, or was stopped and then destroyed by
        // settle().
        ServiceController<? extends Service> controller = services.get(type.getName());
        return controller == null ? null : type.cast(controller.get());
    }

    public GoogleMap map() {
        // Precondition: the top activity holds a MapFragment under the mapView id.
        return ((MapFragment) top().getFragmentManager().findFragmentById(R.id.mapView)).getMap();
    }

    private void open(Intent intent) {
        // The previous top is paused and stopped before the new activity is created, following the
        // lifecycle order of one activity covering another.
        if (!activities.isEmpty()) {
            activities.get(activities.size() - 1).pause().stop();
        }
        try {
            // The intent must name its component; the class is loaded by that name and built with
            // setup(), which runs create, start and resume.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activities.add(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        showOnTop();
    }

    /** Tells the activity manager which activity is on top, as the device does. */
    private void showOnTop() {
        // Replaces the task list with one task whose top activity is the current top, so code that
        // asks the activity manager which screen is in front sees this one.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = top().getComponentName();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /**
     * Runs the main looper and what the app starts, stops and finishes until nothing has changed
     * and no background task has run for a while.
     */
    public void settle() {
        // A pass is quiet when it opened, started or finished nothing and the AsyncTask pool was
        // idle. Six quiet passes in a row end the loop, so even an idle app costs six passes of 50
        // ms looper time and 40 ms real sleep each.
        for (int quiet = 0; quiet < 6; ) {
            // Advances the main looper's clock by 50 ms and runs everything due, including delayed
            // posts that fall inside that window.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (top() != null) {
                // Draws the decor view onto a bitmap of its own size, so each view's drawing code
                // runs once in every pass.
                View screen = top().getWindow().getDecorView();
                screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
            }
            boolean changed = false;
            // Stopped services are destroyed and forgotten first; a stop alone does not mark the
            // pass as changed, so it never resets the quiet count.
            for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
                ServiceController<? extends Service> stopped = services.remove(intent.getComponent().getClassName());
                if (stopped != null) {
                    stopped.destroy();
                }
            }
            // Each started service or activity marks the pass as changed, which resets the quiet
            // count to zero.
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; changed = true) {
                startService(intent);
            }
            for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; changed = true) {
                open(intent);
            }
            // Walks the back stack from the top down so that removing an entry does not shift
            // indexes that are still to be visited.
            for (int i = activities.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> controller = activities.get(i);
                if (controller.get().isFinishing()) {
                    // Only the top activity is still resumed, so only it is paused and stopped
                    // before destroy; lower ones were stopped when they were covered.
                    boolean wasOnTop = i == activities.size() - 1;
                    if (wasOnTop) {
                        controller.pause().stop();
                    }
                    controller.destroy();
                    activities.remove(i);
                    // When the top finished and something remains, the next activity is restarted
                    // and resumed and the activity manager is told it is in front; if the stack
                    // empties, top() returns null and the app counts as closed.
                    if (wasOnTop && !activities.isEmpty()) {
                        activities.get(activities.size() - 1).restart().resume();
                        showOnTop();
                    }
                    changed = true;
                }
            }
            // AsyncTask work runs on real threads outside the looper, so an active thread or a
            // queued task keeps the pass from counting as quiet.
            ThreadPoolExecutor background = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            boolean busy = background.getActiveCount() > 0 || !background.getQueue().isEmpty();
            quiet = changed || busy ? 0 : quiet + 1;
            // A real sleep between passes gives background threads and the local servers time to
            // answer before the next looper run.
            sleep(40);
        }
    }

    /** Settles until the condition holds; fails after ten seconds. */
    public void await(BooleanSupplier condition) {
        // The limit is ten seconds of real time by System.nanoTime, not looper time; each failed
        // check runs a full settle(), and the failure message carries the current screen.
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("the app did not get there in 10 s\n" + screen());
            }
            settle();
        }
    }

    private void startService(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = services.get(name);
        // Creation happens once for each running service, as onCreate does on a device; every
        // start then delivers onStartCommand with the new intent, with flags and start id both 0.
        if (controller == null) {
            try {
                controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(name, controller);
        }
        controller.withIntent(intent).startCommand(0, 0);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of dropping it, so a caller can still see the
            // interruption.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * One user step, then the app settles. Steps: click ID-or-TEXT, type ID TEXT, pick ID N
     * (a list row or a suggestion), ime ID (the keyboard's action key), set ID VALUE (a time H:M
     * or a number picker), date DD/MM/YYYY (in the open date dialog), marker N, window (the
     * shown info window), notification N (a tap on it), home (the action bar's home icon), back
     * (the newest dialog's first), rotate (the device turns: the screen on top is made anew), wait
     * SECONDS, account ID NAME (the phone's Facebook account).
     */
    public void step(String step) {
        // The step splits into at most three words, so the third keeps the rest of the line with
        // its spaces: "type note Two words" gives the id note and the text "Two words". rest is
        // everything after the verb, which lets click match text with spaces.
        String[] words = step.trim().split("\\s+", 3);
        String rest = step.trim().substring(words[0].length()).trim();
        switch (words[0]) {
            case "click":
                find(rest).performClick();
                break;
            case "type":
                ((TextView) find(words[1])).setText(words[2]);
                break;
            case "pick":
                pick(find(words[1]), Integer.parseInt(words[2]));
                break;
            case "ime":
                TextView field = (TextView) find(words[1]);
                // Sends the field's imeOptions masked to its action bits, the same action code the
                // keyboard's action key delivers.
                field.onEditorAction(field.getImeOptions() & EditorInfo.IME_MASK_ACTION);
                break;
            case "set":
                View view = find(words[1]);
                // A TimePicker takes H:M split on the colon, so 9:30 sets hour 9 and minute 30;
                // any other view is treated as a NumberPicker.
                if (view instanceof TimePicker) {
                    String[] time = words[2].split(":");
                    ((TimePicker) view).setHour(Integer.parseInt(time[0]));
                    ((TimePicker) view).setMinute(Integer.parseInt(time[1]));
                } else {
                    ((NumberPicker) view).setValue(Integer.parseInt(words[2]));
                }
                break;
            case "date":
                // DD/MM/YYYY is fed as year, month and day, with the month lowered by one because
                // DatePicker months count from zero: month 3 becomes index 2.
                String[] date = rest.split("/");
                List<Dialog> open = shownDialogs();
                // The newest dialog over the top activity must be the date dialog; its positive
                // button confirms the chosen date.
                DatePickerDialog dialog = (DatePickerDialog) open.get(open.size() - 1);
                dialog.updateDate(Integer.parseInt(date[2]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[0]));
                dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
                break;
            case "marker":
                // N indexes the map's marker list in the order the map returns it.
                map().clickMarker(map().getMarkers().get(Integer.parseInt(rest)));
                break;
            case "window":
                map().clickInfoWindow();
                break;
            case "notification":
                // Taps the Nth active notification by sending its content intent; the settle() at
                // the end opens whatever activity or service that intent starts.
                StatusBarNotification tapped = notifications().getActiveNotifications()[Integer.parseInt(rest)];
                try {
                    tapped.getNotification().contentIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    throw new IllegalStateException(e);
                }
                // The host removes an auto-cancel notification itself after the tap, as the status
                // bar does on a device.
                if ((tapped.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                    notifications().cancel(tapped.getTag(), tapped.getId());
                }
                break;
            case "home":
                // Delivers the action bar's home item straight to the top activity's options
                // handler.
                top().onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
                break;
            case "back":
                // Back goes to the newest open dialog over the top activity when there is one,
                // otherwise to the activity.
                List<Dialog> dialogs = shownDialogs();
                if (dialogs.isEmpty()) {
                    top().onBackPressed();
                } else {
                    dialogs.get(dialogs.size() - 1).onBackPressed();
                }
                break;
            case "account":
                // Only sets the current profile; no activity is restarted by this step.
                Profile.setCurrentProfile(new Profile(words[1], words[2], null));
                break;
            case "rotate":
                // Recreates the top activity through its controller, which replaces the instance
                // that top() returns.
                activities.get(activities.size() - 1).recreate();
                break;
            case "wait":
                // Waits the seconds in real time for threads and servers, and also advances the
                // shadow system clock by the same amount so the app's clock readings move forward
                // too.
                sleep(Long.parseLong(rest) * 1000);
                ShadowSystemClock.advanceBy(Duration.ofSeconds(Long.parseLong(rest)));
                break;
            default:
                // An unknown verb fails at once instead of being skipped.
                throw new IllegalArgumentException("Unknown step: " + step);
        }
        // Every step ends with settle(), so the next step or screen() sees the app after all
        // follow-on work.
        settle();
    }

    private void pick(View view, int position) {
        // A suggestion field needs its drop-down shown and the looper idled to fill it before the
        // completion at that position is committed.
        if (view instanceof AutoCompleteTextView) {
            AutoCompleteTextView field = (AutoCompleteTextView) view;
            field.showDropDown();
            shadowOf(Looper.getMainLooper()).idle();
            field.onCommitCompletion(new CompletionInfo(0, position, null));
        } else {
            AdapterView<?> list = (AdapterView<?>) view;
            // A list row is clicked through its child view, whose index is the position minus the
            // first visible position: with row 3 first on screen, position 5 is child 2.
            list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                    list.getItemIdAtPosition(position));
        }
    }

    /** The view with that id name or that text, in the newest open dialog first. */
    private View find(String idOrText) {
        // getIdentifier returns 0 when no id has that name, and then only the text search is
        // tried.
        int id = app.getResources().getIdentifier(idOrText, "id", app.getPackageName());
        List<View> roots = new ArrayList<>();
        for (Dialog dialog : shownDialogs()) {
            // Inserting each dialog at the front reverses the shown list, so later dialogs are
            // searched before earlier ones and the activity comes last.
            roots.add(0, dialog.getWindow().getDecorView());
        }
        roots.add(top().getWindow().getDecorView());
        for (View root : roots) {
            // Within a root, an id match wins over a text match, and the first root with either
            // ends the search.
            View found = id != 0 ? root.findViewById(id) : null;
            if (found == null) {
                found = withText(root, idOrText);
            }
            if (found != null) {
                return found;
            }
        }
        // The failure carries the rendered screen so the test output shows what was there instead.
        throw new IllegalArgumentException("Nothing on the screen is " + idOrText + "\n" + screen());
    }

    private static View withText(View view, String text) {
        // Matches only a shown TextView whose whole text equals the argument; the tree is searched
        // depth first and the first match is returned.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The dialogs open over the activity on top. */
    private List<Dialog> shownDialogs() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context owner = dialog.getContext();
            // Unwraps ContextWrapper layers until an Activity is reached, so a dialog built on a
            // wrapped context is still compared with the top activity.
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            // Keeps only showing dialogs of the top activity, each once.
            if (dialog.isShowing() && owner == top() && !shown.contains(dialog)) {
                shown.add(dialog);
            }
        }
        return shown;
    }

    /**
     * What the screen shows: the activity's visible texts, the map, open dialogs, the notifications
     * and a new toast.
     */
    public String screen() {
        StringBuilder out = new StringBuilder();
        Activity top = top();
        if (top == null) {
            // A closed app is reported as such, since there is no window to describe.
            return "(the app is closed)\n";
        }
        out.append("== ").append(top.getClass().getSimpleName()).append(" ==\n");
        describe(top.getWindow().getDecorView(), out, "  ");
        // Map details are printed only when the top activity holds the map fragment; each marker
        // shows its id, its icon's resource entry name and its position.
        if (top.getFragmentManager().findFragmentById(R.id.mapView) != null) {
            for (Marker marker : map().getMarkers()) {
                out.append("  map marker ").append(marker.getId()).append(' ')
                        .append(app.getResources().getResourceEntryName(marker.getIcon().getResourceId()))
                        .append(" at ").append(marker.getPosition()).append('\n');
            }
            for (int i = 0; i < map().getPolylines().size(); i++) {
                out.append("  map route through ").append(map().getPolylines().get(i).getPoints()).append('\n');
            }
            out.append("  map camera at ").append(map().getCameraPosition().target)
                    .append(" zoom ").append(map().getCameraPosition().zoom).append('\n');
            // The info window is described with deeper indentation under its own heading.
            if (map().getInfoWindow() != null) {
                out.append("  map info window:\n");
                describe(map().getInfoWindow(), out, "    ");
            }
        }
        for (Dialog dialog : shownDialogs()) {
            // A dialog without a title prints an empty heading.
            out.append("  -- dialog ").append(shadowOf(dialog).getTitle() == null ? "" : shadowOf(dialog).getTitle()).append('\n');
            describe(dialog.getWindow().getDecorView(), out, "    ");
        }
        for (StatusBarNotification shown : notifications().getActiveNotifications()) {
            Notification notification = shown.getNotification();
            // Each active notification prints its title and text extras.
            out.append("  notification: ").append(notification.extras.getString(Notification.EXTRA_TITLE)).append(" / ")
                    .append(notification.extras.getString(Notification.EXTRA_TEXT)).append('\n');
        }
        // Only a toast newer than the last one reported is printed, and the count is then updated,
        // so calling screen() twice shows a toast once.
        if (toastsSeen < ShadowToast.shownToastCount()) {
            toastsSeen = ShadowToast.shownToastCount();
            out.append("  toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return out.toString();
    }

    private void describe(View view, StringBuilder out, String indent) {
        // An invisible view hides its whole subtree, since nothing below it is visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Names only ids of the app's own resource package, whose top byte is 0x7f; framework ids
        // and views without an id print no name.
        String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : null;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // A TextView is printed when it has text or an app id; an empty one shows its hint in
            // parentheses, and a set error follows an arrow.
            if (text.length() > 0 || id != null) {
                out.append(indent).append(id == null ? "" : "[" + id + "] ").append(text.getText());
                if (text.length() == 0 && text.getHint() != null) {
                    out.append("(").append(text.getHint()).append(")");
                }
                out.append(text.getError() == null ? "" : "  <- " + text.getError()).append('\n');
            }
        } else if (view instanceof ImageView && id != null && view.hasOnClickListeners()) {
            // An ImageView counts as a button only with an app id and a click listener; other
            // images print nothing.
            out.append(indent).append("[").append(id).append("] (button)\n");
        } else if (view instanceof NumberPicker) {
            // Pickers are tested before the ViewGroup case because both are view groups; this
            // prints their value instead of their inner children.
            out.append(indent).append("[").append(id).append("] ").append(((NumberPicker) view).getValue()).append('\n');
        } else if (view instanceof TimePicker) {
            TimePicker time = (TimePicker) view;
            out.append(indent).append("[").append(id).append("] ").append(time.getHour()).append(':').append(time.getMinute()).append('\n');
        } else if (view instanceof ViewGroup) {
            // Other groups are flattened: their children print at the same indentation.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out, indent);
            }
        }
    }

    /** Ends the app's running services and the replacement servers. */
    public void close() {
        // Destroys each still-running service; the static Places server is left running for later
        // Hosts.
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        rest.stop();
    }
}
