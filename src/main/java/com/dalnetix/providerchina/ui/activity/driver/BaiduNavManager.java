package com.dalnetix.providerchina.ui.activity.driver;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.dalnetix.providerchina.base.ProviderApp;

/**
 * Driving directions in the Baidu map app.
 */
public class BaiduNavManager {
    private static final String MAP_APP = "com.baidu.BaiduMap";

    public static boolean isInstalled() {
        try {
            ProviderApp.getInstance().getPackageManager().getPackageInfo(MAP_APP, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Directions from origin (empty: where the phone is) to destination "lat,lon".
     */
    public static void invokeNavi(Context context, String origin, String src, String destination) {
        Uri uri = Uri.parse("baidumap://map/direction?origin=" + Uri.encode(origin) + "&destination="
                + Uri.encode(destination) + "&mode=driving&src=" + Uri.encode(src));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(MAP_APP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
