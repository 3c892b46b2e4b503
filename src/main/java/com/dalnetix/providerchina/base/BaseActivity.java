/*
 * Base for the app's screens. On creation it sets the status bar style, asks for location and
 * phone-state permissions, and keeps a static pointer to the current screen so code outside an
 * activity can reach it through getInstance. It supplies shared helpers for the toolbar, fragment
 * swaps into R.id.container, the loading dialog, the toolbar spinner and the stored service type.
 * It also handles logout and job pushes: logOutSuccessWork clears the session and stops the socket
 * and location services, while onNewJobPushReceived and jobCanceled set or clear the stored job
 * and bring the home screen forward.
 */
package com.dalnetix.providerchina.base;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.dalnetix.providerchina.R;
import com.dalnetix.providerchina.beans.general.GeneralRequest;
import com.dalnetix.providerchina.beans.general.Response;
import com.dalnetix.providerchina.contract.JobStatus;
import com.dalnetix.providerchina.gcm.PushBean;
import com.dalnetix.providerchina.permission.MSupport;
import com.dalnetix.providerchina.permission.PermissionReceivable;
import com.dalnetix.providerchina.services.LocationUpdateService;
import com.dalnetix.providerchina.ui.activity.HomeActivity;
import com.dalnetix.providerchina.ui.activity.SelectRoleActivity;
import com.dalnetix.providerchina.ui.activity.provider.ProviderManager;
import com.dalnetix.providerchina.ui.fragment.NewJobFragment;
import com.dalnetix.providerchina.utils.AppUtil;
import com.dalnetix.providerchina.utils.DialogUtils;
import com.dalnetix.providerchina.utils.Lg;
import com.dalnetix.providerchina.utils.LogX;
import com.dalnetix.providerchina.utils.MediaPlayManager;
import com.dalnetix.providerchina.utils.PrefUtils;
import com.dalnetix.providerchina.utils.StringUtil;
import com.dalnetix.providerchina.utils.Utility;
import com.dalnetix.providerchina.utils.UtilsStyle;
import com.dalnetix.providerchina.utils.WebSocketManagerService;
import com.dalnetix.providerchina.views.ProgressWheel;
import com.dalnetix.providerchina.webservices.ResponseCallback;
import com.dalnetix.providerchina.webservices.RestHelper;

import java.util.List;
import java.util.Locale;

public class BaseActivity extends AppCompatActivity implements PermissionReceivable {
    private static final String TAG = "BaseActivity";
    /**
     * Static reference to the most recently created or resumed activity, until another one
     * replaces it or it is destroyed.
     */
    private static BaseActivity instance;
    protected Fragment mCurrentFragment;
    protected Toolbar mToolbar;
    protected Dialog mLoadingDialog;
    protected ProgressWheel mProgressWheel;
    /**
     * True between onPause and onResume; read through isPasuse.
     */
    boolean isPasuse = false;
    /**
     * Holds the same wheel as mProgressWheel, for getProgressWheel and the spin helpers. It stays
     * null until setupToolbar finds a toolbar that contains one.
     */
    private ProgressWheel progressWheel;
    /**
     * Location permissions, asked for each time a screen is created; a denial leads to
     * gpsPermissionDenied.
     */
    private String[] runtimePermission = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    /**
     * Requested with the same code 1000 as the location set, so both results reach the same
     * callbacks, and a phone-state denial also shows the GPS dialog.
     */
    private String[] phonePermission = new String[]{
            Manifest.permission.READ_PHONE_STATE,

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // One screen class, matched by its canonical name, gets style value -1 and every other
        // screen gets 0; this runs before super.onCreate.
        if (getClass().getCanonicalName().equals("com.dalnetix.providerchina.utils.ImageLooking1Activity")) {
            UtilsStyle.setTranslateStatusBar(this, -1);
        } else {
            UtilsStyle.setTranslateStatusBar(this, 0);
        }

        super.onCreate(savedInstanceState);
        // Set here and again in onResume, so the pointer follows whichever screen was created or
        // resumed last.
        instance = this;
        LogX.d(TAG, "-------------" + this.getClass().getName());
        // The return values are ignored; permission answers reach the callbacks below through
        // onRequestPermissionsResult.
        hasGpsPermission();
        hasPhonePermission();

        // Every screen registers its own receiver for "lang" and removes it in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("lang"));

    }

