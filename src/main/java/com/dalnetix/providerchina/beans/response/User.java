/*
 * Serializable driver account data: id, name, phone, email and truck id, each with a setter and
 * getter, plus an auth token and an expiry time. The token and the expiry have getters but no
 * setters, so code using this class cannot assign them through its methods.
 */
package com.dalnetix.providerchina.beans.response;

import java.io.Serializable;

public class User implements Serializable {
    private String driver_id;
    private String driver_name;
    private String phone_number;
    private String email;
    private String truck_id;
    private String auth_token;
    private String expiry_time;

    /** The token the server wants on every later call, and until when it holds. */
    public String getAuthToken() {
        return this.auth_token;
    }

    /**
     * Returns the expiry exactly as the stored string. Nothing here parses it or compares it with
     * the current time.
     */
    public String getExpiryTime() {
        return this.expiry_time;
    }

    public void setDriverId(String driver_id) {
        this.driver_id = driver_id;
    }

    public void setName(String driver_name) {
        this.driver_name = driver_name;
    }

    public void setPhone(String phone_number) {
        this.phone_number = phone_number;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDriverId() {
        return this.driver_id;
    }

    public String getName() {
        return this.driver_name;
    }

    public String getPhone() {
        return this.phone_number;
    }

    public String getEmail() {
        return this.email;
    }

    public String getTruckId() {
        return this.truck_id;
    }

    public void setTruckId(String truck_id) {
        this.truck_id = truck_id;
    }
}
