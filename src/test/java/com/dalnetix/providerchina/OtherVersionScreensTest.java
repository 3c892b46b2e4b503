/*
 * Runs SetStatusActivity, the vehicle-condition forms and three provider dialogs against the
 * shared test server, starting each screen directly. Each test first seeds a server case record
 * and shared preferences through driverOnCase or signedInAs, and only then starts a screen. It
 * then taps views and polls until the server record changes or the activity is finishing. The
 * helpers chooseStatus, delayDialog, photo and sign act on a screen that is already started and
 * showing the matching list, dialog or pad. setStatusDelaysThenArrives swaps server.delayReasons
 * and puts it back, so later screens in that test see the seeded reasons.
 */
package com.dalnetix.providerchina;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import com.dalnetix.providerchina.ui.activity.SetStatusActivity;
import com.dalnetix.providerchina.ui.activity.TestActivity;
import com.dalnetix.providerchina.ui.activity.VehicleConditionActivity;
import com.dalnetix.providerchina.ui.activity.VehicleConditionFinalActivity;
import com.dalnetix.providerchina.ui.activity.VehicleConditionSummaryActivity;
import com.dalnetix.providerchina.ui.activity.driver.NewJobDetailActivity;
import com.dalnetix.providerchina.ui.activity.provider.ChooseDriverDialog;
import com.dalnetix.providerchina.ui.activity.provider.ProviderETADialog;
import com.dalnetix.providerchina.ui.activity.provider.ProviderSetStatusDialog;
import com.dalnetix.providerchina.ui.fragment.DelayDialogFragment;
import com.dalnetix.providerchina.ui.fragment.SignatureDialogFragment;
import com.dalnetix.providerchina.utils.Constants;
import com.dalnetix.providerchina.utils.PrefUtils;

import com.alibaba.fastjson.JSONArray;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Screens of other versions that no route reaches, each started directly.
 */
public class OtherVersionScreensTest extends AppTest {
    /**
     * Application context used to read string resources and write the shared preferences the
     * screens are started with.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Assigns the case with this history id to driver 7, with the given driver status and step 30,
     * then signs in with false and driver id 7. It stores case id, history id and service type in
     * shared preferences, so it must run before start(...) for those values to be in place.
     */
    private void driverOnCase(String caseId, String caseHistoryId, String status, String serviceType) {
        // The history id must already exist in server.cases, or get returns null and the first
        // fluentPut throws NullPointerException.
        server.cases.get(caseHistoryId).fluentPut("driver_id", "7").fluentPut("driver_status", status).fluentPut("step", 30);
        signedInAs(false, "7");
        PrefUtils.setSharedPrefStringData(app, "case_id", caseId);
        PrefUtils.setSharedPrefStringData(app, "case_history_id", caseHistoryId);
        PrefUtils.setSharedPrefStringData(app, "serviceType", serviceType);
    }

    /**
     * Waits until the status list has rows, then builds each row with getView(i, null, list) and
     * clicks the radio button whose text equals label exactly. The loop never stops early, so
     * every matching row is clicked, and an unmatched label clicks nothing without failing.
     */
    private static void chooseStatus(Activity screen, String label) {
        ListView list = screen.findViewById(R.id.status_list_view);
        waitFor("statuses", () -> list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            android.widget.RadioButton radio = row.findViewById(R.id.status_text);
            if (radio.getText().toString().equals(label)) radio.performClick();
        }
    }

