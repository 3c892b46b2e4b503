/*
 * The driver's profile, each part behind its own getter: photo, name, phone number, email and
 * truck plate. getName reads the field driver_name.
 */
package com.dalnetix.providerchina.beans.response;

public class Profile {
    private String profile_image;
    private String driver_name;
    private String phone_number;
    private String email;
    private String truck_plate_no;

    public String getProfileImage() {
        return profile_image;
    }

    public String getName() {
        return driver_name;
    }

    public String getPhoneNumber() {
        return phone_number;
    }

    public String getEmail() {
        return email;
    }

    public String getTruckPlateNo() {
        return truck_plate_no;
    }
}
