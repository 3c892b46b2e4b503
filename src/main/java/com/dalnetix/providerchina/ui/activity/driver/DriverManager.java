/*
 * Static helpers that send a tow driver's job actions to the backend and push job photos to S3,
 * returning results through the small callback interfaces declared at the top. Most methods start
 * from AppUtil.getBasicRequestBody, add their own fields, post with BasicHttp.postExec and, in
 * most of them, call back only when the parsed reply's isSuccess is true. The job-status methods
 * instead fill request beans, pass them through Utility.encryptIfNeeded and send them via
 * RestHelper. Driver, case, case-history and service-type ids are read from PrefUtils and the
 * position from ProviderApp's latest location, so these must be stored before a status call is
 * made. The two S3 methods tag each file with a numeric id, wait for the whole batch and then map
 * completed ids to result fields; the three distance calls skip postExec and enqueue raw OkHttp
 * requests on BasicHttp's shared client.
 */
package com.dalnetix.providerchina.ui.activity.driver;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.dalnetix.providerchina.BuildConfig;
import com.dalnetix.providerchina.R;
import com.dalnetix.providerchina.base.ProviderApp;
import com.dalnetix.providerchina.beans.general.CarImageBean;
import com.dalnetix.providerchina.beans.general.Response;
import com.dalnetix.providerchina.beans.requests.AcceptOrRejectRequest;
import com.dalnetix.providerchina.beans.requests.StatusDelay;
import com.dalnetix.providerchina.beans.requests.StatusSubmitedRequest;
import com.dalnetix.providerchina.beans.requests.VehicleConditionRequest;
import com.dalnetix.providerchina.s3.FileUploaderMulti;
import com.dalnetix.providerchina.s3.S3Helper;
import com.dalnetix.providerchina.s3.S3UploadingFile;
import com.dalnetix.providerchina.services.LocationUpdateService;
import com.dalnetix.providerchina.ui.activity.SelectRoleActivity;
import com.dalnetix.providerchina.ui.activity.extra_expenses.ExtraExpensesItem;
import com.dalnetix.providerchina.utils.AppUtil;
import com.dalnetix.providerchina.utils.BasicHttp;
import com.dalnetix.providerchina.utils.DialogUtils;
import com.dalnetix.providerchina.utils.MediaPlayManager;
import com.dalnetix.providerchina.utils.PrefUtils;
import com.dalnetix.providerchina.utils.StringUtil;
import com.dalnetix.providerchina.utils.Utility;
import com.dalnetix.providerchina.utils.WebSocketManagerService;
import com.dalnetix.providerchina.webservices.ApiUrlConstant;
import com.dalnetix.providerchina.webservices.ResponseCallback;
import com.dalnetix.providerchina.webservices.RestHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;

public class DriverManager {

    /**
     * Receives the "result" object of a successful reply; setWorkingCase and arriveAtWorkShop pass
     * null, so implementations must not assume a non-null argument.
     */
    public interface ICallback {
        void invoke(JSONObject result);
    }

    /**
     * Receives the URLs of a car-photo batch from uploadImgToS3, or null when no path and no order
     * image were given.
     */
    public interface ICallback_S3Bucket {
        void invoke(CarImageBean result);
    }

    /**
     * Receives the four workshop photo URLs and the extra image URL in that order; any file that
     * did not reach COMPLETED arrives as "".
     */
    public interface ICallback_WorkShopS3Bucket {
        void invoke(String img1, String img2, String img3, String img4, String orderImg);
    }

    /**
     * Carries a raw reply body or one derived value, depending on the method that calls it.
     */
    public interface ICallback_String {
        void invoke(String result);
    }

    /**
     * Signals completion with no data; each status method calls it only after a reply it treats as
     * usable.
     */
    public interface ICallbackStatus {
        void callback();
    }

    /**
     * Offers a success path and a failure path, each with a string, so the caller can tell the two
     * apart.
     */
    public interface ICallbackFlase_String {
        void invoke(String result);

        void invokeFalse(String result);
    }

    /**
     * Fetches the driver's case list; callback gets the reply's "result" object only when
     * isSuccess is true, and a failed request calls nothing back.
     */
    public static void getDriverList(Context context, String driver_id, ICallback callback) {
        FormBody.Builder requestBody = AppUtil.getBasicRequestBody(context);
        requestBody.add("driver_id", driver_id);
        // One fixed page size of 1000 is requested and no later page is fetched, so any entries
        // past that count are not returned by this call.
        requestBody.add("page_size", "1000");

        FormBody formBody = requestBody.build();
        BasicHttp.postExec(context, ApiUrlConstant.API_BASE_URL + "/driver/case-list", formBody, new BasicHttp.IMyCallBack() {
            @Override
            public void onResponse(String string) {
                JSONObject obj = JSONObject.parseObject(string);
                // fastjson's getBooleanValue yields false when the key is absent, so a reply
                // without isSuccess is treated as a refusal and the callback is skipped.
                if (obj.getBooleanValue("isSuccess")) {
                    callback.invoke(obj.getJSONObject("result"));
                }
            }

            @Override
            public void onFailure(String error) {
            }

        });
    }

