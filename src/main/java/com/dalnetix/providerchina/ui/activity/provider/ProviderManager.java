/*
 * Wraps the provider back-end calls. Each method builds a form body from AppUtil's basic request
 * fields plus its own, posts it with BasicHttp to a path under API_BASE_URL, and on a response
 * whose isSuccess is true hands a JSON object to the caller's ICallback. The provider id comes
 * from the shared preference driver_id, which ProviderLoginActivity fills from the login result.
 * getList and getCaseDetailInfo are instance methods tied to the Activity given to the
 * constructor; the rest are static and take any Context. A response with isSuccess false gives the
 * callback no call, and of the failure handlers only getCaseDetailInfo's does anything.
 */
package com.dalnetix.providerchina.ui.activity.provider;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.dalnetix.providerchina.utils.AppUtil;
import com.dalnetix.providerchina.utils.BasicHttp;
import com.dalnetix.providerchina.utils.PrefUtils;
import com.dalnetix.providerchina.webservices.ApiUrlConstant;

import java.util.HashMap;
import java.util.Set;

import okhttp3.FormBody;

public class ProviderManager {

    /**
     * Receives the parsed data; most methods pass the result member of the response, but
     * changeDriver passes null, providerLoginOut passes the whole response, and getCaseDetailInfo
     * passes null for error code -2.
     */
    public interface ICallback {
        void invoke(JSONObject result);
    }

    /**
     * Activity used by the two instance methods for the request, the preference reads and the
     * error toast.
     */
    private Activity mContext;

    public ProviderManager(Activity context) {
        this.mContext = context;
    }

    /**
     * Requests one page of cases; provider_id is added only when the is_provider preference is
     * true, which ProviderLoginActivity sets on success, so a session without that flag posts no
     * provider filter.
     */
    public void getList(int page, HashMap<String, String> data, ICallback callback) {
        FormBody.Builder formBody = AppUtil.getBasicRequestBody(mContext);
        if(PrefUtils.getSharedPrefBoolean(mContext, "is_provider")) {
            formBody.add("provider_id", PrefUtils.getSharedPrefString(mContext, "driver_id"));
        }
        // step is the page times ten, e.g. page 0 gives "0" and page 3 gives "30", while page_size
        // stays "1000" for every page.
        formBody.add("step", page*10+"");
        formBody.add("page_size", "1000");
        // Extra filters are appended after the fixed fields; FormBody.Builder.add appends rather
        // than replaces, so a key such as step in data is sent a second time. A null map sends no
        // extras.
        if(data != null) {
            Set<String> keys = data.keySet();
            for(String key : keys) {
                formBody.add(key, data.get(key));
            }
        }

        FormBody body = formBody.build();
        BasicHttp.postExec(
                mContext,
                ApiUrlConstant.API_BASE_URL + "/provider/case-list",
                body,
                new BasicHttp.IMyCallBack() {
                    @Override
                    public void onResponse(String response) {
                        // Only the result member reaches the callback, and only when isSuccess is
                        // true.
                        JSONObject obj = JSONObject.parseObject(response);
                        if(obj.getBooleanValue("isSuccess")) {
                            callback.invoke(obj.getJSONObject("result"));
                        }
                    }

                    @Override
                    public void onFailure(String error) {

                    }
                }
        );
    }

