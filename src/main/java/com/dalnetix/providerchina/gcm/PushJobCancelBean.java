/*
 * Holds the cancel check's success flag and an untyped result; pushType has a setter but no getter
 * in this class.
 */
package com.dalnetix.providerchina.gcm;

/**
 * The answer to "is this job still mine": a success with a result means it was taken back.
 */
public class PushJobCancelBean {
    private boolean isSuccess;
    private Object result;
    private String pushType;

    public boolean isIsSuccess() {
        return isSuccess;
    }

    public Object getResult() {
        return result;
    }

    public void setPushType(String pushType) {
        this.pushType = pushType;
    }
}