    /**
     * Loads the reject reasons using only the basic form fields; the parsed "result" goes to
     * callback on success and nothing happens otherwise.
     */
    public static void getDriverRefuseReason(Context context, ICallback callback) {
        FormBody.Builder requestBody = AppUtil.getBasicRequestBody(context);

        FormBody formBody = requestBody.build();
        BasicHttp.postExec(context, ApiUrlConstant.API_BASE_URL + "/get-driver-reject-reason", formBody, new BasicHttp.IMyCallBack() {
            @Override
            public void onResponse(String string) {
                JSONObject obj = JSONObject.parseObject(string);
                if (obj.getBooleanValue("isSuccess")) {
                    callback.invoke(obj.getJSONObject("result"));
                }
            }

            @Override
            public void onFailure(String error) {
            }

        });
    }

    /**
     * Tells the server the driver starts this case history; on success callback gets null, so the
     * caller learns only that the request was accepted.
     */
    public static void setWorkingCase(Context context, String case_history_id, ICallback callback) {
        FormBody.Builder requestBody = AppUtil.getBasicRequestBody(context);
        requestBody.add("case_history_id", case_history_id);

        FormBody formBody = requestBody.build();
        BasicHttp.postExec(context, ApiUrlConstant.API_BASE_URL + "/driver/start-job", formBody, new BasicHttp.IMyCallBack() {
            @Override
            public void onResponse(String string) {
                JSONObject obj = JSONObject.parseObject(string);
                if (obj.getBooleanValue("isSuccess")) {
                    callback.invoke(null);
                }
            }

            @Override
            public void onFailure(String error) {
            }

        });
    }

    /**
     * Reads the images already stored for a case history; the callback gets the "result" object
     * only when isSuccess is true.
     */
    public static void getCaseImages(Context context, String case_history_id, ICallback callback) {
        FormBody.Builder requestBody = AppUtil.getBasicRequestBody(context);
        requestBody.add("case_history_id", case_history_id);

        FormBody formBody = requestBody.build();
        BasicHttp.postExec(context, ApiUrlConstant.API_BASE_URL + "/driver/get-case-images", formBody, new BasicHttp.IMyCallBack() {
            @Override
            public void onResponse(String string) {
                JSONObject obj = JSONObject.parseObject(string);
                if (obj.getBooleanValue("isSuccess")) {
                    callback.invoke(obj.getJSONObject("result"));
                }
            }

            @Override
            public void onFailure(String error) {
            }

        });
    }

    /**
     * Saves every photo URL of a case history in one form post; each single-image field may be
     * null, but both lists must be non-null because the for-each loops below would throw on them.
     */
    public static void postImage(Context context, String case_history_id, String imageLeft, String imageRight, String imageFront, String imageBack, ArrayList<String> images_other, String imageWS1, String imageWS2, String imageOrder, ArrayList<String> images_modify, ICallback callback) {
        FormBody.Builder requestBody = AppUtil.getBasicRequestBody(context);
        requestBody.add("case_history_id", case_history_id);
        // Null images are sent as "" because OkHttp's FormBody.Builder does not accept a null
        // value.
        requestBody.add("left", imageLeft == null ? "" : imageLeft);
        requestBody.add("right", imageRight == null ? "" : imageRight);
        requestBody.add("front", imageFront == null ? "" : imageFront);
        requestBody.add("back", imageBack == null ? "" : imageBack);
        requestBody.add("order_image", imageOrder == null ? "" : imageOrder);

        // Each element is added under the same "other[]" key, so the server receives them as one
        // array in list order; an empty list adds no key at all.
        for (String s : images_other) {
            requestBody.add("other[]", s);
        }

        for (String s : images_modify) {
            requestBody.add("modify_images[]", s);
        }

        //workshop imgs
        requestBody.add("work_shop_img1", imageWS1 == null ? "" : imageWS1);
        // Only two workshop images go out here, whereas arriveAtWorkShop sends four plus the order
        // image.
        requestBody.add("work_shop_img2", imageWS2 == null ? "" : imageWS2);


        FormBody formBody = requestBody.build();
        BasicHttp.postExec(context, ApiUrlConstant.API_BASE_URL + "/driver/save-case-images", formBody, new BasicHttp.IMyCallBack() {
            @Override
            public void onResponse(String string) {
                JSONObject obj = JSONObject.parseObject(string);
                if (obj.getBooleanValue("isSuccess")) {
                    callback.invoke(obj.getJSONObject("result"));
                }
            }

            @Override
            public void onFailure(String error) {
            }

        });
    }