    /**
     * Loads one case by its history id, which goes out as case_history_id; provider_id follows the
     * same is_provider rule as getList.
     */
    public void getCaseDetailInfo(String case_id, ICallback callback) {
        FormBody.Builder formBody = AppUtil.getBasicRequestBody(mContext);
        if(PrefUtils.getSharedPrefBoolean(mContext, "is_provider")) {
            formBody.add("provider_id", PrefUtils.getSharedPrefString(mContext, "driver_id"));
        }
        formBody.add("case_history_id", case_id);
        FormBody body = formBody.build();
        BasicHttp.postExec(
                mContext,
                ApiUrlConstant.API_BASE_URL + "/provider/case-details",
                body,
                new BasicHttp.IMyCallBack() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject obj = JSONObject.parseObject(response);
                        if(obj.getBooleanValue("isSuccess")) {
                            callback.invoke(obj.getJSONObject("result"));
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        // The failure text is read as JSON: error_code -2 gives the callback null,
                        // any other code gives no call at all, and a parse or read that throws
                        // shows a network-error toast on mContext instead.
                        try {
                            JSONObject errObj = JSONObject.parseObject(error);
                            if(errObj.getIntValue("error_code") == -2) {
                                callback.invoke(null);
                            }
                        } catch (Exception e) {
                            Toast.makeText(mContext, "网络错误，请重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );
    }

    /**
     * Posts the given action string as provider_user_id; no preference is read, unlike most other
     * calls here.
     */
    public static void setLogin(Context context, String action, ICallback callback) {
        FormBody.Builder formBody = AppUtil.getBasicRequestBody(context);
        formBody.add("provider_user_id", action);
        FormBody body = formBody.build();
        BasicHttp.postExec(
                context,
                ApiUrlConstant.API_BASE_URL + "/provider/set-login",
                body,
                new BasicHttp.IMyCallBack() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject obj = JSONObject.parseObject(response);
                        if(obj.getBooleanValue("isSuccess")) {
                            callback.invoke(obj.getJSONObject("result"));
                        }
                    }

                    @Override
                    public void onFailure(String error) {

                    }
                }
        );
    }

    /**
     * Assigns a driver to a case; every value is sent as the string given, with provider_id read
     * from the driver_id preference. The driver_id parameter is the chosen driver and is separate
     * from the preference of the same name.
     */
    public static void dispatch_driver(Context context, String case_id, String case_history_id,
                                       String driver_id, String is_online, String eta_time,
                                       ICallback callback) {
        FormBody.Builder formBody = AppUtil.getBasicRequestBody(context);
        formBody.add("provider_id", PrefUtils.getSharedPrefString(context, "driver_id"));
        formBody.add("case_history_id", case_history_id);
        formBody.add("case_id", case_id);
        formBody.add("driver_id", driver_id);
        formBody.add("is_online", is_online);
        formBody.add("eta_time", eta_time);
        FormBody body = formBody.build();
        BasicHttp.postExec(
                context,
                ApiUrlConstant.API_BASE_URL + "/provider/dispatch-driver",
                body,
                new BasicHttp.IMyCallBack() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject obj = JSONObject.parseObject(response);
                        if(obj.getBooleanValue("isSuccess")) {
                            callback.invoke(obj.getJSONObject("result"));
                        }
                    }

                    @Override
                    public void onFailure(String error) {

                    }
                }
        );
    }

