/*
 * Driver home screen that chooses between a home view and a new-job view from job flags kept in
 * shared preferences. On create it loads settings, wires the drop-down menu, starts location
 * updates and shows the fragment that matches the stored job status. On each resume it applies any
 * push saved while the screen was away, then polls for new jobs. Fragment callbacks and the result
 * from NewJobDetailActivity move the stored status: RED for an offered job, and YELLOW after
 * acceptance, which also starts the payment check. The menu slides open and closed, with its state
 * tracked in isShowMenu.
 */
package com.dalnetix.providerchina.ui.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalnetix.providerchina.BuildConfig;
import com.dalnetix.providerchina.R;
import com.dalnetix.providerchina.base.BaseActivity;
import com.dalnetix.providerchina.beans.response.JobDetails;
import com.dalnetix.providerchina.contract.FragmentInteractionContract;
import com.dalnetix.providerchina.contract.JobStatus;
import com.dalnetix.providerchina.gcm.PushBean;
import com.dalnetix.providerchina.services.CheckDriverJobManger;
import com.dalnetix.providerchina.services.CheckNewJobManager;
import com.dalnetix.providerchina.services.CheckPaymentStatusService;
import com.dalnetix.providerchina.services.LocationUpdateService;
import com.dalnetix.providerchina.ui.activity.knowledgebase.SelectCarActivity;
import com.dalnetix.providerchina.ui.activity.driver.NewJobDetailActivity;
import com.dalnetix.providerchina.ui.fragment.HomeFragment;
import com.dalnetix.providerchina.ui.fragment.NewJobFragment;
import com.dalnetix.providerchina.utils.AppUtil;
import com.dalnetix.providerchina.utils.CheckUpdate;
import com.dalnetix.providerchina.utils.DialogUtils;
import com.dalnetix.providerchina.utils.PrefUtils;
import com.dalnetix.providerchina.utils.Utility;
import com.dalnetix.providerchina.views.ProgressWheel;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;
import com.nineoldandroids.animation.Animator;

public class HomeActivity extends BaseActivity implements View.OnClickListener, FragmentInteractionContract {
    /**
     * Preference key holding the current job details as JSON, written by setJobDetails and read
     * back whenever mJobDetails is null while a job is held.
     */
    public static final String JOB_DETAIL = "JOB_DETAIL";
    /**
     * Guards the update check in init and is set true only once a check has been started.
     */
    private boolean isAlreadyNotifyUpdate = false;
    /**
     * In-memory job details; when this is null and a job is held, they are restored from the
     * JOB_DETAIL preference.
     */
    private JobDetails mJobDetails;

