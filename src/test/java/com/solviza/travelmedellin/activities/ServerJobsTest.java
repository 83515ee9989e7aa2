package com.solviza.travelmedellin.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.solviza.travelmedellin.R;
import com.solviza.travelmedellin.Start;
import com.solviza.travelmedellin.sites.Site;
import com.solviza.travelmedellin.sites.SiteRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;



/** The jobs that reach the app's servers, from the app's start, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest extends AppTestBase {

    @Test
    public void categoriesLoadTheChosenGroupsAroundTheCentre() throws Exception {
        chooseCategories(1, 3);

        String query = lastSiteQuery();
        // Groups 1 and 3 expand to these codes, and cy and cx are the default centre's latitude
        // and longitude. The radius follows the camera and is not asserted.
        assertTrue(query, query.startsWith("consulta=sitiosmapaA&categorias=12,17,18,19,24,27,28,29,30,32,31,33,41,42,43&cy=6.2327259&cx=-75.5746303&radio="));
        // The chosen groups are stored as their indexes, comma separated, under
        // strCategoriasElegidas.
        assertEquals("1,3", activity.getSharedPreferences("travelmedellin", Context.MODE_PRIVATE)
                .getString("strCategoriasElegidas", ""));
        // The toast gives the number of sites found, followed by lbYesRecords.
        assertEquals("3 " + activity.getString(R.string.lbYesRecords), ShadowToast.getTextOfLatestToast());
        assertEquals(3, map().markers.size());
        Marker museum = map().markers.get(markerTitles().indexOf("Pueblito Paisa"));
        // Each marker's icon follows its site's category.
        assertEquals(R.mipmap.museo, museum.options.icon.resourceId);
        Marker restaurant = map().markers.get(markerTitles().indexOf("Restaurante Hatoviejo"));
        assertEquals(R.mipmap.restaurant, restaurant.options.icon.resourceId);
    }

    @Test
    public void noCategoryChosenSendsNoRequest() throws Exception {
        activity = Start.launch();
        // Counted only after launch, so requests sent at start are excluded.
        int before = siteRequests().size();
        // OK with no group ticked.
        ok(dialog());

        assertEquals(activity.getString(R.string.lbNoCategorySelected), ShadowToast.getTextOfLatestToast());
        assertEquals(before, siteRequests().size());
    }

    @Test
    public void categoryGroupsGiveTheirServerCodes() throws Exception {
        chooseCategories(0);
        // Group 0 alone expands to these six codes.
        assertEquals("01,03,11,15,16,21", SiteRegistry.mainCategoryIds);
        menu(R.id.menu_categoria);
        // Ticking group 0 again unticks it, and group 7 takes its place, which leaves group 7's
        // codes alone.
        pick(0);
        pick(7);
        ok(dialog());
        assertEquals("02,26,36", SiteRegistry.mainCategoryIds);
        menu(R.id.menu_categoria);
        pick(2);
        pick(5);
        ok(dialog());
        // Codes already chosen keep their place, and the newly ticked groups' codes follow them.
        assertEquals("02,26,36,22,25,34,45,10,35,38", SiteRegistry.mainCategoryIds);
        assertTrue(lastSiteQuery().contains("categorias=02,26,36,22,25,34,45,10,35,38&"));
    }

    @Test
    public void sitesServerRecordsAreReadIntoSites() throws Exception {
        chooseCategories(1);
        searchWords("pueblito");

        Site site = SiteRegistry.sites.get(0);
        assertEquals(1, SiteRegistry.sites.size());
        assertEquals("Pueblito Paisa", site.name);
        assertEquals("Cerro Nutibara - ", site.summary);
        assertEquals("206", site.code);
        assertEquals("18", site.category);
        assertEquals("035", site.areaCode);
        assertEquals(16, site.zoomLevel);
        assertEquals("Replica de un pueblo antioqueno", site.notes);
        assertEquals(6.2365, site.location.getLatitude(), 1e-9);
        assertEquals(-75.5794, site.location.getLongitude(), 1e-9);
        // Each site keeps its marker's id, which links a marker to its site.
        assertEquals(site.markerId, map().markers.get(0).getId());
    }

    @Test
    public void panningMoreThan400MetresAsksForTheNewCentre() throws Exception {
        chooseCategories(1);
        int before = siteRequests().size();

        // From the default centre to this point is about 2.2 km: 0.019° of latitude is about 2.1
        // km and 0.006° of longitude about 0.7 km. That is well past 400 m, so a new search goes
        // out.
        map().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(6.2518, -75.5685), 14));
        Start.settle();

        assertEquals(before + 1, siteRequests().size());
        // The query carries the new centre, and at zoom 14 a radius beginning 1.7.
        assertTrue(lastSiteQuery(), lastSiteQuery().contains("&cy=6.2518&cx=-75.5685&radio=1.7"));
        assertTrue(markerTitles().contains("Museo de Antioquia"));
    }

    @Test
    public void withoutTheLocationPermissionsTheMapStillAsksForSites() throws Exception {
        // open rather than launch, so no permissions are granted and my-location stays off.
        activity = Start.open();
        assertFalse(map().myLocationEnabled);
        // The first site search still goes out at start.
        assertEquals(1, siteRequests().size());

        map().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(6.2518, -75.5685), 14));
        Start.settle();
        assertEquals(2, siteRequests().size());
    }

    @Test
    public void localityCentresTheCameraAndDrawsItsOutlineAndSites() throws Exception {
        chooseCategories(4);
        menu(R.id.menu_ciudad);
        // The dialog offers 16 localities.
        assertEquals(16, dialog().getListView().getCount());
        pick(8);
        Start.settle();

        // The camera goes to the locality's centre at zoom 12, and its outline is one polygon of
        // 43 points.
        assertEquals(6.20094145410761, map().camera.target.latitude, 1e-9);
        assertEquals(-75.5656267634024, map().camera.target.longitude, 1e-9);
        assertEquals(12, map().camera.zoom, 0);
        assertEquals(1, map().polygons.size());
        assertEquals(43, map().polygons.get(0).options.points.size());
        assertTrue(markerTitles().contains("Centro Comercial Santafe"));
    }

    @Test
    public void wordSearchMarksTheMatchingSites() throws Exception {
        chooseCategories(1);
        searchWords("hospital pueblito");

        // Words are sent comma separated, in the order typed, under a different query name.
        assertTrue(lastSiteQuery().startsWith("consulta=sitiosmapabusquedaA&palabras=hospital,pueblito&"));
        assertEquals(2, map().markers.size());
        assertTrue(markerTitles().contains("Hospital General de Medellin"));
        assertTrue(markerTitles().contains("Pueblito Paisa"));

        menu(R.id.menu_buscar);
        // OK with the words field empty shows a toast instead of searching.
        ok(dialog());
        assertEquals(activity.getString(R.string.lbSearchByWordsEmpty), ShadowToast.getTextOfLatestToast());
    }

    void searchWords(String words) {
        menu(R.id.menu_buscar);
        type(dialog(), R.id.palabras, words);
        ok(dialog());
    }

    void lookUp(String address) {
        menu(R.id.menu_buscar_direccion);
        type(dialog(), R.id.direccion, address);
        ok(dialog());
    }

    @Test
    public void addressSearchMarksTheAddressAndMovesTheCamera() throws Exception {
        chooseCategories(1);
        lookUp("Calle 52 # 52-20");

        Marker marker = map().markers.get(map().markers.size() - 1);
        LatLng point = marker.options.position;
        // The found address gets a marker with its info window open.
        assertTrue(marker.infoWindowShown);
        // The title starts with the address in upper case, followed by a second line.
        assertTrue(marker.getTitle().startsWith("CALLE 52 # 52-20\nDIRECCI"));
        assertEquals(point.latitude, map().camera.target.latitude, 0);
        assertEquals(point.longitude, map().camera.target.longitude, 0);
        // The camera centres on the marker at zoom 17.
        assertEquals(17, map().camera.zoom, 0);
        // Plaza Botero, on that crossing
        assertTrue(Math.abs(point.latitude - 6.2517) < 0.002 && Math.abs(point.longitude + 75.5687) < 0.002);
    }

    @Test
    public void addressSearchErrorsAndTheFreePlanLimit() throws Exception {
        chooseCategories(1);
        menu(R.id.menu_buscar_direccion);
        ok(dialog());
        assertEquals(activity.getString(R.string.lbSearchAddressEmpty), ShadowToast.getTextOfLatestToast());

        lookUp("Avenida sin numero");
        assertEquals(activity.getString(R.string.lbAddressNotfound), ShadowToast.getTextOfLatestToast());
        // Only the lookup that reached the geocoder counts. The empty one did not.
        assertEquals(1, activity.geocodeCount);

        // At the free plan's limit the menu shows the limit dialog instead of the address dialog.
        activity.geocodeCount = MainActivity.FREE_LIMIT;
        menu(R.id.menu_buscar_direccion);
        assertEquals(activity.getString(R.string.lbVtnaLimiteExcedidoGeoTittle), shadowOf(dialog()).getTitle());
    }

    @Test
    public void addressSearchWithoutConnectionShowsItsErrorAndNoOldAddress() throws Exception {
        chooseCategories(1);
        String noConnection = activity.getString(R.string.lbNoInternetConnection);
        String ping = System.getProperty("travelmedellin.ping");
        // The command false fails at once, as a ping does with no connection.
        System.setProperty("travelmedellin.ping", "false");
        try {
            menu(R.id.menu_buscar_direccion);
            type(dialog(), R.id.direccion, "Calle 52 # 52-20");
            dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // the ping waits off the main thread: the tap is handled before its answer
            shadowOf(getMainLooper()).idle();
            // Just after the tap the error toast is not shown yet.
            assertFalse(noConnection.equals(ShadowToast.getTextOfLatestToast()));
            Start.settle();
            assertEquals(noConnection, ShadowToast.getTextOfLatestToast());
        } finally {
            // Restored in finally so later tests keep the loopback ping.
            System.setProperty("travelmedellin.ping", ping);
        }
        // A lookup stopped by the connection check is not counted.
        assertEquals(0, activity.geocodeCount);

        // the request fails: an error, on a first lookup and after a found one alike
        System.setProperty("http.proxyPort", "1");
        lookUp("Calle 52 # 52-20");
        assertEquals(activity.getString(R.string.lbQueryError), ShadowToast.getTextOfLatestToast());
        // Back through the server, so this lookup succeeds.
        Start.useServers(servers);
        lookUp("Calle 52 # 52-20");
        // Nothing listens on port 1, so this lookup fails after a successful one.
        System.setProperty("http.proxyPort", "1");
        lookUp("Carrera 43A # 10-50");
        assertEquals(activity.getString(R.string.lbQueryError), ShadowToast.getTextOfLatestToast());
    }

    void sendMessage(String email, String text) {
        drawer(R.id.nav_send);
        type(dialog(), R.id.email, email);
        type(dialog(), R.id.desmensaje, text);
        ok(dialog());
    }

    @Test
    public void sendMessageReachesTheContactServer() throws Exception {
        chooseCategories(1);
        sendMessage("ana@example.com", "Hola, una consulta");

        // The server holds the message as form fields, tagged with the app name.
        assertEquals(1, servers.messages.size());
        assertEquals("Hola, una consulta", servers.messages.get(0).get("mensaje"));
        assertEquals("ana@example.com", servers.messages.get(0).get("email"));
        assertEquals("travelmedellinandroid", servers.messages.get(0).get("aplicacion"));
        assertEquals("Su mensaje fue enviado. Gracias por escribirnos", ShadowToast.getTextOfLatestToast());

        // An empty or malformed email is refused before sending, so the server still holds only
        // the first message.
        sendMessage("", "Hola");
        assertEquals(activity.getString(R.string.lbEnviaMensajeMensajeVacio), ShadowToast.getTextOfLatestToast());
        sendMessage("ana.example.com", "Hola");
        assertEquals(activity.getString(R.string.lbEnviaMensajeEmailNotValid), ShadowToast.getTextOfLatestToast());
        assertEquals(1, servers.messages.size());
    }

    @Test
    public void purchaseCheckAtStartKeepsTheFreePlanWithoutAPurchase() throws Exception {
        Start.setDeviceId("356938035643809");
        activity = Start.launch();

        // With no purchase on record the check shows lbComprasMensajeError10 and the free plan and
        // its limit stay.
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.lbComprasMensajeError10)));
        assertEquals(MainActivity.PLAN_FREE, MainActivity.planType);
        assertEquals(MainActivity.FREE_LIMIT, MainActivity.planLimit);
    }

    @Test
    public void recordedPurchaseSwitchesToThePlusPlan() throws Exception {
        Start.setDeviceId("356938035643809");
        // The purchase is recorded against this device id and the app name, the pair the start-up
        // check sends.
        servers.recordPurchase("356938035643809", MainActivity.appName);
        activity = Start.launch();

        assertTrue(ShadowToast.showedToast(activity.getString(R.string.lbComprasMensajeOk02)));
        assertEquals(MainActivity.PLAN_PLUS, MainActivity.planType);
        assertEquals(MainActivity.PLUS_LIMIT, MainActivity.planLimit);
    }
}
