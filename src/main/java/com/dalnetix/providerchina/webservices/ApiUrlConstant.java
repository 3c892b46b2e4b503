/*
 * Holds the server addresses and relative endpoint paths for the app's REST calls. A static block
 * picks the base URL from BuildConfig.build_Type and passes it through toLocal, which can point
 * the host at one given by a system property; WebSocketUrl goes through the same step. The paths
 * are compile-time constants, so IApiMethods can use them in its HTTP annotations.
 */
package com.dalnetix.providerchina.webservices;

import com.dalnetix.providerchina.BuildConfig;

public class ApiUrlConstant {

    /**
     * Not final, so not a compile-time constant; the static block below sets it when the class is
     * first initialized.
     */
    public static String API_BASE_URL;
    static {
        // Values 0 and 1 each select a fixed host; any other value falls to the last branch.
        if (BuildConfig.build_Type == 0)
            API_BASE_URL = "http://203.0.113.10/axaChina/v1.0";
        else if (BuildConfig.build_Type == 1)
            API_BASE_URL = "https://www.service-host.example/axaChina/v1.0";
        else
            API_BASE_URL = "http://service-host.example/axaPre/v1.0";
        API_BASE_URL = toLocal(API_BASE_URL);
    }

    /**
     * With the setting "provider.host" (host:port), the code's own hosts are replaced by that one,
     * so the app talks to a server on this machine; without it the URL stays.
     */
    public static String toLocal(String url) {
        String host = System.getProperty("provider.host");
        return host == null ? url : url.replaceFirst("^https?://[^/]+", "http://" + host);
    }

    /**
     * Only two choices here: build type 0 gets the IP host, every other value the https host.
     */
    public static final String WebSocketUrl = toLocal(BuildConfig.build_Type == 0 ? "http://203.0.113.20" : "https://s.service-host.example");

    public static final String
            /*********** provider *******/
            PROVIDER_LOGIN = "/provider/login",
            CASE_LIST = "/provider/case-list",
            CASE_DETAIL = "/provider/case-details",
            PROVIDER_ACCEPTED_CASE = "/provider/accepted-case",
            GET_ALL_DRIVER = "/provider/get-all-driver",  //get-all-driver
            DISPATCH_DRIVER = "/provider/dispatch-driver",
            PROVIDER_CHANGE_DRIVER = "/reset-provider",
            PROVIDER_REJECT_CASE = "/provider/reject-case",
            UPDATE_CASE_STATUS = "/provider/update-case-status",
            DRIVER_LIST = "/provider/driver-list",
            CHECK_UN_CASE = "/provider/get-pending-case",
    /*********** driver *******/
    DRIVER_LOGIN = "/truck_driver_login",
    LOGOUT = "/driver_logout",
    CHECK_DRIVER_IS_LOGIN = "/driver/check-login",
    PROFILE_DATA = "/truck_driver_profile/{driver_id}",
    PLATE_NUMBER = "/plate_numbers/{phone}",
    LOAD_VEHICLE = "/service_vcrf_entry",
    CHECK_NEW_JOB_ARRIVED = "/check_new_job_arrived/{driver_id}",
    CHECK_DRIVER_JOB = "/checkDriverJobResponse/{driver_id}/{case_history_id}",
    JOB_DETAILS = "/new_job_explain/{driver_id}/{case_id}/{case_history_id}",
    KNOWLEDGEBASE = "/axa_knowledge_base",
    ACCEPT_REJECT_JOB = "/new_job_response",
    SUBMIT_VEHICLE_TO_PROVIDER = "/submit_vehicle_to_provider",
    /******** delay reason ******/
    GET_STATUS_LIST = "/status_list/{case_id}/{case_history_id}",
    GET_CASE_STATUS = "/get-case-status",
    GET_CASE_STATUS_LIST = "/provider/get-case-status-list",
    GET_DELAY_REASON_LIST = "/delay_reason_list",
    UPDATE_STATUS_DELAY = "/update_delay_reason",

    UPDATE_STATUS = "/update_job_status",
    GET_DRIVER_LIST = "/driver/case-list",
    EXTRA_EXPENSES_TYPE = "/get-extra-fee-type",
    GET_SERVICE_TYPE = "/get-service-type",
    GET_EXTRA_EXPENSE = "/driver/get-extra-expenses",
    SAVE_EXTRA_EXPENSE = "/driver/save-extra-expenses",
    SAVE_CASE_IMAGES = "/driver/save-case-images",
    GET_CASE_IMAGE = "/driver/get-case-images",
    GET_DRIVER_REFUSE_REASON = "/get-driver-reject-reason",
    GET_REJECT_REASON = "/get-reject-reason",
    CANCE_CASE = "/cancel-case",
    AXA_KNOWLEDGE = "/axa-knowledge",
    set_working_caseId = "/driver/start-job",
    GET_CANCEL_REASON = "/get-reject-reason",
    UPDATE_LOCATION = "/driver_current_location",
    /**************** Version ********/
    CHECK_VERSION = "/checkVersion/{current_version}";
}
