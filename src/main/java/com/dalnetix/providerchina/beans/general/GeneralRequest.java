/*
 * A request body that carries only a driver id and a case id, each set through its own setter.
 */
package com.dalnetix.providerchina.beans.general;

public class GeneralRequest {
    private String driver_id;
    private String case_id;

    public void setDriverId(String driver_id) {
        this.driver_id = driver_id;
    }

    public void setCaseId(String case_id) {
        this.case_id = case_id;
    }
}
