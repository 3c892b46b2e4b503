/*
 * A request body that SelectRoleActivity fills with the typed phone number, the password and the
 * device IMEI before it goes through Utility.encryptIfNeeded.
 */
package com.dalnetix.providerchina.beans.requests;

/**
 * The driver's sign-in.
 */
public class LoginRequest {
    private String phone_number;
    private String password;
    private String imei;

    public void setPhoneNumber(String phone_number) {
        this.phone_number = phone_number;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }
}
