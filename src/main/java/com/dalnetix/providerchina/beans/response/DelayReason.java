/*
 * Plain holder for a delay reason's id and its text. Each setter stores its argument as given and
 * each getter returns it unchanged.
 */
package com.dalnetix.providerchina.beans.response;

public class DelayReason {
    private String reason_id;
    private String reason;

    public void setReasonId(String reason_id) {
        this.reason_id = reason_id;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getReasonId() {
        return reason_id;
    }

    public String getReason() {
        return reason;
    }
}
