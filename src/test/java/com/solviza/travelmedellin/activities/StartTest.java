/*
 * Checks the screen of a first launch: the toolbar and action bar titled with the app name, a
 * drawer of seven items, the map fragment with its map view in the content container, and the
 * categories dialog showing eight choices. Unlike the other tests it does not extend AppTestBase,
 * so no servers start and no static state is reset before the launch.
 */
package com.solviza.travelmedellin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.widget.FrameLayout;

import com.solviza.travelmedellin.R;
import com.solviza.travelmedellin.Start;
import com.solviza.travelmedellin.fragments.MapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartShowsMapDrawerAndCategoriesDialog() throws Exception {
        MainActivity activity = Start.launch();

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.app_name), toolbar.getTitle());
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        assertEquals(7, nav.getMenu().size());
        // Favourites must stay at index 2, the third drawer item.
        assertEquals(R.id.nav_favorites, nav.getMenu().getItem(2).getItemId());
        FrameLayout container = (FrameLayout) activity.findViewById(R.id.mi_contenedor);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.mi_contenedor) instanceof MapFragment);
        assertTrue(container.findViewById(R.id.mapView) != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.lbVtnaCategoriasTittle), shadowOf(dialog).getTitle());
        // Other tests pick these rows by index, as in chooseCategories(1, 3), so the count and
        // order matter.
        assertEquals(8, dialog.getListView().getCount());
    }
}
