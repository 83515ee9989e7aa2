/*
 * Shows a form for entering or editing one place (a Site), pre-filled with the latitude and
 * longitude passed in the starting intent. The "origen" extra sets the mode: "nuevo" creates a new
 * record, and any other value edits or deletes the record whose id is in the id box. The save and
 * delete handlers copy the form into a fresh Site through cargaDatos, open the database through
 * DatabaseHelper, call the matching Site method, and close the helper again. A successful save is
 * published in the static savedSite and returns RESULT_OK, while a successful delete finishes with
 * no result set.
 */
package com.solviza.travelmedellin.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.solviza.travelmedellin.R;
import com.solviza.travelmedellin.database.DatabaseHelper;
import com.solviza.travelmedellin.sites.Site;

import java.io.IOException;

public class NuevoSitio extends Activity {

	/**
	 * Static, so it is shared by every instance of this activity. It is replaced only after a
	 * successful save, so it holds the last site saved here.
	 */
	public static Site savedSite = new Site();
	/**
	 * Mode flag read from the intent in onCreate. cargaDatos and guardaSitio call equals on it, so
	 * it must not be null.
	 */
	String origen;
	EditText cajaNombre;
	EditText cajaDireccion;
	EditText cajaTelefono;
	EditText cajaMovil;
	EditText cajaCy;
	EditText cajaCx;
	EditText cajaWeb;
	EditText cajaId;
	Spinner spinnerCategoria;
	SQLiteDatabase db;
	Site sitio;
	/**
	 * Set only when validation fails, and shown as a toast by guardaSitio.
	 */
	String msgValida;

	/**
	 * Asigna una categoria basada en la cadena que trae el spinner
	 * 
	 * @param categoria
	 *            categoría seleccionada, es la cadena
	 * @return código de la categoría. Cadena de digitos: "01", "02",...
	 */
	public String retornaCodCategoria(String categoria) {
		Log.d(MainActivity.LOG_TAG, "retornaCodCategoria()");
		// Default code, returned for any label that matches none of the branches below. It is the
		// same code as INSTITUCIONALES or GOVERMENT. The match is exact and case-sensitive:
		// "HOSPITALS" gives "14", but "Hospitals" falls through to "15".
		String r = "15";
		if (categoria.equals("ALCALDIAS") || categoria.equals("MAYORALTY")) {
			r = "01";
		} else if (categoria.equals("BIBLIOTECAS")
				|| categoria.equals("LIBRARIES")) {
			r = "02";
		} else if (categoria.equals("BOMBEROS")
				|| categoria.equals("FIRE DEPARTMENT")) {
			r = "03";
		} else if (categoria.equals("CAMARA DE COMERCIO")
				|| categoria.equals("CHAMBER OF COMMERCE")) {
			r = "04";
		} else if (categoria.equals("CARCELES") || categoria.equals("PRISONS")) {
			r = "05";
		} else if (categoria.equals("CEMENTERIOS")
				|| categoria.equals("CEMETERIES")) {
			r = "06";
		} else if (categoria.equals("CENTROS COMERCIALES")
				|| categoria.equals("MALL")) {
			r = "07";
		} else if (categoria.equals("CINES") || categoria.equals("CINEMAS")) {
			r = "08";
		} else if (categoria.equals("CLINICAS") || categoria.equals("CLINICS")) {
			r = "09";
		} else if (categoria.equals("CLUBES SOCIALES")
				|| categoria.equals("CLUB")) {
			r = "10";
		} else if (categoria.equals("EMBAJADAS")
				|| categoria.equals("EMBASSIES")) {
			r = "11";
		} else if (categoria.equals("ESCENARIOS DEPORTIVOS")
				|| categoria.equals("SPORT PLACES")) {
			r = "12";
		} else if (categoria.equals("HIPERMERCADOS")
				|| categoria.equals("SUPERMARKETS")) {
			r = "13";
		} else if (categoria.equals("HOSPITALES")
				|| categoria.equals("HOSPITALS")) {
			r = "14";
		} else if (categoria.equals("INSTITUCIONALES")
				|| categoria.equals("GOVERMENT")) {
			r = "15";
		} else if (categoria.equals("CONSULADOS")
				|| categoria.equals("CONSULATES")) {
			r = "16";
		} else if (categoria.equals("MUSEOS") || categoria.equals("MUSEUMS")) {
			r = "17";
		} else if (categoria.equals("PARQUES") || categoria.equals("PARKS")) {
			r = "18";
		} else if (categoria.equals("PARROQUIAS")
				|| categoria.equals("CHURCH")) {
			r = "19";
		} else if (categoria.equals("PLAZAS DE MERCADO")
				|| categoria.equals("MARKET PLACE")) {
			r = "20";
		} else if (categoria.equals("POLICIA") || categoria.equals("POLICE")) {
			r = "21";
		} else if (categoria.equals("TRANSMILENIO")
				|| categoria.equals("TRANSMILENIO")) {
			r = "22";
		} else if (categoria.equals("SUPERMERCADOS")
				|| categoria.equals("SUPERMARKET")) {
			r = "23";
		} else if (categoria.equals("TEATROS") || categoria.equals("THEATERS")) {
			r = "24";
		} else if (categoria.equals("TERMINAL DE TRANSPORTE")
				|| categoria.equals("TRANSPORT TERMINAL")) {
			r = "25";
		} else if (categoria.equals("UNIVERSIDADES")
				|| categoria.equals("UNIVERSITIES")) {
			r = "26";
		} else if (categoria.equals("AGENCIAS DE VIAJE")
				|| categoria.equals("TRAVEL AGENCIES")) {
			r = "27";
		} else if (categoria.equals("ALQUILER AUTOS")
				|| categoria.equals("CAR RENTAL")) {
			r = "28";
		} else if (categoria.equals("CASAS DE CAMBIO")
				|| categoria.equals("MONEY EXCHANGE")) {
			r = "29";
		} else if (categoria.equals("HOTELES") || categoria.equals("HOTELS")) {
			r = "30";
		} else if (categoria.equals("RESTAURANTES")
				|| categoria.equals("RESTAURANTS")) {
			r = "31";
		} else if (categoria.equals("AEROLINEAS")
				|| categoria.equals("AERLINES")) {
			r = "32";
		} else if (categoria.equals("BARES") || categoria.equals("BAR")) {
			r = "33";
		} else if (categoria.equals("TRANSPORTE")
				|| categoria.equals("TRANSPORT")) {
			r = "34";
		} else if (categoria.equals("BANCOS") || categoria.equals("BANKS")) {
			r = "35";
		} else if (categoria.equals("COLEGIOS")
				|| categoria.equals("HIGH SCHOOL")) {
			r = "36";
		} else if (categoria.equals("DROGUERIAS")
				|| categoria.equals("DRUG STORE")) {
			r = "37";
		} else if (categoria.equals("CAJEROS") || categoria.equals("ATM")) {
			r = "38";
		} else if (categoria.equals("CULTURALES")
				|| categoria.equals("CULTURAL INSTITUTIONS")) {
			r = "39";
		} else if (categoria.equals("MONUMENTOS")
				|| categoria.equals("MONUMENTS")) {
			r = "40";
		} else if (categoria.equals("COMIDAS RAPIDAS")
				|| categoria.equals("FAST FOOD")) {
			r = "41";
		} else if (categoria.equals("SALSAMENTARIAS")
				|| categoria.equals("GROCERY STORES")) {
			r = "42";
		} else if (categoria.equals("PANADERIAS")
				|| categoria.equals("BAKERY")) {
			r = "43";
		} else if (categoria.equals("ESTABLECIMIENTO DE COMERCIO")
				|| categoria.equals("COMMERCE")) {
			r = "44";
		} else if (categoria.equals("ESTACIONES DE SERVICIO")
				|| categoria.equals("GAS")) {
			r = "45";
		}
		Log.d(MainActivity.LOG_TAG, "categoria resultante = " + r);
		return r;
	}

