/*
 * Base class for the app's Robolectric tests. Before each test it starts the stub server once per
 * JVM, resets it and grants the app's runtime permissions; after each test it waits until no
 * network call is running. Subclasses drive screens through helpers that start activities, click,
 * fill text, press dialog buttons and tap rows. Each helper runs the main looper afterwards, so
 * posted work is done before the next check.
 */
package com.dalnetix.providerchina;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalnetix.providerchina.utils.BasicHttp;
import com.dalnetix.providerchina.utils.PrefUtils;
import com.dalnetix.stub.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the back-end stand-in (stubs/server), which listens on
 * the "provider.host" setting's port and starts each test from its seed data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * One server serves every test in the JVM, and reset() alone separates the tests.
     */
    protected static BackendServer server;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            // The setting must have the form host:port. The text after the first colon is the
            // port, so "localhost:8089" gives 8089.
            server = new BackendServer(Integer.parseInt(System.getProperty("provider.host").split(":")[1])).start();
        }
        server.reset();
        // Robolectric plays no real media, so every source is described as a 300 ms clip that
        // prepares at once.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(300, 0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Lets the answers still under way reach the app within this test: Robolectric runs what is
     * left on the main thread while it starts the next test, before its application exists.
     */
    @After
    public void settle() {
        // An array so the lambda can update it. The wait ends only after no call has run for more
        // than 100 ms in a row.
        long[] quietSince = {System.currentTimeMillis()};
        waitFor("calls under way", () -> {
            if (callsUnderWay()) quietSince[0] = System.currentTimeMillis();
            return System.currentTimeMillis() - quietSince[0] > 100;
        });
    }

    /** BasicHttp's calls and Retrofit's (whose threads are named "Retrofit-Idle" between calls). */
    private static boolean callsUnderWay() {
        if (BasicHttp.mOkHttpClient.dispatcher().runningCallsCount() > 0) return true;
        // Any Retrofit thread with another name is taken to be in a call.
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.getName().startsWith("Retrofit-") && !thread.getName().equals("Retrofit-Idle")) return true;
        return false;
    }

    private static Process s3;

    /**
     * The fake S3 server (s3rver, installed by npm in stubs/s3) on the "s3.endpoint" setting's
     * port, with the app's bucket; its files are under target/s3.
     */
    protected static void startS3() throws Exception {
        // Started once per JVM and stopped by the shutdown hook when the JVM exits.
        if (s3 != null) return;
        String port = System.getProperty("s3.endpoint").replaceAll(".*:", "");
        s3 = new ProcessBuilder("node", "stubs/s3/node_modules/s3rver/bin/s3rver.js", "-d", "target/s3", "-a", "127.0.0.1",
                "-p", port, "--silent", "--allow-mismatched-signatures", "--configure-bucket", com.dalnetix.providerchina.s3.S3Helper.BUCKET)
                .redirectErrorStream(true).redirectOutput(new java.io.File("target/s3rver.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(s3::destroy));
        long end = System.currentTimeMillis() + 20000;
        // Tries a connection every 100 ms. The first one accepted means the server is listening,
        // and after 20 s the test fails.
        while (true) {
            try (java.net.Socket socket = new java.net.Socket("127.0.0.1", Integer.parseInt(port))) {
                return;
            } catch (java.io.IOException e) {
                if (System.currentTimeMillis() > end) fail("s3rver did not start");
                Thread.sleep(100);
            }
        }
    }

    /** True if the fake S3 server holds the object of this address. */
    protected static boolean inS3(String url) {
        // The object is found by the address's last path segment, matched as a prefix of the file
        // names in the bucket folder. If the folder does not exist, the result is false.
        String key = android.net.Uri.parse(url).getLastPathSegment();
        java.io.File[] files = new java.io.File("target/s3/" + com.dalnetix.providerchina.s3.S3Helper.BUCKET).listFiles();
        if (files == null) return false;
        for (java.io.File f : files) if (f.getName().startsWith(key)) return true;
        return false;
    }

    /** Runs the main thread until the condition holds (10 s at most). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // The failure message lists the requests the stub server received.
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what + "; server saw " + server.requests);
            // Runs the main-thread work posted so far, then sleeps so that background threads can
            // progress.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Runs the looper once more after success, for work posted while the condition was being
        // checked.
        ShadowLooper.idleMainLooper();
    }

    protected static void waitForToast(String text) {
        // Only the latest toast is compared, so an earlier matching toast does not count.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the screen through create, start and resume until it is visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    /** The screen the app asked for last (null if none); earlier requests are dropped. */
    protected static Intent lastStarted(Activity from) {
        Intent last = shadowOf(from).getNextStartedActivity();
        // Cleared so that a later call sees only screens asked for after this one.
        shadowOf(from).clearNextStartedActivities();
        return last;
    }

    /** Starts the screen the app asked for last, as Android would. */
    protected static Activity next(Activity from) {
        Intent intent = lastStarted(from);
        if (intent == null) fail("no screen was started from " + from.getClass().getSimpleName());
        try {
            // The class comes from the intent's explicit component. The same intent is passed on,
            // so its extras reach the new screen.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return start(type, intent);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        // Runs the work the click posted on the main thread before the test goes on.
        ShadowLooper.idleMainLooper();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The dialog on top, as the user sees it. */
    protected static android.app.Dialog dialog() {
        // Runs posted work first, so a dialog shown from a callback is already there.
        ShadowLooper.idleMainLooper();
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    protected static void click(android.app.Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Presses the dialog's OK (positive) or cancel (negative) button. */
    protected static void press(int which) {
        android.app.Dialog d = dialog();
        // The dialog may come from the support library or the platform. which is a
        // DialogInterface.BUTTON_ constant, such as BUTTON_POSITIVE.
        android.widget.Button b = d instanceof android.support.v7.app.AlertDialog
                ? ((android.support.v7.app.AlertDialog) d).getButton(which) : ((android.app.AlertDialog) d).getButton(which);
        b.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps row `position` of a list, as the user would. */
    protected static void tapRow(android.widget.ListView list, int position) {
        // No row view is passed, and the position also serves as the row id.
        list.performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }

    protected static void signedInAs(boolean provider, String id) {
        PrefUtils.setSharedPrefBooleanData(RuntimeEnvironment.getApplication(), "is_loggedin", true);
        PrefUtils.setSharedPrefBooleanData(RuntimeEnvironment.getApplication(), "is_provider", provider);
        PrefUtils.setSharedPrefStringData(RuntimeEnvironment.getApplication(), "driver_id", id);
        // The stub server's records with this driver id are also marked signed in, so server and
        // app agree.
        server.drivers.values().stream().filter(d -> d.getString("driver_id").equals(id)).forEach(d -> d.put("is_login", "1"));
    }
}
