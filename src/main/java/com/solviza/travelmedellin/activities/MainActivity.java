/*
 * Runs the app's main screen. A navigation drawer swaps four fragments (map, list, favourites and
 * emergency) in one container, while menu dialogs collect categories, a locality, search words or
 * an address. Category and word searches build a query URL from the stored centre and radius and
 * fetch it on FetchSitesTask, which parses the '+' and '%' separated reply into siteList and draws
 * it on the map fragment. Address lookups go through FetchAddressTask, which pings, fetches a JSON
 * reply and paints one point. Centre, radius, zoom, plan type and chosen categories live in fields
 * that loadPreferences and savePreferences mirror to SharedPreferences. initialize must run from
 * onCreate before any dialog or search, because it sets the contexts, preferences, fragments and
 * progress bar that the rest of the class reads.
 */
package com.solviza.travelmedellin.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLngBounds;
import com.solviza.travelmedellin.AdManager;
import com.solviza.travelmedellin.FormPostTask;
import com.solviza.travelmedellin.PurchaseVerifier;
import com.solviza.travelmedellin.R;
import com.solviza.travelmedellin.TrackingSession;
import com.solviza.travelmedellin.database.DatabaseHelper;
import com.solviza.travelmedellin.database.EmergencyDatabase;
import com.solviza.travelmedellin.fragments.EmergencyFragment;
import com.solviza.travelmedellin.fragments.FavoritesFragment;
import com.solviza.travelmedellin.fragments.ListFragment;
import com.solviza.travelmedellin.fragments.MapFragment;
import com.solviza.travelmedellin.sites.Site;
import com.solviza.travelmedellin.sites.SiteRegistry;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The four fragment listener interfaces make this activity both the data source for the fragments
 * (getSites, getFavoriteSites, getEmergencySites) and the receiver of their events (site picked,
 * search requested, coordinates chosen, map restored).
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener
                , EmergencyFragment.EmergencyListener
                , FavoritesFragment.FavoritesListener
                , ListFragment.ListListener
                , MapFragment.MapListener
        {
    NavigationView navView;
    /**
     * The floating button is shown only by the menu_addSite action. Every other action bar item
     * and every drawer choice hides it first.
     */
    FloatingActionButton fab;

    /**
     * Set in initialize. All fragment swaps go through this manager.
     */
    FragmentManager fragmentManager;

    /**
     * The four fragments are created once in initialize and reused. Each drawer switch replaces
     * the container's content with one of these same instances, so their state stays in the
     * objects kept here.
     */
    EmergencyFragment emergencyFragment;
    ListFragment listFragment;
    FavoritesFragment favoritesFragment;
    MapFragment mapFragment;
    TrackingSession trackingSession;

    // JSON
    JSONObject addressResponse;

    /**
     * The pieces of the last geocoding reply: addressCross is the first entry of its "cruces"
     * array. All of these are written only in FetchAddressTask.onPostExecute.
     */
    JSONObject addressCross;
    JSONArray addressCrosses;
    /**
     * errorMessage and addressExact are written together with addressValid on each parsed reply.
     * addressExact is read only when addressValid is true.
     */
    String errorMessage;
    Boolean addressExact;

    /**
     * Opened in initialize on the private "travelmedellin" file. It is null before that, so
     * loadPreferences and savePreferences depend on initialize having run.
     */
    SharedPreferences preferences;

    /**
     * The plan value saved under "tipo_plan". At startup it decides between the purchase check
     * with ads and activatePlusPlan.
     */
    public static int PLAN_FREE = 0;

    public static int PLAN_PLUS = 1;


    public static String appName = "travelmedellinandroid";

    /**
     * FREE_LIMIT and PLUS_LIMIT are the two values planLimit can take. They cap how many geocoding
     * replies one activity instance may receive.
     */
    public static int FREE_LIMIT = 5;

    public static int PLUS_LIMIT = 10;

    /**
     * Set by changeLocality to the localized name of the chosen locality.
     */
    static String localityName;

    /**
     * Overwritten by loadPreferences. planLimit is not saved: it stays at FREE_LIMIT until
     * activatePlusPlan raises it.
     */
    public static int planType = PLAN_FREE;

    public static int planLimit = FREE_LIMIT;

    /**
     * Filled only by checkPurchaseStatus, which initialize calls only on the free plan.
     */
    public String deviceId;

    /**
     * The base context saved by initialize. onSearchRequested and searchSitesByWords use it for
     * their network check, so it must be set before any search.
     */
    public Context context;

    /**
     * Centre, radius and zoom are kept as strings because they go straight into query URLs and
     * preferences. These starting values are replaced in initialize by loadPreferences, whose own
     * defaults for radius and zoom are "10" and "14".
     */
    public String latitude = "6.2327259", longitude = "-75.5746303", radius = "1", zoom = "12", selectedCategories = "";

    /**
     * Used only as the WHERE value in getEmergencySites. searchAddress takes its municipality code
     * as a parameter instead.
     */
    public String cityCode = "5001";

    /**
     * Not saved to preferences, so it starts at 0 for every new activity instance. It is raised in
     * FetchAddressTask.onPostExecute and compared with planLimit in showAddressSearchDialog.
     */
    public int geocodeCount = 0;
    /**
     * Put in front of landline numbers by llamaSitio when the number has more than six characters.
     */
    public String phonePrefix = "035";

    /**
     * Scratch text shared by several toasts; each use overwrites it before showing it.
     */
    String emptyText = "";

    /**
     * Static reference to the running activity, set in onCreate before initialize.
     */
    public static Activity activity;

    /**
     * Only informs the user that the lookup limit is reached. The OK listener is empty, so the
     * button just closes the dialog.
     */
    private void showGeocodeLimitDialog() {
        // 1. Intanciamos un objeto AlertDialog.Builder con el que sacaremos el cuadro de dialogo
        Log.d(LOG_TAG, "muestraVentanaExcedeLimiteGeocoding()");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // 2. Encadenamos diversos métodos setter para personalizar el cuadro de dialogo
        builder.setMessage(R.string.lbVtnaLimiteExcedidoGeoMessage).setTitle(R.string.lbVtnaLimiteExcedidoGeoTittle);
        // Agregar botones
        builder.setPositiveButton(R.string.lbVtnaCreditosOk, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // El usuario ha pulsado el botón OK
            }
        });
        // 3. Obtenemos el objeto AlertDialog a través del método create() del objeto Builder
        AlertDialog dialog = builder.create();
        // 4. Mostramos el cuadro de dialogo al usuario con el método show()
        dialog.show();
    }

    /**
     * The address exactly as typed, with '#' kept. searchAddress stores it before rewriting the
     * text, and the exact-match branch uses it as the first line of the label.
     */
    String addressQuery = "";

    /**
     * The municipality code passed to the last searchAddress call.
     */
    String municipality = "";

    /**
     * Whether the last reply was a valid address. A parse failure also sets it to false.
     */
    Boolean addressValid = false;
    /**
     * Static, and assigned in initialize. The search dialogs show it before a request, and the
     * tasks' onPostExecute hides it.
     */
    public static ProgressBar progressBar;

    private void showAddressSearchDialog() {
        // 1. Intanciamos un objeto AlertDialog.Builder con el que sacaremos el cuadro de dialogo
        Log.d(LOG_TAG, "muestraVentanaBuscarDireccion()");
        // planLimit is the number of lookups allowed: with FREE_LIMIT 5, counts 0 through 4 still
        // search, and the dialog shows from the sixth try on. The count rises only in
        // FetchAddressTask.onPostExecute.
        if (this.geocodeCount>= planLimit) {
            showGeocodeLimitDialog();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Inflated with no parent. On OK the EditText R.id.direccion is looked up through the
            // dialog itself, not through a kept view.
            builder.setView(getLayoutInflater().inflate(R.layout.ventana_buscar_direccion, null));
            // 2. Encadenamos diversos métodos setter para personalizar el cuadro de dialogo
            builder.setTitle(R.string.lbVtnaSearchAddress)
                    .setPositiveButton(R.string.lbVtnaCategoriasOk, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            String query = ((EditText) ((Dialog) dialog).findViewById(R.id.direccion)).getText().toString();
                            // An empty entry only shows a toast. No request is sent and the count
                            // is not touched.
                            if (query.length() < 1) {
                                emptyText = getBaseContext().getString(R.string.lbSearchAddressEmpty);
                                showMessage(emptyText);
                            } else {
                                Log.d(LOG_TAG, query);
                                mapFragment.moving = true;
                                // The shared SiteRegistry.sites list is emptied before the
                                // request. After a site search it is the same object as siteList,
                                // so that list empties too.
                                SiteRegistry.sites.clear();
                                progressBar.setVisibility(View.VISIBLE);
                                // A fixed municipality code and flag are passed. searchAddress
                                // stores the code and copies both into the geocoding URL.
                                searchAddress(query, "25000", "N");
                            }
                        }
                    })

                    .setNegativeButton(R.string.lbVtnaCategoriasCancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            // 3. Obtenemos el objeto AlertDialog a través del método create() del objeto Builder
            AlertDialog dialog = builder.create();
            // 4. Mostramos el cuadro de dialogo al usuario con el método show()
            dialog.show();
        }
    }

    /**
     * Same pattern as the address dialog, but the text goes to the site search by words. This
     * search is not counted against planLimit.
     */
    private void showSearchDialog() {

        // 1. Intanciamos un objeto AlertDialog.Builder con el que sacaremos el cuadro de dialogo
        Log.d(LOG_TAG, "verBuscar()");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(
                getLayoutInflater().inflate(R.layout.ventana_buscar, null));
        // 2. Encadenamos diversos métodos setter para personalizar el cuadro de dialogo
        builder.setTitle(R.string.lbMenuSearch)

                .setPositiveButton(R.string.lbVtnaCategoriasOk, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String query = ((EditText) ((Dialog) dialog).findViewById(R.id.palabras)).getText().toString();
                        if (query.length() < 1) {
                            emptyText = getBaseContext().getString(R.string.lbSearchByWordsEmpty);
                            showMessage(emptyText);
                        } else {
                            Log.d(LOG_TAG, query);
                            mapFragment.moving = true;
                            SiteRegistry.sites.clear();
                            progressBar.setVisibility(View.VISIBLE);
                            // Spaces become commas so the words travel as one comma-separated
                            // list. For example, "museo botanico" becomes "museo,botanico", which
                            // searchSitesByWords sends with its commas unencoded.
                            query = query.replace(" ", ",");
                            searchSitesByWords(query);
                        }
                    }
                })

                .setNegativeButton(R.string.lbVtnaCategoriasCancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        // 3. Obtenemos el objeto AlertDialog a través del método create() del objeto Builder
        AlertDialog dialog = builder.create();
        // 4. Mostramos el cuadro de dialogo al usuario con el método show()
        dialog.show();
    }

    /**
     * Singleton holding mainCategoryIds, the server category codes, and categoryFilter, the dialog
     * indices. setSearchCategories writes both, and onSearchRequested refuses to search while
     * mainCategoryIds is empty.
     */
    SiteRegistry searchState = SiteRegistry.getInstance();
    /**
     * The one result list. FetchSitesTask refills it, getSites returns it, drawSites paints it,
     * and after each fetch SiteRegistry.sites points to this same object.
     */
    public ArrayList<Site> siteList = new ArrayList<Site>();

    private void showCategoriesDialog() {

        // 1. Intanciamos un objeto AlertDialog.Builder con el que sacaremos el cuadro de dialogo
        Log.d(LOG_TAG, "muestraVentanaCategorias()");
        // The map fragment's moving flag is cleared here, as in showLocalityDialog. The address
        // and word searches set it to true instead.
        mapFragment.moving = false;
        // Pre-filled with the saved indices so that pressing OK without touching any box keeps the
        // earlier choice.
        final ArrayList<Integer> selected = new ArrayList<>();  // Listas para elementos seleccionados
        boolean[] toMark = getSelectedCategoryFlags();
        for (int i=0; i< toMark.length; i++) {
            if (toMark[i]) selected.add(i);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // 2. Encadenamos diversos métodos setter para personalizar el cuadro de dialogo
        builder.setTitle(R.string.lbVtnaCategoriasTittle)
                .setMultiChoiceItems(R.array.categorias, toMark,
                        new DialogInterface.OnMultiChoiceClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int which, boolean isChecked) {
                                if (isChecked) {  // Si el usuario marcó la casilla ...
                                    selected.add(which); // ... Añade el elemento seleccionado
                                } else if (selected.contains(which)) { // De lo contrario ...
                                    // Integer.valueOf makes this call remove(Object), which drops
                                    // the value. A plain int would call remove(int) and drop
                                    // whatever sits at that position instead.
                                    selected.remove(Integer.valueOf(which)); // ... Elimina el elemento
                                }

                            }
                        })
                // Agregar botones
                .setPositiveButton(R.string.lbVtnaCategoriasOk, new DialogInterface.OnClickListener() {
                    // OK turns the indices into server codes, saves them, and at once searches
                    // around the stored centre with the stored radius and zoom. An empty selection
                    // ends in the no-category toast.
                    public void onClick(DialogInterface dialog, int id) {
                        // El usuario ha pulsado el botón OK
                        setSearchCategories(selected);
                        onSearchRequested(latitude,longitude,radius,zoom);
                    }
                })
                .setNegativeButton(R.string.lbVtnaCategoriasCancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // El usuario ha pulsado el botón Cancelar
                    }
                });
        // 3. Obtenemos el objeto AlertDialog a través del método create() del objeto Builder
        AlertDialog dialog = builder.create();
        // 4. Mostramos el cuadro de dialogo al usuario con el método show()
        dialog.show();
    }

    /**
     * Turns the saved index text into a list. For example, "0,5" gives [0, 5] and an empty string
     * gives an empty list. A piece that is not a number throws NumberFormatException.
     */
    private ArrayList<Integer> getSelectedCategories() {
        ArrayList<Integer> mSeleccionado= new ArrayList<>();
        Log.d(LOG_TAG, "retornaCategoriasSeleccionadas()");
        Integer categoryIndex;
        String strCategoriasElegidas= selectedCategories;
        Log.d(LOG_TAG, "strCategoriasElegidas recuperadas = "+strCategoriasElegidas);
        // validamos si se había seleccionado alguna categoria
        String[] arrIdCat;
        if (strCategoriasElegidas.length()>0) {
            arrIdCat= strCategoriasElegidas.split(",");
            for (String id : arrIdCat) {
                categoryIndex  = Integer.parseInt(id);
                mSeleccionado.add(categoryIndex);
            }
        }
        return mSeleccionado;
    }

    /**
     * One flag per dialog entry, for indices 0 to 7. For example, "0,5" marks flags 0 and 5. Saved
     * indices must stay inside that range, because each one is used directly as an array position.
     */
    private boolean[] getSelectedCategoryFlags() {
        boolean[] mSeleccionado= {false,false,false,false,false,false,false,false};
        Log.d(LOG_TAG, "retornaCategoriasSeleccionadas()");
        Integer categoryIndex;
        String strCategoriasElegidas= selectedCategories;
        Log.d(LOG_TAG, "strCategoriasElegidas recuperadas = "+strCategoriasElegidas);
        // validamos si se había seleccionado alguna categoria
        String[] arrIdCat;
        if (strCategoriasElegidas.length()>0) {
            arrIdCat= strCategoriasElegidas.split(",");
            for (String id : arrIdCat) {
                categoryIndex  = Integer.parseInt(id);
                mSeleccionado[categoryIndex]= true;

            }
        }
        return mSeleccionado;
    }


    /**
     * Reads the device identifier and asks PurchaseVerifier to check the purchase for this app
     * name. The returned Boolean only chooses which log line is written; no plan field changes
     * here.
     */
    private void checkPurchaseStatus() {
        Log.d(LOG_TAG, "verificarVersionPlus()");
        // obtengo el imei del equipo
        TelephonyManager telephonyManager = (TelephonyManager)getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        deviceId = telephonyManager.getDeviceId();
        PurchaseVerifier purchaseVerifier = new PurchaseVerifier(getBaseContext());
        // validamos si es verdadero
        Boolean peticionCompraHecha = purchaseVerifier.verifyPurchase(deviceId, appName);
        // e informamos
        if (peticionCompraHecha) {
            Log.d(LOG_TAG, "la petición de compra se hizo al servidor");
        } else {
            Log.d(LOG_TAG, "no se pudo hacer la petición de compra al servidor.");
        }
    }

    /**
     * Opens the Ayuda activity through an explicit class intent.
     */
    private void openHelp() {
        // Ayuda
        Intent intent = new Intent();
        intent.setClass(this, com.solviza.travelmedellin.activities.Ayuda.class);
        startActivity(intent);
    }

    /**
     * Runs the drawer handler with the nav menu item at position 2, exactly as if the user had
     * tapped it. That also closes the drawer and rebuilds the action menu.
     */
    private void selectDefaultMenuItem() {
        onNavigationItemSelected(navView.getMenu().getItem(2));
    }

    /**
     * Reads one emergency row from the cursor's current position. The cursor must already sit on a
     * row. The "desc" column goes into address, and "id_" (not "_id") is the key column of this
     * table.
     */
    private Site cursorToEmergency(Cursor cursor) {
        Site mSitio = new Site();
        mSitio.setSiteId(cursor.getInt(
                cursor.getColumnIndex("id_")));
        mSitio.cellPhone= cursor.getString(cursor.getColumnIndex("celular"));
        mSitio.city= cursor.getString(cursor.getColumnIndex("ciudad"));
        mSitio.address= cursor.getString(cursor.getColumnIndex("desc"));
        mSitio.name= cursor.getString(cursor.getColumnIndex("nombre"));
        mSitio.phone= cursor.getString(cursor.getColumnIndex("telefono"));
        mSitio.areaCode= cursor.getString(cursor.getColumnIndex("indicativo"));
        return mSitio;
    }


    /**
     * Joins all lines without any separator, so "a\nb" becomes "ab". The replies parsed here are
     * single-line, split on '+' and '%' or read as JSON, so the lost breaks do no harm. The stream
     * is closed once the end is reached.
     */
    private static String readStream(InputStream is) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(is));
        String inputLine;
        StringBuilder result = new StringBuilder();
        while ((inputLine = in.readLine()) != null) {
            result.append(inputLine);
        }
        is.close();
        return result.toString();
    }

    /**
     * Turns dialog indices into server category codes. For example, [0, 5] gives mainCategoryIds
     * "01,03,11,15,16,21,10,35,38" and categoryFilter "0,5".
     */
    private void setSearchCategories(ArrayList<Integer> sel) {
        Log.d(LOG_TAG, "estableceCategoriasConsulta()");
        String strCategories = "";
        String strIdCat = "";
        for (Integer id : sel) {
            // Indices 0 to 7 expand into fixed code lists. Any other index is sent as the index
            // plus one, so 9 becomes "10".
            if (id == 0)
                strCategories = strCategories.concat("01,03,11,15,16,21,");
            else if (id == 1)
                strCategories = strCategories.concat("12,17,18,19,24,27,28,29,30,32,");
            else if (id == 2)
                strCategories = strCategories.concat("22,25,34,45,");
            else if (id == 3)
                strCategories = strCategories.concat("31,33,41,42,43,");
            else if (id == 4)
                strCategories = strCategories.concat("07,08,13,23,44,");
            else if (id == 5)
                strCategories = strCategories.concat("10,35,38,");
            else if (id == 6)
                strCategories = strCategories.concat("09,14,37,");
            else if (id == 7)
                strCategories = strCategories.concat("02,26,36,");
            else
                strCategories = strCategories.concat(Integer.toString(id + 1)).concat(",");
            strIdCat += (Integer.toString(id) + ",");
        }
        // The trailing comma is removed only when the string is longer than one character. An
        // empty selection leaves both strings empty, which onSearchRequested then rejects.
        if (strCategories.length() > 1) {
            strCategories = strCategories.substring(0, strCategories.length() - 1);
        }
        if (strIdCat.length() > 1) {
            strIdCat = strIdCat.substring(0, strIdCat.length() - 1);
        }
        // selectedCategories gets the same index text as categoryFilter, and savePreferences
        // stores it. getSelectedCategories can then rebuild the selection on the next start.
        searchState.mainCategoryIds = strCategories;
        searchState.categoryFilter = strIdCat;
        selectedCategories = strIdCat;
        Log.d(LOG_TAG, "strCategoriasElegidas a guardar = "+selectedCategories);
        savePreferences();
    }

    /**
     * Returns false when there is no active network or the active one is not connected. It says
     * nothing about reaching a server; searchAddress adds a ping for that.
     */
    static public boolean isNetworkAvailable(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {

            return false;
        }
        else
            return true;
    }

    /**
     * Empty or null input is rejected before the Android e-mail pattern is applied to the whole
     * text.
     */
    private final boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Reads one favourites row. The cx column is longitude and cy is latitude, and setLocation
     * receives them in latitude, longitude order. Each named column must be in the query's select
     * list, or its index is -1.
     */
    private Site cursorToSite(Cursor cursor) {
        Site mSitio = new Site();
        mSitio.setSiteId(cursor.getInt(
                cursor.getColumnIndex("_id")));
                mSitio.category= cursor.getString(cursor.getColumnIndex("categoria"));
                mSitio.cellPhone= cursor.getString(cursor.getColumnIndex("celular"));
                mSitio.city= cursor.getString(cursor.getColumnIndex("ciudad"));
                mSitio.address= cursor.getString(cursor.getColumnIndex("direccion"));
                mSitio.code= cursor.getString(cursor.getColumnIndex("idSitio"));
                mSitio.name= cursor.getString(cursor.getColumnIndex("nombre"));
                mSitio.phone= cursor.getString(cursor.getColumnIndex("telefono"));
        mSitio.website = cursor.getString(cursor.getColumnIndex("paginaweb"));
        mSitio.notes = cursor.getString(cursor.getColumnIndex("horario"));
                String strLongitude= cursor.getString(cursor.getColumnIndex("cx"));
                String strLatitude= cursor.getString(cursor.getColumnIndex("cy"));
                mSitio.setLocation(strLatitude,strLongitude);
                mSitio.areaCode= cursor.getString(cursor.getColumnIndex("indicativo"));
        return mSitio;
    }


    /**
     * The main action menu is inflated on each call. The map item keeps it, while the list,
     * favourites and emergency items clear it again, so the action items show only on the map
     * screen and on drawer choices that do not swap a fragment. menu must already be set by
     * onCreateOptionsMenu.
     */
    private void updateMenu(int idMenu) {
        Log.d(LOG_TAG, "_cambiaMenu() " + idMenu);
        menu.clear();
        getMenuInflater().inflate(R.menu.main, menu);
        if (idMenu == R.id.nav_map) {  // cargamos el menu por defecto
        } else if (idMenu == R.id.nav_list) {
            menu.clear();
            listFragment.isVisible();
        } else if (idMenu == R.id.nav_favorites) {
            menu.clear();
        } else if (idMenu == R.id.nav_emergency) {
            menu.clear();
        }
    }

    /**
     * Posts a contact message through FormPostTask to SiteRegistry.contactUrl. The action, app
     * name and subject are fixed, while the name and e-mail come from the caller.
     */
    private void sendContactMessage(String texto, String nombre, String mail){
        //establecer datos de peticion
        ArrayMap<String, String> arrayListaParametros= new ArrayMap<String, String>();
        arrayListaParametros.put("accion", "enviamensaje");
        arrayListaParametros.put("aplicacion", appName);
        arrayListaParametros.put("nombre", nombre);
        arrayListaParametros.put("asunto", "Mensaje de contacto TravelMedell\u00edn.");
        arrayListaParametros.put("email", mail);
        // An empty text sends nothing. The dialog already refuses an empty message before calling
        // here.
        if (!texto.isEmpty()) {
            arrayListaParametros.put("mensaje", texto);
            FormPostTask peticion = new FormPostTask(
                    getApplicationContext(),
                    "enviamensaje",
                    arrayListaParametros,
                    LOG_TAG);
            // invocamos el servicio
            peticion.execute(SiteRegistry.contactUrl);
        }
    }

    /**
     * which is the position picked in R.array.ciudades. Positions 0 to 15, except 3, have their
     * own polygon, centre and name. Position 3 and any larger position fall to the default branch,
     * which keeps the centre set just below.
     */
    private void changeLocality(int which) {
        Log.d(LOG_TAG, "cambiaLocalidad()");
        String _polygon;
        Double mLatitude= Double.parseDouble(latitude);
        Double mLongitude= Double.parseDouble(longitude);
        String _localityName;
        Double newLatitude;
        Double newLongitude;
        // Starting centre that only the default branch keeps. Every numbered case replaces both
        // values.
        newLatitude= 6.24760457295411;
        newLongitude= -75.5683080397046;
        switch (which) {
            case 0:
                Log.d(LOG_TAG, "ARANJUEZ");
                _polygon= "-75.572771 6.265246,-75.557799 6.26313,-75.558442 6.262232,-75.556342 6.261394,-75.552743 6.281412,-75.552811 6.286681,-75.554921 6.287272,-75.555452 6.289127,-75.559751 6.2885,-75.561049 6.289833,-75.561407 6.291402,-75.564384 6.291354,-75.569164 6.283309,-75.572771 6.265246";
                newLatitude= 6.27623879600057;
                newLongitude= -75.5620779677905;
                _localityName = getResources().getString(R.string.aranjuez);
                break;
            case 1:
                Log.d(LOG_TAG, "MANRIQUE");
                _polygon= "-75.556342 6.261394,-75.554168 6.262729,-75.549267 6.261805,-75.548227 6.262195,-75.54827 6.261178,-75.547235 6.261072,-75.546724 6.262211,-75.542104 6.261198,-75.54154 6.262123,-75.540592 6.262104,-75.539619 6.260419,-75.539767 6.262251,-75.536356 6.263678,-75.534954 6.265817,-75.533157 6.266132,-75.534406 6.269418,-75.536049 6.270018,-75.535858 6.273682,-75.537612 6.273422,-75.537901 6.27428,-75.537227 6.274896,-75.533561 6.275121,-75.536371 6.27895,-75.538043 6.279916,-75.533762 6.282754,-75.533596 6.284588,-75.537867 6.285516,-75.537331 6.286243,-75.538057 6.286897,-75.540082 6.286451,-75.541928 6.287131,-75.542171 6.285329,-75.54371 6.286408,-75.545371 6.284344,-75.5493 6.28423,-75.552811 6.286681,-75.552743 6.281412,-75.556342 6.261394";
                newLatitude= 6.27342690073799;
                newLongitude= -75.5447147973485;
                _localityName = getResources().getString(R.string.manrique);
                break;
            case 2:
                Log.d(LOG_TAG, "LAURELES ESTADIO");
                _polygon= "-75.617882 6.239807,-75.616526 6.238055,-75.613538 6.237453,-75.614104 6.236566,-75.611681 6.234973,-75.607585 6.236516,-75.608531 6.237844,-75.607435 6.237291,-75.599877 6.237555,-75.600292 6.238708,-75.577897 6.239568,-75.580585 6.247916,-75.575285 6.258954,-75.579772 6.258861,-75.582603 6.259913,-75.585 6.261737,-75.587628 6.265364,-75.590275 6.266965,-75.594204 6.271624,-75.595041 6.270819,-75.598544 6.255157,-75.596486 6.254916,-75.596904 6.250502,-75.59879 6.249884,-75.601726 6.250453,-75.602498 6.249627,-75.602786 6.243998,-75.603488 6.243271,-75.606037 6.243882,-75.607313 6.243484,-75.608366 6.241798,-75.613348 6.242677,-75.61302 6.240398,-75.617882 6.239807";
                newLatitude= 6.24991210700782;
                newLongitude= -75.5924005981764;
                _localityName = getResources().getString(R.string.laurelesestadio);
                break;
            case 4:
                Log.d(LOG_TAG, "VILLA HERMOSA");
                _polygon= "-75.556342 6.261394,-75.557273 6.261361,-75.560372 6.256504,-75.560109 6.255336,-75.555609 6.25219,-75.554822 6.249647,-75.553919 6.249487,-75.555891 6.246051,-75.55377 6.24336,-75.54852 6.242299,-75.545418 6.240513,-75.543304 6.23639,-75.542274 6.236335,-75.538794 6.23231,-75.534727 6.232175,-75.531836 6.230025,-75.528088 6.230567,-75.526029 6.229777,-75.52355 6.229334,-75.522532 6.229825,-75.523133 6.230515,-75.521661 6.233854,-75.524081 6.232898,-75.524714 6.23355,-75.523303 6.236859,-75.52417 6.239444,-75.525623 6.238471,-75.527367 6.239157,-75.527099 6.240084,-75.52881 6.2395,-75.528786 6.241388,-75.526671 6.243647,-75.529324 6.244236,-75.530177 6.243698,-75.53219 6.239459,-75.53445 6.237892,-75.536202 6.23844,-75.53747 6.239805,-75.537556 6.240756,-75.536247 6.242032,-75.536786 6.24462,-75.538245 6.247081,-75.536634 6.247964,-75.534532 6.247169,-75.53424 6.249054,-75.537143 6.251432,-75.536829 6.256872,-75.537736 6.256888,-75.53752 6.257786,-75.538207 6.257137,-75.539619 6.260419,-75.540592 6.262104,-75.54154 6.262123,-75.542104 6.261198,-75.546724 6.262211,-75.547235 6.261072,-75.54827 6.261178,-75.548227 6.262195,-75.549267 6.261805,-75.554168 6.262729,-75.556342 6.261394";
                newLatitude= 6.24706541605084;
                newLongitude= -75.5424220360684;
                _localityName = getResources().getString(R.string.villahermosa);
                break;
            case 5:
                Log.d(LOG_TAG, "BUENOS AIRES");
                _polygon= "-75.556027 6.246008,-75.556342 6.245031,-75.560109 6.242267,-75.562198 6.242302,-75.563843 6.240844,-75.562775 6.237194,-75.565176 6.233411,-75.566592 6.228788,-75.564904 6.226352,-75.565271 6.224586,-75.565441 6.221175,-75.566093 6.220509,-75.565761 6.218082,-75.564676 6.217973,-75.563623 6.215937,-75.562181 6.215342,-75.557845 6.214533,-75.557479 6.21542,-75.55354 6.217737,-75.550926 6.221546,-75.553352 6.221213,-75.555213 6.222727,-75.555671 6.224569,-75.553998 6.22564,-75.552223 6.224579,-75.548228 6.226744,-75.546911 6.226555,-75.546822 6.225637,-75.544134 6.225744,-75.543441 6.225151,-75.538577 6.226466,-75.537793 6.225998,-75.536949 6.22343,-75.532464 6.222635,-75.534024 6.227742,-75.532319 6.228073,-75.531731 6.227305,-75.530072 6.228058,-75.529354 6.227508,-75.526026 6.228856,-75.526029 6.229777,-75.528088 6.230567,-75.531836 6.230025,-75.534727 6.232175,-75.538794 6.23231,-75.542274 6.236335,-75.543304 6.23639,-75.545418 6.240513,-75.54852 6.242299,-75.55377 6.24336,-75.555891 6.246051,-75.556027 6.246008";
                newLatitude= 6.2303741229601;
                newLongitude= -75.5522896581563;
                _localityName = getResources().getString(R.string.buenosaires);
                break;
            case 6:
                Log.d(LOG_TAG, "LA AMERICA");
                _polygon= "-75.621211 6.242963,-75.622208 6.241951,-75.619837 6.240316,-75.617882 6.239807,-75.61302 6.240398,-75.613348 6.242677,-75.608366 6.241798,-75.607313 6.243484,-75.606037 6.243882,-75.603488 6.243271,-75.602786 6.243998,-75.602498 6.249627,-75.601726 6.250453,-75.59879 6.249884,-75.596904 6.250502,-75.596486 6.254916,-75.598544 6.255157,-75.595041 6.270819,-75.59598 6.272314,-75.596972 6.272337,-75.596274 6.27161,-75.598869 6.271073,-75.599109 6.269002,-75.599749 6.270283,-75.60137 6.271175,-75.605075 6.266595,-75.604392 6.265032,-75.605383 6.264344,-75.604707 6.26228,-75.60106 6.262761,-75.601183 6.259679,-75.602003 6.260481,-75.606705 6.258403,-75.611527 6.257629,-75.612498 6.25624,-75.613453 6.256297,-75.61344 6.255329,-75.617944 6.252938,-75.617652 6.251899,-75.616043 6.252663,-75.614474 6.251259,-75.614399 6.250358,-75.616263 6.248476,-75.616114 6.246563,-75.616936 6.245398,-75.615998 6.244345,-75.621211 6.242963";
                newLatitude= 6.25386259214492;
                newLongitude= -75.6062463935666;
                _localityName = getResources().getString(R.string.laamerica);
                break;
            case 7:
                Log.d(LOG_TAG, "SAN JAVIER");
                _polygon= "-75.620655 6.26997,-75.617995 6.264923,-75.618193 6.26311,-75.621054 6.262282,-75.622413 6.263552,-75.623493 6.262222,-75.62444 6.262412,-75.624512 6.261481,-75.628319 6.263687,-75.628621 6.260937,-75.629392 6.260474,-75.628336 6.259041,-75.628696 6.258206,-75.628791 6.259103,-75.631718 6.257964,-75.630535 6.256594,-75.631432 6.256495,-75.63189 6.254743,-75.63367 6.252729,-75.633408 6.25094,-75.636884 6.250526,-75.638563 6.246026,-75.638494 6.244158,-75.635027 6.243057,-75.633931 6.244576,-75.627665 6.244714,-75.625857 6.245636,-75.623227 6.244261,-75.622958 6.243288,-75.621211 6.242963,-75.615998 6.244345,-75.616936 6.245398,-75.616114 6.246563,-75.616263 6.248476,-75.614399 6.250358,-75.614474 6.251259,-75.616043 6.252663,-75.617652 6.251899,-75.617944 6.252938,-75.61344 6.255329,-75.613453 6.256297,-75.612498 6.25624,-75.611527 6.257629,-75.606705 6.258403,-75.602003 6.260481,-75.601183 6.259679,-75.60106 6.262761,-75.604707 6.26228,-75.605383 6.264344,-75.604392 6.265032,-75.605075 6.266595,-75.60137 6.271175,-75.599749 6.270283,-75.599109 6.269002,-75.598869 6.271073,-75.596274 6.27161,-75.596972 6.272337,-75.59598 6.272314,-75.595041 6.270819,-75.594204 6.271624,-75.599749 6.274555,-75.606948 6.275971,-75.609256 6.272372,-75.6112 6.27309,-75.614031 6.271074,-75.620655 6.26997";
                newLatitude= 6.25839185801423;
                newLongitude= -75.6182503830299;
                _localityName = getResources().getString(R.string.sanjavier);
                break;
            case 8:
                Log.d(LOG_TAG, "EL POBLADO");
                _polygon= "-75.581346 6.19518,-75.583119 6.188902,-75.580668 6.187024,-75.579219 6.183492,-75.571986 6.179174,-75.568514 6.178667,-75.565837 6.176255,-75.557449 6.17566,-75.554075 6.179476,-75.552772 6.182195,-75.552621 6.188491,-75.553725 6.188998,-75.554241 6.192805,-75.552404 6.196182,-75.551965 6.199089,-75.550874 6.199354,-75.550983 6.20162,-75.550069 6.202228,-75.550207 6.203601,-75.547982 6.205353,-75.547565 6.213154,-75.546636 6.213937,-75.546491 6.215525,-75.54532 6.216393,-75.54619 6.218458,-75.548356 6.219115,-75.550926 6.221546,-75.55354 6.217737,-75.557479 6.21542,-75.557845 6.214533,-75.562181 6.215342,-75.563623 6.215937,-75.564676 6.217973,-75.565761 6.218082,-75.566093 6.220509,-75.565441 6.221175,-75.565271 6.224586,-75.566348 6.224595,-75.573032 6.230207,-75.575958 6.231427,-75.580377 6.199584,-75.581808 6.195293,-75.581346 6.19518";
                newLatitude= 6.20094145410761;
                newLongitude= -75.5656267634024;
                _localityName = getResources().getString(R.string.elpoblado);
                break;
            case 9:
                Log.d(LOG_TAG, "GUAYABAL");
                _polygon= "-75.600229 6.202509,-75.602241 6.200942,-75.602039 6.1998,-75.599794 6.198323,-75.598825 6.196394,-75.597859 6.196683,-75.597769 6.195683,-75.595382 6.193471,-75.593089 6.193004,-75.590348 6.193674,-75.588611 6.194649,-75.587513 6.196833,-75.581808 6.195293,-75.580377 6.199584,-75.575958 6.231427,-75.579505 6.232855,-75.582737 6.233193,-75.582777 6.231787,-75.589696 6.231598,-75.59058 6.230836,-75.591432 6.229064,-75.594224 6.211106,-75.595127 6.211049,-75.597022 6.208988,-75.597158 6.205387,-75.598545 6.203807,-75.597885 6.203075,-75.600229 6.202509";
                newLatitude= 6.21240114360215;
                newLongitude= -75.5871753056491;
                _localityName = getResources().getString(R.string.guayabal);
                break;
            case 10:
                Log.d(LOG_TAG, "ROBLEDO");
                _polygon= "-75.624513 6.282829,-75.624427 6.278563,-75.622197 6.276733,-75.622842 6.27607,-75.622071 6.275582,-75.623444 6.274547,-75.621869 6.27347,-75.621998 6.272523,-75.622776 6.272996,-75.623968 6.271836,-75.620655 6.26997,-75.614031 6.271074,-75.6112 6.27309,-75.609256 6.272372,-75.606948 6.275971,-75.599749 6.274555,-75.594204 6.271624,-75.590275 6.266965,-75.587628 6.265364,-75.585 6.261737,-75.582603 6.259913,-75.579772 6.258861,-75.575285 6.258954,-75.572771 6.265246,-75.57617 6.266244,-75.576147 6.269412,-75.579994 6.272567,-75.578964 6.274724,-75.578811 6.277199,-75.576973 6.278467,-75.576129 6.277789,-75.575567 6.279429,-75.576433 6.280241,-75.576673 6.282311,-75.578589 6.282909,-75.578649 6.284478,-75.580566 6.284793,-75.584111 6.286103,-75.586911 6.289913,-75.586761 6.290873,-75.589325 6.291774,-75.58879 6.293618,-75.59074 6.296648,-75.592942 6.29582,-75.593377 6.294942,-75.597336 6.294978,-75.597764 6.292667,-75.596871 6.292991,-75.598174 6.290852,-75.599421 6.290227,-75.596893 6.287621,-75.596243 6.284964,-75.598094 6.284827,-75.598807 6.283207,-75.599689 6.28297,-75.601733 6.284917,-75.604283 6.283389,-75.60836 6.283835,-75.607984 6.282925,-75.618103 6.280189,-75.619253 6.281649,-75.620515 6.280977,-75.620594 6.27906,-75.621415 6.279461,-75.622444 6.283523,-75.624513 6.282829";
                newLatitude= 6.27721899214667;
                newLongitude= -75.594568135336;
                _localityName = getResources().getString(R.string.robledo);
                break;
            case 11:
                Log.d(LOG_TAG, "CASTILLA");
                _polygon= "-75.580566 6.284793,-75.578649 6.284478,-75.578589 6.282909,-75.576673 6.282311,-75.576433 6.280241,-75.575567 6.279429,-75.576129 6.277789,-75.576973 6.278467,-75.578811 6.277199,-75.578964 6.274724,-75.579994 6.272567,-75.576147 6.269412,-75.57617 6.266244,-75.572771 6.265246,-75.569164 6.283309,-75.564384 6.291354,-75.563782 6.293623,-75.560572 6.297439,-75.558875 6.301034,-75.558084 6.304122,-75.558641 6.308483,-75.55788 6.310475,-75.557551 6.311007,-75.557278 6.311872,-75.564736 6.31183,-75.56659 6.312733,-75.571553 6.310461,-75.572216 6.306177,-75.57179 6.305281,-75.569333 6.304877,-75.569037 6.302916,-75.571011 6.299641,-75.573044 6.298705,-75.576212 6.288278,-75.578885 6.289172,-75.579003 6.287266,-75.580566 6.284793";
                newLatitude= 6.2923033531944;
                newLongitude= -75.5693538065534;
                _localityName = getResources().getString(R.string.castilla);
                break;
            case 12:
                Log.d(LOG_TAG, "SANTA CRUZ");
                _polygon= "-75.564384 6.291354,-75.561407 6.291402,-75.561049 6.289833,-75.559751 6.2885,-75.555452 6.289127,-75.553526 6.289747,-75.553212 6.291595,-75.550444 6.292555,-75.549247 6.295396,-75.550903 6.296353,-75.548993 6.300601,-75.548992 6.302587,-75.549938 6.303041,-75.548898 6.30587,-75.55544 6.308306,-75.557004 6.309674,-75.557278 6.311872,-75.557551 6.311007,-75.55788 6.310475,-75.558641 6.308483,-75.558084 6.304122,-75.558875 6.301034,-75.560572 6.297439,-75.563782 6.293623,-75.564384 6.291354";
                newLatitude= 6.29825078073485;
                newLongitude= -75.5556153436088;
                _localityName = getResources().getString(R.string.santacruz);
                break;
            case 13:
                Log.d(LOG_TAG, "POPULAR");
                _polygon= "-75.555452 6.289127,-75.554921 6.287272,-75.552811 6.286681,-75.5493 6.28423,-75.545371 6.284344,-75.54371 6.286408,-75.542171 6.285329,-75.541928 6.287131,-75.540082 6.286451,-75.538057 6.286897,-75.537331 6.286243,-75.537867 6.285516,-75.533596 6.284588,-75.533228 6.289732,-75.529268 6.292249,-75.527313 6.295799,-75.529809 6.29692,-75.531412 6.299116,-75.533033 6.299961,-75.536935 6.298277,-75.542342 6.303613,-75.544931 6.304343,-75.546189 6.305662,-75.548898 6.30587,-75.549938 6.303041,-75.548992 6.302587,-75.548993 6.300601,-75.550903 6.296353,-75.549247 6.295396,-75.550444 6.292555,-75.553212 6.291595,-75.553526 6.289747,-75.555452 6.289127";
                newLatitude= 6.29367972240199;
                newLongitude= -75.5419625411221;
                _localityName = getResources().getString(R.string.popular);
                break;
            case 14:
                Log.d(LOG_TAG, "BELEN");
                _polygon= "-75.619837 6.240316,-75.619538 6.238606,-75.620108 6.237826,-75.621204 6.238054,-75.623355 6.235989,-75.625191 6.236035,-75.625168 6.234998,-75.628008 6.234552,-75.628709 6.233843,-75.629649 6.234101,-75.630741 6.235943,-75.635597 6.235515,-75.636413 6.234502,-75.634534 6.233515,-75.63743 6.232827,-75.635968 6.231621,-75.630996 6.231385,-75.629301 6.232195,-75.628799 6.231276,-75.627833 6.232068,-75.626474 6.230726,-75.624155 6.233118,-75.624176 6.234022,-75.622262 6.234437,-75.621118 6.235689,-75.61826 6.235436,-75.616585 6.234444,-75.615153 6.227749,-75.614173 6.227998,-75.612264 6.225794,-75.61219 6.223872,-75.613377 6.222471,-75.61904 6.222554,-75.620024 6.220945,-75.618055 6.219618,-75.615842 6.220692,-75.612247 6.219532,-75.610557 6.217306,-75.608655 6.216454,-75.607367 6.2131,-75.608127 6.213598,-75.60916 6.212945,-75.610495 6.210272,-75.609776 6.208452,-75.606225 6.206957,-75.606242 6.205871,-75.608106 6.205857,-75.608883 6.205082,-75.606344 6.203539,-75.600229 6.202509,-75.597885 6.203075,-75.598545 6.203807,-75.597158 6.205387,-75.597022 6.208988,-75.595127 6.211049,-75.594224 6.211106,-75.591432 6.229064,-75.59058 6.230836,-75.589696 6.231598,-75.582777 6.231787,-75.582737 6.233193,-75.579505 6.232855,-75.575958 6.231427,-75.576299 6.235234,-75.577897 6.239568,-75.600292 6.238708,-75.599877 6.237555,-75.607435 6.237291,-75.608531 6.237844,-75.607585 6.236516,-75.611681 6.234973,-75.614104 6.236566,-75.613538 6.237453,-75.616526 6.238055,-75.617882 6.239807,-75.619837 6.240316";
                newLatitude= 6.22561143812545;
                newLongitude= -75.602354837453;
                _localityName = getResources().getString(R.string.belen);
                break;
            case 15:
                Log.d(LOG_TAG, "DOCE DE OCTUBRE");
                _polygon= "-75.59074 6.296648,-75.58879 6.293618,-75.589325 6.291774,-75.586761 6.290873,-75.586911 6.289913,-75.584111 6.286103,-75.580566 6.284793,-75.579003 6.287266,-75.578885 6.289172,-75.576212 6.288278,-75.573044 6.298705,-75.571011 6.299641,-75.569037 6.302916,-75.569333 6.304877,-75.57179 6.305281,-75.572216 6.306177,-75.571553 6.310461,-75.576935 6.310848,-75.581571 6.309058,-75.587045 6.309474,-75.585528 6.308481,-75.586809 6.306639,-75.584228 6.304432,-75.584276 6.303215,-75.586129 6.301981,-75.587299 6.298511,-75.589206 6.298066,-75.59074 6.296648";
                newLatitude= 6.29892433770798;
                newLongitude= -75.5798744612335;
                _localityName = getResources().getString(R.string.docedeoctubre);
                break;
            default:
                Log.d(LOG_TAG, "LA CANDELARIA");
                _polygon = "-75.575285 6.258954,-75.580585 6.247916,-75.577897 6.239568,-75.576299 6.235234,-75.575958 6.231427,-75.573032 6.230207,-75.566348 6.224595,-75.565271 6.224586,-75.564904 6.226352,-75.566592 6.228788,-75.565176 6.233411,-75.562775 6.237194,-75.563843 6.240844,-75.562198 6.242302,-75.560109 6.242267,-75.556342 6.245031,-75.556027 6.246008,-75.555891 6.246051,-75.553919 6.249487,-75.554822 6.249647,-75.555609 6.25219,-75.560109 6.255336,-75.560372 6.256504,-75.557273 6.261361,-75.556342 6.261394,-75.558442 6.262232,-75.557799 6.26313,-75.572771 6.265246,-75.575285 6.258954";
                _localityName = getResources().getString(R.string.lacandelaria);
                break;
        }
        // localityName is static, so this write is seen through the class, not only this instance.
        this.localityName =_localityName;
        // pendingRedraw is set even when the map is hidden. The polygon and the new centre are
        // applied only while the map fragment is visible.
        mapFragment.pendingRedraw = true;
        // si el fragment está visible, lo cambiamos
        if (mapFragment.isVisible()) {
            // The polygon string is handed over unchanged as the map fragment's pending query, and
            // the camera moves to the locality's centre.
            mapFragment.pendingQuery = _polygon;
            mapFragment.moveCamera(newLatitude, newLongitude);
        }
    }

    /**
     * Static base context set in initialize. showToast needs it set before it is called.
     */
    public static Context appContext;

    /**
     * Static so that code without an activity reference can show a short toast. It works only
     * after initialize has stored appContext.
     */
    public static void showToast(String text) {
        Context context = appContext;
        CharSequence message = text;
        int duration = Toast.LENGTH_SHORT;
        Toast toast = Toast.makeText(context, message, duration);
        toast.show();
    }

    /**
     * Instance version of showToast that uses this activity's base context.
     */
    public void showMessage(String text) {
        Context context = getBaseContext();
        CharSequence message = text;
        int duration = Toast.LENGTH_SHORT;
        Toast toast = Toast.makeText(context, message, duration);
        toast.show();
    }

    /**
     * Changes the static fields and hides the ad panel. The plan type reaches storage on the next
     * savePreferences call.
     */
    public static void activatePlusPlan() {
        Log.d(LOG_TAG, "activarPlanPlus()");
        planType = PLAN_PLUS;
        planLimit= PLUS_LIMIT;
        Log.d(LOG_TAG, "tipo_plan = "+planType);
        Log.d(LOG_TAG, "ocultamos publicidad");
        // se oculta el panel, y con él la imagen aunque llegue después
        ((View) AdManager.adImageView.getParent()).setVisibility(View.GONE);

    }

    /**
     * Not cancelable, so back or an outside tap cannot dismiss it. "No" has a null listener and
     * only closes the dialog, while "Yes" finishes the activity.
     */
    private void confirmExit() {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.lbExit))
                .setCancelable(false)
                .setNegativeButton("No", null)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                MainActivity.this.finish();
                            }
                        }).show();
    }

    @Override
    public void onSiteSelected(Site mSitio) {
        // The site is sent as its position in siteList. indexOf matches by equals and gives -1 for
        // a site that is not in the list. The "listado" origin and the current centre go along
        // with it.
        int idSite= siteList.indexOf(mSitio);
        Intent intent = new Intent();
        intent.putExtra("position", idSite);
        intent.putExtra("origen", "listado");
        intent.putExtra("latitud", latitude);
        intent.putExtra("longitud", longitude);
        intent.setClass(this, FichaSitio.class);
        startActivity(intent);
    }

    @Override
    public void onFavoriteSelected(Site mSitio) {
        // Favourites are passed through the static SiteRegistry.selectedSite, not as a position,
        // because they do not come from siteList.
        SiteRegistry.selectedSite= mSitio;
        Intent intent = new Intent();
        intent.putExtra("origen", "favorito");
        intent.putExtra("latitud", latitude);
        intent.putExtra("longitud", longitude);
        intent.setClass(this, FichaSitio.class);
        startActivity(intent);
    }

    @Override
    public void onEmergencySiteSelected(Site mSitio) {
        llamaSitio(mSitio);
    }

    /**
     * Chooses the number to dial. A mobile longer than nine characters is dialled as is; otherwise
     * a landline longer than six characters gets phonePrefix in front, and a shorter one goes
     * alone. For example, a phone of "2345678" with a short mobile gives "tel:0352345678".
     */
    public void llamaSitio(Site mSitio) {
        String arbCelular= phonePrefix;
        String numContacto= "";
        String celular= mSitio.cellPhone;
        String telefono= mSitio.phone;
        if (celular.length()>9) {
            numContacto = "tel:" + celular;
        } else {
            if (telefono.length()>6) {
                numContacto = "tel:" + arbCelular + telefono;
            } else {
                numContacto = "tel:" + telefono;
            }
        }
        // Stray line breaks are removed and the ends trimmed, so the value parses as a single tel:
        // URI. ACTION_DIAL only opens the dialer; the user still places the call.
        numContacto= numContacto.replace("\n", "");
        numContacto= numContacto.trim();
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(numContacto));
        startActivity(intent);
    }
    /**
     * Set in onCreateOptionsMenu and then cleared and refilled by updateMenu.
     */
    Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout must be set before the toolbar, floating button and drawer are looked up.
        // initialize runs last because it also looks up views from this layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button only toggles the map fragment's address marker. The coordinates later
                // return through onCoordinatesChanged.
                mapFragment.toggleAddressMarker();
            }
        });
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this,
                drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle links the toolbar's hamburger icon to the drawer. syncState draws the icon to
        // match the drawer's current state.
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navView = (NavigationView) findViewById(R.id.nav_view);
        navView.setNavigationItemSelectedListener(this);

        activity = this;
        initialize();
    }

    //populate Menubar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The reference is kept so that updateMenu can clear and refill the same menu later.
        getMenuInflater().inflate(R.menu.main, menu);
        this.menu= menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Hidden on every action item. Only menu_addSite shows it again.
        fab.hide();
        // Tratamos los elementos de nuestro action bar
        switch (item.getItemId()) {
            case R.id.menu_categoria:
                showCategoriesDialog();
                return true;
            case R.id.menu_ciudad:
                showLocalityDialog();
                return true;
            case R.id.menu_buscar:
                showSearchDialog();
                return true;
            case R.id.menu_buscar_direccion:
                showAddressSearchDialog();
                return true;
            case R.id.menu_addSite:
                fab.show();
                return true;
            case R.id.menu_limpiar:
                // The clear item empties the map only while the map fragment is visible.
                hideMapPanel();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /*
    //    Navigation menu
                                        */

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Fragment items only pick which instance to show. Send, exit and help run their own
        // dialog or activity, and the share item does nothing.
        int id = item.getItemId();
        Fragment fragment = null;
        fab.hide();
        if (id == R.id.nav_map) {
            // Fragment map
            fragment = mapFragment;

        } else if (id == R.id.nav_list) {
            fragment = listFragment;
        } else if (id == R.id.nav_favorites) {
            fragment = favoritesFragment;
        } else if (id == R.id.nav_emergency) {
            fragment = emergencyFragment;
        } else if (id == R.id.nav_share) {

        } else if (id == R.id.nav_send) {
            showSendMessageDialog();
        } else if (id == R.id.menu_exit) {
            confirmExit();
        } else if (id == R.id.menu_ayuda) {
            openHelp();
        }
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        if (fragment !=null) {
            // executePendingTransactions runs the replacement now, so the new fragment is attached
            // before updateMenu and any later call that reads its state.
            fragmentManager.beginTransaction().replace(R.id.mi_contenedor, fragment).commit();
            fragmentManager.executePendingTransactions();
        }
        // Runs for every item, including send, exit and help, which all keep the freshly inflated
        // main menu.
        updateMenu(id);
        return true;
    }

    public void searchAddress(String strAddress, String cityCode, String isExact) {
        Log.d(LOG_TAG, "buscaDireccion()");
        // The code and the raw text are stored before the text is rewritten, so the label later
        // shows what the user typed.
        municipality = cityCode;
        addressQuery = strAddress;
        // '#' becomes 'N' and the text is then URI-encoded. For example, "Calle 10 # 20-30" is
        // sent as "Calle 10 N 20-30".
        strAddress= strAddress.replace('#', 'N');
        String calcRequest = SiteRegistry.geocoderUrl.concat("");
        calcRequest = calcRequest.concat("consulta=").concat("geocoding");
        calcRequest = calcRequest.concat("&aproximada=" + isExact);
        calcRequest = calcRequest.concat("&direccion=" + Uri.encode(strAddress));
        calcRequest = calcRequest.concat("&municipio=" + cityCode);
        calcRequest = calcRequest.concat("&usuario=YOUR_USER");
        calcRequest = calcRequest.concat("&clave=YOUR_PASSWORD");
        // la clave no se escribe en el log
        Log.d(LOG_TAG, calcRequest.replaceAll("&clave=[^&]*", "&clave=***"));
        // Both checks must pass: an active connected network, and a single ping that exits with
        // status 0; the ping waits for its answer, so FetchAddressTask runs it off the main thread.
        // Any other outcome shows the no-connection toast and sends no request.
        if (isNetworkAvailable(getBaseContext())) {
            new FetchAddressTask().execute(calcRequest);
        } else {
            Toast.makeText(getBaseContext(), getResources().getString(R.string.lbNoInternetConnection), Toast.LENGTH_LONG).show();
            Log.d(LOG_TAG, getResources().getString(R.string.lbNoInternetConnection));
        }
    }

    /**
     * Geocoding request. The ping and the fetch run in the background, and the reply is parsed and
     * applied on the main thread.
     */
    private class FetchAddressTask extends
            AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            Log.d(LOG_TAG, "doInBackground()");
            // A null result tells onPostExecute that the ping failed. fetchUrl itself never
            // returns null.
            if (!hasPingConnection()) {
                return null;
            }
            // use the first url. There is only one...
            return fetchUrl(params[0]);
        }

        @Override
        protected void onPostExecute(String rawResponse) {

            Log.d(LOG_TAG, "onPostExecute()");
            if (rawResponse == null) {
                Toast.makeText(getBaseContext(), getResources().getString(R.string.lbNoInternetConnection), Toast.LENGTH_LONG).show();
                Log.d(LOG_TAG, getResources().getString(R.string.lbNoInternetConnection));
                return;
            }
            Log.d(LOG_TAG, rawResponse);
            try {
                // convertimos la cadena en un objeto JSON
                addressResponse = new JSONObject(rawResponse);
                // recibimos los parametros.
                errorMessage = addressResponse.getString("msgError");
                addressValid= addressResponse.getBoolean("esValida");
                addressExact=  addressResponse.getBoolean("esExacta");
            }
            catch (JSONException e) {
                e.printStackTrace(); Log.d(LOG_TAG, "JSONException 2");
                // An empty or unreadable response (a failed request, for example) is a query
                // error, not the previous response.
                addressValid= false;
                errorMessage= getResources().getString(R.string.lbQueryError);
            }
            // Raised once per reply that arrived, whether valid or not. With planLimit 5, the
            // fifth reply brings the count to 5 and the next attempt shows the limit dialog.
            geocodeCount ++;
            if (addressValid) {
                Double latitude= 0.0;
                Double longitude= 0.0;
                String mAddress= "";
                String mMunicipality= "";
                String mDesDepartamento= "";
                // When the match is not exact, is a special place, or its crossing cannot be read,
                // the starting 0.0, 0.0 and the empty label are what reach paintAddress.
                if (addressExact) {
                    Boolean isSpecialPlace= false;
                    try {
                        // A missing isSpecialPlace field leaves the value false, so the crossing
                        // is still read.
                        isSpecialPlace= addressResponse.getBoolean("isSpecialPlace");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d(LOG_TAG, "JSONException 3");
                    }
                    if (!isSpecialPlace) {
                        try {
                            addressCrosses = addressResponse.getJSONArray("cruces");
                            // Only the first crossing is used; any further entries are ignored.
                            addressCross = addressCrosses.getJSONObject(0);
                            // extraemos los parametros de posicion
                            latitude = addressCross.getDouble("latitud");
                            longitude = addressCross.getDouble("longitud");
                            mMunicipality = addressCross.getString("municipio");
                            mDesDepartamento = addressCross.getString("departamento");
                            String addressFound = getResources().getString(R.string.lbAddressFound);
                            // los concatenamos
                            mAddress = addressQuery.concat("\n");
                            mAddress = mAddress.concat(addressFound);
                            mAddress= mAddress.concat("\n");
                            mAddress = mAddress.concat(mDesDepartamento);
                            mAddress= mAddress.concat("\n");
                            mAddress = mAddress.concat(mMunicipality);
                            mAddress= mAddress.toUpperCase();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d(LOG_TAG, "JSONException 3");
                        }
                    }
                }
                // The point is painted only while the map fragment is visible; otherwise the
                // result is dropped. The count has already been raised either way.
                if (mapFragment.isVisible()) {
                    mapFragment.paintAddress(latitude, longitude, mAddress);
                }
            } else {
                String errorMessageToShow;
                // The server's not-found message is matched as exact text and replaced by the
                // localized string. Any other server error is shown as it arrived.
                if (errorMessage.equals("La direccion no fue encontrada")) {
                    errorMessageToShow= getResources().getString(R.string.lbAddressNotfound);
                } else {
                    errorMessageToShow= errorMessage;
                }
                Toast.makeText(getBaseContext(), errorMessageToShow, Toast.LENGTH_LONG).show();
                Log.d(LOG_TAG, errorMessageToShow);
            }
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCoordinatesChanged(String strLatitud, String strLongitud) {
        // MapListener callback with the chosen coordinates. It opens NuevoSitio with request code
        // 27, which onActivityResult matches below.
        Log.d(LOG_TAG, "adicionaSitio()");
        Intent intent = new Intent();
        intent.putExtra("latitud", strLatitud);
        intent.putExtra("longitud", strLongitud);
        intent.putExtra("origen", "nuevo");
        intent.setClass(this, NuevoSitio.class);
        startActivityForResult(intent, 27);
    }
            /**
             * Tag used by every log line in this class.
             */
            public static String LOG_TAG = "travelmedellin";
            /**
             * Only code 27 is handled. Both outcomes clear the map. A success also reselects the
             * default drawer item, while a cancel or failure only hides the address marker.
             */
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                super.onActivityResult(requestCode, resultCode, data);
                switch (requestCode) {
                    case (27):
                        if (resultCode == Activity.RESULT_OK) {
                            hideMapPanel();
                            selectDefaultMenuItem();
                        } else {
                            hideMapPanel();
                            mapFragment.addressVisible= false;
                        }
                        break;
                }
            }

            /**
             * An open drawer is closed first. Otherwise the back key asks for confirmation instead
             * of leaving at once.
             */
            @Override
            public void onBackPressed() {
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                   confirmExit();
                }
            }

        /**
         * MapListener callback, also called by the categories dialog.
         */
        @Override
        public void onSearchRequested(String strLatitud, String strLongitud, String mRadio, String iZoom) {
             Log.d(LOG_TAG, "listaMapa() "+strLatitud+" - "+strLongitud);
            // The centre, radius and zoom are stored before the category check, so even a rejected
            // call updates them. They are saved only when a request goes out.
            latitude= strLatitud;
            longitude= strLongitud;
            radius=  mRadio;
            this.zoom= iZoom;
            if (searchState.mainCategoryIds.length()<1) {
                    Context context = getBaseContext();
                    emptyText = context.getString(R.string.lbNoCategorySelected);
                    CharSequence text = emptyText;
                    int duration = Toast.LENGTH_SHORT;
                    Toast toast = Toast.makeText(context, text, duration);
                    toast.show();
            } else {
                // The map fragment's idle counter is reset each time a request is built.
                mapFragment.idleCount=0;
                String calcRequest = SiteRegistry.serverUrl.concat("");
                // Builds a query on serverUrl. For example, categories "10,35,38" around 6.23,
                // -75.57 with radius 1 adds
                // "consulta=sitiosmapaA&categorias=10,35,38&cy=6.23&cx=-75.57&radio=1", with cy
                // the latitude and cx the longitude.
                calcRequest = calcRequest.concat("consulta=").concat("sitiosmapa").concat("A").concat("&");
                calcRequest = calcRequest.concat("categorias=").concat(searchState.mainCategoryIds + "&");
                calcRequest = calcRequest.concat("cy=" + strLatitud + "&");
                calcRequest = calcRequest.concat("cx=" + strLongitud + "&");
                calcRequest = calcRequest.concat("radio=" + mRadio);
                Log.d(LOG_TAG, calcRequest);
                if (isNetworkAvailable(context)) {
                    new FetchSitesTask().execute(calcRequest);
                } else {
                    emptyText= getResources().getString(R.string.lbNoInternetConnection) ;
                    showMessage(emptyText);
                    Log.d(LOG_TAG, emptyText);
                }
                // Saved after the task starts. The fields already hold the new centre, and apply
                // writes them in the background.
                savePreferences();
            }
        }

    /**
     * Blocks until the ping command exits, so it is called only from
     * FetchAddressTask.doInBackground. A failed start or an interrupted wait returns false, just
     * like a non-zero exit.
     */
    public boolean hasPingConnection() {
        Runtime runtime = Runtime.getRuntime();
        try {
            // The command is a setting: a run off the device points it at its own machine.
            Process ping = runtime.exec(System.getProperty("travelmedellin.ping", "/system/bin/ping -c 1 8.8.8.8"));
            int     exitValue = ping.waitFor();
            return(exitValue==0);
        }
        catch (IOException e)          { e.printStackTrace(); }
        catch (InterruptedException e) { e.printStackTrace(); }
        return false;
    }


    /**
     * Word search around the stored centre and radius. It uses the same reply format and task as
     * the category search but sends no categories.
     */
    public void searchSitesByWords(String words) {
        Log.d(LOG_TAG, "listaMapaBuscar()");
        String REFERENCE_API = SiteRegistry.serverUrl.concat("");
        REFERENCE_API= REFERENCE_API.concat("consulta=").concat("sitiosmapabusqueda").concat("A").concat("&");
        // Passing "," as an allowed character keeps the commas between words literal while every
        // other special character is percent-encoded.
        REFERENCE_API= REFERENCE_API.concat("palabras=").concat(Uri.encode(words, ",")).concat("&");
        REFERENCE_API+= "cy="+latitude+"&";
        REFERENCE_API+= "cx="+longitude+"&";
        REFERENCE_API+= "radio="+radius;
        Log.d(LOG_TAG, REFERENCE_API);
        if (isNetworkAvailable(context)) {
            new FetchSitesTask().execute(REFERENCE_API);
        } else {
            emptyText= getResources().getString(R.string.lbNoInternetConnection) ;
            showMessage(emptyText);
            Log.d(LOG_TAG, emptyText);
        }
    }

        // Fetches data from url passed
    public String fetchUrl(String strUrl) {
        // Only spaces are percent-encoded here; the callers encode the user's text.
        strUrl = strUrl.replaceAll(" ", "%20");
        // Any exception, including a connect or read failure, gives an empty string rather than
        // null. FetchSitesTask reads that as "no records", and FetchAddressTask as an unreadable
        // reply.
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);
            urlConnection = (HttpURLConnection) url
                    .openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            iStream = new BufferedInputStream(
                    urlConnection.getInputStream());
            if (iStream != null) {
                data=readStream(iStream);
            } else {
                data = "Did not work!";
            }
        } catch (Exception e) {
            data="";
        } finally {
            // the connection is released on every path, a failed read too
            if (urlConnection != null) {
                // disconnect releases the connection's resources once the body has been read or
                // the attempt has failed.
                urlConnection.disconnect();
            }
        }
        return data;
    }


    /**
     * Site list request. The fetch runs in the background, and parsing, toasts and drawing run on
     * the main thread.
     */
    private class FetchSitesTask extends
            AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            Log.d(LOG_TAG, "doInBackground()");
            return fetchUrl(params[0]);
        }

       @Override
        protected void onPostExecute(String sitios) {
            Log.d(LOG_TAG, "onPostExecute()");
            String delim = "[\\+]";
            // The reply is split on '+'. The first piece is a header and each later piece is one
            // site. For example, "x+1%A%...+2%B%..." gives three pieces and the toast "2 " plus
            // the records text.
            String[] arrStrings = sitios.split(delim);
            // An empty reply splits to one empty piece and shows just the no-records text. A reply
            // made only of '+' splits to no pieces and shows the query error.
            if (arrStrings.length > 1) {
                emptyText = "".concat(Integer.toString(arrStrings.length - 1)).concat(" ").concat(getResources().getString(R.string.lbYesRecords));
            } else if (arrStrings.length == 1) {
                emptyText = arrStrings[0].concat(getResources().getString(R.string.lbNoRecords));
            } else {
                emptyText = getResources().getString(R.string.lbQueryError);
            }
            showMessage(emptyText);
            Log.d(LOG_TAG, emptyText);
            // Iniciamos la lista de sitios leidos
            siteList.clear();
            try {
                if (arrStrings.length > 1) {
                    for (int index = 1; index < arrStrings.length; index++) {
                        String rawString = arrStrings[index];
                        String delim2 = "[%]";
                        // ciclo que recorre el arreglo de site strings para llenar el arreglo de site
                        String[] mSiteStrings = rawString.split(delim2);
                        String idSitio = mSiteStrings[0];
                        String nombre = mSiteStrings[1];
                        String direccion = mSiteStrings[2];
                        String telefono = mSiteStrings[3];
                        String celular = mSiteStrings[4];
                        String paginaWeb = mSiteStrings[5];
                        String horario = mSiteStrings[6];
                        String iZoom = mSiteStrings[7];
                        String fax = mSiteStrings[8];
                        String emailContacto = mSiteStrings[9];
                        String observaciones = mSiteStrings[10];
                        String longitud = mSiteStrings[11];
                        String latitud = mSiteStrings[12];
                        String ciudad = mSiteStrings[13];
                        String categoria = mSiteStrings[14];
                        Site mSitio = new Site();
                        // A record that is too short or has a non-numeric id or zoom throws. The
                        // catch sits outside the loop, so parsing stops there, while the records
                        // already added stay in siteList.
                        mSitio.setSiteId(Integer.parseInt(idSitio));
                        mSitio.setName(nombre);
                        mSitio.setAddress(direccion);
                        mSitio.setPhone(telefono);
                        mSitio.setCellPhone(celular);
                        mSitio.setWebsite(paginaWeb);
                        mSitio.setSchedule(horario);
                        mSitio.setZoomLevel(Integer.parseInt(iZoom));
                        mSitio.setFax(fax);
                        mSitio.setEmail(emailContacto);
                        mSitio.setNotes(observaciones);
                        mSitio.setLocation(latitud, longitud);
                        mSitio.setCity(ciudad);
                        mSitio.setCategory(categoria);
                        mSitio.buildSummary();
                        mSitio.setCode(idSitio);
                        siteList.add(mSitio);
                    }
                }
            } catch(Exception e){
                Log.d(LOG_TAG, "Exception : " + e.getLocalizedMessage());
            }
            progressBar.setVisibility(View.GONE);
            // pintamos el mapa con el marcador
            drawSites();
            SiteRegistry.sites= siteList;
        }
    }

    /**
     * Removes the old markers, then paints every site in siteList. The catch below covers an empty
     * list, where the bounds builder has no points to build from.
     */
    public void drawSites() {
        Log.d(LOG_TAG, "pintaSitios2()");
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        mapFragment.clearMarkers();
        builder= mapFragment.paintSitesOnMap(siteList);
        try{
            LatLngBounds bnd = builder.build();
        } catch(Exception e) {
            Log.d(LOG_TAG, "No hay puntos para hacer zoom");
        }

    }

    /**
     * Does nothing while another fragment is shown. Otherwise it clears the map and drops both the
     * moving flag and any pending locality redraw.
     */
    public void hideMapPanel() {
        if (mapFragment.isVisible()) {
            mapFragment.clearMap();
            mapFragment.moving = false;
            mapFragment.pendingRedraw = false;
        }
    }

    /**
     * Called once from initialize, before the map fragment is built from the loaded centre and
     * zoom. planLimit is not stored and is set again later from planType.
     */
    public void loadPreferences() {
        Log.d(LOG_TAG, "cargaPreferencias()");
        latitude= preferences.getString("latitud","6.2327259");
        longitude= preferences.getString("longitud","-75.5746303");
        radius= preferences.getString("radio","10");
        zoom= preferences.getString("zoom","14");
        planType= preferences.getInt("tipo_plan", PLAN_FREE);
        selectedCategories= preferences.getString("strCategoriasElegidas","");
    }

    /**
     * Writes all six values at once with apply, which returns before the disk write finishes.
     * planType is saved as it stands, so a plan raised by activatePlusPlan is kept only once this
     * runs.
     */
    public void savePreferences() {
        Log.d(LOG_TAG, "salvaPreferencias() " + latitude + " - " + longitude + " - " + zoom);
        SharedPreferences.Editor prefsEditor = preferences.edit();
        prefsEditor.putString("latitud", latitude);
        prefsEditor.putString("longitud", longitude);
        prefsEditor.putString("radio", radius);
        prefsEditor.putString("zoom", zoom);
        prefsEditor.putInt("tipo_plan", planType);
        prefsEditor.putString("strCategoriasElegidas", selectedCategories);
        prefsEditor.apply();
    }

    /**
     * Both map flags are cleared before the list opens. Tapping an entry closes the dialog and
     * passes its position to changeLocality.
     */
    public void showLocalityDialog() {
        // 1. Intanciamos un objeto AlertDialog.Builder con el que sacaremos el cuadro de dialogo
        Log.d(LOG_TAG, "muestraVentanaLocalidades()");
        mapFragment.moving = false;
        mapFragment.addressVisible= false;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.lbVtnaCiudadesTittle).setItems(R.array.ciudades, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                changeLocality(which);
            }
        });
        // 3. Obtenemos el objeto AlertDialog a través del método create() del objeto Builder
        AlertDialog dialog = builder.create();
        // 4. Mostramos el cuadro de dialogo al usuario con el método show()
        dialog.show();
    }

    /**
     * Opens the favourites database through DatabaseHelper. An IOException while creating or
     * opening it gives an empty list rather than an exception.
     */
    @Override
    public ArrayList<Site> getFavoriteSites() {
        ArrayList<Site> favorites = new ArrayList<Site>();
        DatabaseHelper dbHelper = new DatabaseHelper(this, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
        SQLiteDatabase db;
        try {
            dbHelper.createDatabase();
            dbHelper.openDatabase();
            db = dbHelper.getReadableDatabase();
        } catch (IOException e) {
            e.printStackTrace();Log.d(LOG_TAG, e.getLocalizedMessage());
            db= null;
        }
        // si la base de datos está aún accesible...
        if (db== null){
            Log.d(LOG_TAG, "Error abriendo/creando bd");
        } else {

            // recuperamos los campos incluidos
            String campos = "SELECT _id, idSitio, ciudad, nombre, direccion, telefono, celular, paginaweb, categoria, horario, menu, cx, cy, indicativo ";
            // Columns and table are joined and ordered by name. Every column that cursorToSite
            // reads must appear in the select list, which also carries one column that is not
            // read.
            String tabla = " FROM favoritos ";
            String query = campos + tabla;
            String ordenamiento = " ORDER BY nombre ";
            // ahora hacemos la consulta...
            Cursor cs = db.rawQuery(query+ordenamiento, null);
            // si no hay registros recuperados...
            if (cs.getCount()>0) {
                if (cs.moveToFirst()) {
                    do {
                        Site site= cursorToSite(cs);
                        // adicionamos a la lista
                        favorites.add(site);
                        // Loop mientras hayan items
                    } while (cs.moveToNext());
                }
            }
            // The cursor and the helper are closed before returning, so the sites carry plain
            // values and no open cursor.
            cs.close();
            dbHelper.close();
        }
        return favorites;
    }

    /**
     * Returns the live siteList, not a copy. A fragment that keeps it sees each later refill and
     * clear.
     */
    @Override
    public ArrayList<Site> getSites() {
        return siteList;
    }


    @Override
    public void onMapRestored() {
        // Repaints whatever siteList holds at the moment, without a new request.
        drawSites();
    }

    /**
     * Same open-query-close pattern as getFavoriteSites, but on the emergency database. Rows are
     * limited to the current cityCode and read with cursorToEmergency.
     */
    @Override
    public ArrayList<Site> getEmergencySites() {
        ArrayList<Site> emergencies = new ArrayList<Site>();
        EmergencyDatabase emergencyDatabase = new EmergencyDatabase(this, EmergencyDatabase.DATABASE_NAME, null, EmergencyDatabase.DATABASE_VERSION);
        SQLiteDatabase db;
        try {
            emergencyDatabase.createDatabase();
            emergencyDatabase.openDatabase();
            db = emergencyDatabase.getReadableDatabase();
        } catch (IOException e) {
            e.printStackTrace();Log.d(LOG_TAG, e.getLocalizedMessage());
            db= null;
        }
        // si la base de datos está aún accesible...
        if (db!= null){
            // recuperamos los campos incluidos
            String campos = "SELECT id_, ciudad, nombre, desc, telefono, celular, indicativo ";
            String tabla = " FROM emergencias ";
            String query = campos + tabla;
            // cityCode is placed straight into the SQL text; it is set only from the field's fixed
            // starting value.
            query+= " WHERE ciudad = '"+cityCode+"'";
            String ordenamiento = " ORDER BY nombre ";
            // ahora hacemos la consulta...
            Cursor cs = db.rawQuery(query+ordenamiento, null);
            // si no hay registros recuperados...
            if (cs.getCount()>0) {
                if (cs.moveToFirst()) {
                    do {
                        Site mSitio = cursorToEmergency(cs);
                        // adicionamos a la lista
                        emergencies.add(mSitio);
                        // Loop mientras hayan items
                    } while (cs.moveToNext());
                }
            }
            cs.close();
            emergencyDatabase.close();
        } else {
            Log.d(LOG_TAG, "Error abriendo/creando bd");
        }
        return emergencies;
    }

/**
 * Contact form. A valid entry is sent under the fixed name "Anónimo" through sendContactMessage.
 */
public void showSendMessageDialog() {
        Log.d(LOG_TAG, "muestraVentanaEnviarComentarios()");
    // 1. Intanciamos un objeto AlertDialog.Builder con el que sacaremos el cuadro de dialogo
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    //
    final View dialogView = getLayoutInflater().inflate(R.layout.ventana_mensaje, null);
    builder.setView(dialogView);
    // 2. Encadenamos diversos métodos setter para personalizar el cuadro de dialogo
    builder.setTitle(R.string.lbVtnaEnviaMensajeTittle);
    // Add action buttons
    builder.setPositiveButton(R.string.lbVtnaEnviaMensajeSendButton, new DialogInterface.OnClickListener() {
    @Override
    public void onClick(DialogInterface dialog, int id) {

        EditText editText = (EditText) dialogView.findViewById(R.id.desmensaje);
        EditText txtName = (EditText) dialogView.findViewById(R.id.email);
        // Both the message and the second field must have text; otherwise one toast covers either
        // case and nothing is sent.
        if ((editText.getText().toString().length()<1)||(txtName.getText().toString().length()<1)){
            Resources res = getResources();
            String errorText = res.getString(R.string.lbEnviaMensajeMensajeVacio);
            showMessage(errorText);
        } else {
            // The second field, R.id.email, is checked with isValidEmail and sent as the sender's
            // address.
            if (isValidEmail(txtName.getText().toString())) {
                sendContactMessage(editText.getText().toString(), "An\u00f3nimo", txtName.getText().toString());
            } else {
                showMessage(getResources().getString(R.string.lbEnviaMensajeEmailNotValid));
            }
        }
    }
    })
            .setNegativeButton(R.string.lbVtnaEnviaMensajeCancelButton, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            });
    // 3. Obtenemos el objeto AlertDialog a través del método create() del objeto Builder
    AlertDialog dialog = builder.create();
    // 4. Mostramos el cuadro de dialogo al usuario con el método show()
    dialog.show();
    }

    /**
     * Called once from onCreate. Contexts and preferences come first, because loadPreferences and
     * the searches read them. The map fragment is then built from the loaded values, the ad view
     * is stored before activatePlusPlan reads its parent, and the category step comes last.
     */
    public void initialize() {
        // accedemos al contexto de la aplicacion
        context = getBaseContext();
        appContext = getBaseContext();

        // A private preferences file named "travelmedellin". loadPreferences and savePreferences
        // both depend on it.
        preferences = this.getSharedPreferences("travelmedellin", Context.MODE_PRIVATE);

        // Initialize the progress bar
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // cargamos las preferencias
        loadPreferences();
        // iniciamos fragments
        fragmentManager = getFragmentManager();
        listFragment = ListFragment.newInstance(0);
        favoritesFragment = FavoritesFragment.newInstance(0);
        emergencyFragment = EmergencyFragment.newInstance(0);
        // Built after loadPreferences, so it opens at the saved centre and zoom instead of the
        // field defaults.
        mapFragment = MapFragment.newInstance(latitude, longitude, zoom);
        // setRetainInstance keeps this fragment object across configuration changes, and the
        // activity keeps using the same reference.
        mapFragment.setRetainInstance(true);
        trackingSession= TrackingSession.newInstance("","");
        // Ponemos por default el map fragment
        fragmentManager.beginTransaction().replace(R.id.mi_contenedor, mapFragment).commit();
        // executePendingTransactions makes the map the shown fragment before anything below reads
        // its state.
        fragmentManager.executePendingTransactions();
        mapFragment.isVisible();
        // publicidad: AdManager la muestra cuando llega; al tocarla se informa el clic y se abre su enlace
        AdManager.adImageView = (ImageView) findViewById(R.id.publicidad);
        AdManager.getInstance().setContext(context);
        // The ad size comes from the view's layout parameters, as text. The same values are sent
        // with the ad request and the click report.
        final String adWidth = Integer.toString(AdManager.adImageView.getLayoutParams().width);
        final String adHeight = Integer.toString(AdManager.adImageView.getLayoutParams().height);
        AdManager.adImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdManager.getInstance().clickAd(adWidth, adHeight);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AdManager.adLink)));
            }
        });
        // verificamos si es la version plus
        if (MainActivity.planType == MainActivity.PLAN_FREE) {
            checkPurchaseStatus(); // verificamos el estado de la compra con el servidor.
            AdManager.getInstance().requestAd(adWidth, adHeight);
        } else {
            activatePlusPlan();
        }
        // When nothing is saved, the user must choose categories first, because onSearchRequested
        // refuses to query with none.
        if (selectedCategories.isEmpty()) {
            // si no se ha selccionado ninguna categoria
            showCategoriesDialog();
        } else {
            // Rebuilding the categories from the saved indices fills searchState, so a search can
            // run without opening the dialog. It also saves the preferences again.
            setSearchCategories(getSelectedCategories());
        }
    }
}
