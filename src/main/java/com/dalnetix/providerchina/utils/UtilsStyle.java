/*
 * Sets how a screen's status bar looks on Android 5.0 and later; older versions are left
 * unchanged.
 */
package com.dalnetix.providerchina.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

public class UtilsStyle {
    /**
     * -1 lays the screen under a transparent status bar (full-screen viewers); any other value
     * keeps the bar and tints it with the given colour, 0 giving the app's own.
     */
    public static void setTranslateStatusBar(Activity activity, int color) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        // The window must draw the bar's background for setStatusBarColor to take effect.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Color.WHITE is also -1, so white takes the transparent path. 0 equals Color.TRANSPARENT,
        // so a transparent tint gives the app colour instead.
        if (color == -1) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            activity.getWindow().setStatusBarColor(color == 0 ? activity.getResources().getColor(com.dalnetix.providerchina.R.color.primaryColor) : color);
        }
    }
}
