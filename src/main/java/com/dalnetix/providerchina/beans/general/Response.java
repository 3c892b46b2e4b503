/*
 * Adds a typed result list and a case status to the success flag and message inherited from
 * GeneralResponse; each of the two stays null when it is not filled.
 */
package com.dalnetix.providerchina.beans.general;

import java.util.List;

/**
 * A reply carrying a list of results, and for a case its current status.
 */
public class Response<T> extends GeneralResponse {
    private List<T> result;
    private CaseStatus caseStatus;

    public List<T> getResult() {
        return result;
    }

    public CaseStatus getCaseStatus() {
        return caseStatus;
    }

    /**
     * Holds only the case's status id, kept as a string.
     */
    public static class CaseStatus {
        private String status_id;

        public String getStatus_id() {
            return status_id;
        }
    }
}
