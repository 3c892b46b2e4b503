/*
 * Each method passes tag and message to the Log call of the same level, checking BuildConfig.DEBUG
 * on every call.
 */
package com.dalnetix.providerchina.utils;

import android.util.Log;

/**
 * Log lines written only in debug builds.
 */
public class Lg {
    public static void d(String tag, String msg) {
        // Appending "" turns a null message into the text null.
        if (com.dalnetix.providerchina.BuildConfig.DEBUG) Log.d(tag, msg + "");
    }

    public static void e(String tag, String msg) {
        if (com.dalnetix.providerchina.BuildConfig.DEBUG) Log.e(tag, msg + "");
    }

    public static void i(String tag, String msg) {
        if (com.dalnetix.providerchina.BuildConfig.DEBUG) Log.i(tag, msg + "");
    }
}
