/*
 * Asks the server whether the driver's current job has been cancelled, by two routes that react
 * the same way. One posts the stored driver id to the get-driver endpoint and treats an is_on_duty
 * value of zero as a cancellation. The other calls a REST check with the encrypted driver and case
 * history ids and treats any successful reply with a result as one. On cancellation each route
 * asks the current BaseActivity, when one exists, to run jobCanceled, and then shows a toast.
 * Failures and false statuses are ignored, so neither route retries.
 */
package com.dalnetix.providerchina.services;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.dalnetix.providerchina.base.BaseActivity;
import com.dalnetix.providerchina.base.ProviderApp;
import com.dalnetix.providerchina.gcm.PushJobCancelBean;
import com.dalnetix.providerchina.utils.AppUtil;
import com.dalnetix.providerchina.utils.BasicHttp;
import com.dalnetix.providerchina.utils.DialogUtils;
import com.dalnetix.providerchina.utils.PrefUtils;
import com.dalnetix.providerchina.utils.Utility;
import com.dalnetix.providerchina.webservices.ApiUrlConstant;
import com.dalnetix.providerchina.webservices.ResponseCallback;
import com.dalnetix.providerchina.webservices.RestHelper;

import okhttp3.FormBody;

public class CheckDriverJobManger {

    public static void checkNewDriverJobIsCanceledNew(final Context context) {
        // The shared basic request body from AppUtil is extended with the driver id read from
        // shared preferences.
        final FormBody.Builder body = AppUtil.getBasicRequestBody(context);
        body.add("pk_driver_id", PrefUtils.getSharedPrefString(context, "driver_id"));

        BasicHttp.postExec(context, ApiUrlConstant.API_BASE_URL + "/get-driver", body.build(), new BasicHttp.IMyCallBack() {
            @Override
            public void onResponse(String response) {
                // The response text is parsed once for isSuccess and again for result; a reply
                // with isSuccess false is dropped silently.
                if (JSONObject.parseObject(response).getBooleanValue("isSuccess")) {
                    JSONObject result = JSONObject.parseObject(response).getJSONObject("result");
                    int jobStatus = result.getIntValue("is_on_duty");
                    if (jobStatus == 0) {//进行中变为待命，说明此时为取消
                        // Without a live screen the job stays held until the home checks again.
                        if (BaseActivity.getInstance() != null)
                            BaseActivity.getInstance().jobCanceled();
                        // The toast is shown whether or not an activity was found to handle the
                        // cancellation.
                        DialogUtils.showToast("\u5f53\u524d\u4efb\u52a1\u5df2\u53d6\u6d88\uff0c\u5177\u4f53\u8be6\u60c5\u8bf7\u8054\u7cfb\u5ba2\u670d\u4eba\u5458");
                    }
                }
            }

            @Override
            public void onFailure(String message) {

            }
        }, false);
    }


    public static void checkNewDriverJobIsCanceled() {
        String driver_id = PrefUtils.getSharedPrefString(ProviderApp.getInstance(), "driver_id");
        // Both ids go through encryptSingleStringIfNeeded before they fill the path template given
        // to ResponseCallback.
        driver_id = Utility.encryptSingleStringIfNeeded(driver_id);
        String caseHistoryId = PrefUtils.getSharedPrefString(ProviderApp.getInstance(), "case_history_id");
        caseHistoryId = Utility.encryptSingleStringIfNeeded(caseHistoryId);
        RestHelper.getInstance().checkDriverJobArrived(driver_id, caseHistoryId, new ResponseCallback<PushJobCancelBean>(ProviderApp.getInstance(),
                "/checkDriverJobResponse/{driver_id}/{case_history_id}", null) {
            @Override
            public void onResponse(PushJobCancelBean response, String serviceName) {
                // Any successful reply with a non-null result counts as a cancellation; the
                // contents of the result are not inspected.
                if (response.isIsSuccess() && response.getResult() != null) {
                    response.setPushType("jobCanceled");
                    if (BaseActivity.getInstance() != null)
                        BaseActivity.getInstance().jobCanceled();
                    DialogUtils.showToast("\u5f53\u524d\u4efb\u52a1\u5df2\u53d6\u6d88\uff0c\u5177\u4f53\u8be6\u60c5\u8bf7\u8054\u7cfb\u5ba2\u670d\u4eba\u5458");
                }
            }

            @Override
            public void onFalseStatus(PushJobCancelBean response, String serviceName) {

            }
        });
    }
}
