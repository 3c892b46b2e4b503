/*
 * Takes a driver's job through each step of NewJobDetailActivity and the related photo screens
 * (PicViewActivity and ImageLooking1Activity), then checks what the server recorded and that
 * uploaded images exist in S3. job() seeds a case for driver 7, writes the case ids the screen
 * reads from preferences and opens it; the tests then press the single action button and wait for
 * its label to change before the next press, since every step goes through the server. takePhoto
 * answers the picture dialog with its first entry and puts a real image where the app told the
 * camera to save before returning RESULT_OK.
 */
package com.dalnetix.providerchina;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.dalnetix.providerchina.base.ProviderApp;
import com.dalnetix.providerchina.ui.activity.driver.NewJobDetailActivity;
import com.dalnetix.providerchina.ui.activity.driver.PicViewActivity;
import com.dalnetix.providerchina.utils.Constants;
import com.dalnetix.providerchina.utils.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A job walked through its steps on NewJobDetailActivity, photos taken with the camera the way
 * Android hands them back, uploads landing in the fake S3 server.
 */
public class DriverStepsTest extends AppTest {
    /**
     * Application context, for writing the case ids the screens read from preferences.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void fakeS3() throws Exception {
        // Runs before every test so that any step that uploads a photo has an S3 endpoint to
        // reach.
        startS3();
    }

    private NewJobDetailActivity job(String caseId, String caseHistoryId, String status) {
        // Only status "14" gives step 20 and starts the screen at the offer; any other status
        // gives step 30, so "2" opens a towing job already under way.
        server.cases.get(caseHistoryId).fluentPut("driver_id", "7").fluentPut("driver_status", status).fluentPut("step", status.equals("14") ? 20 : 30);
        signedInAs(false, "7");
        // NewJobDetailActivity is started without extras, so it must find case_id and
        // case_history_id in preferences before it starts.
        PrefUtils.setSharedPrefStringData(app, "case_id", caseId);
        PrefUtils.setSharedPrefStringData(app, "case_history_id", caseHistoryId);
        return start(NewJobDetailActivity.class);
    }

    private static void waitForStep(Activity job, String label) {
        // Button labels serve as step markers: the label changes only after the server has
        // answered the previous step.
        waitFor("step " + label, () -> label.equals(text(job, R.id.job_accept_btn)));
    }

    /** Picks "拍照" in the picture dialog, then the camera writes the photo and returns. */
    private static void takePhoto(Activity activity) throws Exception {
        ListView choices = ((android.support.v7.app.AlertDialog) dialog()).getListView();
        // The first entry of the picture dialog is "拍照", which starts the camera intent checked
        // below.
        choices.performItemClick(null, 0, 0);
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // mCamRequestedUri is where the app asked the camera to write, and the app reads the photo
        // from there after RESULT_OK with null data, as real cameras do with EXTRA_OUTPUT.
        File photo = new File(Constants.mCamRequestedUri.getPath());
        // Files.copy without REPLACE_EXISTING throws if the file is already there, so each capture
        // needs the app to have set a new mCamRequestedUri.
        Files.copy(Paths.get("src/main/res/drawable/add_image.png"), photo.toPath());
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
    }