    ViewGroup mMenuLayout;
    public ProgressWheel progressWheel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        AppUtil.getSettingInfoFromServer(this);
        init();
        setupToolbar(R.drawable.menu_icon, getString(R.string.lbl_home));
        setFragmentAsJobStatus();
        // The display language of the device locale is stored only when no lang preference has
        // been saved yet.
        String language = PrefUtils.getSharedPrefString(getApplicationContext(), "lang");
        if (language.isEmpty()) {
            PrefUtils.setSharedPrefStringData(getApplicationContext(), "lang",
                    getApplicationContext().getResources().getConfiguration().locale.getDisplayLanguage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The saved push is applied before the new-job poll, and checkNewJob returns early while a
        // job is held.
        checkForPush();
        new CheckNewJobManager().checkNewJob(this, null);
    }

    private void checkForPush() {
        // A push stored while the screen was away is replayed once: type 1 handles a new job, type
        // 2 marks payment received with status GREEN, and logout and jobCanceled run their own
        // handlers.
        boolean isPush = PrefUtils.getSharedPrefBoolean(HomeActivity.this, "have_a_push");
        if (isPush) {
            String push_bean_data = PrefUtils.getSharedPrefString(HomeActivity.this, "have_a_push_data");
            Gson gson = new Gson();
            PushBean pushBean = gson.fromJson(push_bean_data, PushBean.class);
            String pushType = pushBean.getPushType();
            if (pushType.equalsIgnoreCase("1")) {//in case of new job
                onNewJobPushReceived(pushBean);
            } else if (pushType.equalsIgnoreCase("2")) {
                PrefUtils.setSharedPrefBooleanData(HomeActivity.this, "is_payment_received", true);
                PrefUtils.setSharedPrefIntData(HomeActivity.this, "job_status", JobStatus.GREEN.value);
                // Resets the stored update status to 0 together with the GREEN job status.
                PrefUtils.setUpdateStatusValue(this, 0);
                pushFragment(new HomeFragment());
            } else if (pushType.equalsIgnoreCase("logout")) {
                logOutSuccessWork();
            } else if (pushType.equalsIgnoreCase("jobCanceled")) {
                jobCanceled();
            }

            // The flag and payload are cleared after every type, unknown ones included, so the
            // same push is not handled again on the next resume.
            PrefUtils.setSharedPrefBooleanData(HomeActivity.this, "have_a_push", false);
            PrefUtils.setSharedPrefStringData(HomeActivity.this, "have_a_push_data", "");
        }
    }

    public void setFragmentAsJobStatus() {
        // With no job held the home fragment is shown. With a job, RED shows the new-job fragment,
        // YELLOW shows home and starts the payment check, and any other status shows home; the
        // cancellation and finish checks then run.
        if (PrefUtils.getSharedPrefBoolean(this, "have_a_job")) {
            JobStatus jobStatus = JobStatus.from(PrefUtils.getSharedPrefInt(HomeActivity.this, "job_status"));
            if (jobStatus == JobStatus.RED) {
                pushFragment(new NewJobFragment());
            } else if (jobStatus == JobStatus.YELLOW) {
                pushFragment(new HomeFragment());
                startService(new Intent(this, CheckPaymentStatusService.class));
            } else {
                pushFragment(new HomeFragment());
            }
            CheckDriverJobManger.checkNewDriverJobIsCanceledNew(this);
            Utility.checkJobIsFinished(this);
        } else {
            pushFragment(new HomeFragment());
        }
    }

    /**
     * A null argument clears only the in-memory details and leaves the JOB_DETAIL preference as it
     * was.
     */
    public void setJobDetails(JobDetails jobDetails) {
        this.mJobDetails = jobDetails;
        if (jobDetails == null) {
            return;
        }
        PrefUtils.setSharedPrefStringData(this, JOB_DETAIL, JSON.toJSONString(jobDetails));
    }

    private void init() {
        mMenuLayout = findViewById(R.id.menu_layout);
        mMenuLayout.setVisibility(View.GONE);
        mMenuLayout.findViewById(R.id.menu_contact_tv).setOnClickListener(this);
        mMenuLayout.findViewById(R.id.menu_axa_know_tv).setOnClickListener(this);
        mMenuLayout.findViewById(R.id.menu_layout).setOnClickListener(this);
        mMenuLayout.findViewById(R.id.menu_logout_tv).setOnClickListener(this);
        mMenuLayout.findViewById(R.id.menu_lang_tv).setOnClickListener(this);
        mMenuLayout.findViewById(R.id.menu_profile_tv).setOnClickListener(this);
        mMenuLayout.setOnClickListener(this);
        progressWheel = findViewById(R.id.toolbar_progress);

        // Location updates start from init, so they start on every creation of this activity.
        Intent service = new Intent(this, LocationUpdateService.class);
        startService(service);

        TextView versionTv = mMenuLayout.findViewById(R.id.txt_version);
        versionTv.setText("V" + AppUtil.getVersionName(this));

        // A build type of 0 prefixes the version label, so that "V2.1" becomes "UAT_V2.1".
        if (BuildConfig.build_Type == 0) {
            versionTv.setText("UAT_"+versionTv.getText().toString());
        }

        // Check for an app update only once, and only while no job is in progress
        if (!isAlreadyNotifyUpdate) {
            if (!PrefUtils.getSharedPrefBoolean(this, "have_a_job")) {
                CheckUpdate checkUpdate = new CheckUpdate();
                checkUpdate.checkUpgrade(this, progressWheel);
                isAlreadyNotifyUpdate = true;
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            openMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void changeLight() {
        // Reacts to a status change. YELLOW recreates this activity, RED shows the new-job
        // fragment, and any other status opens the job details, restored from JOB_DETAIL when a
        // job is held and the field is null.
        JobStatus jobStatus = JobStatus.from(PrefUtils.getSharedPrefInt(this, "job_status"));
        if (jobStatus == JobStatus.YELLOW) {
            Intent i = getIntent();
            // Finishing and then restarting with the same intent runs onCreate again, so
            // setFragmentAsJobStatus chooses the fragment from the updated preferences.
            finish();
            startActivity(i);
        } else if (jobStatus == JobStatus.RED) {
            pushFragment(new NewJobFragment());
        } else {
            if (PrefUtils.getSharedPrefBoolean(this, "have_a_job") && mJobDetails == null) {
                mJobDetails = JSON.toJavaObject(JSONObject.parseObject(PrefUtils.getSharedPrefString(HomeActivity.this, JOB_DETAIL)), JobDetails.class);
            }
            Intent jobDescription = new Intent(this, NewJobDetailActivity.class);
            jobDescription.putExtra("JOB", mJobDetails);
            startActivity(jobDescription);
        }
    }

    @Override
    public void onFragmentInteraction(Class fragmentClass, View view) {
        // A tap on the home fragment's parent view opens the job details when a job is held, and
        // otherwise shows a toast.
        if (fragmentClass == HomeFragment.class) {
            int id = view.getId();
            if (id == R.id.fragment_home_parent) {
                if (PrefUtils.getSharedPrefBoolean(this, "have_a_job")) {
                    if (mJobDetails == null) {
                        mJobDetails = JSON.toJavaObject(JSONObject.parseObject(PrefUtils.getSharedPrefString(HomeActivity.this, JOB_DETAIL)), JobDetails.class);
                    }
                    Intent jobDescription = new Intent(this, NewJobDetailActivity.class);
                    jobDescription.putExtra("JOB", mJobDetails);
                    startActivity(jobDescription);
                } else {
                    DialogUtils.showToast(HomeActivity.this, getResources().getString(R.string.dont_have_job));
                }
            }
        } else if (fragmentClass == NewJobFragment.class) {
            // Reject and accept skip NewJobDetailActivity and call onActivityResult directly with
            // request code 103, so all three buttons share the same result handling.
            switch (view.getId()) {
                case R.id.new_job_reject_btn:
                    onActivityResult(103, Activity.RESULT_CANCELED, null);
                    break;
                case R.id.new_job_view_btn:
                    Intent jobDescription = new Intent(this, NewJobDetailActivity.class);
                    jobDescription.putExtra("JOB", mJobDetails);
                    // The details screen is opened for a result, and its returned code decides
                    // between accept and reject in onActivityResult.
                    startActivityForResult(jobDescription, 103);
                    break;
                case R.id.new_job_accept_btn:
                    onActivityResult(103, Activity.RESULT_OK, null);
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 103 is the request code used when NewJobDetailActivity is opened from the new-job screen.
        // OK moves the job to YELLOW, starts the payment check and updates or shows the home fragment.
        if (requestCode == 103) {
            if (resultCode == Activity.RESULT_OK) {
                PrefUtils.setSharedPrefIntData(this, "job_status", JobStatus.YELLOW.value);
                startService(new Intent(this, CheckPaymentStatusService.class));

                final HomeFragment currentFragment = getFragmentByTag(HomeFragment.class);
                if (currentFragment.isAdded()) {
                    currentFragment.updateJobStatus(JobStatus.YELLOW);
                } else {
                    pushFragment(new HomeFragment());
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                final HomeFragment currentFragment = getFragmentByTag(HomeFragment.class);
                // A rejected offer drops the in-memory details, and the home fragment is pushed
                // only if it is not already added.
                mJobDetails = null;
                if (!currentFragment.isAdded()) {
                    pushFragment(new HomeFragment());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every click, including one on the menu background, slides the menu out first; ids with
        // no case in navigateOnClick only close it.
        closeMenuViewAndFurtherWork();
        navigateOnClick(v);
    }

    private void navigateOnClick(View v) {
        switch (v.getId()) {
            case R.id.menu_profile_tv:
                startActivity(new Intent(this, ProfileActivity.class));
                break;
            case R.id.menu_contact_tv:
                jumpStartInterface(this);
                break;
            case R.id.menu_axa_know_tv:
                startActivity(new Intent(this, SelectCarActivity.class));
                break;
            case R.id.menu_lang_tv:
                startActivity(new Intent(HomeActivity.this, LanguageActivity.class));
                break;
            case R.id.menu_logout_tv:
                logout();
                break;
        }
    }

    /**
     * Tries to open the device's own autostart settings screen, chosen by comparing
     * Build.MANUFACTURER with fixed names; any other maker gets the app details settings page. Any
     * exception, such as a missing target activity, falls back to HelpAutoRunActivity.
     */
    public static void jumpStartInterface(Context context) {
        Intent intent = new Intent();
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName componentName = null;
            Log.e("HLQ_Struggle", "******************当前手机型号为：" + getMobileType());
            if (getMobileType().equals("Xiaomi")) {
                componentName = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
            } else if (getMobileType().equals("Letv")) {
                // This branch sets only an action, so the component stays null.
                intent.setAction("com.letv.android.permissionautoboot");
            } else if (getMobileType().equals("samsung")) {
                componentName = new ComponentName("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.ram.AutoRunActivity");
            } else if (getMobileType().equals("HUAWEI")) {
                componentName = new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");
            } else if (getMobileType().equals("vivo")) {
                componentName = ComponentName.unflattenFromString("com.iqoo.secure/.safeguard.PurviewTabActivity");
            } else if (getMobileType().equals("Meizu")) {
                componentName = ComponentName.unflattenFromString("com.meizu.safe/.permission.PermissionMainActivity");
            } else if (getMobileType().equals("OPPO")) {
                componentName = ComponentName.unflattenFromString("com.oppo.safe/.permission.startup.StartupAppListActivity");
            } else if (getMobileType().equals("ulong")) {
                componentName = ComponentName.unflattenFromString("com.yulong.android.coolsafe/.ui.activity.autorun.AutoRunListActivity");
            } else {
                // On GINGERBREAD and later, the app details page opens with a package URI; the
                // FROYO branch covers older releases.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                    intent.setData(uri);
                } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                    intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
                }
            }
            // This runs for every branch, and a null component leaves the intent to resolve by its
            // action.
            intent.setComponent(componentName);
            context.startActivity(intent);
        } catch (Exception e) {
            context.startActivity(new Intent(context, HelpAutoRunActivity.class));
        }
    }

    private static String getMobileType() {
        return Build.MANUFACTURER;
    }

    private void closeMenuViewAndFurtherWork() {
        // Slides the menu out over 300 ms, and only when the animation ends does it hide the
        // layout and clear isShowMenu.
        YoYo.with(Techniques.SlideOutUp).duration(300).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mMenuLayout.setVisibility(View.GONE);
                isShowMenu = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).playOn(findViewById(R.id.menu_layout));
    }

    /**
     * Set true when the open animation ends and false when the close animation ends.
     */
    private boolean isShowMenu = false;

    private void openMenu() {
        // When the menu is open, the home button closes it instead.
        if (isShowMenu) {
            closeMenuViewAndFurtherWork();
            return;
        }
        YoYo.with(Techniques.SlideInDown).duration(300).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The layout becomes visible when the animation starts so the slide-in can be
                // seen; its end sets visibility again along with the flag.
                mMenuLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mMenuLayout.setVisibility(View.VISIBLE);
                isShowMenu = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).playOn(findViewById(R.id.menu_layout));
    }
}
