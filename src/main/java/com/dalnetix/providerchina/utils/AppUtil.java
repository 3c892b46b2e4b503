package com.dalnetix.providerchina.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;
import com.dalnetix.providerchina.BuildConfig;
import com.dalnetix.providerchina.R;
import com.dalnetix.providerchina.base.ProviderApp;
import com.dalnetix.providerchina.ui.activity.HomeActivity;
import com.dalnetix.providerchina.webservices.ApiUrlConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

import okhttp3.FormBody;

public class AppUtil {

    /**
     * The fields every form request carries.
     */
    public static FormBody.Builder getBasicRequestBody(Context context) {
        return new FormBody.Builder().add("app_version", getVersionName(context)).add("device_type", "android");
    }

    public static String getIMEI(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The name of the process this code runs in; the main process bears the package name.
     */
    public static String getPackageId(Context context) {
        if (Build.VERSION.SDK_INT >= 28) return Application.getProcessName();
        return context.getPackageName();
    }

    public static String getVersionName(Context context) {
        return BuildConfig.VERSION_NAME;
    }

    public static float getdensityDpi(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getPixelWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * "en" for English, anything else for simplified Chinese.
     */
    public static void updateResources(Context context, String language) {
        Locale locale = "en".equals(language) ? Locale.ENGLISH : Locale.SIMPLIFIED_CHINESE;
        Locale.setDefault(locale);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    /**
     * Reads the driver's record and keeps the heartbeat mode it asks for.
     */
    public static void getSettingInfoFromServer(final Context context) {
        FormBody.Builder body = getBasicRequestBody(context);
        body.add("pk_driver_id", PrefUtils.getSharedPrefString(context, "driver_id"));
        BasicHttp.postExec(context, ApiUrlConstant.API_BASE_URL + "/get-driver", body.build(), new BasicHttp.IMyCallBack() {
            @Override
            public void onResponse(String response) {
                JSONObject obj = JSONObject.parseObject(response);
                if (obj.getBooleanValue("isSuccess") && obj.getJSONObject("result") != null) {
                    PrefUtils.setSharedPrefBooleanData(context, "is_model_one", obj.getJSONObject("result").getBooleanValue("is_model_one"));
                }
            }

            @Override
            public void onFailure(String message) {
            }
        }, false);
    }

    public static void goToDriverHomeActivity(Activity activity) {
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Saves the picture to the phone's camera folder under the source file's name, which carries
     * the case and the kind of photo, and gives the saved file's path.
     */
    public static String saveImageToGallery(Context context, Bitmap bitmap, String src) {
        File dir = new File(Constants.ROOT_DIR, "DCIM/Camera");
        dir.mkdirs();
        File file = new File(dir, new File(src).getName());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return file.getAbsolutePath();
    }

    private static void play(Context context, int sound) {
        MediaPlayer player = MediaPlayer.create(context, sound);
        if (player == null) return;
        player.setOnCompletionListener(MediaPlayer::release);
        player.start();
    }

    /** A new case came in for the provider. */
    public static void playSound() {
        play(ProviderApp.getInstance(), R.raw.new_case);
    }

    public static void playDriverAcceptVoice(Context context) {
        play(context, R.raw.driver_accept);
    }

    public static void playDriverRefuseVoice(Context context) {
        play(context, R.raw.driver_refuse);
    }

    public static void playDriverAcceptTimeOutVoice(Context context) {
        play(context, R.raw.driver_accept_timeout);
    }

    public static void playProviderNoDispatchVoice(Context context) {
        play(context, R.raw.provider_no_dispatch);
    }
}