    private static void tapAddCell(Activity activity, int gridId) {
        GridView grid = activity.findViewById(gridId);
        // The last adapter position is the add cell; its view is built from the adapter rather
        // than found on screen, and the click relies on the listener the adapter attaches to that
        // view.
        grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).performClick();
    }

    @Test
    public void rsrJobFromAcceptToDone() throws Exception {
        NewJobDetailActivity job = job("C1002", "502", "14");
        // Status "14" walks through four labels: "接单", "出发", "到达故障地", then "工作完成" before the job
        // can be finished.
        waitForStep(job, "接单");
        click(job, R.id.job_accept_btn);
        waitForStep(job, "出发");
        click(job, R.id.job_accept_btn);
        waitForStep(job, "到达故障地");
        click(job, R.id.job_accept_btn);
        waitForStep(job, "工作完成");

        click(job, R.id.job_accept_btn);
        // Finishing is refused with this toast until vehicle photos have been taken.
        assertEquals("请先拍一些车辆的照片", ShadowToast.getTextOfLatestToast());
        // The camera closed without an order photo: the next photo still goes to the grid.
        click(job, R.id.img_order);
        ((android.support.v7.app.AlertDialog) dialog()).getListView().performItemClick(null, 0, 0);
        // RESULT_CANCELED answers the order photo's camera intent without writing a file, so the
        // order slot stays empty.
        shadowOf(job).receiveResult(shadowOf(job).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        tapAddCell(job, R.id.img_grid_view);
        takePhoto(job);
        click(job, R.id.img_order);
        takePhoto(job);
        click(job, R.id.job_accept_btn);
        // Finishing asks for confirmation in a dialog whose OK view is txt_OK.
        click(dialog(), R.id.txt_OK);
        // A finished job reaches step 40 with driver_status "22"; its front and order images must
        // have been uploaded to S3.
        waitFor("done", () -> server.cases.get("502").getIntValue("step") == 40);
        assertEquals("22", server.cases.get("502").getString("driver_status"));
        String front = server.cases.get("502").getJSONObject("images").getString("front");
        assertTrue(inS3(front));
        assertTrue(inS3(server.cases.get("502").getJSONObject("images").getString("order")));
        // After completion the screen asks about extra expenses in a dialog that reuses the
        // new_job_accept_btn id.
        waitFor("extra expense question", () -> dialog().findViewById(R.id.new_job_accept_btn) != null);
        // Done: the home that opened the offer does not take the job back to YELLOW.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(job).getResultCode());
    }

    @Test
    public void towJobLoadedThenAtTheWorkshop() throws Exception {
        NewJobDetailActivity job = job("C1001", "501", "2");
        // Status "2" starts this towing job at "车辆已装车"; a grid photo must be taken before
        // pressing, and the press moves the server to "3".
        waitForStep(job, "车辆已装车");
        tapAddCell(job, R.id.img_grid_view);
        takePhoto(job);
        click(job, R.id.job_accept_btn);
        waitForStep(job, "到达修理厂");
        assertEquals("3", server.cases.get("501").getString("driver_status"));

        BDLocation fix = new BDLocation();
        fix.setLatitude(31.11);
        fix.setLongitude(121.38);
        fix.setAddress("上海市闵行区维修路8号");
        // The latest location and its time are set directly on ProviderApp; the screen takes the
        // drop address from this fix.
        ProviderApp.getInstance().mLatestLocation = fix;
        ProviderApp.getInstance().mLatestLocationTime = System.currentTimeMillis();
        tapAddCell(job, R.id.img_grid_viewWorkShop);
        takePhoto(job);
        // A workshop photo sends the fix's address to the server as drop_address.
        waitFor("drop place", () -> "上海市闵行区维修路8号".equals(server.cases.get("501").getString("drop_address")));
        click(job, R.id.img_order);
        takePhoto(job);
        click(job, R.id.job_accept_btn);
        waitFor("handed over", () -> server.cases.get("501").getIntValue("step") == 40);
        assertTrue(inS3(server.cases.get("501").getJSONObject("images").getString("work_shop_img1")));
        assertTrue(inS3(server.cases.get("501").getJSONObject("images").getString("order")));
        // Handing over leads the server to store vehicle_towing_distance, and the app then shows
        // the distance in an AlertDialog for the driver to answer.
        waitFor("distance question", () -> server.cases.get("501").containsKey("vehicle_towing_distance"));
        waitFor("distance dialog", () -> dialog() instanceof android.support.v7.app.AlertDialog);
        press(DialogInterface.BUTTON_POSITIVE);
        // Pressing the positive button records distance_confirmed as "0" on the server.
        waitFor("disputed", () -> "0".equals(server.cases.get("501").getString("distance_confirmed")));
    }

    @Test
    public void photoViewerDeletesUnlessForbidden() throws Exception {
        File photo = File.createTempFile("1_502_1_", ".jpg");
        // The viewer works on the shared static AddImageManager.currentListImage; the second entry
        // is a real temp file so its deletion from disk can be checked.
        com.dalnetix.providerchina.utils.AddImageManager.currentListImage = new java.util.ArrayList<>(java.util.Arrays.asList("a.jpg", photo.getPath()));
        Intent open = new Intent(app, com.dalnetix.providerchina.utils.ImageLooking1Activity.class).putExtra("image_index", 1);
        Activity viewer = start(com.dalnetix.providerchina.utils.ImageLooking1Activity.class, open);
        // image_index 1 is the second of two images, shown as "2/2" (index + 1 over list size).
        assertEquals("2/2", text(viewer, R.id.txt_position));
        click(viewer, R.id.txt_delete);
        // Deleting removes the entry from the shared list and the file from disk.
        assertEquals(java.util.Collections.singletonList("a.jpg"), com.dalnetix.providerchina.utils.AddImageManager.currentListImage);
        assertFalse(photo.exists());
        // putExtra changes `open` itself, so the same intent now carries canNotDelete, which hides
        // the delete view.
        Activity readOnly = start(com.dalnetix.providerchina.utils.ImageLooking1Activity.class, open.putExtra("canNotDelete", true));
        assertEquals(android.view.View.GONE, readOnly.findViewById(R.id.txt_delete).getVisibility());
    }

    @Test
    public void anotherRunningCaseBlocksTheStart() {
        // Case 503 is a running job of the same driver (status "31", step 30), which blocks any
        // other case from being started.
        server.cases.get("503").fluentPut("driver_id", "7").fluentPut("driver_status", "31").fluentPut("step", 30);
        NewJobDetailActivity job = job("C1002", "502", "100");
        waitForToast("已有别的案件正在工作中，无法操作该案件，请完成正在工作中的案件");
        // Besides the toast, the action button is hidden, so case 502 cannot be moved on.
        assertEquals(android.view.View.GONE, job.findViewById(R.id.job_accept_btn).getVisibility());
    }

    @Test
    public void driverReplacesACasePhoto() throws Exception {
        // Case 503 starts with an existing front image URL, so the assertions can tell when an
        // upload has replaced it.
        server.cases.get("503").fluentPut("driver_id", "7").getJSONObject("images").fluentPut("front", "http://127.0.0.1:1/old.jpg");
        signedInAs(false, "7");
        PrefUtils.setSharedPrefStringData(app, "case_history_id", "503");
        Intent intent = new Intent(app, PicViewActivity.class).putExtra("case_history_id", "503").putExtra("isRsR", true);
        // Built through a controller so the screen can be recreated later in the test; txt_save
        // turns visible once the case photos have loaded.
        ActivityController<PicViewActivity> screen = Robolectric.buildActivity(PicViewActivity.class, intent).setup();
        waitFor("photos", () -> screen.get().findViewById(R.id.txt_save).getVisibility() == android.view.View.VISIBLE);
        File camera = new File(Constants.ROOT_DIR, "DCIM/Camera");
        camera.mkdirs();

        // The screen is recreated while the gallery is open; the picked photo still fills its slot.
        click(screen.get(), R.id.img_other_0);
        ((android.support.v7.app.AlertDialog) dialog()).getListView().performItemClick(null, 0, 0);
        // Photo file names carry the case history id in their second field: "3_503_5_" and
        // "2_503_5_" are accepted for case 503, while "1_999_5_" below is refused with a mismatch
        // toast.
        File extra = new File(camera, "3_503_5_.jpg");
        Files.copy(Paths.get("src/main/res/drawable/add_image.png"), extra.toPath());
        // recreate() replaces the activity while the gallery is notionally open; the new instance
        // has no recorded start to match, so its result is delivered with callOnActivityResult and
        // request code 101.
        Activity photos = screen.recreate().get();
        shadowOf(photos).callOnActivityResult(101, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(extra)));

        click(photos, R.id.vehicle_front_iv);
        ((android.support.v7.app.AlertDialog) dialog()).getListView().performItemClick(null, 0, 0);
        Intent gallery = shadowOf(photos).getNextStartedActivity();
        File other = new File(camera, "1_999_5_.jpg");
        Files.copy(Paths.get("src/main/res/drawable/add_image.png"), other.toPath());
        shadowOf(photos).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(other)));
        assertEquals("选择的照片和当前的案件不匹配", ShadowToast.getTextOfLatestToast());

        click(photos, R.id.vehicle_front_iv);
        ((android.support.v7.app.AlertDialog) dialog()).getListView().performItemClick(null, 0, 0);
        gallery = shadowOf(photos).getNextStartedActivity();
        File mine = new File(camera, "2_503_5_.jpg");
        Files.copy(Paths.get("src/main/res/drawable/add_image.png"), mine.toPath());
        shadowOf(photos).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(mine)));

        // An upload that fails stops the save, and a second try sends the photos.
        Files.move(mine.toPath(), new File(camera, "kept.jpg").toPath());
        click(photos, R.id.txt_save);
        waitForToast(app.getString(R.string.error_server_unknown));
        assertFalse(photos.isFinishing());
        assertEquals("http://127.0.0.1:1/old.jpg", server.cases.get("503").getJSONObject("images").getString("front"));
        // Once the file is back a second save uploads both photos, stores their S3 URLs on the
        // case and finishes the screen.
        Files.move(new File(camera, "kept.jpg").toPath(), mine.toPath());
        click(photos, R.id.txt_save);
        waitFor("saved", photos::isFinishing);
        String front = server.cases.get("503").getJSONObject("images").getString("front");
        assertTrue(front, inS3(front));
        String added = server.cases.get("503").getJSONObject("images").getJSONArray("other").getString(0);
        assertTrue(added, inS3(added));
    }
}
