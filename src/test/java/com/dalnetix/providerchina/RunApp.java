/*
 * Runs as a manual launch rather than as an assertion. It makes sure some back-end answers on the
 * configured port, lets the splash screen hand over, and dumps the splash and the screen it
 * started. Each dump is a "== ActivityName" line followed by one bracketed line per visible,
 * non-empty TextView, in view-tree order.
 */
package com.dalnetix.providerchina;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnetix.providerchina.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: the README's start command. Starts the launcher with the real Application class,
 * against the back-end stand-in on the "provider.host" setting's port (started here unless one
 * already listens there), and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    @Test
    public void run() throws Exception {
        int port = Integer.parseInt(System.getProperty("provider.host").split(":")[1]);
        // A successful connect means something already listens there; try-with-resources closes
        // the probe at once.
        try (java.net.Socket probe = new java.net.Socket("127.0.0.1", port)) {
            System.out.println("using the back-end on port " + port);
        } catch (java.io.IOException free) {
            new com.dalnetix.stub.BackendServer(port).start();
        }
        Activity splash = Robolectric.setupActivity(SplashActivity.class);
        print(splash);
        // Runs what the main looper has posted for the next 1300 ms of simulated time; the splash
        // must have started its next screen by then, or next is null and the line below throws.
        ShadowLooper.idleMainLooper(1300, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Builds the next screen from the splash's own intent, so its extras arrive, and setup
        // takes it through create, start and resume before it is printed.
        print(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get());
    }

    private static void print(Activity activity) {
        StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName() + "\n");
        collect(activity.getWindow().getDecorView(), out);
        System.out.println(out);
    }

    private static void collect(View view, StringBuilder out) {
        // Invisible and gone views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons and edit fields are TextView subclasses, so their text is printed too; empty
        // text is left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  [").append(((TextView) view).getText()).append("]\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
