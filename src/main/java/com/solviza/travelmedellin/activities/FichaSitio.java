/*
 * Shows one site's details as a card, choosing the site by the "origen" extra. "listado" reads
 * SiteRegistry.sites at the "position" extra, and any other value takes SiteRegistry.selectedSite,
 * which must be set before this starts.
 */
package com.solviza.travelmedellin.activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.solviza.travelmedellin.R;
import com.solviza.travelmedellin.sites.Site;
import com.solviza.travelmedellin.sites.SiteRegistry;

/**
 * Ficha de un sitio: del listado (origen "listado", el sitio en la posicion indicada) o de los
 * favoritos (origen "favorito", SiteRegistry.selectedSite).
 */
public class FichaSitio extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fichasitio);

		// Callers must put "origen" in the extras, and also "position" when it is "listado"; the
		// card has no default site.
		Bundle b = getIntent().getExtras();
		String origen = b.getString("origen");
		Log.d(MainActivity.LOG_TAG, "onCreate FichaSitio origen = " + origen);
		Site sitio;
		if (origen.equals("listado")) {
			sitio = SiteRegistry.sites.get(b.getInt("position"));
		} else {
			// Every origen other than "listado" lands here, so the favourites list has to set
			// selectedSite first.
			sitio = SiteRegistry.selectedSite;
		}

		((TextView) findViewById(R.id.tvNombre)).setText(sitio.name);
		((TextView) findViewById(R.id.tvDireccion)).setText(sitio.address);
		((TextView) findViewById(R.id.tvTelefonos)).setText((sitio.phone + " " + sitio.cellPhone).trim());
		((TextView) findViewById(R.id.tvWeb)).setText(sitio.website);
		((TextView) findViewById(R.id.tvResumen)).setText(sitio.summary);
	}
}
