/*
 * Shows the help screen; onCreate only sets the help layout, with no data or listeners.
 */
package com.solviza.travelmedellin.activities;

import android.app.Activity;
import android.os.Bundle;

import com.solviza.travelmedellin.R;

/**
 * Pantalla de ayuda.
 */
public class Ayuda extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ayuda);
	}
}
