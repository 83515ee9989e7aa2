package com.solviza.travelmedellin;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.Toast;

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
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

import stubserver.StandInServer;

/**
 * Starts the app: MainActivity under Robolectric, the app's host here, with the manifest's
 * permissions granted as an install would, and the stand-in servers (stubs/server) as its web
 * servers; then prints what the first screen shows.
 * Run: mvn -q test-compile exec:java
 */
public class Start {
    private static PausedExecutorService background;
    private static ActivityController<MainActivity> running;

    public static void main(String[] args) throws IOException {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // The app's connection check runs this command. A loopback ping answers with no outside
        // network, and a test sets it to false to act offline.
        System.setProperty("travelmedellin.ping", "ping -c 1 127.0.0.1");
        // Port 0 lets the server pick a free port, which useServers reads back.
        StandInServer servers = StandInServer.start(0);
        useServers(servers);
        Result result = JUnitCore.runClasses(FirstScreen.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        servers.stop();
        // Exit code 1 on any failure. System.exit also ends threads that the servers or
        // Robolectric leave running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The app reaches its servers through the stand-in, as its HTTP proxy. */
    public static void useServers(StandInServer servers) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(servers.port()));
    }

    /** Installs and launches the app; returns it once its first screen has settled. */
    public static MainActivity launch() throws PackageManager.NameNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        // Grants exactly what the manifest requests. open() alone starts with no permissions, like
        // an install where they were denied.
        String[] requested = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(requested);
        return open();
    }

    /** Launches the app with the permissions it holds; returns it once its first screen has settled. */
    public static MainActivity open() {
        // A new paused executor for each launch. AsyncTasks wait here until settle runs them, so
        // the screen can be checked while a request is still pending.
        background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        running = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        return running.get();
    }

    /** The user leaves the app for another and comes back to it. */
    public static void leaveAndReturn() {
        // The same order of lifecycle calls Android makes when the user switches away and back.
        running.pause().stop().restart().start().resume();
        settle();
    }

    /** The phone's device id, as the telephony service reports it. */
    public static void setDeviceId(String id) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(id);
    }

    /** Lets the app's background requests finish and their results reach the screen. */
    public static void settle() {
        // Loops because each side can feed the other: a task posts its result to the main looper,
        // and main-thread code can start new tasks. It stops after a pass that ran no background
        // task.
        do {
            shadowOf(getMainLooper()).idle();
        } while (background.runAll() > 0);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class FirstScreen {
        @Test
        public void show() throws Exception {
            // A phone has a device id, which the purchase check sends; a made-up one.
            setDeviceId("356938035643809");
            MainActivity activity = launch();
            Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
            System.out.println("Pantalla: " + toolbar.getTitle());
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Null when no dialog was built. A dismissed dialog is skipped.
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Ventana: " + shadowOf(dialog).getTitle());
                ListView items = dialog.getListView();
                // A dialog without a list returns no ListView, hence the null check.
                for (int i = 0; items != null && i < items.getCount(); i++) {
                    System.out.println("  [" + (items.isItemChecked(i) ? "x" : " ") + "] " + items.getItemAtPosition(i));
                }
            }
            // Each toast of the first screen, in order; a toast keeps its text in its shadow alone.
            for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
                System.out.println("Aviso: " + ReflectionHelpers.getField(shadowOf(toast), "text"));
            }
        }
    }
}