    /**
     * The case_id parameter is sent as case_history_id, so callers pass the history id here.
     */
    public static void getCaseStatusList(Context context, String case_id, ICallback callback) {
        FormBody.Builder formBody = AppUtil.getBasicRequestBody(context);
        formBody.add("case_history_id", case_id);
        FormBody body = formBody.build();
        BasicHttp.postExec(
                context,
                ApiUrlConstant.API_BASE_URL + "/provider/get-case-status-list",
                body,
                new BasicHttp.IMyCallBack() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject obj = JSONObject.parseObject(response);
                        if(obj.getBooleanValue("isSuccess")) {
                            callback.invoke(obj.getJSONObject("result"));
                        }
                    }

                    @Override
                    public void onFailure(String error) {

                    }
                }
        );
    }

    /**
     * Asks for pending cases of the stored provider; the request carries no case id.
     */
    public static void checkUnCase(Context context, ICallback callback) {
        FormBody.Builder formBody = AppUtil.getBasicRequestBody(context);
        formBody.add("provider_id", PrefUtils.getSharedPrefString(context, "driver_id"));
        FormBody body = formBody.build();
        BasicHttp.postExec(
                context,
                ApiUrlConstant.API_BASE_URL + "/provider/get-pending-case",
                body,
                new BasicHttp.IMyCallBack() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject obj = JSONObject.parseObject(response);
                        if(obj.getBooleanValue("isSuccess")) {
                            callback.invoke(obj.getJSONObject("result"));
                        }
                    }

                    @Override
                    public void onFailure(String error) {

                    }
                }
        );
    }

    /**
     * Field names differ from the parameters: status goes out as actionList, status_id as
     * reasonVal, time as timeVal, mobile as userMobNo, remark as comment and driver_id as
     * driverId.
     */
    public static void setStatus(Context context, String status, String case_id, String case_history_id,
                                 String mobile, String remark, String status_id, String driver_id, String time, ICallback callback) {
        FormBody.Builder formBody = AppUtil.getBasicRequestBody(context);
        formBody.add("provider_id", PrefUtils.getSharedPrefString(context, "driver_id"));
        formBody.add("caseId", case_id);
        formBody.add("caseHistoryId", case_history_id);
        formBody.add("userMobNo", mobile);
        formBody.add("comment", remark);
        // reminder_time_format and status_time are sent empty whatever the arguments are.
        formBody.add("reminder_time_format", "");
        formBody.add("status_time", "");
        formBody.add("reasonVal", status_id);
        formBody.add("timeVal", time);
        formBody.add("driverId", driver_id);
        formBody.add("actionList", status);
        FormBody body = formBody.build();
        BasicHttp.postExec(
                context,
                ApiUrlConstant.API_BASE_URL + "/provider/update-case-status",
                body,
                new BasicHttp.IMyCallBack() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject obj = JSONObject.parseObject(response);
                        if(obj.getBooleanValue("isSuccess")) {
                            callback.invoke(obj.getJSONObject("result"));
                        }
                    }

                    @Override
                    public void onFailure(String error) {

                    }
                }
        );
    }

    /**
     * Requests the drivers of the stored provider with no case fields, unlike getDriver.
     */
    public static void getAllDriver(Context context, ICallback callback) {
        FormBody.Builder formBody = AppUtil.getBasicRequestBody(context);
        formBody.add("provider_id", PrefUtils.getSharedPrefString(context, "driver_id"));
        FormBody body = formBody.build();
        BasicHttp.postExec(
                context,
                ApiUrlConstant.API_BASE_URL + "/provider/get-all-driver",
                body,
                new BasicHttp.IMyCallBack() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject obj = JSONObject.parseObject(response);
                        if(obj.getBooleanValue("isSuccess")) {
                            callback.invoke(obj.getJSONObject("result"));
                        }
                    }

                    @Override
                    public void onFailure(String error) {

                    }
                }
        );
    }

    /**
     * Requests drivers for a given case, sending both case ids along with provider_id.
     */
    public static void getDriver(Context context, String case_id, String case_history_id, ICallback callback) {
        FormBody.Builder formBody = AppUtil.getBasicRequestBody(context);
        formBody.add("provider_id", PrefUtils.getSharedPrefString(context, "driver_id"));
        formBody.add("case_id", case_id);
        formBody.add("case_history_id", case_history_id);
        FormBody body = formBody.build();
        BasicHttp.postExec(
                context,
                ApiUrlConstant.API_BASE_URL + "/provider/driver-list",
                body,
                new BasicHttp.IMyCallBack() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject obj = JSONObject.parseObject(response);
                        if(obj.getBooleanValue("isSuccess")) {
                            callback.invoke(obj.getJSONObject("result"));
                        }
                    }

                    @Override
                    public void onFailure(String error) {

                    }
                }
        );
    }

    /**
     * eta_minute is passed through unchanged as a string; no range check happens here.
     */
    public static void acceptCase(Context context, String case_id, String case_history_id, String eta_minute, ICallback callback) {
        FormBody.Builder formBody = AppUtil.getBasicRequestBody(context);
        formBody.add("provider_id", PrefUtils.getSharedPrefString(context, "driver_id"));
        formBody.add("case_id", case_id);
        formBody.add("case_history_id", case_history_id);
        formBody.add("eta_minute", eta_minute);
        FormBody body = formBody.build();
        BasicHttp.postExec(
                context,
                ApiUrlConstant.API_BASE_URL + "/provider/accepted-case",
                body,
                new BasicHttp.IMyCallBack() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject obj = JSONObject.parseObject(response);
                        if(obj.getBooleanValue("isSuccess")) {
                            callback.invoke(obj.getJSONObject("result"));
                        }
                    }

                    @Override
                    public void onFailure(String error) {

                    }
                }
        );
    }

    /**
     * Posts to reset-provider with fixed type "driver" and is_app "3" and no provider_id; on
     * success the callback gets null, so callers can use it only as a completion signal.
     */
    public static void changeDriver(Context context, String case_id, String case_history_id, ICallback callback) {
        FormBody.Builder formBody = AppUtil.getBasicRequestBody(context);
        formBody.add("case_id", case_id);
        formBody.add("case_history_id", case_history_id);
        formBody.add("type", "driver");
        formBody.add("is_app", "3");
        FormBody body = formBody.build();
        BasicHttp.postExec(
                context,
                ApiUrlConstant.API_BASE_URL + "/reset-provider",
                body,
                new BasicHttp.IMyCallBack() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject obj = JSONObject.parseObject(response);
                        if(obj.getBooleanValue("isSuccess")) {
                            callback.invoke(null);
                        }
                    }

                    @Override
                    public void onFailure(String error) {

                    }
                }
        );
    }

    /**
     * Rejects a case; reason is the free text and type the selected reason key, sent as reasonText
     * and selectReason. ProviderRefuseDialog calls this with the key picked in its spinner.
     */
    public static void submitReject(Context context, String case_id, String case_history_id, String reason, String type, ICallback callback) {
        FormBody.Builder formBody = AppUtil.getBasicRequestBody(context);
        formBody.add("provider_id", PrefUtils.getSharedPrefString(context, "driver_id"));
        formBody.add("caseId", case_id);
        formBody.add("caseHistoryId", case_history_id);
        formBody.add("reasonText", reason);
        formBody.add("selectReason", type);
        FormBody body = formBody.build();
        BasicHttp.postExec(
                context,
                ApiUrlConstant.API_BASE_URL + "/provider/reject-case",
                body,
                new BasicHttp.IMyCallBack() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject obj = JSONObject.parseObject(response);
                        if(obj.getBooleanValue("isSuccess")) {
                            callback.invoke(obj.getJSONObject("result"));
                        }
                    }

                    @Override
                    public void onFailure(String error) {

                    }
                }
        );
    }

    /**
     * Cancels a case with the same reason fields as submitReject, but with snake_case case ids, a
     * cancelled_by value and no provider_id, at a path outside /provider.
     */
    public static void submitCancel(Context context, String case_id, String case_history_id, String cancelBy, String reason, String type, ICallback callback) {
        FormBody.Builder formBody = AppUtil.getBasicRequestBody(context);
        formBody.add("case_id", case_id);
        formBody.add("case_history_id", case_history_id);
        formBody.add("cancelled_by", cancelBy);
        formBody.add("reasonText", reason);
        formBody.add("selectReason", type);
        FormBody body = formBody.build();
        BasicHttp.postExec(
                context,
                ApiUrlConstant.API_BASE_URL + "/cancel-case",
                body,
                new BasicHttp.IMyCallBack() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject obj = JSONObject.parseObject(response);
                        if(obj.getBooleanValue("isSuccess")) {
                            callback.invoke(obj.getJSONObject("result"));
                        }
                    }

                    @Override
                    public void onFailure(String error) {

                    }
                }
        );
    }

    /**
     * Same get-reject-reason path as getRefuseReason; the only difference is the extra type field
     * set to "0".
     */
    public static void getCancelReason(Context context, ICallback callback) {
        FormBody.Builder formBody = AppUtil.getBasicRequestBody(context);
        formBody.add("type", "0");
        FormBody body = formBody.build();
        BasicHttp.postExec(
                context,
                ApiUrlConstant.API_BASE_URL + "/get-reject-reason",
                body,
                new BasicHttp.IMyCallBack() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject obj = JSONObject.parseObject(response);
                        if(obj.getBooleanValue("isSuccess")) {
                            callback.invoke(obj.getJSONObject("result"));
                        }
                    }

                    @Override
                    public void onFailure(String error) {

                    }
                }
        );
    }

    /**
     * Sends only the basic fields; ProviderRefuseDialog reads type_list from the result to fill
     * its spinner.
     */
    public static void getRefuseReason(Context context, ICallback callback) {
        FormBody.Builder formBody = AppUtil.getBasicRequestBody(context);
        FormBody body = formBody.build();
        BasicHttp.postExec(
                context,
                ApiUrlConstant.API_BASE_URL + "/get-reject-reason",
                body,
                new BasicHttp.IMyCallBack() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject obj = JSONObject.parseObject(response);
                        if(obj.getBooleanValue("isSuccess")) {
                            callback.invoke(obj.getJSONObject("result"));
                        }
                    }

                    @Override
                    public void onFailure(String error) {

                    }
                }
        );
    }

    /**
     * Sends both ids stored at login, PROVIDER_ACCOUNT_ID as provider_user_id and driver_id as
     * provider_id; no preference is cleared here.
     */
    public static void providerLoginOut(Context context, ICallback callback) {
        FormBody.Builder formBody = AppUtil.getBasicRequestBody(context);
        formBody.add("provider_user_id", PrefUtils.getSharedPrefString(context, "PROVIDER_ACCOUNT_ID"));
        formBody.add("provider_id", PrefUtils.getSharedPrefString(context, "driver_id"));
        FormBody body = formBody.build();
        BasicHttp.postExec(
                context,
                ApiUrlConstant.API_BASE_URL + "/provider/logout",
                body,
                new BasicHttp.IMyCallBack() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject obj = JSONObject.parseObject(response);
                        if(obj.getBooleanValue("isSuccess")) {
                            // Unlike the other methods, the whole response object is passed, not
                            // its result member.
                            callback.invoke(obj);
                        }
                    }

                    @Override
                    public void onFailure(String error) {

                    }
                }
        );
    }

    /**
     * Requests the service types with only the basic fields.
     */
    public static void getType(Context context, ICallback callback) {
        FormBody.Builder formBody = AppUtil.getBasicRequestBody(context);
        FormBody body = formBody.build();
        BasicHttp.postExec(
                context,
                ApiUrlConstant.API_BASE_URL + "/get-service-type",
                body,
                new BasicHttp.IMyCallBack() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject obj = JSONObject.parseObject(response);
                        if(obj.getBooleanValue("isSuccess")) {
                            callback.invoke(obj.getJSONObject("result"));
                        }
                    }

                    @Override
                    public void onFailure(String error) {

                    }
                }
        );
    }
}