    public boolean hasGpsPermission() {
        return MSupport.checkPermissionWithRationale(this, null, runtimePermission, 1000);
    }

    public boolean hasPhonePermission() {
        return MSupport.checkPermissionWithRationale(this, null, phonePermission, 1000);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        instance = this;
        setPasuse(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        setPasuse(true);
    }

    public static BaseActivity getInstance() {
        return instance;
    }

    protected boolean isProvider() {
        return PrefUtils.getSharedPrefBoolean(this, "is_provider");
    }

    /**
     * When the layout has no R.id.toolbar it returns null and sets no title. The wheel is looked
     * up inside the toolbar, so without it startSpinning and stopSpinning do nothing.
     */
    protected Toolbar setupToolbar(int navigationResource, String title) {
        mToolbar = findViewById(R.id.toolbar);
        if (mToolbar != null) {
            mProgressWheel = mToolbar.findViewById(R.id.toolbar_progress);
            progressWheel = mProgressWheel;
            mToolbar.setNavigationIcon(navigationResource);
            mToolbar.setTitle(title);
            mToolbar.setTitleTextColor(Color.WHITE);
            setSupportActionBar(mToolbar);
        }
        return mToolbar;
    }

    /**
     * The menu is anchored to the toolbar, not to the passed view, and every item click is
     * consumed with no action.
     */
    protected void showPupupMenu(View view) {
        PopupMenu popup = new PopupMenu(this, mToolbar);
        popup.getMenuInflater().inflate(R.menu.menu_home, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                return true;
            }
        });

