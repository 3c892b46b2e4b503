/*
 * Declares the driver-side HTTP calls as a Retrofit interface: each annotation names a path from
 * ApiUrlConstant, @Path arguments fill the braces in that path, and @Body objects are sent as the
 * request body. Every method returns void and takes a ResponseCallback last, so calls run
 * asynchronously and the reply, typed by the callback's generic argument, arrives in that
 * callback's handlers.
 */
package com.dalnetix.providerchina.webservices;

import com.dalnetix.providerchina.beans.general.GeneralRequest;
import com.dalnetix.providerchina.beans.general.Response;
import com.dalnetix.providerchina.beans.requests.AcceptOrRejectRequest;
import com.dalnetix.providerchina.beans.requests.LoginRequest;
import com.dalnetix.providerchina.beans.requests.StatusDelay;
import com.dalnetix.providerchina.beans.requests.StatusSubmitedRequest;
import com.dalnetix.providerchina.beans.requests.VehicleConditionRequest;
import com.dalnetix.providerchina.beans.response.DelayReason;
import com.dalnetix.providerchina.beans.response.JobDetails;
import com.dalnetix.providerchina.beans.response.KnowledgeBaseResponse;
import com.dalnetix.providerchina.beans.response.NumberPlateResponse;
import com.dalnetix.providerchina.beans.response.Profile;
import com.dalnetix.providerchina.beans.response.Status;
import com.dalnetix.providerchina.beans.response.User;
import com.dalnetix.providerchina.gcm.PushBean;
import com.dalnetix.providerchina.gcm.PushJobCancelBean;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

import static com.dalnetix.providerchina.webservices.ApiUrlConstant.*;

public interface IApiMethods {

    @POST(DRIVER_LOGIN)
    void login(@Body LoginRequest request, ResponseCallback<Response<User>> callback);


    /**
     * This path and UPDATE_LOCATION are the two that ResponseCallback compares with its
     * serviceName to suppress error toasts, so the callback must be given this constant for
     * failures to stay silent.
     */
    @GET(CHECK_NEW_JOB_ARRIVED)
    void checkNewJobArrived(@Path("driver_id") String DriverId, ResponseCallback<Response<PushBean>> callback);

    /**
     * The raw Response type means onResponse gets the reply without a typed result.
     */
    @POST(UPDATE_LOCATION)
    void updateLocation(@Body GeneralRequest request, ResponseCallback<Response> callback);

    @POST(SUBMIT_VEHICLE_TO_PROVIDER)
    void submitVehicle(@Body StatusSubmitedRequest statusSubmitedRequest, ResponseCallback<Response> response);

    /**
     * The int becomes text in the path, e.g. 12 gives /checkVersion/12.
     */
    @GET(CHECK_VERSION)
    void checkVersion(@Path("current_version") int currentVersion, ResponseCallback<Response> callback);

    /**
     * Unlike the others, the callback type is PushJobCancelBean itself rather than a Response
     * wrapper, so the body is read directly as that type and ResponseCallback's success check
     * depends on whether it is a GeneralResponse.
     */
    @GET(CHECK_DRIVER_JOB)
    void checkDriverJobArrived(@Path("driver_id") String driverId, @Path("case_history_id") String case_history_id, ResponseCallback<PushJobCancelBean> callback);

    @POST(LOGOUT)
    void logout(@Body GeneralRequest generalRequest, ResponseCallback<Response> callback);

    @GET(PLATE_NUMBER)
    void getNumberPlate(@Path("phone") String Phone, ResponseCallback<Response<NumberPlateResponse>> callback);

    @POST(LOAD_VEHICLE)
    void loadVehicle(@Body VehicleConditionRequest vehicleConditionRequest, ResponseCallback<Response<VehicleConditionRequest>> callback);

    @GET(JOB_DETAILS)
    void getJobDetails(@Path("driver_id") String DriverId, @Path("case_id") String caseId, @Path("case_history_id") String Case_history_id, ResponseCallback<Response<JobDetails>> callback);

    @POST(ACCEPT_REJECT_JOB)
    void acceptOrRejectJob(@Body AcceptOrRejectRequest acceptOrRejectRequest, ResponseCallback<Response<AcceptOrRejectRequest>> callback);

    @GET(KNOWLEDGEBASE)
    void getKnowledgeBase(ResponseCallback<Response<KnowledgeBaseResponse>> callback);

    @GET(PROFILE_DATA)
    void getProfileData(@Path("driver_id") String DriverId, ResponseCallback<Response<Profile>> callback);

    /**
     * Takes the same StatusDelay body as updateStatusDelay but posts it to UPDATE_STATUS.
     */
    @POST(UPDATE_STATUS)
    void updateJobStatus(@Body StatusDelay statusDelay, ResponseCallback<Response> callback);

    @GET(GET_DELAY_REASON_LIST)
    void getDelayReasonList(ResponseCallback<Response<DelayReason>> callback);

    @POST(UPDATE_STATUS_DELAY)
    void updateStatusDelay(@Body StatusDelay statusDelay, ResponseCallback<Response<StatusDelay>> callback);

    @GET("/check_job_payment_status/{driver_id}/{case_id}/{case_history_id}")
    void checkForPayment(@Path("driver_id") String driverId, @Path("case_id") String caseId, @Path("case_history_id") String caseHistoryId, ResponseCallback<Response<PushBean>> callback);

    @GET(GET_STATUS_LIST)
    void getStatusList(@Path("case_id") String CaseId, @Path("case_history_id") String CaseHistoryId, ResponseCallback<Response<Status>> callback);
}
