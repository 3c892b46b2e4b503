package com.dalnetix.providerchina;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.dalnetix.providerchina.gcm.PushBean;
import com.dalnetix.providerchina.gcm.PushHelper;
import com.dalnetix.providerchina.ui.activity.HomeActivity;
import com.dalnetix.providerchina.ui.activity.provider.HomeProviderActivity;
import com.dalnetix.providerchina.ui.fragment.NewJobFragment;
import com.dalnetix.providerchina.utils.PrefUtils;
import com.dalnetix.providerchina.utils.WebSocketManagerService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The socket service connected to the stand-in's push channel, as the app runs it.
 */
public class PushTest extends AppTest {
    /**
     * The application Robolectric built for the test; its NotificationManager shadow records the
     * notifications the tests look for.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by connect or directly by a test; it stays null in tests that never start the service.
     */
    private ServiceController<WebSocketManagerService> socket;

    private void connect(String id) {
        socket = Robolectric.buildService(WebSocketManagerService.class).create().startCommand(0, 1);
        waitFor("socket " + id, () -> server.connected(id));
    }

    @After
    public void closeSocket() {
        // destroy runs the service's onDestroy; the null check covers the test that pushes without
        // any socket.
        if (socket != null) socket.destroy();
    }

    @Test
    public void providerHearsOfANewCase() {
        signedInAs(true, "1");
        Activity home = start(HomeProviderActivity.class);
        connect("p1");
        // The result is dropped; the call comes before the push because the wait below only peeks
        // at the next started activity, so a start still queued from earlier would satisfy it at
        // once.
        lastStarted(home);
        server.newCase("1", "RSR");
        waitFor("provider home restarted", () -> {
            Intent i = shadowOf(home).peekNextStartedActivity();
            return i != null && HomeProviderActivity.class.getName().equals(i.getComponent().getClassName());
        });
        Intent restart = lastStarted(home);
        // The restart must carry FLAG_ACTIVITY_CLEAR_TASK, so the earlier provider home is not
        // left beneath the new one.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are matched by their text extra ("android.text", the key behind
        // Notification.EXTRA_TEXT), not by title, and the text must equal the string exactly.
        assertTrue(shadowOf(notifications).getAllNotifications().stream().anyMatch(n -> "收到新案件".equals(n.extras.getString("android.text"))));
    }

    @Test
    public void slowPushChannelDoesNotHoldTheStart() {
        signedInAs(true, "1");
        server.connectDelayMillis = 3000;
        long begun = System.currentTimeMillis();
        socket = Robolectric.buildService(WebSocketManagerService.class).create().startCommand(0, 1);
        // Worked case: with the 3000 ms delay, a start that awaited the connection would take over
        // 3000 ms and fail this 2000 ms bound, so passing shows startCommand does not wait for the
        // socket.
        assertTrue(System.currentTimeMillis() - begun < 2000);
        // The socket must still connect once the delay ends, so this wait has to last beyond 3000
        // ms.
        waitFor("socket p1", () -> server.connected("p1"));
    }

    @Test
    public void pushWithoutATypeChangesNothingOnScreen() {
        signedInAs(false, "7");
        start(HomeActivity.class);
        // No socket is connected in this test: a freshly constructed PushBean is handed straight
        // to PushHelper.
        new PushHelper(app).messageReceived(new PushBean());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void providerIsToldOfAnUnansweredJob() {
        signedInAs(true, "1");
        start(HomeProviderActivity.class);
        connect("p1");
        server.dispatch("502", "8");
        // With zero, the job counts as unanswered at once, because now minus dispatched_at is
        // always at least 0.
        server.timeoutMillis = 0;
        server.timeouts();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("time-out notice", () -> shadowOf(notifications).getAllNotifications().stream()
                .anyMatch(n -> "司机接单超时".equals(n.extras.getString("android.text"))));
    }

    @Test
    public void driverIsOfferedAJobThenItIsCancelled() {
        signedInAs(false, "7");
        HomeActivity home = start(HomeActivity.class);
        connect("d7");
        // Pushes "1,<case_id>,502" to the "d7" channel; drivers get this comma-separated form,
        // while providers get JSON.
        server.dispatch("502", "7");
        // The offer counts as shown once the fragment in R.id.container is a NewJobFragment.
        waitFor("job offer", () -> ((AppCompatActivity) home).getSupportFragmentManager().findFragmentById(R.id.container) instanceof NewJobFragment);
        // The app records the offered case and a busy flag in shared preferences; the cancellation
        // below must undo both.
        assertEquals("502", PrefUtils.getSharedPrefString(app, "case_history_id"));
        assertTrue(PrefUtils.getSharedPrefBoolean(app, "have_a_job"));

        // Dropped for the same reason as in providerHearsOfANewCase: the peek below must only see
        // a start made after the cancellation.
        lastStarted(home);
        // Sets the case's step to 0 and, since driver 7 holds it, pushes "2,<case_id>,502" to
        // "d7".
        server.customerCancels("502");
        waitFor("home shown again", () -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), lastStarted(home).getComponent().getClassName());
        assertFalse(PrefUtils.getSharedPrefBoolean(app, "have_a_job"));
        // Only the value 502 is ruled out; the test does not check what replaced it.
        assertFalse(PrefUtils.getSharedPrefString(app, "case_history_id").equals("502"));
    }
}