    /** Chooses "延误", and picks the first reason in the dialog that opens. */
    private static View delayDialog(Activity status) {
        chooseStatus(status, "延误");
        click(status, R.id.status_update_btn);
        // The dialog fragment is added after the update tap, so the test polls the fragment
        // manager until a DelayDialogFragment is present.
        waitFor("delay dialog", () -> ((AppCompatActivity) status).getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof DelayDialogFragment));
        DialogFragment delay = (DialogFragment) ((AppCompatActivity) status).getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof DelayDialogFragment).findFirst().get();
        View content = delay.getView();
        ListView reasons = content.findViewById(R.id.delay_reason_listView);
        // Exactly two reasons are expected, the count server.delayReasons holds when seeded; with
        // any other count this wait never passes.
        waitFor("reasons", () -> reasons.getAdapter().getCount() == 2);
        // The first reason is clicked on a freshly built row, and the dialog's content view is
        // returned so the caller decides between submit and cancel.
        reasons.getAdapter().getView(0, null, reasons).performClick();
        return content;
    }

    @Test
    public void setStatusDelaysThenArrives() {
        driverOnCase("C1001", "501", "0", "1");
        // The seeded reasons are kept and replaced with an empty array, so the first screen's
        // delay path receives no reasons and must enable its update button again.
        JSONArray given = server.delayReasons;
        server.delayReasons = new JSONArray();
        Activity none = start(SetStatusActivity.class);
        chooseStatus(none, "延误");
        click(none, R.id.status_update_btn);
        waitFor("button back with no reasons", () -> none.findViewById(R.id.status_update_btn).isEnabled());
        // Restores the reasons so that delayDialog, on the next screens, can find its two rows.
        server.delayReasons = given;

        Activity status = start(SetStatusActivity.class);
        // No status has been chosen yet, so the update tap only shows the alrt_status_blank toast.
        click(status, R.id.status_update_btn);
        assertEquals(app.getString(R.string.alrt_status_blank), ShadowToast.getTextOfLatestToast());
        delayDialog(status).findViewById(R.id.delay_submit_tv).performClick();
        waitFor("delay sent", status::isFinishing);
        // A submitted delay appears as a "延误" entry in the case's server history.
        assertTrue(server.cases.get("501").getJSONArray("history").toJSONString().contains("延误"));

        // Cancelled while the update is under way: the update still ends the screen.
        Activity cancelled = start(SetStatusActivity.class);
        View content = delayDialog(cancelled);
        content.findViewById(R.id.delay_submit_tv).performClick();
        content.findViewById(R.id.delay_cancel_tv).performClick();
        waitFor("delay sent after cancel", cancelled::isFinishing);

        Activity again = start(SetStatusActivity.class);
        chooseStatus(again, "到达现场");
        click(again, R.id.status_update_btn);
        waitFor("arrived", again::isFinishing);
        // Choosing "到达现场" moves the case's driver_status on the server from "0" to "2".
        assertEquals("2", server.cases.get("501").getString("driver_status"));
    }

    /** Picks "拍照" for the frame tapped, and the camera hands back a photo. */
    private static void photo(Activity screen, int frame) throws Exception {
        // The first entry of the chooser dialog is taken, and the camera intent it starts is read
        // from the shadow.
        click(screen, frame);
        ((android.support.v7.app.AlertDialog) dialog()).getListView().performItemClick(null, 0, 0);
        Intent camera = shadowOf(screen).getNextStartedActivity();
        // A drawable PNG is copied to the path of Constants.mCamRequestedUri, because the result
        // below carries null data. Files.copy without REPLACE_EXISTING throws if that file already
        // exists, so each call needs a path that is still free.
        Files.copy(Paths.get("src/main/res/drawable/add_image.png"), new File(Constants.mCamRequestedUri.getPath()).toPath());
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** Signs on the signature pad and confirms. */
    private static void sign(AppCompatActivity screen) {
        // The pad is looked up by a tag equal to its class name, so the tap that opens it must
        // come before this call.
        SignatureDialogFragment pad = (SignatureDialogFragment) screen.getSupportFragmentManager().findFragmentByTag(SignatureDialogFragment.class.getName());
        View view = pad.getView();
        View canvas = ((ViewGroup) view.findViewById(R.id.signature_pad)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // A down at (10,10) and a move to (60,40) with the same event time draw one stroke on the
        // pad's first child before the confirm button is pressed.
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 60, 40, 0));
        view.findViewById(R.id.signature_button).performClick();
    }

    @Test
    public void vehicleConditionFormHandsTheVehicleOver() throws Exception {
        startS3();
        driverOnCase("C1001", "501", "2", "1");
        VehicleConditionActivity form = start(VehicleConditionActivity.class);
        // onTimeSet is called directly with hour 12 and minute 5, and the field starts with "12 :
        // 05", so the minute is shown zero-padded to two digits.
        form.onTimeSet(null, 12, 5);
        assertTrue(text(form, R.id.vehicle_condition_time_et).startsWith("12 : 05"));
        type(form, R.id.vehicle_odometer_et, "12345");
        click(form, R.id.vehicle_condition_next_btn);
        // next returns the activity that the Next button started, here the photo and comment form.
        VehicleConditionFinalActivity photos = (VehicleConditionFinalActivity) next(form);

        type(photos, R.id.vehicle_condition_driver_comm_et, "左前门有划痕");
        click(photos, R.id.vehicle_condition_submit_btn);
        assertEquals(app.getString(R.string.alrt_enter_driver_comment), ShadowToast.getTextOfLatestToast());
        type(photos, R.id.vehicle_condition_cust_decl_et, "确认车况");
        click(photos, R.id.vehicle_condition_cust_sign_tv);
        sign(photos);
        // Each of the four vehicle sides receives a photo through the same chooser, camera and
        // result steps.
        for (int frame : new int[]{R.id.vehicle_front_lyt, R.id.vehicle_back_lyt, R.id.vehicle_left_lyt, R.id.vehicle_right_lyt}) photo(photos, frame);
        click(photos, R.id.vehicle_condition_submit_btn);
        Activity summary = next(photos);
        assertEquals(VehicleConditionSummaryActivity.class, summary.getClass());
        assertEquals("12345", text(summary, R.id.summary_odometer_tv));
        click(summary, R.id.summary_submit_btn);
        // The handover is complete once the server case has a vcrf object. Its odometer_reading
        // equals the value typed on the first form, so the value is carried through both later
        // screens.
        waitFor("handed over", () -> server.cases.get("501").containsKey("vcrf"));
        assertEquals("12345", server.cases.get("501").getJSONObject("vcrf").getString("odometer_reading"));
        // peekNextStartedActivity does not consume the intent, so each poll can look again until
        // job detail has been started.
        waitFor("job detail again", () -> {
            Intent i = shadowOf(summary).peekNextStartedActivity();
            return i != null && i.getComponent().getClassName().equals(NewJobDetailActivity.class.getName());
        });
    }

    @Test
    public void summarySubmitsTheVehicleToTheWorkshop() throws Exception {
        startS3();
        driverOnCase("C1001", "501", "3", "1");
        // The is_for_submit_vehicle extra starts the summary in its workshop-submit mode, with a
        // provider declaration and signature instead of the handover form.
        Activity summary = start(VehicleConditionSummaryActivity.class,
                new Intent(app, VehicleConditionSummaryActivity.class).putExtra("is_for_submit_vehicle", true));
        click(summary, R.id.summary_submit_btn);
        assertEquals(app.getString(R.string.alrt_enter_workshop_declaration), ShadowToast.getTextOfLatestToast());
        type(summary, R.id.summary_provider_declaration, "车辆已接收");
        click(summary, R.id.summary_provider_sign_tv);
        sign((AppCompatActivity) summary);
        click(summary, R.id.summary_submit_btn);
        // Driver status "3" set above leads to a submit that moves the server step from 30 to 40.
        // The receiver_comment the server stores is the typed declaration.
        waitFor("submitted", () -> server.cases.get("501").getIntValue("step") == 40);
        assertEquals("车辆已接收", server.cases.get("501").getJSONObject("submitted").getString("receiver_comment"));
    }

    @Test
    public void providerDialogsOfOtherVersions() {
        signedInAs(true, "1");
        // Driver 8 is marked logged in on the server before the dialogs load their drivers.
        server.drivers.get("8").put("is_login", "1");
        Activity host = start(TestActivity.class);
        // Holds the value reported by whichever dialog callback fired last; each dialog overwrites
        // it.
        AtomicReference<String> done = new AtomicReference<>();

        ProviderSetStatusDialog setStatus = new ProviderSetStatusDialog(host, "C1002", "502", () -> done.set("status"));
        setStatus.setDriverIdAndUserMobile("8", "13900000002");
        setStatus.showDialog();
        Spinner statuses = setStatus.findViewById(R.id.sp_case);
        waitFor("statuses", () -> statuses.getAdapter() != null);
        // The spinner's listener is called directly with position 2 so the dialog records that
        // status without a real selection event.
        statuses.getOnItemSelectedListener().onItemSelected(statuses, null, 2, 2);
        click(setStatus, R.id.new_job_accept_btn);
        waitFor("status set", () -> "status".equals(done.get()));

        new ChooseDriverDialog(host, "C1002", "502", () -> done.set("dispatched")).show();
        ListView drivers = dialog().findViewById(R.id.list_view);
        // Three drivers are listed. Row 2 is driver 8, as the server's driver_id for case 502
        // shows once btn_2 confirms.
        waitFor("drivers", () -> drivers.getAdapter() != null && drivers.getAdapter().getCount() == 3);
        tapRow(drivers, 2);
        click(dialog(), R.id.btn_2);
        waitFor("dispatched", () -> "8".equals(server.cases.get("502").getString("driver_id")));

        new ProviderETADialog(host, eta -> done.set(eta)).show();
        click(dialog(), R.id.new_job_accept_btn);
        // Accepting the ETA dialog without entering anything passes "10" to the callback.
        assertEquals("10", done.get());

        com.baidu.location.BDLocation fix = new com.baidu.location.BDLocation();
        fix.setAddress("上海市徐汇区漕溪北路1号");
        // The app-wide latest location is replaced with a fix that carries only an address; the
        // tap on bbb copies that address into the view.
        com.dalnetix.providerchina.base.ProviderApp.getInstance().mLatestLocation = fix;
        click(host, R.id.bbb);
        assertEquals("上海市徐汇区漕溪北路1号", text(host, R.id.bbb));
    }
}
