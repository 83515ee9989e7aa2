/*
 * Drives the app's on-device features through its screens as a user would: adding a site and the
 * favourites row it writes, the site list and its card, favourites order, emergency numbers, help,
 * exit, clearing the map, settings across a restart, and rules of Site and SiteRegistry. Most
 * tests start through chooseCategories or Start.launch and then tap through the AppTestBase
 * helpers. favorites() opens the app's own database file, so rows stored here appear in the app
 * and rows the app writes can be queried.
 */
package com.solviza.travelmedellin.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.solviza.travelmedellin.R;
import com.solviza.travelmedellin.Start;
import com.solviza.travelmedellin.database.DatabaseHelper;
import com.solviza.travelmedellin.fragments.FavoritesFragment;
import com.solviza.travelmedellin.fragments.MapFragment;
import com.solviza.travelmedellin.sites.Site;
import com.solviza.travelmedellin.sites.SiteRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The jobs that run on the phone alone, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class PhoneJobsTest extends AppTestBase {

    /**
     * Takes the container's first child as the RecyclerView, so it only works while a list
     * fragment fills the container.
     */
    RecyclerView list() {
        return (RecyclerView) ((ViewGroup) activity.findViewById(R.id.mi_contenedor)).getChildAt(0);
    }

    /**
     * Reads a row's text view by id, such as its title or subtitle.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    <T extends Activity> T next(Class<T> type) {
        // Checks that the last started intent targets the expected class, then builds that
        // activity from the same intent so it sees the app's exact extras.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * createDatabase runs the asset script only when the file is missing, so the first call
     * creates the favoritos table and later calls reuse it.
     */
    static SQLiteDatabase favorites() throws Exception {
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication(),
                DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
        helper.createDatabase();
        return helper.openDatabase();
    }

    /**
     * Category, code and coordinates are fixed, so only name and phone differ between stored
     * favourites.
     */
    static void storeFavorite(String name, String phone) throws Exception {
        Site site = new Site();
        site.setName(name);
        site.setPhone(phone);
        site.setCategory("17");
        site.setCode("30002");
        site.setLocation("6.25", "-75.56");
        site.saveSite(favorites(), RuntimeEnvironment.getApplication());
    }

    /**
     * Follows the user's path: first launch with list item 1, the add-site menu item, the floating
     * button it reveals, a camera move that places the marker, then a tap on that marker's info
     * window.
     */
    NuevoSitio openAddSiteForm() throws Exception {
        chooseCategories(1);
        menu(R.id.menu_addSite);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        View fab = activity.findViewById(R.id.fab);
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        // The newest marker is expected at the camera target, 6.2518, -75.5685, titled with the
        // add-site label.
        map().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(6.2518, -75.5685), 14));
        Marker marker = map().markers.get(map().markers.size() - 1);
        assertEquals(activity.getString(R.string.lbMenuAddSite), marker.getTitle());
        assertEquals(6.2518, marker.options.position.latitude, 0);
        map().infoWindowClickListener.onInfoWindowClick(marker);
        // The form is started for a result, with the coordinates as string extras.
        Intent form = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("6.2518", form.getStringExtra("latitud"));
        assertEquals("-75.5685", form.getStringExtra("longitud"));
        return Robolectric.buildActivity(NuevoSitio.class, form).setup().get();
    }

    /**
     * Passes the form's result code and intent to the main activity as a returning result, then
     * lets pending work run.
     */
    void returnFrom(NuevoSitio form) {
        shadowOf(activity).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        Start.settle();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void addSiteStoresAFavouriteAndShowsTheFavourites() throws Exception {
        NuevoSitio form = openAddSiteForm();
        ((EditText) form.findViewById(R.id.EditTextNombre)).setText("Casa de la Memoria");
        ((EditText) form.findViewById(R.id.EditTextPhone)).setText("5202020");
        ((EditText) form.findViewById(R.id.EditTextDireccion)).setText("Calle 51 N 36-66");
        form.findViewById(R.id.buttonGuardar).performClick();

        // A named save finishes the form with RESULT_OK and writes one row with an id above 30000
        // and the latitude in cy.
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        android.database.Cursor row = favorites().rawQuery("SELECT idSitio, nombre, cy, cx FROM favoritos", null);
        assertTrue(row.moveToFirst());
        assertTrue(row.getInt(0) > 30000);
        assertEquals("Casa de la Memoria", row.getString(1));
        assertEquals(6.2518, row.getDouble(2), 0);
        row.close();

        returnFrom(form);
        // After the result, the favourites fragment replaces the map, listing just the new site.
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.mi_contenedor) instanceof FavoritesFragment);
        RecyclerView list = list();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Casa de la Memoria", text(list.getChildAt(0), R.id.tvTitle));
    }

    @Test
    public void addSiteWithoutNameStoresNothingAndCancelGoesBackToTheMap() throws Exception {
        NuevoSitio form = openAddSiteForm();
        form.findViewById(R.id.buttonGuardar).performClick();
        // An empty name only raises the toast: the form stays open and no row is stored.
        assertEquals(form.getString(R.string.lbErrorEmptyName), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertFalse(favorites().rawQuery("SELECT * FROM favoritos", null).moveToFirst());

        form.onBackPressed();
        returnFrom(form);
        MapFragment mapFragment = (MapFragment) activity.getFragmentManager().findFragmentById(R.id.mi_contenedor);
        // Cancelling with back returns to the map with no address bar and no add-site marker left.
        assertFalse(mapFragment.addressVisible);
        assertTrue(map().markers.isEmpty());
    }

    @Test
    public void siteListShowsTheSitesFoundAndOpensTheirCard() throws Exception {
        chooseCategories(1, 3);
        drawer(R.id.nav_list);

        RecyclerView list = list();
        // List items 1 and 3 give three sites in this setup.
        assertEquals(3, list.getAdapter().getItemCount());
        List<String> names = new ArrayList<>();
        View museum = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.tvTitle));
            // Keeps the Pueblito Paisa row to check its subtitle, icon and tap.
            if (names.get(i).equals("Pueblito Paisa")) {
                museum = list.getChildAt(i);
            }
        }
        assertTrue(names.contains("Salon Malaga"));
        assertEquals("Cerro Nutibara", text(museum, R.id.tvSubTitle));
        assertEquals(R.mipmap.museo, shadowOf(((ImageView) museum.findViewById(R.id.ivItem)).getDrawable()).getCreatedFromResId());

        museum.performClick();
        // The row opens the card through FichaSitio's "listado" branch.
        FichaSitio card = next(FichaSitio.class);
        assertEquals("Pueblito Paisa", ((TextView) card.findViewById(R.id.tvNombre)).getText().toString());
        assertEquals("Cerro Nutibara", ((TextView) card.findViewById(R.id.tvDireccion)).getText().toString());
    }

    @Test
    public void siteListReturnsEmptyAfterASearchThatFoundNothing() throws Exception {
        chooseCategories(1, 3);
        // a pan far from the city; the list opens while its search is on its way
        map().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(4.6, -74.1), 14));
        drawer(R.id.nav_list);
        // Right after the pan the list still holds the three earlier sites; the empty answer shows
        // only after leaving and coming back.
        assertEquals(3, list().getChildCount());
        Start.settle();
        // the user leaves the app and comes back to the list
        Start.leaveAndReturn();
        assertEquals(0, list().getChildCount());
    }

    @Test
    public void favouritesAreSortedByNameAndOpenTheirCard() throws Exception {
        // Stored out of order so the expected A-to-Z list can only come from sorting by name.
        storeFavorite("Zoologico Santa Fe", "2351326");
        storeFavorite("Acuario", "5168300");
        chooseCategories(1);
        drawer(R.id.nav_favorites);

        RecyclerView list = list();
        assertEquals("Acuario", text(list.getChildAt(0), R.id.tvTitle));
        assertEquals("Zoologico Santa Fe", text(list.getChildAt(1), R.id.tvTitle));
        list.getChildAt(1).performClick();
        FichaSitio card = next(FichaSitio.class);
        assertEquals("Zoologico Santa Fe", ((TextView) card.findViewById(R.id.tvNombre)).getText().toString());
        // Only the phone appears, so the unset cell phone of a new Site adds nothing after
        // FichaSitio's trim.
        assertEquals("2351326", ((TextView) card.findViewById(R.id.tvTelefonos)).getText().toString());
    }

    @Test
    public void noFavouritesShowsTheNoRecordsToast() throws Exception {
        chooseCategories(1);
        drawer(R.id.nav_favorites);
        // An empty favoritos table gives the no-records toast in place of a list.
        assertEquals(activity.getString(R.string.lbNoRecords), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emergencyNumbersOpenTheDialer() throws Exception {
        chooseCategories(1);
        drawer(R.id.nav_emergency);

        RecyclerView list = list();
        assertEquals(9, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        // Nine entries with Bomberos first; a tap opens the dialer with its number, 119, without
        // calling.
        assertEquals("Bomberos", text(first, R.id.tvTitle));
        first.performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:119", dial.getData().toString());
    }

    @Test
    public void helpOpensAyuda() throws Exception {
        chooseCategories(1);
        drawer(R.id.menu_ayuda);
        Ayuda help = next(Ayuda.class);
        ViewGroup content = (ViewGroup) help.findViewById(android.R.id.content);
        // The help text is taken as the first child of the layout's root, so the layout must keep
        // it first.
        TextView text = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals(help.getString(R.string.lbAyudaTexto), text.getText().toString());
    }

    @Test
    public void exitAsksToConfirmAndBackClosesAnOpenDrawerFirst() throws Exception {
        chooseCategories(1);
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // Clearing earlier dialogs lets the null check below prove the first back press opened
        // none.
        ShadowAlertDialog.reset();
        activity.onBackPressed();
        // the drawer slides shut as frames are drawn
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // computeScroll steps the slide on, and idle runs what it posts.
        drawer.computeScroll();
        shadowOf(getMainLooper()).idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertNull(dialog());

        // With the drawer shut, back asks to exit; the drawer's exit item opens the same question,
        // and its OK finishes the activity.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.lbExit), shadowOf(dialog()).getMessage());
        drawer(R.id.menu_exit);
        ok(dialog());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void clearTheMapRemovesWhatItShowsAndLeavesTheModes() throws Exception {
        chooseCategories(4);
        menu(R.id.menu_ciudad);
        // Picking index 8 in the city dialog puts polygons on the map.
        pick(8);
        Start.settle();
        assertFalse(map().polygons.isEmpty());

        menu(R.id.menu_limpiar);
        MapFragment mapFragment = (MapFragment) activity.getFragmentManager().findFragmentById(R.id.mi_contenedor);
        assertTrue(map().markers.isEmpty());
        assertTrue(map().polygons.isEmpty());
        // Clearing also resets the map fragment's moving and pendingRedraw flags.
        assertFalse(mapFragment.moving);
        assertFalse(mapFragment.pendingRedraw);
    }

    @Test
    public void settingsSurviveARestart() throws Exception {
        chooseCategories(1, 3);
        map().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(6.2518, -75.5685), 15));
        Start.settle();
        String radius = activity.radius;
        activity.finish();
        // Reset so a null latest dialog proves the relaunch skipped the categories dialog.
        ShadowAlertDialog.reset();

        activity = Start.launch();
        assertNull(dialog());
        // Coordinates and zoom come back as strings such as "6.2518" and "15", and the camera zoom
        // follows them.
        assertEquals("6.2518", activity.latitude);
        assertEquals("-75.5685", activity.longitude);
        assertEquals(radius, activity.radius);
        assertEquals("15", activity.zoom);
        assertEquals(15, map().camera.zoom, 0);
        // The ids stored for list items 1 and 3 must survive the restart.
        assertEquals("12,17,18,19,24,27,28,29,30,32,31,33,41,42,43", SiteRegistry.mainCategoryIds);
    }

    @Test
    public void lastSiteIdNeverGoesBelow30000() throws Exception {
        Site site = new Site();
        // An empty table gives the floor of 30000; once the row's id is set to 30007 the result is
        // 30007, the stored id.
        assertEquals(30000, site.getLastSiteId(favorites(), RuntimeEnvironment.getApplication()));
        storeFavorite("Acuario", "5168300");
        SQLiteDatabase db = favorites();
        db.execSQL("UPDATE favoritos SET idSitio = 30007");
        assertEquals(30007, site.getLastSiteId(db, RuntimeEnvironment.getApplication()));
    }

    @Test
    public void callNumbersTakeTheirThreeForms() throws Exception {
        activity = Start.launch();
        // Each row holds cell phone, fixed phone and expected URI: a cell phone wins, a
        // seven-digit fixed phone gets 035 in front, and a three-digit number such as 123 is
        // dialed as is.
        String[][] cases = {
                {"3001234567", "2345678", "tel:3001234567"},
                {"", "2345678", "tel:0352345678"},
                {"", "123", "tel:123"},
        };
        for (String[] form : cases) {
            Site site = new Site();
            site.setCellPhone(form[0]);
            site.setPhone(form[1]);
            activity.llamaSitio(site);
            assertEquals(form[2], shadowOf(activity).getNextStartedActivity().getData().toString());
        }
    }

    @Test
    public void areaCodeFollowsTheCity() {
        Site site = new Site();
        site.setCity("8001");
        // setCity sets areaCode as it goes: city 8001 gives 035, city 11001 gives 031.
        assertEquals("035", site.areaCode);
        site.setCity("11001");
        assertEquals("031", site.areaCode);
    }

    @Test
    public void categoryIconsFallBackToTheMarker() {
        // Categories 07 and 44 share the shopping icon; 05 and 20 have none of their own and get
        // the marker.
        assertEquals(R.mipmap.shopping, SiteRegistry.iconForCategory("07"));
        assertEquals(R.mipmap.shopping, SiteRegistry.iconForCategory("44"));
        assertEquals(R.mipmap.marker, SiteRegistry.iconForCategory("05"));
        assertEquals(R.mipmap.marker, SiteRegistry.iconForCategory("20"));
    }
}
