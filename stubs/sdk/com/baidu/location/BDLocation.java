/* Stand-in for the Baidu location SDK, which no registry here serves: a position fix with the members this app calls. */
package com.baidu.location;

public class BDLocation {
    private double latitude;
    private double longitude;
    private String address = "";

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address == null ? "" : address;
    }
}
