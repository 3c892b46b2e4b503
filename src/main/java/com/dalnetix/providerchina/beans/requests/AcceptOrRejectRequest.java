/*
 * The request body for the driver's reply to a job. It carries the case and its history entry, the
 * driver, the chosen status, the service type and the driver's current position, plus a refusal
 * reason when the job is refused. Every field is a String, set one at a time through its setter.
 */
package com.dalnetix.providerchina.beans.requests;

/**
 * The driver's answer to a job: status "2" accepts, "3" refuses (with a reason).
 */
public class AcceptOrRejectRequest {
    private String case_id;
    private String case_history_id;
    private String driver_id;
    private String status;
    /**
     * Goes with status "3"; the class does not require it or check it against the status.
     */
    private String reject_reason_id;
    private String service_type;
    /**
     * Latitude and longitude travel as strings, like the "lat" and "lng" prefs that
     * LocationUpdateService writes.
     */
    private String current_lat;
    private String current_lng;

    public void setCase_id(String case_id) {
        this.case_id = case_id;
    }

    public void setCase_history_id(String case_history_id) {
        this.case_history_id = case_history_id;
    }

    public void setDriver_id(String driver_id) {
        this.driver_id = driver_id;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setReject_reason_id(String reject_reason_id) {
        this.reject_reason_id = reject_reason_id;
    }

    public void setService_type(String service_type) {
        this.service_type = service_type;
    }

    public void setCurrent_lat(String current_lat) {
        this.current_lat = current_lat;
    }

    public void setCurrent_lng(String current_lng) {
        this.current_lng = current_lng;
    }
}
