package com.solviza.travelmedellin.activities;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.design.widget.NavigationView;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.solviza.travelmedellin.R;
import com.solviza.travelmedellin.Start;
import com.solviza.travelmedellin.sites.SiteRegistry;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StandInServer;

/**
 * The app as a user reaches it: started by Start.launch, with the stand-in servers as its web
 * servers; the helpers stand in for the user's taps.
 */
public abstract class AppTestBase {
    /**
     * Read once when the class loads, before any test changes it, so each test can restore the
     * starting categories.
     */
    static final String DEFAULT_CATEGORY_IDS = SiteRegistry.mainCategoryIds;
    StandInServer servers;
    MainActivity activity;

    @Before
    public void startServers() throws Exception {
        // A new process: the app's static state as it starts.
        MainActivity.planType = MainActivity.PLAN_FREE;
        MainActivity.planLimit = MainActivity.FREE_LIMIT;
        SiteRegistry.mainCategoryIds = DEFAULT_CATEGORY_IDS;
        // A fresh server on a free port for each test, so recorded requests, purchases and
        // messages start empty.
        servers = StandInServer.start(0);
        Start.useServers(servers);
    }

    @After
    public void stopServers() {
        servers.stop();
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** A tap on a dialog's list item, once the list is on screen. */
    static void pick(int item) {
        // Advancing the looper clock 100 ms lets the dialog's pending layout run before the click.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        shadowOf(dialog()).clickOnItem(item);
    }

    static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Settles so that background work started by the button is finished before the assertions.
        Start.settle();
    }

    static void type(AlertDialog dialog, int field, String text) {
        ((EditText) dialog.findViewById(field)).setText(text);
    }

    GoogleMap map() {
        return ((MapView) activity.findViewById(R.id.mapView)).map;
    }

    List<URI> siteRequests() {
        List<URI> found = new ArrayList<>();
        // Copies the request list before looping, since the server may still be adding to it from
        // its own thread.
        for (URI uri : new ArrayList<>(servers.requests)) {
            if (uri.getPath().endsWith("consultasMedellinA.php")) {
                found.add(uri);
            }
        }
        return found;
    }

    String lastSiteQuery() {
        List<URI> found = siteRequests();
        // When no site request has been made yet, get(-1) throws IndexOutOfBoundsException.
        return found.get(found.size() - 1).getRawQuery();
    }

    /** A tap on an item of the drawer. */
    void drawer(int item) {
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        // Runs the item's action directly, as a tap would, without opening the drawer.
        nav.getMenu().performIdentifierAction(item, 0);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    void menu(int item) {
        shadowOf(activity).clickMenuItem(item);
    }

    List<String> markerTitles() {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map().markers) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    /** First start; the categories dialog is on screen. */
    void chooseCategories(int... groups) throws Exception {
        // launch grants the manifest permissions. The first start opens the categories dialog,
        // where each pick ticks a group by index before OK.
        activity = Start.launch();
        for (int group : groups) {
            pick(group);
        }
        ok(dialog());
    }

}
