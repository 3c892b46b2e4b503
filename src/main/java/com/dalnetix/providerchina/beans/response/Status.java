/*
 * status_id is the key, and status is the text that goes with it.
 */
package com.dalnetix.providerchina.beans.response;

/**
 * One status a driver can set on a job.
 */
public class Status {
    private String status_id;
    private String status;

    public String getStatusId() {
        return status_id;
    }

    public String getStatus() {
        return status;
    }
}
