/*
 * Shows the personal menu screen and sends each tap on to another screen: the profile, driver
 * management for providers, logout, or an auto-start guide. onCreate wires the rows and builds the
 * version label, and onClick dispatches by view id. jumpStartInterface picks the guide by
 * Build.MANUFACTURER. Several values open WebViewActivity with a guide page URL, and other values
 * build an intent for a system or vendor settings screen. Any exception while starting that intent
 * falls back to HelpAutoRunActivity.
 */
package com.dalnetix.providerchina.ui.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalnetix.providerchina.BuildConfig;
import com.dalnetix.providerchina.R;
import com.dalnetix.providerchina.base.BaseActivity;
import com.dalnetix.providerchina.beans.general.GeneralRequest;
import com.dalnetix.providerchina.beans.general.Response;
import com.dalnetix.providerchina.ui.activity.provider.DriverCaseManagerActivity;
import com.dalnetix.providerchina.ui.activity.provider.DriverManagerActivity;
import com.dalnetix.providerchina.ui.activity.provider.ProviderManager;
import com.dalnetix.providerchina.utils.AppUtil;
import com.dalnetix.providerchina.utils.DialogUtils;
import com.dalnetix.providerchina.utils.PrefUtils;
import com.dalnetix.providerchina.utils.Utility;
import com.dalnetix.providerchina.webservices.ResponseCallback;
import com.dalnetix.providerchina.webservices.RestHelper;

public class MenuActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set to this activity in onCreate, and used by jumpStartInterface as the source context for
     * the guide page intents.
     */
    private Context mContext;
    /**
     * The version label is built in two steps so that the prefix wraps text that is already set.
     * With version name 2.1 and build_Type 0 the label reads UAT_V2.1; with any other build_Type
     * it reads V2.1.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_1);
        setupToolbar(R.drawable.back_arrow, "个人界面");
        mContext = this;
        findViewById(R.id.rel_profile).setOnClickListener(this);
        findViewById(R.id.rel_white_list).setOnClickListener(this);
        findViewById(R.id.rel_logout).setOnClickListener(this);
        // version
        TextView textView = findViewById(R.id.txt_version);
        textView.setText("V" + AppUtil.getVersionName(MenuActivity.this));
        if(BuildConfig.build_Type == 0){
            textView.setText("UAT_" + textView.getText().toString());
        }
        // The provider section is shown, and the driver manager row gets a listener, only when the
        // is_provider preference is true. For other users that row gets no click handling.
        if(PrefUtils.getSharedPrefBoolean(MenuActivity.this, "is_provider")){
            findViewById(R.id.lin_provider).setVisibility(View.VISIBLE);
            findViewById(R.id.rel_driver_manager).setOnClickListener(this);
        }
    }

    /**
     * Dispatches by view id, so the only ids that can arrive here are those whose views received
     * this listener in onCreate.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_white_list:
                jumpStartInterface(MenuActivity.this);
                break;
            case R.id.rel_profile:
                startActivity(new Intent(MenuActivity.this, ProfileActivity.class));
                break;
            case R.id.rel_driver_manager:
                startActivity(new Intent(MenuActivity.this, DriverManagerActivity.class));
                break;
            // Passes the stored driver_id preference along as the DriverId extra.
            case R.id.rel_case_manager:
                Intent intent = new Intent(MenuActivity.this, DriverCaseManagerActivity.class);
                intent.putExtra("DriverId", PrefUtils.getSharedPrefString(MenuActivity.this, "driver_id"));
                startActivity(intent);
                break;
            case R.id.rel_logout:
                logout();
                break;
        }
    }

    /**
     * Opens a screen where the user can allow the app to auto-start. Manufacturer strings are
     * matched with equals, so the match is case-sensitive, and an unlisted value falls through to
     * the generic app-details branch.
     */
    private void jumpStartInterface(Context context) {
        Intent intent = new Intent();
        try {
            // The flag is added before any branch. The guide branches return early with their own
            // intents, so the flag only reaches the settings intent started at the end.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Log.e("HLQ_Struggle", "******************当前手机型号为："
                    + getMobileType());
            // For several manufacturer values the code skips the settings intent entirely. It
            // shows an HTML guide in WebViewActivity, passed as the url extra, and returns.
            if(getMobileType().equals("Xiaomi")){
                Intent intent2 = new Intent(mContext, WebViewActivity.class);
                intent2.putExtra("url", "http://whitelist-guide.example/white_list/mi.html");
                startActivity(intent2);
                return;
            }
            // Stays null in every branch except the one that names a vendor activity.
            // setComponent(null) then leaves the intent to be resolved by its action and data.
            ComponentName comp = null;
            if (getMobileType().equals("Letv")) {
                intent.setAction("com.letv.android.permissionautoboot");
            } else if(getMobileType().equals("samsung")) {
                Intent intent2 = new Intent(mContext, WebViewActivity.class);
                intent2.putExtra("url", "http://whitelist-guide.example/white_list/sumsung.html");
                startActivity(intent2);
                return;
            } else if (getMobileType().equals("HUAWEI")) {
                Intent intent2 = new Intent(mContext, WebViewActivity.class);
                intent2.putExtra("url", "http://whitelist-guide.example/white_list/huawei.html");
                startActivity(intent2);
                return;
            } else if (getMobileType().equals("vivo")) {
                Intent intent2 = new Intent(mContext, WebViewActivity.class);
                intent2.putExtra("url", "http://whitelist-guide.example/white_list/vivo.html");
                startActivity(intent2);
                return;
            } else if (getMobileType().equals("Meizu")) {
                Intent intent2 = new Intent(mContext, WebViewActivity.class);
                intent2.putExtra("url", "http://whitelist-guide.example/white_list/Meizu.html");
                startActivity(intent2);
                return;
            } else if (getMobileType().equals("OPPO")) {
                Intent intent2 = new Intent(mContext, WebViewActivity.class);
                intent2.putExtra("url", "http://whitelist-guide.example/white_list/OPPO.html");
                startActivity(intent2);
                return;
            } else if (getMobileType().equals("ulong")) {
                // The flattened name uses the package/.Class short form, which unflattenFromString
                // expands by putting the package in front of the class name.
                comp = ComponentName.unflattenFromString(
                        "com.yulong.android.coolsafe/.ui.activity.autorun.AutoRunListActivity");//排列白名单
            } else {
                // Fallback for unmatched manufacturers. On API 9 and above the intent targets this
                // package's app details settings page through a package: URI; the else branch
                // covers API 8 and below.
                if (Build.VERSION.SDK_INT >= 9) {
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                } else if (Build.VERSION.SDK_INT <= 8) {
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                    intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
                }
            }
            intent.setComponent(comp);
            // If no activity matches the intent, startActivity throws ActivityNotFoundException,
            // which the catch below handles.
            context.startActivity(intent);
        } catch (Exception e) {//抛出异常就打开自启动帮助页面
            context.startActivity(new Intent(context, HelpAutoRunActivity.class));
        }
    }

    /**
     * Returns the raw manufacturer string that the device reports, with its original casing, which
     * the equals checks above depend on.
     */
    private static String getMobileType() {
        return Build.MANUFACTURER;
    }
}
