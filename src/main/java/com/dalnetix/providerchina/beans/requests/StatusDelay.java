/*
 * Holds the values for a delay update on a case: case, driver, reason and history ids, status, a
 * free-text other reason, new ETA, delay minutes, service type and current position. Every field
 * is a string that its accessor pair stores and returns unchanged, with no parsing or checks.
 */
package com.dalnetix.providerchina.beans.requests;

public class StatusDelay
{
    private String case_id;
    private String driver_id;
    private String reason_id;
    private String status;
    private String other_reason;
    private String new_eta;
    private String case_history_id;
    /**
     * Only the two position fields start as the empty string. Every other field is null until its
     * setter runs.
     */
    private String current_lat = "";
    private String current_lng = "";
    /**
     * delay_minute and new_eta are held as text, so their format is set by the caller, not here.
     */
    private String delay_minute;
    private String service_type;

    public String getDelay_minute() {
        return delay_minute;
    }

    public void setDelay_minute(String delay_minute) {
        this.delay_minute = delay_minute;
    }

    public void setCurrent_lng(String lng)
    {
        current_lng = lng;
    }

    public void setCurrent_lat(String lat)
    {
        current_lat = lat;
    }

    public String getCurrent_lng()
    {
        return current_lng;
    }

    public String getCurrent_lat()
    {
        return current_lat;
    }

    public String getCase_history_id() {
        return case_history_id;
    }

    public void setCase_history_id(String case_history_id) {
        this.case_history_id = case_history_id;
    }

    /**
     * Accessor names mix camel case (setCaseId) with the underscore field style
     * (setCase_history_id). Both kinds write a plain field with no conversion.
     */
    public void setCaseId(String caseId)
    {
        this.case_id = caseId;
    }
    
    public void setDriverId(String id)
    {
        this.driver_id = id;
    }
    
    public void setReasonId(String reasonId)
    {
        this.reason_id = reasonId;
    }
    
    public void setStatus(String status)
    {
        this.status = status;
    }
    
    public void setOtherReason(String otherReason)
    {
        this.other_reason = otherReason;
    }
    
    public void setNewEta(String newEta)
    {
        this.new_eta = newEta;
    }
    
    public String getCaseId()
    {
        return case_id;
    }

    public String getDriverId()
    {
        return driver_id;
    }

    public String getReasonId()
    {
        return reason_id;
    }

    public String getStatus()
    {
        return status;
    }

    public String getOtherReason()
    {
        return other_reason;
    }

    public String getNewEta()
    {
        return new_eta;
    }

    public String getServiceType() {
        return service_type;
    }

    public void setServiceType(String service_type) {
        this.service_type = service_type;
    }
}
