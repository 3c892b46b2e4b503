/*
 * Carries one push message's fields, read from an Android Bundle. parse first reads the camelCase
 * keys. It then calls parseForKeyChange, which fills each field still null or empty from an
 * underscore-named key. Both key styles therefore work, and the camelCase value wins when both are
 * present. Both parse methods return this same mutable object.
 */
package com.dalnetix.providerchina.gcm;

import android.os.Bundle;

import java.io.Serializable;

public class PushBean implements Serializable {
    private String message;

    private String case_history_id;

    private String caseId;

    private String pushType;

    private String serviceType;

    private String isApp;

    public String getIsApp() {
        return isApp;
    }

    public void setIsApp(String isApp) {
        this.isApp = isApp;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCaseId(String caseId) {
        this.caseId = caseId;
    }

    public void setCase_history_id(String case_history_id) {
        this.case_history_id = case_history_id;
    }

    public void setPushType(String pushType) {
        this.pushType = pushType;
    }

    public String getCase_history_id() {
        return this.case_history_id;
    }

    public String getMessage() {
        return this.message;
    }

    public String getCaseId() {
        return this.caseId;
    }

    public String getPushType() {
        return this.pushType;
    }

    public String getServiceType() {
        return this.serviceType;
    }

    public PushBean parse(Bundle extra) {

        case_history_id = extra.getString("case_history_id");
        message = extra.getString("message");
        caseId = extra.getString("caseId");
        pushType = extra.getString("pushType");
        // isApp is not read from the bundle; only setIsApp assigns it.
        serviceType = extra.getString("serviceType");

        return parseForKeyChange(extra);
    }

    /**
     * Under certain circumstances, key | value are changed
     * @param extra the data
     * @return the push bean
     */
    public PushBean parseForKeyChange(Bundle extra)
    {
        // Example: a bundle holding only "case_id"="42" leaves caseId null after parse, so this
        // step sets it to "42". An empty camelCase value is replaced the same way.
        if(caseId == null || caseId.isEmpty())
        {
            caseId = extra.getString("case_id");
        }
        if(pushType == null || pushType.isEmpty())
        {
            pushType = (extra.getString("push_type"));
        }
        if(serviceType == null || serviceType.isEmpty())
        {
            serviceType = (extra.getString("service_type"));
        }
        // The fallback key here is the same "case_history_id" that parse already reads, so this
        // lookup can only return that same value again.
        if(case_history_id == null || case_history_id.isEmpty())
        {
            case_history_id = (extra.getString("case_history_id"));
        }

        return this;
    }
}