    /**
     * Reads the extra expenses of a case history; the callback runs only when isSuccess is true.
     */
    public static void getExtraExpenseItem(Context context, String case_history_id, ICallback callback) {
        FormBody.Builder requestBody = AppUtil.getBasicRequestBody(context);
        requestBody.add("case_history_id", case_history_id);

        FormBody formBody = requestBody.build();
        BasicHttp.postExec(context, ApiUrlConstant.API_BASE_URL + "/driver/get-extra-expenses", formBody, new BasicHttp.IMyCallBack() {
            @Override
            public void onResponse(String string) {
                JSONObject obj = JSONObject.parseObject(string);
                if (obj.getBooleanValue("isSuccess")) {
                    callback.invoke(obj.getJSONObject("result"));
                }
            }

            @Override
            public void onFailure(String error) {
            }

        });
    }


    /**
     * Submits one extra expense of the case; its photo is already on S3. A refusal or a failed
     * request shows the server-error toast.
     */
    public static void saveExtraExpenseItem(final Context context, String case_history_id, ExtraExpensesItem item, ICallback callback) {
        // The item's fields are sent unchanged, so type, amount, comment and imgUrl must all be
        // non-null for FormBody.Builder.
        FormBody.Builder requestBody = AppUtil.getBasicRequestBody(context);
        requestBody.add("case_history_id", case_history_id);
        requestBody.add("type", item.type);
        requestBody.add("amount", item.amount);
        requestBody.add("comment", item.comment);
        requestBody.add("img_url", item.imgUrl);

        // The path comes from ApiUrlConstant.SAVE_EXTRA_EXPENSE rather than an inline string like
        // the neighbouring methods.
        BasicHttp.postExec(context, ApiUrlConstant.API_BASE_URL + ApiUrlConstant.SAVE_EXTRA_EXPENSE, requestBody.build(), new BasicHttp.IMyCallBack() {
            @Override
            public void onResponse(String string) {
                JSONObject obj = JSONObject.parseObject(string);
                if (obj.getBooleanValue("isSuccess")) {
                    callback.invoke(obj.getJSONObject("result"));
                } else {
                    DialogUtils.showServerErrorToast(context);
                }
            }

            @Override
            public void onFailure(String error) {
                DialogUtils.showServerErrorToast(context);
            }

        });
    }