        popup.setGravity(Gravity.FILL_HORIZONTAL);
        popup.show();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow acts as Back, and the item still goes on to super.
            case android.R.id.home: {
                onBackPressed();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public void setTextValue(int resourceId, String text) {
        // The id must be in the current layout, otherwise findViewById returns null and setText
        // throws.
        TextView textView = findViewById(resourceId);
        textView.setText(text);
    }

    /**
     * The fragment's class name is its tag, which getFragmentByTag uses to find it again. Any
     * exception from the commit is swallowed.
     */
    protected void pushFragment(Fragment fragment) {
        try {
            mCurrentFragment = fragment;
            getSupportFragmentManager().beginTransaction().replace(R.id.container, mCurrentFragment, fragment.getClass().getName()).commit();
        } catch (Exception e) {
        }
    }

    /**
     * commitAllowingStateLoss does not throw after the state is saved, but the change can be lost
     * if the activity is later restored.
     */
    protected void pushFragment(Fragment fragment, Bundle bundle) {
        try {
            mCurrentFragment = fragment;
            mCurrentFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, mCurrentFragment, fragment.getClass().getName()).commitAllowingStateLoss();
        } catch (Exception e) {
        }
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showLoadingDialog() {
        showLoadingDialog(true);
    }


    public void showLoadingDialog(boolean isCancel) {
        showLoadingDialog(isCancel, "");
    }

    /**
     * The dialog is built once with the first message. Later calls only change whether it can be
     * cancelled and show it again, so their messages are not passed on.
     */
    public void showLoadingDialog(boolean isCancel, String message) {
        if (mLoadingDialog == null) {
            mLoadingDialog = DialogUtils.getProgressDialog(this, message);
        }
        mLoadingDialog.setCanceledOnTouchOutside(isCancel);
        mLoadingDialog.setCancelable(isCancel);
        if (!isFinishing()) {
            mLoadingDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        // Skipped while the screen is finishing; onDestroy dismisses it then.
        if (mLoadingDialog != null && !isFinishing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // A loading dialog still showing would leak its window; dismissLoadingDialog skips
        // finishing screens.
        if (mLoadingDialog != null)
            mLoadingDialog.dismiss();
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        // Clears the pointer only if no newer screen has replaced it, so destroying an older
        // screen keeps the current one reachable.
        if (instance == this)
            instance = null;
    }

    /**
     * On a "lang" broadcast the screen finishes and starts again with its own launching intent, so
     * it is rebuilt.
     */
    protected BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent in = getIntent();
            finish();
            startActivity(in);
        }
    };

    /**
     * Starts the role screen first, then stops the socket service and the alert sound and wipes
     * the stored user. It writes back the saved "provider_account" so that value outlives logout,
     * stops location updates last and finishes this screen.
     */
    public void logOutSuccessWork() {

        Intent intent = new Intent(BaseActivity.this, SelectRoleActivity.class);

        // Start the role screen in a fresh task, clearing the back stack
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

        stopService(new Intent(this, WebSocketManagerService.class));
        // Read before logoutUser runs so it can be written back afterwards.
        String mPid = PrefUtils.getSharedPrefString(this,
                "provider_account");
        MediaPlayManager.getInstance().stop(true);
        PrefUtils.logoutUser(this);
        if (!StringUtil.isEmpty(mPid)) {
            PrefUtils.setSharedPrefStringData(this, "provider_account"
                    , mPid);
        }
        stopService(new Intent(this, LocationUpdateService.class));


        finish();
    }


    /**
     * Providers log out through ProviderManager. Drivers send their stored driver_id, encrypted if
     * needed, to /driver_logout and clean up locally only on a success response; a failure shows
     * the server's message and keeps the session.
     */
    public void logout() {
        if(PrefUtils.getSharedPrefBoolean(this, "is_provider")){
            ProviderManager.providerLoginOut(this, new ProviderManager.ICallback() {
                @Override
                public void invoke(JSONObject object) {
                    logOutSuccessWork();
                }
            });
        } else {
            GeneralRequest loginRequest = new GeneralRequest();
            loginRequest.setDriverId(PrefUtils.getSharedPrefString(BaseActivity.this, "driver_id"));
            GeneralRequest encryptedRequest = Utility.encryptIfNeeded(loginRequest, GeneralRequest.class);
            RestHelper.getInstance().logout(encryptedRequest, new ResponseCallback<Response>(BaseActivity.this, "/driver_logout", mProgressWheel) {
                @Override
                public void onResponse(Response response, String serviceName) {
                    if (response.isSuccess()) {
                        logOutSuccessWork();
                    } else {
                        DialogUtils.showToast(BaseActivity.this, response.getMessage());
                    }
                }
            });
        }
    }

    /**
     * The job was taken back from the driver: it is forgotten, the alert stops and the home shows.
     */
    public void jobCanceled() {
        PrefUtils.markJobCompleteAndClareOldJobPreference(this);
        MediaPlayManager.getInstance().stop(true);
        Intent intent = new Intent(this, HomeActivity.class);
        // CLEAR_TOP closes the screens above an existing home screen in the task instead of
        // stacking a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * A job was offered to the driver: it is held (RED, waiting for an answer) and its offer is
     * shown on the home screen.
     */
    public void onNewJobPushReceived(final PushBean data) {
        // The job state is stored on the calling thread; only the screen change is posted to the
        // UI thread.
        PrefUtils.setSharedPrefBooleanData(this, "have_a_job", true);
        PrefUtils.setSharedPrefIntData(this, "job_status", JobStatus.RED.value);
        // The case ids are replaced only when the push carries a case_history_id; otherwise the
        // stored ids stay.
        if (!StringUtil.isEmpty(data.getCase_history_id())) {
            PrefUtils.setSharedPrefStringData(this, "case_history_id", data.getCase_history_id());
            PrefUtils.setSharedPrefStringData(this, "case_id", data.getCaseId());
        }
        runOnUiThread(() -> {
            // On the home screen the offer replaces the current fragment in place; elsewhere the
            // home screen is brought forward.
            if (this instanceof HomeActivity) {
                pushFragment(new NewJobFragment());
            } else {
                Intent intent = new Intent(this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    /**
     * Returns the fragment already added under the class-name tag that pushFragment uses, or a new
     * instance. If construction fails the result is null.
     */
    protected <T extends Fragment> T getFragmentByTag(Class<T> clazz) {
        String tag = clazz.getName();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment == null) {
            try {
                fragment = clazz.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return clazz.cast(fragment);
    }

    /**
     * Same lookup as above, with the bundle set as arguments on whichever fragment is returned;
     * null if creation throws.
     */
    protected <T extends Fragment> T getFragmentByTag(Class<T> clazz, Bundle bundle) {
        String tag = clazz.getName();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment == null) {
            try {
                fragment = clazz.newInstance();
                fragment.setArguments(bundle);
                // A newly created fragment returns here already holding the bundle.
                return (T) fragment;
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        if (fragment != null)
            fragment.setArguments(bundle);
        return clazz.cast(fragment);
    }

    public void onBackPressed() {
        // The keyboard is hidden before the default back handling.
        Utility.hideKeyboardForce(this);
        super.onBackPressed();
    }

    public ProgressWheel getProgressWheel() {
        return progressWheel;
    }

    public Toolbar getmToolbar() {
        return mToolbar;
    }


    public boolean isPasuse() {
        return isPasuse;
    }

    public void setPasuse(boolean pasuse) {
        isPasuse = pasuse;
    }

    /**
     * Cleanup runs directly and any exception from it is only printed. The server's message is
     * then posted as a toast.
     */
    public void onLogoutPushReceived(final PushBean data) {
        try {
            logOutSuccessWork();
        } catch (Exception e) {
            e.printStackTrace();
        }
        BaseActivity.this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Concatenating with an empty string turns a null message into the text "null"
                // instead of passing null.
                DialogUtils.showToast(getApplicationContext(), data.getMessage() + "");
            }
        });
    }

    /**
     * True when the stored serviceType is "1", "6", "7" or "8", ignoring case; any other value
     * gives false.
     */
    public boolean isTowingService() {
        boolean isTow = false;
        if (PrefUtils.getSharedPrefString(this, "serviceType").equalsIgnoreCase("6")) {
            isTow = true;
        } else if (PrefUtils.getSharedPrefString(this, "serviceType").equalsIgnoreCase("7")) {
            isTow = true;
        } else if (PrefUtils.getSharedPrefString(this, "serviceType").equalsIgnoreCase("8")) {
            isTow = true;
        } else if (PrefUtils.getSharedPrefString(this, "serviceType").equalsIgnoreCase("1")) {
            isTow = true;
        }
        return isTow;
    }

    /**
     * Service type "3" counts as RSR and "2" as crane; neither overlaps the towing codes.
     */
    public boolean isRSRService() {
        return PrefUtils.getSharedPrefString(this, "serviceType").equalsIgnoreCase("3");
    }

    public boolean isCraneService() {
        return PrefUtils.getSharedPrefString(this, "serviceType").equalsIgnoreCase("2");
    }

    public void startSpinning() {
        if (progressWheel != null) {
            progressWheel.setVisibility(View.VISIBLE);
            progressWheel.spin();
        }
    }

    public void stopSpinning() {
        // Only a wheel that is spinning is stopped and hidden, and any error while stopping is
        // ignored.
        if (progressWheel != null && progressWheel.isSpinning()) {
            try {
                progressWheel.stopSpinning();
                progressWheel.setVisibility(View.GONE);
            } catch (Exception e) {

            }
        }

    }


    @Override
    public void onAllGranted() {
        Lg.d("All granted", "All granted permission");
    }

    @Override
    public void onAllDenied() {
        // Denial of all or part of a requested set leads to the same settings dialog.
        gpsPermissionDenied();
    }

    @Override
    public void onSomeDenied(Object[] objects) {
        gpsPermissionDenied();
    }

    private void gpsPermissionDenied() {
        DialogUtils.showOkDialog(this, getString(R.string.lbl_permissions), "应用程序无法在没有GPS许可的情况下运行。\n转到应用程序信息-->权限-->位置以及位置权限。\n 然后请打开位置信息", (dialogInterface, i) -> {
            try {
                // Pressing OK opens this app's page in system settings, where location access can
                // be granted.
                Uri packageURI = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                startActivity(intent);
            } catch (Exception e) {

            }
        });



    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Passing this as the receiver routes results back to onAllGranted, onAllDenied or
        // onSomeDenied.
        MSupport.onRequestPermissionsResult(this, requestCode, permissions, grantResults, this);
    }

    private Locale myLocale;


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (myLocale != null) {
            newConfig.locale = myLocale;
            Locale.setDefault(myLocale);
            getBaseContext().getResources().updateConfiguration(newConfig, getBaseContext().getResources().getDisplayMetrics());
        }
    }


    /**
     * True when the top activity of the most recent task belongs to this app's package, with names
     * compared ignoring case.
     */
    public boolean isForeground() {
        ActivityManager am = (ActivityManager) this.getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = am.getRunningTasks(1);
        ComponentName componentInfo = runningTaskInfo.get(0).topActivity;
        if (componentInfo.getPackageName().equalsIgnoreCase(AppUtil.getPackageId(this))) {
            return true;
        } else {
            return false;
        }
    }
}