	public void inicializaFormulario() {

		Log.d(MainActivity.LOG_TAG, "inicializaFormulario()");

		// Binds every form view. onCreate calls this before anything else, because the other
		// methods read these fields without null checks.
		cajaNombre = (EditText) findViewById(R.id.EditTextNombre);
		cajaDireccion = (EditText) findViewById(R.id.EditTextDireccion);
		cajaTelefono = (EditText) findViewById(R.id.EditTextPhone);
		cajaMovil = (EditText) findViewById(R.id.EditTextMobile);
		cajaCy = (EditText) findViewById(R.id.EditTextCy);
		cajaCx = (EditText) findViewById(R.id.EditTextCx);
		cajaWeb = (EditText) findViewById(R.id.EditTextWeb);
		cajaId = (EditText) findViewById(R.id.EditTextId);
		spinnerCategoria = (Spinner) findViewById(R.id.spinnerCategory);
	}

	public void cargaDatos(Site s) {
		Log.d(MainActivity.LOG_TAG, "cargaDatos()");
		// The spinner's display text, in Spanish or English, is turned into a two-digit category
		// code here.
		s.setCategory(retornaCodCategoria(spinnerCategoria.getSelectedItem()
				.toString()));
		s.setCellPhone(cajaMovil.getText().toString());
		s.setAddress(cajaDireccion.getText().toString());
		s.setName(cajaNombre.getText().toString());
		s.setPhone(cajaTelefono.getText().toString());
		// Latitude (cajaCy) is passed first and longitude (cajaCx) second, matching how onCreate
		// fills them.
		s.setLocation(cajaCy.getText().toString(), cajaCx.getText().toString());
		s.setWebsite(cajaWeb.getText().toString());
		// The code is always the next id, even when editing. obtieneUltimoId opens and closes its
		// own helper before the caller opens another.
		s.setCode(Integer.toString(obtieneUltimoId()));
		if (!origen.equals("nuevo")) { // si es edicion de registro antiguo
			// In edit mode the id box must hold a decimal integer, otherwise Integer.valueOf
			// throws NumberFormatException.
			s.setSiteId(Integer.valueOf(cajaId.getText().toString()));
		}
	}

