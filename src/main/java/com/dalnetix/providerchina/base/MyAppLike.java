/*
 * Runs the app's start-up work through Tinker's application delegate. When the base context is
 * attached, it installs MultiDex and the Baidu map SDK; in the main process it also starts the
 * socket service for logged-in users and applies the saved language. onCreate then initialises
 * Bugly and, on Android 8 and later, registers a high-importance notification channel.
 */
package com.dalnetix.providerchina.base;

import android.annotation.TargetApi;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.multidex.MultiDex;

import com.dalnetix.providerchina.utils.AppUtil;
import com.dalnetix.providerchina.utils.PrefUtils;
import com.dalnetix.providerchina.utils.StringUtil;
import com.dalnetix.providerchina.utils.WebSocketManagerService;
import com.baidu.mapapi.SDKInitializer;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.tinker.entry.DefaultApplicationLike;

/**
 * Application injection point for Tinker.
 */
public class MyAppLike extends DefaultApplicationLike {

    public static final String TAG = "Tinker.SampleApplicationLike";

    public MyAppLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                     long applicationStartElapsedTime, long applicationStartMillisTime,
                     Intent tintResultIntent) {
        super(application,
                tinkerFlags,
                tinkerLoadVerifyFlag,
                applicationStartElapsedTime,
                applicationStartMillisTime,
                tintResultIntent);
    }
    @Override
    public void onCreate(){
        super.onCreate();
        String appId="BUGLY_APP_ID";
        // The last argument turns Bugly's debug mode off.
        Bugly.init(getApplication(),appId,false);
        // The channel of the app's notifications and of the socket service's foreground notice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            // Notification channels exist only from API 26, and notifications must name the id
            // my_channel_01 to post to this channel.
            manager.createNotificationChannel(new NotificationChannel("my_channel_01", "出行助手", NotificationManager.IMPORTANCE_HIGH));
        }
    }

    @TargetApi(14)
    public void registerActivityLifecycleCallback(Application.ActivityLifecycleCallbacks callbacks) {
        // Delegates to the real Application, which offers lifecycle callbacks only from API 14.
        getApplication().registerActivityLifecycleCallbacks(callbacks);
    }

    @TargetApi(14)
    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        // MultiDex must be installed before any class from a secondary dex is loaded, which is why
        // it runs right after the base context is attached.
        MultiDex.install(base);
        SDKInitializer.initialize(getApplication());
        //get package id
        String currentProcessName = AppUtil.getPackageId(base);
        // Only the process named after the package runs the service start and language setup; any
        // other process of the app skips them.
        if ("com.dalnetix.providerchina".equals(currentProcessName)) {

            boolean flg = PrefUtils.getSharedPrefBoolean(base, "is_loggedin");
            if (flg)
                base.startService(new Intent(base, WebSocketManagerService.class));

            String lang = PrefUtils.getSharedPrefString(base, "lang");
            if (StringUtil.isEmpty(lang)) {
                // On first launch the display language of the device locale is saved and no
                // resource switch happens; for an English locale this stores English, which
                // matches ENGLISH on the next start and selects en.
                PrefUtils.setSharedPrefStringData(base, "lang", base.getResources().getConfiguration().locale.getDisplayLanguage());
            } else if(lang.equalsIgnoreCase("ENGLISH")){
                AppUtil.updateResources(base,"en");
            }else {
                AppUtil.updateResources(base,"cn");
            }
        }
        Beta.installTinker(this);
    }

}
