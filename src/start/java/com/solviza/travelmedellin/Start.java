package com.solviza.travelmedellin;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.pm.PackageManager;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.solviza.travelmedellin.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app: MainActivity under Robolectric, the app's host here, with the manifest's
 * permissions granted as an install would; then prints what the first screen shows.
 * Run: mvn -q test-compile exec:java
 */
public class Start {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(FirstScreen.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Grants what the manifest asks for, as installing the app would. */
    public static void grantManifestPermissions() throws PackageManager.NameNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        String[] requested = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(requested);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class FirstScreen {
        @Test
        public void show() throws Exception {
            grantManifestPermissions();
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            ShadowLooper.idleMainLooper();
            MainActivity activity = controller.get();
            Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
            System.out.println("Pantalla: " + toolbar.getTitle());
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Ventana: " + shadowOf(dialog).getTitle());
                ListView items = dialog.getListView();
                for (int i = 0; items != null && i < items.getCount(); i++) {
                    System.out.println("  [" + (items.isItemChecked(i) ? "x" : " ") + "] " + items.getItemAtPosition(i));
                }
            }
            System.out.println("Aviso: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