	public int obtieneUltimoId() {
		Log.d(MainActivity.LOG_TAG, "obtieneUltimoId()");
		int r = 0;
		Site ultimo = new Site();

		DatabaseHelper dbHelper = new DatabaseHelper(NuevoSitio.this,
				DatabaseHelper.DATABASE_NAME, null,
				DatabaseHelper.DATABASE_VERSION);
		// An IOException is only printed, so db keeps whatever value it had before. It is then
		// checked with isOpen below.
		try {
			dbHelper.createDatabase();
			db = dbHelper.openDatabase();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		// Obtiene último ID desde la base de datos
		if (db.isOpen()) {
			// If the database is not open, r stays 0 and the method returns 1.
			r = ultimo.getLastSiteId(db, this.getBaseContext());
		}
		dbHelper.close();
		// The result is one past the stored last id. If getLastSiteId returns 41, the method
		// returns 42.
		r = r + 1;
		Log.d(MainActivity.LOG_TAG, "ultimo Id = " + r);
		return r;
	}

	public void borraSitio(View v) {
		Log.d(MainActivity.LOG_TAG, "borraSitio()");
		sitio = new Site();
		// The whole form is loaded, including the site id in edit mode, which deleteSite
		// presumably uses to find the row.
		cargaDatos(sitio);
		DatabaseHelper dbHelper = new DatabaseHelper(NuevoSitio.this,
				DatabaseHelper.DATABASE_NAME, null,
				DatabaseHelper.DATABASE_VERSION);
		try {
			dbHelper.createDatabase();
			db = dbHelper.openDatabase();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		if (db.isOpen()) { // si ya se habia abierto la base de datos
			Boolean resultadoBorrado = sitio.deleteSite(db, this.getBaseContext());
			// The helper is closed before the result is acted on, so both the finish path and the
			// error toast run with the database closed.
			dbHelper.close();
			if (resultadoBorrado) {
				// A successful delete finishes without calling setResult.
				finish();
			} else {
				Toast.makeText(getBaseContext(), "Error al borrar sitio ", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	public Boolean verificaDatosIngresados() {
		// Check if campo nombre has something
		Boolean valida = true;
		Log.d(MainActivity.LOG_TAG, "verificaDatosIngresados()");
		// Only an empty name fails. A name made of spaces has length 1 or more and passes.
		if (cajaNombre.getText().toString().length() < 1) {
			msgValida = getResources().getString(R.string.lbErrorEmptyName);
			valida = false;
		}
		return valida;
	}

	public void guardaSitio(View v) {
		Log.d(MainActivity.LOG_TAG, "guardaSitio()");
		if (verificaDatosIngresados()) {
			sitio = new Site();

			cargaDatos(sitio);

			DatabaseHelper dbHelper = new DatabaseHelper(NuevoSitio.this,
					DatabaseHelper.DATABASE_NAME, null,
					DatabaseHelper.DATABASE_VERSION);
			try {
				dbHelper.createDatabase();
				db = dbHelper.openDatabase();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
			if (db.isOpen()) { // si ya se habia abierto la base de datos
				Boolean resultadoGuardado;
				// si es registro nuevo
				if (origen.equals("nuevo")) { 
					resultadoGuardado = sitio.saveSite(db,
							this.getBaseContext());
				} else { // si es edición de registro antiguo, con Id = registro
					resultadoGuardado = sitio.editSite(db,
							this.getBaseContext());
				}
				dbHelper.close();
				if (resultadoGuardado) {
					// The static field is updated before finish, so the caller can read the saved
					// site once it gets RESULT_OK.
					savedSite = sitio;
					Intent intent = new Intent();
					// The result intent carries no extras; the saved data travels only through
					// savedSite.
					setResult(RESULT_OK, intent);
					finish();
				} else {
					Toast.makeText(getBaseContext(), "Error al guardar sitio ",
							Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			// Shown when the name check fails; nothing is written to the database.
			Toast.makeText(getBaseContext(), msgValida, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nuevositio);

		Log.d(MainActivity.LOG_TAG, "onCreate NuevoSitio");
		inicializaFormulario();

		// Obtiene valores extra pasados en el intent
		Bundle b = getIntent().getExtras();
		// Assumes the starting intent has extras. Missing coordinate keys give null, which setText
		// accepts, but a missing "origen" makes the equals call below throw.
		String lat = b.getString("latitud");
		String lon = b.getString("longitud");
		origen = b.getString("origen");

		Log.d(MainActivity.LOG_TAG, "lat = " + lat + " lon = " + lon);

		cajaCy.setText(lat);
		cajaCx.setText(lon);

		if (origen.equals("nuevo")) {
			Log.d(MainActivity.LOG_TAG, "registro nuevo");
		} else {
			Log.d(MainActivity.LOG_TAG, "registro antiguo");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items, so the menu is allowed but holds nothing.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// No items are handled here; every selection goes to the default Activity handling.
		return super.onOptionsItemSelected(item);
	}

}
