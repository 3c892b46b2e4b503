package com.dalnetix.providerchina.utils;

import android.app.Activity;

import com.dalnetix.providerchina.BuildConfig;
import com.dalnetix.providerchina.beans.general.Response;
import com.dalnetix.providerchina.views.ProgressWheel;
import com.dalnetix.providerchina.webservices.ApiUrlConstant;
import com.dalnetix.providerchina.webservices.ResponseCallback;
import com.dalnetix.providerchina.webservices.RestHelper;

/**
 * Asks the server whether a newer version than this one is out, and says so.
 */
public class CheckUpdate {
    public void checkUpgrade(final Activity activity, ProgressWheel progressWheel) {
        RestHelper.getInstance().checkVersion(BuildConfig.VERSION_CODE, new ResponseCallback<Response>(activity, ApiUrlConstant.CHECK_VERSION, progressWheel, null) {
            @Override
            public void onResponse(Response result, String serviceName) {
                if (result.getResult() != null && !result.getResult().isEmpty() && !activity.isFinishing()) {
                    DialogUtils.showOkDialog(activity, "版本更新", result.getMessage());
                }
            }

            @Override
            public void onFalseStatus(Response result, String serviceName) {
            }
        });
    }
}
