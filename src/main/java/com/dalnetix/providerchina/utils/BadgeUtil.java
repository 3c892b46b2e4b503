package com.dalnetix.providerchina.utils;

import android.content.Context;
import android.content.Intent;

/**
 * The count on the launcher icon, sent the way launchers that show one listen for it.
 */
public class BadgeUtil {
    public static void setBadgeCount(Context context, int count) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", "com.dalnetix.providerchina.ui.activity.SplashActivity");
        context.sendBroadcast(intent);
    }
}