    /**
     * Sends the driver's answer to a new job for the case stored in prefs; mCallBack runs only
     * when the response is successful, for either answer.
     */
    public static void callAcceptOrRejectJobApi(final Context mContext, final String status, String rejectReasonId, final ICallbackStatus mCallBack) {
        try {
            AcceptOrRejectRequest acceptOrRejectRequest = new AcceptOrRejectRequest();
            // Case, case-history, driver and service-type ids all come from shared prefs, so the
            // job being answered is the one last stored there, not one passed in.
            acceptOrRejectRequest.setCase_id(PrefUtils.getSharedPrefString(mContext, "case_id"));
            acceptOrRejectRequest.setStatus(status);

            // Without a known location both coordinates are sent as empty strings rather than left
            // unset.
            if (ProviderApp.getInstance().mLatestLocation != null) {
                acceptOrRejectRequest.setCurrent_lat(ProviderApp.getInstance().mLatestLocation.getLatitude() + "");
                acceptOrRejectRequest.setCurrent_lng(ProviderApp.getInstance().mLatestLocation.getLongitude() + "");
            } else {
                acceptOrRejectRequest.setCurrent_lat("");
                acceptOrRejectRequest.setCurrent_lng("");
            }

            acceptOrRejectRequest.setCase_history_id(PrefUtils.getSharedPrefString(mContext, "case_history_id"));
            acceptOrRejectRequest.setDriver_id(PrefUtils.getSharedPrefString(mContext, "driver_id"));
            acceptOrRejectRequest.setService_type(PrefUtils.getSharedPrefString(mContext, "serviceType"));
            // The reject reason is attached only for status "3" (a case-sensitive match); for any
            // other status rejectReasonId is ignored, even if non-null.
            if (status.equals("3")) {
                acceptOrRejectRequest.setReject_reason_id(rejectReasonId);
            }
            // The possibly encrypted copy is what is sent; the plain request object is not used
            // after this point.
            AcceptOrRejectRequest encryptedRequest = Utility.encryptIfNeeded(acceptOrRejectRequest, AcceptOrRejectRequest.class);
            RestHelper.getInstance().acceptOrRejectJob(encryptedRequest, new ResponseCallback<Response<AcceptOrRejectRequest>>(mContext, "/new_job_response", null, null) {
                @Override
                public void onResponse(Response response, String serviceName) {
                    // An unsuccessful response falls through with no callback and no message.
                    if (response.isSuccess()) {
                        // Status "2" runs mCallBack first and only then clears the sound state, so
                        // the callback sees sound still playing for this case.
                        if (status.equalsIgnoreCase("2")) {
                            mCallBack.callback();
                            if (MediaPlayManager.getInstance() != null) {
                                // This case history's id is removed from
                                // MediaPlayManager.setPlaySoundCaseID before playback is stopped
                                // with stop(false).
                                if (MediaPlayManager.setPlaySoundCaseID != null) {
                                    MediaPlayManager.setPlaySoundCaseID.remove(PrefUtils.getSharedPrefString(mContext, "case_history_id"));
                                }
                                MediaPlayManager.getInstance().stop(false);
                            }

                        } else {
                            // Any other status calls back and shows the job_canceled_message
                            // toast; an exception here, such as the context being unusable, is
                            // printed rather than thrown.
                            try {
                                mCallBack.callback();
                                DialogUtils.showToast(mContext, mContext.getString(R.string.job_canceled_message));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }
                    }
                }
            });
        } catch (Exception e) {
            // An exception while building or sending the request is printed and swallowed, so
            // mCallBack never runs in that case.
            e.printStackTrace();
        }
    }

    /**
     * Posts the driver's position with the stored plate number and driver id; lat/lng and
     * gd_lat/gd_lng are sent as given, and the reply is ignored.
     */
    public static void sendLocation(Context context, String lat, String lng, String gd_lat, String gd_lng) {
        FormBody.Builder requestBody = AppUtil.getBasicRequestBody(context);
        requestBody.add("plate_no", PrefUtils.getSharedPrefString(context, "plate_number"));
        requestBody.add("driver_id", PrefUtils.getSharedPrefString(context, "driver_id"));
        requestBody.add("lat", lat);
        requestBody.add("lng", lng);
        requestBody.add("gd_lat", gd_lat);
        requestBody.add("gd_lng", gd_lng);

        FormBody formBody = requestBody.build();
        BasicHttp.postExec(context, ApiUrlConstant.API_BASE_URL + "/driver/location", formBody, new BasicHttp.IMyCallBack() {
            @Override
            public void onResponse(String string) {

            }

            @Override
            public void onFailure(String error) {
            }

        }, false);
    }

    /**
     * Reports a new job status for the case in prefs, with the current location or empty
     * coordinates; mCallbackStatus runs only when response.isSuccess() is true.
     */
    public static void callUpdateStatusApi(final Context context, String status, final ICallbackStatus mCallbackStatus) {
        StatusDelay statusDelay = new StatusDelay();
        statusDelay.setDriverId(PrefUtils.getSharedPrefString(context, "driver_id"));
        statusDelay.setCaseId(PrefUtils.getSharedPrefString(context, "case_id"));
        statusDelay.setCase_history_id(PrefUtils.getSharedPrefString(context, "case_history_id"));
        statusDelay.setServiceType(PrefUtils.getSharedPrefString(context, "serviceType"));
        if (ProviderApp.getInstance().mLatestLocation != null) {
            statusDelay.setCurrent_lat(ProviderApp.getInstance().mLatestLocation.getLatitude() + "");
            statusDelay.setCurrent_lng(ProviderApp.getInstance().mLatestLocation.getLongitude() + "");
        } else {
            statusDelay.setCurrent_lat("");
            statusDelay.setCurrent_lng("");
        }
        statusDelay.setStatus(status);
        StatusDelay req = Utility.encryptIfNeeded(statusDelay, StatusDelay.class);
        RestHelper.getInstance().updateJobStatus(req, new ResponseCallback<Response>(context, "/update_job_status", null, null) {
            @Override
            public void onResponse(Response response, String serviceName) {
                if (response.isSuccess()) {
                    mCallbackStatus.callback();
                }
            }
        });
    }

    /**
     * Sends the vehicle-condition entry with the given status id and car photo URLs for the case
     * in prefs; mainView is handed to ResponseCallback.
     */
    public static void vehicleLoaded(Context context, String status, CarImageBean carImages, View mainView, final DriverManager.ICallbackStatus mCallbackStatus) {
        VehicleConditionRequest vcrfRequest = new VehicleConditionRequest();

        vcrfRequest.setServiceType(PrefUtils.getSharedPrefString(context, "serviceType"));
        vcrfRequest.setDriverId(PrefUtils.getSharedPrefString(context, "driver_id"));
        vcrfRequest.setCase_history_id(PrefUtils.getSharedPrefString(context, "case_history_id"));
        vcrfRequest.setCaseId(PrefUtils.getSharedPrefString(context, "case_id"));

        if (ProviderApp.getInstance().mLatestLocation != null) {
            vcrfRequest.setCurrent_lat(ProviderApp.getInstance().mLatestLocation.getLatitude() + "");
            vcrfRequest.setCurrent_lng(ProviderApp.getInstance().mLatestLocation.getLongitude() + "");
        } else {
            vcrfRequest.setCurrent_lat("");
            vcrfRequest.setCurrent_lng("");
        }

        vcrfRequest.setCarImages(carImages);
        vcrfRequest.setStatus_id(status);

        VehicleConditionRequest req = Utility.encryptIfNeeded(vcrfRequest, VehicleConditionRequest.class);
        RestHelper.getInstance().loadVehicle(req, new ResponseCallback<Response<VehicleConditionRequest>>(context, "/service_vcrf_entry", null, mainView) {
            @Override
            public void onResponse(Response<VehicleConditionRequest> response, String serviceName) {
                // Only a null response counts as failure here: any non-null response calls back,
                // without checking isSuccess.
                if (response == null) {
                    DialogUtils.showServerErrorToast(context);
                    return;
                }
                mCallbackStatus.callback();
            }
        });
    }

    /**
     * Reports arrival at the workshop with fixed status "8", the workshop photos and the order
     * photo, taking position and address from the location string instead of the device's latest
     * location.
     */
    public static void arriveAtWorkShop(Context mcontext, String image_ws1, String image_ws2, String image_ws3, String image_ws4, String imageOrderNumber, View mainContent, String location, ICallback callback){
        StatusSubmitedRequest statusSubmitedRequest = new StatusSubmitedRequest();
        statusSubmitedRequest.setDriverId(PrefUtils.getSharedPrefString(mcontext, "driver_id"));
        statusSubmitedRequest.setCaseId(PrefUtils.getSharedPrefString(mcontext, "case_id"));
        statusSubmitedRequest.setCase_history_id(PrefUtils.getSharedPrefString(mcontext, "case_history_id"));
        statusSubmitedRequest.setServiceType(PrefUtils.getSharedPrefString(mcontext, "serviceType"));
        statusSubmitedRequest.setStatus("8");
        // location is "lng#lat#address"
        String[] temp = location.split("#");
        // For "121.47#31.23#Main Rd" this gives lat 31.23, lng 121.47 and address "Main Rd"; an
        // address that itself contains '#' yields more than three parts, so all three fields are
        // sent as "".
        if (temp.length == 3) {
            statusSubmitedRequest.setCurrent_lat(temp[1]);
            statusSubmitedRequest.setCurrent_lng(temp[0]);
            statusSubmitedRequest.setAddress(temp[2]);
        } else {
            statusSubmitedRequest.setCurrent_lat("");
            statusSubmitedRequest.setCurrent_lng("");
            statusSubmitedRequest.setAddress("");
        }

        // The signature field is always sent empty from this method.
        statusSubmitedRequest.setProviderSignature("");

        statusSubmitedRequest.setImgWorkShop2(image_ws2);
        statusSubmitedRequest.setImgWorkShop1(image_ws1);
        statusSubmitedRequest.setImgWorkShop3(image_ws3);
        statusSubmitedRequest.setImgWorkShop4(image_ws4);
        statusSubmitedRequest.setOrder_image(imageOrderNumber);
        // The encrypted copy is what is submitted; the plain request is not reused.
        StatusSubmitedRequest encryptedRequest = Utility.encryptIfNeeded(statusSubmitedRequest, StatusSubmitedRequest.class);
        RestHelper.getInstance().submitVehicle(encryptedRequest, new ResponseCallback<Response>(mcontext, "/submit_vehicle_to_provider", null, mainContent) {
            @Override
            public void onResponse(Response response, String serviceName) {
                if (response == null) {
                    DialogUtils.showServerErrorToast(mcontext);
                    return;
                }
                // After a non-null response the three prefs keys built from "P", "P1" and "P2"
                // plus the case history id are reset to "", then callback gets null.
                PrefUtils.setSharedPrefStringData(mcontext, "P" + PrefUtils.getSharedPrefString(mcontext, "case_history_id"), "");
                PrefUtils.setSharedPrefStringData(mcontext, "P1" + PrefUtils.getSharedPrefString(mcontext, "case_history_id"), "");
                PrefUtils.setSharedPrefStringData(mcontext, "P2" + PrefUtils.getSharedPrefString(mcontext, "case_history_id"), "");
                callback.invoke(null);
            }
        });
    }

    /**
     * Uploads car photos to S3 in one batch and returns their URLs in a CarImageBean; each path's
     * list index becomes its file id, so callers must order paths to match the id-to-setter chain
     * below.
     */
    public static void uploadImgToS3(Context context, List<String> paths, String orderImagePath, ICallback_S3Bucket callback) {
        final ArrayList<S3UploadingFile> files = new ArrayList<S3UploadingFile>();
        for(int i = 0; i < paths.size(); i++){
            String singlePath = paths.get(i);
            // Each S3 key starts with the index, e.g. index 2 gives "2" followed by a random UUID,
            // so repeated uploads of the same file do not overwrite each other.
            String id = UUID.randomUUID().toString();
            files.add(new S3UploadingFile(i, singlePath, i + id));
        }

        // The order image uses id 101, far above the photo indices, so it can't clash with a path
        // index unless more than 101 paths are passed.
        if (!StringUtil.isEmpty(orderImagePath)){
            files.add(new S3UploadingFile(101, orderImagePath, "101" + UUID.randomUUID().toString()));
        }

        // With no paths and no order image the callback gets null at once and no S3Helper is
        // created.
        if (files.size() > 0) {
            S3Helper helper = new S3Helper(context);
            helper.beginUpload(files, new FileUploaderMulti() {
                @Override
                public void onStateChanged(S3UploadingFile file, int id, TransferState state) {
                    // Each state change is stored on the entry found by indexOf, which matches by
                    // equals on the file object handed back; onAllUploadingCompleted later reads
                    // these states.
                    files.get(files.indexOf(file)).setState(state);
                }

                @Override
                public void onError(S3UploadingFile file, int id, Exception ex) {

                }

                @Override
                public void onProgressChanged(S3UploadingFile file, int id, long bytesCurrent, long bytesTotal) {
                }

                @Override
                public void onAllUploadingCompleted() {
                    // Runs once after the batch ends; it builds the bean only from the states
                    // recorded in onStateChanged.
                    CarImageBean res = new CarImageBean();

                    for(int i = 0; i < files.size(); i++) {
                        S3UploadingFile t = files.get(i);
                        // A file that failed or never reached COMPLETED is skipped, so its bean
                        // field stays unset and the caller must tolerate missing images.
                        if (t.getState() == TransferState.COMPLETED) {
                            // Every URL is passed through Utility.encryptSingleStringIfNeeded
                            // before it is stored, unlike uploadWrokShopImgToS3, which returns raw
                            // URLs.
                            if (t.getId() == 101) {       // Order image
                                res.setOrder_image(Utility.encryptSingleStringIfNeeded(t.getS3url()));
                            } else if (t.getId() == 0) {  // Front
                                res.setImageFront(Utility.encryptSingleStringIfNeeded(t.getS3url()));
                            }  else if (t.getId() == 1) {   // Back
                                res.setImageBack(Utility.encryptSingleStringIfNeeded(t.getS3url()));
                            }  else if (t.getId() == 2) {   // Left
                                res.setImageLeft(Utility.encryptSingleStringIfNeeded(t.getS3url()));
                            }  else if (t.getId() == 3) {  // Right
                                res.setImageRight(Utility.encryptSingleStringIfNeeded(t.getS3url()));
                            } else if (t.getId() == 4) {
                                // Ids 4 to 11 fill image_other1 to image_other8; a path at index
                                // 12 or later is uploaded but matches no branch, so its URL is not
                                // returned.
                                res.setImage_other1(Utility.encryptSingleStringIfNeeded(t.getS3url()));
                            } else if (t.getId() == 5) {
                                res.setImage_other2(Utility.encryptSingleStringIfNeeded(t.getS3url()));
                            } else if (t.getId() == 6) {
                                res.setImage_other3(Utility.encryptSingleStringIfNeeded(t.getS3url()));
                            } else if (t.getId() == 7) {
                                res.setImage_other4(Utility.encryptSingleStringIfNeeded(t.getS3url()));
                            } else if (t.getId() == 8) {
                                res.setImage_other5(Utility.encryptSingleStringIfNeeded(t.getS3url()));
                            } else if (t.getId() == 9) {
                                res.setImage_other6(Utility.encryptSingleStringIfNeeded(t.getS3url()));
                            } else if (t.getId() == 10) {
                                res.setImage_other7(Utility.encryptSingleStringIfNeeded(t.getS3url()));
                            } else if (t.getId() == 11) {
                                res.setImage_other8(Utility.encryptSingleStringIfNeeded(t.getS3url()));
                            }
                        }
                    }
                    callback.invoke(res);
                }
            });
        }
        else{
            callback.invoke(null);
        }
    }

    /**
     * Posts the actual drop-off point; lon, lat and address are sent as given and must be non-null
     * for FormBody.
     */
    public static void postRealDest(Context context, String case_history_id, String lon, String lat, String address, ICallback_String callback_string) {
        FormBody.Builder requestBody = AppUtil.getBasicRequestBody(context);
        requestBody.add("case_history_id", case_history_id);
        requestBody.add("lon", lon);
        requestBody.add("lat", lat);
        requestBody.add("address", address);

        FormBody formBody = requestBody.build();
        BasicHttp.postExec(context, ApiUrlConstant.API_BASE_URL + "/set_real_drop_dest", formBody, new BasicHttp.IMyCallBack() {
            @Override
            public void onResponse(String string) {
                // The raw reply string is passed on without parsing or checking isSuccess, so the
                // caller must interpret it.
                callback_string.invoke(string);
            }

            @Override
            public void onFailure(String error) {
            }

        }, false);
    }

    /**
     * Asks the server whether this driver and device may stay logged in and, when the reply says
     * no, sends the app back to role selection and logs out.
     */
    public static void checkDriverIsLoginOut(final Context context) {
        FormBody.Builder requestBody = AppUtil.getBasicRequestBody(context);
        requestBody.add("driver_id", PrefUtils.getSharedPrefString(context, "driver_id"));
        requestBody.add("imei", AppUtil.getIMEI(context));

        FormBody formBody = requestBody.build();
        BasicHttp.postExec(context, ApiUrlConstant.API_BASE_URL + "/driver/check-login", formBody, new BasicHttp.IMyCallBack() {
            @Override
            public void onResponse(String string) {
                JSONObject obj = JSONObject.parseObject(string);
                if (obj.getBooleanValue("isSuccess")) {
                    // session may not continue: back to role selection and log out
                    if (!obj.getJSONObject("result").getBoolean("is_continue_login")){
                        Intent mainIntent = new Intent(context, SelectRoleActivity.class);
                        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context, and
                        // FLAG_ACTIVITY_CLEAR_TASK drops the existing back stack so the user
                        // cannot return to a job screen.
                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(mainIntent);
                        // The socket service, stored login and location service are all stopped
                        // after the new screen is launched, so nothing keeps reporting for the
                        // logged-out driver.
                        Intent intent = new Intent(context, WebSocketManagerService.class);
                        context.stopService(intent);
                        PrefUtils.logoutUser(context);
                        context.stopService(new Intent(context, LocationUpdateService.class));
                    }
                }
            }

            @Override
            public void onFailure(String error) {
            }

        }, false);
    }

    /**
     * Fetches the current status id of a case history for the stored driver and hands it to
     * callback_string as a string.
     */
    public static void getLatestStatus(final Context context, String case_history_id, ICallback_String callback_string) {
        FormBody.Builder requestBody = AppUtil.getBasicRequestBody(context);
        requestBody.add("case_history_id", case_history_id);
        requestBody.add("driver_id", PrefUtils.getSharedPrefString(context, "driver_id"));

        FormBody formBody = requestBody.build();
        BasicHttp.postExec(context, ApiUrlConstant.API_BASE_URL + "/get-case-status", formBody, new BasicHttp.IMyCallBack() {
            @Override
            public void onResponse(String string) {
                JSONObject obj = JSONObject.parseObject(string);
                if (obj.getBooleanValue("isSuccess")) {
                    JSONObject jo = obj.getJSONObject("result");
                    // A successful reply without a "result" object calls nothing back.
                    if (jo != null) {
                        // With status_id "100" and driver_is_working true the callback gets
                        // "-100"; with status_id "100" and driver_is_working false, or any other
                        // status, it gets the status_id unchanged.
                        if (jo.getString("status_id").equals("100") && jo.getBooleanValue("driver_is_working")) {
                            callback_string.invoke("-100");
                        } else {
                            callback_string.invoke(jo.getString("status_id"));
                        }
                    }
                }

            }

            @Override
            public void onFailure(String error) {
            }
        });
    }

    /**
     * Uploads up to four workshop photos plus one extra image in one batch and returns their raw
     * S3 URLs; paths at indices 0 to 3 map to img1 to img4 in that order.
     */
    public static void uploadWrokShopImgToS3(Context context, List<String> paths, String extraImagePath, ICallback_WorkShopS3Bucket callback){
        final ArrayList<S3UploadingFile> files = new ArrayList<S3UploadingFile>();
        for(int i = 0; i < paths.size(); i++){
            String singlePath = paths.get(i);
            //workshop path
            String id = UUID.randomUUID().toString();
            // Keys are index plus UUID with an "_order" suffix, e.g. "1" then the UUID then
            // "_order" for the second photo.
            files.add(new S3UploadingFile(i, singlePath, i + id + "_order"));
        }

        //add extra image to the queue
        files.add(new S3UploadingFile(303, extraImagePath, paths.size() + UUID.randomUUID().toString()));
        if (files.size() > 0) {
            S3Helper helper = new S3Helper(context);
            helper.beginUpload(files, new FileUploaderMulti() {
                @Override
                public void onStateChanged(S3UploadingFile file, int id, TransferState state) {
                    files.get(files.indexOf(file)).setState(state);
                }

                @Override
                public void onError(S3UploadingFile file, int id, Exception ex) {

                }

                @Override
                public void onProgressChanged(S3UploadingFile file, int id, long bytesCurrent, long bytesTotal) {
                }

                @Override
                public void onAllUploadingCompleted() {
                    // Each URL starts as "", so a file that did not complete arrives at the
                    // callback as an empty string rather than null.
                    String img1 = "", img2 = "", img3 = "", img4 = "", img303 = "";
                    for(int i = 0; i < files.size(); i++) {
                        S3UploadingFile t = files.get(i);
                        if (t.getState() == TransferState.COMPLETED) {
                            if (t.getId() == 0) {
                                img1 = t.getS3url();
                            } else if (t.getId() == 303){
                                // Extra image
                                img303 = t.getS3url();
                            } else if (t.getId() == 1) {
                                img2 = t.getS3url();
                            } else if (t.getId() == 2) {
                                img3 = t.getS3url();
                            } else if (t.getId() == 3) {
                                // A path at index 4 or later is uploaded but matches no branch, so
                                // its URL is dropped.
                                img4 = t.getS3url();
                            }
                        }
                    }
                    callback.invoke(img1, img2, img3, img4, img303);
                }
            });
        }
        else{
            callback.invoke("", "", "", "", "");
        }

    }

    /**
     * Asks for the distance from the case to the destination given in dist_ll, sent under the key
     * "dest_ll", and passes the raw reply body to callback_string.
     */
    public static void getDistance(Context context, String case_history_id, String dist_ll, ICallback_String callback_string){
        String url;
        FormBody.Builder requestBody = AppUtil.getBasicRequestBody(context);
        requestBody.add("case_history_id", case_history_id);
        requestBody.add("dest_ll", dist_ll);
        // BuildConfig.build_Type 0 selects the plain-HTTP host and any other value selects the
        // HTTPS host; the chosen URL is then passed through ApiUrlConstant.toLocal.
        if (BuildConfig.build_Type == 0) {
            url = "http://203.0.113.10/axaChina/mini-app/get-distance";
        } else {
            url = "https://www.provider-api.example/axaChina/mini-app/get-distance";
        }
        url = ApiUrlConstant.toLocal(url);

        FormBody formBody = requestBody.build();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        // The request goes straight to BasicHttp's shared OkHttpClient rather than through
        // postExec.
        Call call = BasicHttp.mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                // OkHttp runs this callback on its own worker thread, so callback_string must not
                // touch views directly; the body is read fully into a string once here.
                String res = response.body().string();
                callback_string.invoke(res);
            }
        });

    }

    /**
     * Posts the three measured distances and the drop location for a case history, picking the
     * host the same way as getDistance, and passes the raw reply body to callback_string.
     */
    public static void setDistance(Context context, String case_history_id, String dispatch_customer_distance, String vehicle_towing_distance, String dispatch_workshop_distance, String drop_location, ICallback_String callback_string){
        String url;
        FormBody.Builder requestBody = AppUtil.getBasicRequestBody(context);
        requestBody.add("case_history_id", case_history_id);
        requestBody.add("dispatch_customer_distance", dispatch_customer_distance);
        requestBody.add("vehicle_towing_distance", vehicle_towing_distance);
        requestBody.add("dispatch_workshop_distance", dispatch_workshop_distance);
        requestBody.add("drop_location", drop_location);
        if (BuildConfig.build_Type == 0) {
            url = "http://203.0.113.10/axaChina/mini-app/set-distance";
        } else {
            url = "https://www.provider-api.example/axaChina/mini-app/set-distance";
        }
        url = ApiUrlConstant.toLocal(url);

        FormBody formBody = requestBody.build();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        Call call = BasicHttp.mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            // The reply is forwarded unparsed from OkHttp's worker thread, with no check of the
            // HTTP status code.
            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                String res = response.body().string();
                callback_string.invoke(res);
            }
        });

    }

    /**
     * Marks the case's distance as not confirmed by always sending is_confirm "0", and passes the
     * raw reply body to callback_string from OkHttp's worker thread.
     */
    public static void distanceNotTrue(Context context, String case_history_id, ICallback_String callback_string){
        String url;
        FormBody.Builder requestBody = AppUtil.getBasicRequestBody(context);
        requestBody.add("case_history_id", case_history_id);
        requestBody.add("is_confirm", "0");
        if (BuildConfig.build_Type == 0) {
            url = "http://203.0.113.10/axaChina/mini-app/confirm-distance";
        } else {
            url = "https://www.provider-api.example/axaChina/mini-app/confirm-distance";
        }
        url = ApiUrlConstant.toLocal(url);

        FormBody formBody = requestBody.build();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        Call call = BasicHttp.mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                String res = response.body().string();
                callback_string.invoke(res);
            }
        });

    }
}
