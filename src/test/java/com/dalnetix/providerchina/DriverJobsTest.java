/*
 * Runs the driver side of the app end to end under Robolectric: sign-in from the role screen, a
 * polled job offer on HomeActivity, accepting, rejecting or losing it to a cancellation, payment
 * polling, location updates and the slide-down menu. Each test seeds the shared `server` state
 * from AppTest (case 502, driver 7), drives the views through helpers such as click, type and
 * waitFor, then checks both what the server recorded and what the app wrote through PrefUtils.
 * homeWithOffer is the common start for the offer tests, and viewOffer builds on it. Started
 * activities and services are read from the shadow queues, and each read removes the entry it
 * returns.
 */
package com.dalnetix.providerchina;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.dalnetix.providerchina.base.ProviderApp;
import com.dalnetix.providerchina.contract.JobStatus;
import com.dalnetix.providerchina.services.CheckDriverJobManger;
import com.dalnetix.providerchina.services.CheckPaymentStatusService;
import com.dalnetix.providerchina.services.LocationUpdateService;
import com.dalnetix.providerchina.ui.activity.HomeActivity;
import com.dalnetix.providerchina.ui.activity.LanguageActivity;
import com.dalnetix.providerchina.ui.activity.ProfileActivity;
import com.dalnetix.providerchina.ui.activity.SelectRoleActivity;
import com.dalnetix.providerchina.ui.activity.driver.NewJobDetailActivity;
import com.dalnetix.providerchina.ui.activity.knowledgebase.SelectCarActivity;
import com.dalnetix.providerchina.ui.fragment.HomeFragment;
import com.dalnetix.providerchina.ui.fragment.NewJobFragment;
import com.dalnetix.providerchina.utils.PrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DriverJobsTest extends AppTest {
    /**
     * Application context from Robolectric, used to read the preferences and string resources the
     * app writes, so assertions compare against the same values the screens use.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Returns whatever fragment sits in R.id.container, which is how the tests tell the offer
     * (NewJobFragment) from the plain home (HomeFragment); the cast throws ClassCastException for
     * an activity that is not an AppCompatActivity.
     */
    private static Fragment shown(Activity home) {
        return ((AppCompatActivity) home).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Case 502 is dispatched to driver 7, who waits for jobs on the home screen. */
    private HomeActivity homeWithOffer() {
        // Giving case 502 to driver 7 with driver_status "14" is what makes the home's poll find
        // it as a new job; the accept tests later see this status move to "100".
        server.cases.get("502").fluentPut("driver_id", "7").fluentPut("driver_status", "14");
        // The false selects the driver role, matching is_provider being false after a real driver
        // login in driverSignsInFromTheRoleChoice.
        signedInAs(false, "7");
        HomeActivity home = start(HomeActivity.class);
        // Checking the customer name as well as the fragment means callers never read the offer
        // before its case details are filled in.
        waitFor("job offer", () -> shown(home) instanceof NewJobFragment && text(home, R.id.profile_name_tv).length() > 0);
        return home;
    }

    @Test
    public void driverSignsInFromTheRoleChoice() {
        Activity role = start(SelectRoleActivity.class);
        // The driver button has to be pressed first; only then does the driver login button below
        // apply to the driver form.
        click(role, R.id.btn_driver);
        click(role, R.id.driver_login_btn);
        // With the phone field still empty, login is refused with this toast.
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(role, R.id.driver_phone_et, "13800000007");
        type(role, R.id.driver_pass_et, "driver123");
        click(role, R.id.driver_login_btn);
        // Login answers asynchronously, so the test waits until a start is queued;
        // peekNextStartedActivity leaves it in the queue for the next line to take.
        waitFor("driver home", () -> shadowOf(role).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(role).getNextStartedActivity().getComponent().getClassName());
        // The login response is stored in preferences: driver id and plate number, the driver role
        // (is_provider false) and a token that is checked only by its "t7-" prefix.
        assertEquals("7", PrefUtils.getSharedPrefString(app, "driver_id"));
        assertEquals("沪A12345", PrefUtils.getSharedPrefString(app, "plate_number"));
        assertFalse(PrefUtils.getSharedPrefBoolean(app, "is_provider"));
        assertTrue(PrefUtils.getSharedPrefString(app, "Auth_Token").startsWith("t7-"));
    }

    @Test
    public void polledJobIsOfferedOnce() {
        HomeActivity home = homeWithOffer();
        assertEquals("赵六", text(home, R.id.profile_name_tv));
        // Showing the offer also stores its case history id, which later screens read from
        // preferences.
        assertEquals("502", PrefUtils.getSharedPrefString(app, "case_history_id"));
        // A second HomeActivity is built and the main looper drained; the server must still have
        // seen exactly one check_new_job_arrived request, so a new home does not poll again while
        // the offer is stored.
        Robolectric.buildActivity(HomeActivity.class).setup();
        ShadowLooper.idleMainLooper();
        assertEquals(1, server.requests.stream().filter(r -> r.contains("check_new_job_arrived")).count());
        click(home, R.id.profile_name_tv);
        // Tapping the customer name starts a dial intent whose data is a tel: URI with the
        // customer's number.
        assertEquals("tel:13900000002", shadowOf(home).getNextStartedActivity().getData().toString());
    }

    @Test
    public void acceptedJobWaitsForPaymentThenGoes() {
        HomeActivity home = homeWithOffer();
        click(home, R.id.new_job_accept_btn);
        // Accepting moves the server's driver_status from "14" to "100".
        waitFor("accepted", () -> "100".equals(server.cases.get("502").getString("driver_status")));
        // startedServices drains the queue, so this keeps checking until the home has started
        // CheckPaymentStatusService at least once.
        waitFor("payment polling", () -> startedServices(home).contains(CheckPaymentStatusService.class.getName()));
        // job_status YELLOW in preferences is the state a fresh home reads to show the
        // waiting-for-payment text, as the next screen checks.
        assertEquals(JobStatus.YELLOW.value, PrefUtils.getSharedPrefInt(app, "job_status"));

        HomeActivity yellow = start(HomeActivity.class);
        assertEquals(app.getString(R.string.msg_wait_payment), text(yellow, R.id.home_status_desc_tv));
        // Robolectric only records startService intents, so the polling service is built and given
        // a start command by hand here.
        Robolectric.buildService(CheckPaymentStatusService.class).create().startCommand(0, 1);
        // Waiting for the first poll before paying makes that poll see an unpaid case, so the
        // repeated poll is what notices the payment.
        waitFor("first poll", () -> server.requests.stream().anyMatch(r -> r.contains("check_job_payment_status")));
        server.pay("502");
        // The service asks again every 30 s until the customer has paid.
        waitFor("paid", () -> {
            // Each check advances the main looper by 30 seconds, which is enough to fire the next
            // scheduled poll; the loop ends once the service has set have_a_push.
            ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
            return PrefUtils.getSharedPrefBoolean(app, "have_a_push");
        });
        // next(yellow) takes the activity the waiting home started after payment; that screen must
        // reach the msg_go text.
        Activity green = next(yellow);
        waitFor("green light", () -> app.getString(R.string.msg_go).equals(text(green, R.id.home_status_tv)));
    }

    @Test
    public void rejectedJobReturnsHome() {
        HomeActivity home = homeWithOffer();
        click(home, R.id.new_job_reject_btn);
        // Rejecting swaps the offer fragment for HomeFragment on the same activity, without
        // starting a new screen.
        waitFor("home light", () -> shown(home) instanceof HomeFragment);
        // The server frees the case by clearing driver_id, and the app drops have_a_job so the
        // next poll can offer a new job.
        assertEquals("", server.cases.get("502").getString("driver_id"));
        assertFalse(PrefUtils.getSharedPrefBoolean(app, "have_a_job"));
    }

    /** 查看 on the offer: the home opens the job screen for its answer (request 103). */
    private static NewJobDetailActivity viewOffer(HomeActivity home, AtomicReference<Intent> request) {
        click(home, R.id.new_job_view_btn);
        // The view button's intent is kept in `request`, because receiveResult needs the very
        // intent that started the job screen to deliver its result back to the home.
        request.set(lastStarted(home));
        // Robolectric does not open the started screen itself, so it is launched here with the
        // home's intent.
        NewJobDetailActivity job = start(NewJobDetailActivity.class, request.get());
        // The accept button reading "接单" means the job screen has loaded the case in its offer
        // state.
        waitFor("offer on the job screen", () -> "接单".equals(text(job, R.id.job_accept_btn)));
        return job;
    }

    @Test
    public void acceptedOnTheJobScreen() {
        HomeActivity home = homeWithOffer();
        AtomicReference<Intent> request = new AtomicReference<>();
        NewJobDetailActivity job = viewOffer(home, request);
        click(job, R.id.job_accept_btn);
        // The button label moving to "出发" shows the server took the acceptance and the screen
        // moved to its next step.
        waitFor("accepted", () -> "出发".equals(text(job, R.id.job_accept_btn)));
        // Robolectric does not route one activity's result to another, so the job screen's result
        // code is handed to the home by hand; the home then sets YELLOW and starts the payment
        // service.
        shadowOf(home).receiveResult(request.get(), shadowOf(job).getResultCode(), null);
        assertEquals(JobStatus.YELLOW.value, PrefUtils.getSharedPrefInt(app, "job_status"));
        assertTrue(startedServices(home).contains(CheckPaymentStatusService.class.getName()));
        waitFor("home light", () -> shown(home) instanceof HomeFragment);
    }

    @Test
    public void refusedOnTheJobScreenWithAReason() {
        HomeActivity home = homeWithOffer();
        AtomicReference<Intent> request = new AtomicReference<>();
        NewJobDetailActivity job = viewOffer(home, request);
        click(job, R.id.job_reject_btn);
        // Refusing opens a dialog whose spinner holds the refusal reasons, loaded from the server,
        // hence the wait on its adapter.
        android.app.Dialog refuse = dialog();
        android.widget.Spinner reasons = refuse.findViewById(R.id.sp_type);
        waitFor("reasons", () -> reasons.getAdapter() != null);
        // The dialog's confirm button reuses the id new_job_accept_btn; pressing it before any
        // reason is picked only shows this toast.
        click(refuse, R.id.new_job_accept_btn);
        assertEquals("请选择拒绝原因", ShadowToast.getTextOfLatestToast());
        // The selection listener is called directly with position 2, as a user's pick would
        // trigger it.
        reasons.getOnItemSelectedListener().onItemSelected(reasons, null, 2, 2);
        click(refuse, R.id.new_job_accept_btn);
        // A successful refusal finishes the job screen and, as with a rejection on the home, frees
        // the case on the server.
        waitFor("refused", job::isFinishing);
        assertEquals("", server.cases.get("502").getString("driver_id"));
        // Once the home gets the job screen's result it clears have_a_job and empties
        // case_history_id.
        shadowOf(home).receiveResult(request.get(), shadowOf(job).getResultCode(), null);
        assertFalse(PrefUtils.getSharedPrefBoolean(app, "have_a_job"));
        assertEquals("", PrefUtils.getSharedPrefString(app, "case_history_id"));
        waitFor("home light", () -> shown(home) instanceof HomeFragment);
    }

    @Test
    public void cancelledJobIsDropped() {
        HomeActivity home = homeWithOffer();
        // The customer cancels after the offer was shown, so the accept that follows finds the
        // case cancelled.
        server.customerCancels("502");
        click(home, R.id.new_job_accept_btn);
        waitForToast("当前任务已取消，具体详情请联系客服人员");
        assertFalse(PrefUtils.getSharedPrefBoolean(app, "have_a_job"));
        // After the cancellation toast the home clears have_a_job and starts a new HomeActivity.
        assertEquals(HomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancellationFoundWithNoScreenLeft() {
        signedInAs(false, "7");
        // A home is built and taken through destroy, so no driver screen is running when the
        // cancel check below runs.
        Robolectric.buildActivity(HomeActivity.class).setup().pause().stop().destroy();
        settle();
        // have_a_job is set directly, as if a job were still held when the check runs.
        PrefUtils.setSharedPrefBooleanData(app, "have_a_job", true);
        CheckDriverJobManger.checkNewDriverJobIsCanceledNew(app);
        waitForToast("当前任务已取消，具体详情请联系客服人员");
        // The cancellation toast is still shown from the application context, but with no screen
        // left have_a_job stays true, unlike cancelledJobIsDropped where the home clears it.
        assertTrue(PrefUtils.getSharedPrefBoolean(app, "have_a_job"));
    }

    @Test
    public void homeCardOpensTheReceivedJob() {
        signedInAs(false, "7");
        // Status "100" with step 30 puts case 502 in an accepted, running state for driver 7.
        server.cases.get("502").fluentPut("driver_id", "7").fluentPut("driver_status", "100").fluentPut("step", 30);
        // These preferences are what a fresh home reads to show a GREEN job card for case C1002
        // and history 502.
        PrefUtils.setSharedPrefBooleanData(app, "have_a_job", true);
        PrefUtils.setSharedPrefIntData(app, "job_status", JobStatus.GREEN.value);
        PrefUtils.setSharedPrefStringData(app, "case_id", "C1002");
        PrefUtils.setSharedPrefStringData(app, "case_history_id", "502");
        HomeActivity home = start(HomeActivity.class);
        click(home, R.id.fragment_home_parent);
        Activity job = next(home);
        assertEquals(NewJobDetailActivity.class, job.getClass());
        // The job screen fetches the details with driver id, case id and case history id in the
        // path: /new_job_explain/7/C1002/502.
        waitFor("job details", () -> server.requests.contains("GET /axaChina/v1.0/new_job_explain/7/C1002/502"));
        waitFor("case shown", () -> text(job, R.id.txt_name).contains("赵"));
    }

    @Test
    public void locationFixesAreKeptAndSent() {
        signedInAs(false, "7");
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Location and the GPS provider are switched on in the shadow manager, so the service can
        // register for GPS fixes.
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // As with the payment service, Robolectric does not run a started service, so
        // LocationUpdateService is created and started by hand.
        Robolectric.buildService(LocationUpdateService.class).create().startCommand(0, 1);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.3);
        fix.setLongitude(121.6);
        fix.setTime(System.currentTimeMillis());
        // The shadow manager hands this fix to the registered listeners; draining the looper on
        // the next line lets their callbacks run.
        shadowOf(manager).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        // A fix is kept on the ProviderApp instance with the time it arrived, and its latitude is
        // also written to preferences as text, so the test only checks the leading "31.30".
        assertNotNull(ProviderApp.getInstance().mLatestLocation);
        assertEquals(31.3, ProviderApp.getInstance().mLatestLocation.getLatitude(), 1e-9);
        assertTrue(ProviderApp.getInstance().mLatestLocationTime > 0);
        assertTrue(PrefUtils.getSharedPrefString(app, "lat").startsWith("31.30"));
        // The position also reaches the server's record for driver 7; 31.29 leaves room for
        // rounding of 31.3.
        waitFor("position sent", () -> server.drivers.get("7").getDoubleValue("lat") > 31.29);
    }

    @Test
    public void slideDownMenu() {
        signedInAs(false, "7");
        HomeActivity home = start(HomeActivity.class);
        click(home, R.id.menu_profile_tv);
        Activity profile = next(home);
        assertEquals(ProfileActivity.class, profile.getClass());
        // The profile loads from the server, so the test waits until the plate-number row exists
        // and its value matches the plate from sign-in.
        waitFor("driver profile", () -> profile.findViewById(R.id.profile_truckPlateNumber_ll)
                .findViewById(R.id.profile_lbl_value) != null && "沪A12345".equals(text(profile.findViewById(R.id.profile_truckPlateNumber_ll), R.id.profile_lbl_value)));
        click(home, R.id.menu_axa_know_tv);
        assertEquals(SelectCarActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        click(home, R.id.menu_lang_tv);
        Activity language = next(home);
        assertEquals(LanguageActivity.class, language.getClass());
        click(language, R.id.lang_english);
        // Picking English stores the language name in preferences under "lang".
        assertEquals("English", PrefUtils.getSharedPrefString(app, "lang"));
        // The open screens restart in the new language; the language screen itself has closed.
        java.util.List<String> restarted = new java.util.ArrayList<>();
        // Robolectric keeps one started-activity queue for the whole app, so draining it through
        // home also collects the restarts issued by the other open screens.
        for (Intent i; (i = shadowOf(home).getNextStartedActivity()) != null; ) restarted.add(i.getComponent().getClassName());
        assertTrue(restarted.containsAll(java.util.Arrays.asList(HomeActivity.class.getName(), ProfileActivity.class.getName())));
        assertFalse(restarted.contains(LanguageActivity.class.getName()));
        click(home, R.id.menu_contact_tv);
        assertNotNull(shadowOf(home).getNextStartedActivity());

        // is_login is set to "1" first so the sign-out can be seen as it flips back to "0" on the
        // server.
        server.drivers.get("7").put("is_login", "1");
        click(home, R.id.menu_logout_tv);
        waitFor("signed out", () -> "0".equals(server.drivers.get("7").getString("is_login")));
        waitFor("role choice", () -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(SelectRoleActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Besides telling the server, sign-out clears is_loggedin and sends the driver back to
        // SelectRoleActivity.
        assertFalse(PrefUtils.getSharedPrefBoolean(app, "is_loggedin"));
    }

    /**
     * Drains every queued service start into a list of class names; a second call returns only
     * services started since the first, and an empty list when there are none.
     */
    private static java.util.List<String> startedServices(Activity activity) {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (Intent i; (i = shadowOf(activity).getNextStartedService()) != null; ) names.add(i.getComponent().getClassName());
        return names;
    }

    private static String text(android.view.View parent, int id) {
        // Throws ClassCastException when the id is not a TextView, and NullPointerException when
        // it is not found under parent.
        return ((android.widget.TextView) parent.findViewById(id)).getText().toString();
    }
}
