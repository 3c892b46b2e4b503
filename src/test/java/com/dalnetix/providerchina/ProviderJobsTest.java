/*
 * Exercises the provider side from role choice through sign-in, the tabbed home list, search, case
 * detail actions, driver management, the menu, and a finished case's photos and expenses. Tests
 * seed or inspect the shared test server's case records 501, 502 and 503 and its driver records.
 * They drive screens with AppTest helpers and assert on views, toasts, preferences and server
 * fields. tab and rows read the list shown on each home pager page. detail opens a case for a
 * history id and waits until it has loaded. containsText searches a view tree for a label.
 */
package com.dalnetix.providerchina;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.dalnetix.providerchina.ui.activity.MenuActivity;
import com.dalnetix.providerchina.ui.activity.ProfileActivity;
import com.dalnetix.providerchina.ui.activity.SelectRoleActivity;
import com.dalnetix.providerchina.ui.activity.driver.PicViewActivity;
import com.dalnetix.providerchina.ui.activity.extra_expenses.ExtraExpenseActivity;
import com.dalnetix.providerchina.ui.activity.provider.CaseDetailProviderActivity;
import com.dalnetix.providerchina.ui.activity.provider.CaseInfoDetailActivity;
import com.dalnetix.providerchina.ui.activity.provider.DispatchDriverActivity;
import com.dalnetix.providerchina.ui.activity.provider.DriverCaseManagerActivity;
import com.dalnetix.providerchina.ui.activity.provider.DriverDetailActivity;
import com.dalnetix.providerchina.ui.activity.provider.DriverManagerActivity;
import com.dalnetix.providerchina.ui.activity.provider.HomeProviderActivity;
import com.dalnetix.providerchina.ui.activity.provider.ProviderLoginActivity;
import com.dalnetix.providerchina.utils.ImageLooking1Activity;
import com.dalnetix.providerchina.utils.MediaPlayManager;
import com.dalnetix.providerchina.utils.PrefUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProviderJobsTest extends AppTest {
    @Test
    public void signInFromRoleChoiceOpensHomeAndKeepsAccount() {
        Activity role = start(SelectRoleActivity.class);
        click(role, R.id.btn_provider);
        Activity login = next(role);
        assertEquals(ProviderLoginActivity.class, login.getClass());
        type(login, R.id.login_mobile_et, "ops@tow-east.example");
        type(login, R.id.login_pass_et, "provider123");
        click(login, R.id.login_btn);
        // Sign-in finishes asynchronously, so the test polls until login has started an activity
        // before taking its intent.
        waitFor("provider home", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeProviderActivity.class.getName(), home.getComponent().getClassName());
        // The home intent must carry FLAG_ACTIVITY_NEW_TASK, which is tested as a bit in the
        // flags.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(PrefUtils.getSharedPrefBoolean(RuntimeEnvironment.getApplication(), "is_provider"));
        assertEquals("1", PrefUtils.getSharedPrefString(RuntimeEnvironment.getApplication(), "driver_id"));
        // A fresh login screen shows the account typed earlier, so the account outlives both the
        // sign-in and the screen.
        assertEquals("ops@tow-east.example", text(start(ProviderLoginActivity.class), R.id.login_mobile_et));
    }

    @Test
    public void signInChecksEachField() {
        Activity login = start(ProviderLoginActivity.class);
        click(login, R.id.login_btn);
        assertEquals("邮箱地址不能为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_mobile_et, "ops");
        click(login, R.id.login_btn);
        assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_mobile_et, "ops@tow-east.example");
        click(login, R.id.login_btn);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Finds the page list whose view tag is the index as a string, e.g. index 4 gives tag "4". The
     * result is null while that page has not been created.
     */
    private static ListView tab(Activity home, int index) {
        return ((ViewPager) home.findViewById(R.id.id_viewpager)).findViewWithTag(index + "");
    }

    /**
     * Returns -1 while no adapter is set, so a wait for a count keeps polling instead of taking an
     * unloaded list as empty.
     */
    private static int rows(ListView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    @Test
    public void homeListsCasesByTabWithPendingDotsAndAlert() {
        signedInAs(true, "1");
        Activity home = start(HomeProviderActivity.class);
        ViewPager pager = home.findViewById(R.id.id_viewpager);
        // One case waits for acceptance: its dot shows and the accept tab opens, with the alert.
        waitFor("accept tab", () -> pager.getCurrentItem() == 1 && rows(tab(home, 1)) == 1);
        assertEquals(View.VISIBLE, home.findViewById(R.id.img_accept).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.img_dispatch).getVisibility());
        // Building the row of the case awaiting acceptance starts the alert sound. The player
        // comes from a shared getInstance, so it is stopped here and does not stay on afterwards.
        tab(home, 1).getAdapter().getView(0, null, tab(home, 1));
        assertTrue(MediaPlayManager.getInstance().isPlaying());
        MediaPlayManager.getInstance().stop(true);

        click(home, R.id.lin_finish);
        // The finished tab at index 4 holds one case and the all tab at index 0 holds all three
        // seeded cases.
        waitFor("finished tab", () -> rows(tab(home, 4)) == 1);
        click(home, R.id.lin_all);
        waitFor("all tab", () -> rows(tab(home, 0)) == 3);
    }

    @Test
    public void searchFiltersTheList() {
        signedInAs(true, "1");
        HomeProviderActivity home = start(HomeProviderActivity.class);
        waitFor("accept tab", () -> ((ViewPager) home.findViewById(R.id.id_viewpager)).getCurrentItem() == 1);
        click(home, R.id.lin_all);
        waitFor("all tab", () -> rows(tab(home, 0)) == 3);
        shadowOf(home).clickMenuItem(R.id.action_search);
        Dialog search = dialog();
        type(search, R.id.ed_plate_no, "沪D");
        click(search, R.id.new_job_accept_btn);
        // The plate prefix "沪D" narrows the all tab from three rows to one.
        waitFor("search result", () -> rows(tab(home, 0)) == 1);
        // A search on the tab already shown leaves the next tab loading as usual.
        click(home, R.id.lin_finish);
        waitFor("finished tab", () -> rows(tab(home, 4)) == 1);
    }

    /**
     * Sets the text of a view inside a dialog directly, so dialog fields can be filled the same
     * way as activity fields.
     */
    private static void type(Dialog dialog, int id, String text) {
        ((android.widget.TextView) dialog.findViewById(id)).setText(text);
    }

    /**
     * Signs in as provider 1, opens the case detail with the history id as an extra, and returns
     * only once txt_status has text, which marks the case as loaded.
     */
    private CaseDetailProviderActivity detail(String caseHistoryId) {
        signedInAs(true, "1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaseDetailProviderActivity.class).putExtra("case_history_id", caseHistoryId);
        CaseDetailProviderActivity detail = start(CaseDetailProviderActivity.class, intent);
        waitFor("case detail", () -> text(detail, R.id.txt_status).length() > 0);
        return detail;
    }

    @Test
    public void acceptWithEtaMovesTheCaseOn() {
        CaseDetailProviderActivity detail = detail("501");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.lin_accept_reject).getVisibility());
        assertEquals("身份证", text(detail, R.id.txt_card_type));
        // Accept opens the ETA dialog, and accepting that dialog with its default sends the
        // acceptance, which sets the server step to 20.
        click(detail, R.id.new_job_accept_btn);
        click(dialog(), R.id.new_job_accept_btn);
        waitFor("accepted", () -> server.cases.get("501").getIntValue("step") == 20);
        // After acceptance the dispatch label turns to "派遣司机".
        waitFor("dispatch offered", () -> "派遣司机".equals(text(detail, R.id.lb_dispatch_driver)));
    }

    @Test
    public void refuseNeedsReasonAndRemark() {
        CaseDetailProviderActivity detail = detail("501");
        click(detail, R.id.new_job_reject_btn);
        Dialog refuse = dialog();
        click(refuse, R.id.new_job_accept_btn);
        assertEquals("请选择拒绝原因", ShadowToast.getTextOfLatestToast());
        Spinner reasons = refuse.findViewById(R.id.sp_type);
        waitFor("reasons", () -> reasons.getAdapter() != null);
        // The reason is set on the spinner and also sent to its listener, because the dialog's own
        // check reads the listener's choice.
        reasons.setSelection(2);
        reasons.getOnItemSelectedListener().onItemSelected(reasons, null, 2, 2);
        click(refuse, R.id.new_job_accept_btn);
        assertEquals("拒绝理由不能为空", ShadowToast.getTextOfLatestToast());
        type(refuse, R.id.ed_remark, "太远");
        click(refuse, R.id.new_job_accept_btn);
        waitFor("refused", () -> detail.isFinishing());
        // A refusal finishes the detail screen and resets the server step to 0.
        assertEquals(0, server.cases.get("501").getIntValue("step"));
    }

    @Test
    public void dispatchChangeDriverAndCancel() {
        // Driver 7 is marked logged in before the dispatch list loads.
        server.drivers.get("7").put("is_login", "1");
        CaseDetailProviderActivity detail = detail("502");
        click(detail, R.id.lb_dispatch_driver);
        Activity dispatch = next(detail);
        assertEquals(DispatchDriverActivity.class, dispatch.getClass());
        ListView drivers = dispatch.findViewById(R.id.list_view);
        waitFor("drivers", () -> drivers.getAdapter() != null && drivers.getAdapter().getCount() == 3);
        View row = drivers.getAdapter().getView(1, null, drivers);
        assertEquals("沪A12345", ((android.widget.TextView) row.findViewById(R.id.txt_plate_no)).getText().toString());
        // Row 1 is the driver with plate "沪A12345", and confirming with btn_2 sets the case's
        // driver_id to "7".
        tapRow(drivers, 1);
        click(dialog(), R.id.btn_2);
        waitFor("dispatched", () -> "7".equals(server.cases.get("502").getString("driver_id")));

        CaseDetailProviderActivity again = detail("502");
        // Once a driver is assigned, the same label offers "取消案件" instead of dispatch.
        assertEquals("取消案件", text(again, R.id.lb_dispatch_driver));
        click(again, R.id.lb_change_driver);
        press(android.content.DialogInterface.BUTTON_POSITIVE);
        // Confirming the change-driver prompt clears driver_id to an empty string rather than
        // removing it.
        waitFor("driver taken off", () -> server.cases.get("502").getString("driver_id").isEmpty());

        // A driver is put back on the server directly so the third detail again shows the cancel
        // action.
        server.cases.get("502").put("driver_id", "8");
        CaseDetailProviderActivity third = detail("502");
        click(third, R.id.lb_dispatch_driver);
        Dialog cancel = dialog();
        Spinner reasons = cancel.findViewById(R.id.sp_type);
        waitFor("cancel reasons", () -> reasons.getAdapter() != null);
        reasons.getOnItemSelectedListener().onItemSelected(reasons, null, 1, 1);
        type(cancel, R.id.ed_remark, "客户不需要了");
        click(cancel, R.id.new_job_accept_btn);
        waitFor("cancelled", third::isFinishing);
        assertEquals(0, server.cases.get("502").getIntValue("step"));
    }

    @Test
    public void serviceHistoryOpensFromTheDetail() {
        server.cases.get("501").getJSONArray("history").add(new com.alibaba.fastjson.JSONObject()
                .fluentPut("status_name", "新案件").fluentPut("operator", "系统").fluentPut("comment", "").fluentPut("operator_at", "2026-12-14 09:30"));
        CaseDetailProviderActivity detail = detail("501");
        click(detail, R.id.lin_status);
        Activity history = next(detail);
        assertEquals(CaseInfoDetailActivity.class, history.getClass());
        // Case 501's history already held one entry, so with the added one the history list shows
        // two rows.
        assertEquals(2, ((ListView) history.findViewById(R.id.list_view)).getAdapter().getCount());
    }

    @Test
    public void driversForceOfflineAndTheirCases() {
        signedInAs(true, "1");
        server.drivers.get("8").put("is_login", "1");
        Activity manager = start(DriverManagerActivity.class);
        ListView list = manager.findViewById(R.id.list_view);
        waitFor("drivers", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // Row 2 is driver 8, whose detail screen shows the name the server holds.
        tapRow(list, 2);
        Activity driver = next(manager);
        assertEquals(DriverDetailActivity.class, driver.getClass());
        assertEquals("李师傅", text(driver, R.id.txt_name));
        click(driver, R.id.btn_log_out);
        // Logging the driver out from the provider side sets the server's is_login to "0".
        waitFor("offline", () -> "0".equals(server.drivers.get("8").getString("is_login")));

        click(driver, R.id.lin_man);
        Activity cases = next(driver);
        assertEquals(DriverCaseManagerActivity.class, cases.getClass());
        ListView caseList = cases.findViewById(R.id.list_view);
        waitFor("driver's cases", () -> caseList.getAdapter() != null && caseList.getAdapter().getCount() == 1);
        tapRow(caseList, 0);
        Activity detail = next(cases);
        waitFor("detail", () -> text(detail, R.id.txt_status).length() > 0);
        // Opening the driver's only case from this list stores its history id, "503", in shared
        // preferences.
        assertEquals("503", PrefUtils.getSharedPrefString(RuntimeEnvironment.getApplication(), "case_history_id"));
    }

    @Test
    public void menuProfileAndLogout() {
        signedInAs(true, "1");
        PrefUtils.setSharedPrefStringData(RuntimeEnvironment.getApplication(), "provider_account", "ops@tow-east.example");
        Activity menu = start(MenuActivity.class);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.lin_provider).getVisibility());
        // Signed in as a provider, the menu shows the provider section and hides the case-manager
        // row.
        assertEquals(View.GONE, menu.findViewById(R.id.rel_case_manager).getVisibility());
        click(menu, R.id.rel_profile);
        Activity profile = next(menu);
        assertEquals(ProfileActivity.class, profile.getClass());
        // The profile screen counts as loaded once the provider's name appears, found either as a
        // view tag or as the exact text of a TextView.
        waitFor("profile", () -> profile.getWindow().getDecorView().findViewWithTag("东方道路救援") != null
                || containsText(profile.getWindow().getDecorView(), "东方道路救援"));

        click(menu, R.id.rel_logout);
        waitFor("role choice", () -> shadowOf(menu).peekNextStartedActivity() != null);
        assertEquals(SelectRoleActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        // Logout clears is_loggedin but keeps provider_account, so the next sign-in can fill in
        // the account again.
        assertFalse(PrefUtils.getSharedPrefBoolean(RuntimeEnvironment.getApplication(), "is_loggedin"));
        assertEquals("ops@tow-east.example", PrefUtils.getSharedPrefString(RuntimeEnvironment.getApplication(), "provider_account"));
    }

    /**
     * Searches the view tree depth-first and matches only a TextView whose whole text equals the
     * given text, not a substring.
     */
    private static boolean containsText(View view, String text) {
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().equals(text)) return true;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                if (containsText(((android.view.ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    @Test
    public void finishedCaseShowsPhotosReadOnlyAndExpenses() {
        // Case 503 gets a front photo address and one expense, so both screens opened from its
        // detail have content to show.
        server.cases.get("503").getJSONObject("images").fluentPut("front", "http://127.0.0.1:18480/front.jpg");
        server.cases.get("503").getJSONArray("expenses").add(new com.alibaba.fastjson.JSONObject()
                .fluentPut("type", "1").fluentPut("type_cn", "过桥费").fluentPut("amount", "25").fluentPut("comment", "").fluentPut("img_url", ""));
        CaseDetailProviderActivity detail = detail("503");
        click(detail, R.id.lb_view_image);
        Activity photos = next(detail);
        assertEquals(PicViewActivity.class, photos.getClass());
        // The slot opens nothing until the photo addresses have come back.
        waitFor("front photo", () -> {
            click(photos, R.id.vehicle_front_iv);
            return shadowOf(photos).peekNextStartedActivity() != null;
        });
        Intent viewer = shadowOf(photos).getNextStartedActivity();
        assertEquals(ImageLooking1Activity.class.getName(), viewer.getComponent().getClassName());
        // Photos of a finished case open in the viewer with canNotDelete set to true.
        assertTrue(viewer.getBooleanExtra("canNotDelete", false));

        click(detail, R.id.lb_extra_expense);
        Activity expenses = next(detail);
        assertEquals(ExtraExpenseActivity.class, expenses.getClass());
        // The add button is hidden for a finished case, while the list still shows its single
        // expense.
        assertEquals(View.GONE, expenses.findViewById(R.id.btn_add).getVisibility());
        ListView list = expenses.findViewById(R.id.list_view);
        waitFor("expenses", () -> list.getAdapter().getCount() == 1);
    }
}
