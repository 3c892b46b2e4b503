/*
 * The base of typed replies such as Response, which adds a result list to the success flag and
 * message; it has getters only.
 */
package com.dalnetix.providerchina.beans.general;

import java.io.Serializable;

/**
 * What every server reply says: whether the call succeeded, and a message for the user.
 */
public class GeneralResponse implements Serializable {
    private boolean isSuccess;
    private String message;

    public boolean isSuccess() {
        return isSuccess;
    }

    public String getMessage() {
        return message;
    }
}
