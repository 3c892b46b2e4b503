/*
 * Holds one truck plate; SelectRoleActivity saves the first one returned under the pref
 * "plate_number".
 */
package com.dalnetix.providerchina.beans.response;

public class NumberPlateResponse {
    private String number_plate;

    public String getNumberPlate() {
        return number_plate;
    }
}
