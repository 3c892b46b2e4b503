/*
 * Reads and writes every setting of the app in one private SharedPreferences file, which is opened
 * by name on each call. Writes use apply, so later reads see a value at once while the disk write
 * runs in the background. The job helpers tie keys together: setUpdateStatusValue stores the
 * status that Utility.checkJobIsFinished reads back, and the completion helper resets the whole
 * set of job keys.
 */
package com.dalnetix.providerchina.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalnetix.providerchina.contract.JobStatus;

/**
 * The app's one preference file. A missing string reads as "", a missing flag as false, a missing
 * int as 0.
 */
public class PrefUtils {
    private static final String PREF_NAME = "provider_china";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getSharedPrefString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void setSharedPrefStringData(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getSharedPrefBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void setSharedPrefBooleanData(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getSharedPrefInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static void setSharedPrefIntData(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /**
     * Signing out forgets everything stored for the user.
     */
    public static void logoutUser(Context context) {
        // Clears every key, including the job keys, not just the sign-in ones.
        prefs(context).edit().clear().apply();
    }

    /**
     * The status the driver last set on the current job.
     */
    public static void setUpdateStatusValue(Context context, int status) {
        // Stored as text, so 4 becomes "4", the form that checkJobIsFinished compares.
        setSharedPrefStringData(context, "status_id", String.valueOf(status));
    }

    /**
     * The job is over: the driver is free for the next one.
     */
    public static void markJobCompleteAndClareOldJobPreference(Context context) {
        // One edit, so all the job keys change together. status_id is emptied, so
        // checkJobIsFinished then matches nothing.
        prefs(context).edit().putBoolean("have_a_job", false).putInt("job_status", JobStatus.RED.value)
                .putBoolean("is_payment_received", false).putString("case_id", "")
                .putString("case_history_id", "").putString("JOB_DETAIL", "").putString("status_id", "").apply();
    }
}
