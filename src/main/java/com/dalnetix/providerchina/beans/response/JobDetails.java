/*
 * Serializable, mutable record of one job: case, customer, dealer and vehicle details, locations
 * kept as strings, accident images and service flags. Code fills it through setters and reads it
 * through getters. Most accessors store and return fields as given. A few getters normalise
 * instead: getFaultType and getServiceType turn null into "", and getDestination cuts one trailing
 * comma and writes the shorter value back into the field. Accessor names mix camelCase and
 * underscore styles, and some differ from their field, such as spare_type behind getSpareTyre and
 * setSpareTyre.
 */
package com.dalnetix.providerchina.beans.response;

import java.io.Serializable;
import java.util.List;

public class JobDetails implements Serializable {
    private String case_id;

    private String customer_name;

    private String customer_image;

    /**
     * customer_phone starts as "", so getCustomerPhone returns "" rather than null until a setter
     * stores something else. Calling setCustomerPhone(null) still makes it null, because the
     * getter does no mapping.
     */
    private String customer_phone = "";

    private String dealer_address;

    private String dealer_number;

    private String car_image;

    private String car_make;

    private String car_model;

    private String car_color;

    private String car_registeration_number;

    private String destination;

    private String fault_type;

    private String transmission_type;

    private String spare_type;

    private String fuel_type;

    /**
     * All four coordinates are held as text, and nothing in this class parses or range-checks
     * them. Callers that need numbers must parse these strings and handle bad or empty text
     * themselves.
     */
    private String customer_lat;

    private String customer_lon;

    private String workstation_lat;

    private String workstation_lon;

    /**
     * The list reference is stored and returned as passed, with no copy, so changes made through
     * the caller's list show here too. It stays null until setAccidentImages is called.
     */
    private List<AccidentImagesEntity> accident_images;

    private String customer_id;

    /**
     * Both tow and crane flags are plain strings, not booleans, and this class never compares or
     * interprets their values.
     */
    private String is_tow_required;

    private String is_crane_required;

    /**
     * service_type starts as "". getServiceType also maps a later null back to "", so its result
     * is never null.
     */
    private String service_type = "";

    /**
     * p2iDistance also starts as "", but its getter does no mapping, so it returns null once null
     * has been set.
     */
    private String p2iDistance = "";

    private String location_remark;

    private String drop_location;

    private String problem_description;

    private String client_name_primary;

    private String customer_card_type;

    private String customer_card_no;

    private String charges;

    private String rescue_mode;

    private String case_history_id;

    /**
     * A primitive int reads 0 until set, so a stored 0 cannot be told apart from a value that was
     * never assigned.
     */
    private int driver_accepted_status;

    private String ex_contract_name;

    private String free_drag_rule;

    private String fault_sub_type_name_zh;

    private String service_type_zh;

    private String equipment_name_zh;

    public String getCustomer_card_type() {
        return customer_card_type;
    }

    public void setCustomer_card_type(String customer_card_type) {
        this.customer_card_type = customer_card_type;
    }

    public String getCustomer_card_no() {
        return customer_card_no;
    }

    public void setCustomer_card_no(String customer_card_no) {
        this.customer_card_no = customer_card_no;
    }

    public String getCharges() {
        return charges;
    }

    public void setCharges(String charges) {
        this.charges = charges;
    }

    public String getRescue_mode() {
        return rescue_mode;
    }

    public void setRescue_mode(String rescue_mode) {
        this.rescue_mode = rescue_mode;
    }

    public String getCase_history_id() {
        return case_history_id;
    }

    public void setCase_history_id(String case_history_id) {
        this.case_history_id = case_history_id;
    }

    public int getDriver_accepted_status() {
        return driver_accepted_status;
    }

    public void setDriver_accepted_status(int driver_accepted_status) {
        this.driver_accepted_status = driver_accepted_status;
    }

    public String getEx_contract_name() {
        return ex_contract_name;
    }

    public void setEx_contract_name(String ex_contract_name) {
        this.ex_contract_name = ex_contract_name;
    }

    public String getFree_drag_rule() {
        return free_drag_rule;
    }

    public void setFree_drag_rule(String free_drag_rule) {
        this.free_drag_rule = free_drag_rule;
    }

    public String getFault_sub_type_name_zh() {
        return fault_sub_type_name_zh;
    }

    public void setFault_sub_type_name_zh(String fault_sub_type_name_zh) {
        this.fault_sub_type_name_zh = fault_sub_type_name_zh;
    }

    public String getService_type_zh() {
        return service_type_zh;
    }

    public void setService_type_zh(String service_type_zh) {
        this.service_type_zh = service_type_zh;
    }

    public String getEquipment_name_zh() {
        return equipment_name_zh;
    }

    public void setEquipment_name_zh(String equipment_name_zh) {
        this.equipment_name_zh = equipment_name_zh;
    }

    public String getProblem_description() {
        return problem_description;
    }

    public void setProblem_description(String problem_description) {
        this.problem_description = problem_description;
    }

    public String getClient_name_primary() {
        return client_name_primary;
    }

    public void setClient_name_primary(String client_name_primary) {
        this.client_name_primary = client_name_primary;
    }

    public String getP2iDistance() {
        return p2iDistance;
    }

    public void setP2iDistance(String p2iDistance) {
        this.p2iDistance = p2iDistance;
    }

    public String getLocation_remark() {
        return location_remark;
    }

    public void setLocation_remark(String location_remark) {
        this.location_remark = location_remark;
    }

    public String getDrop_location() {
        return drop_location;
    }

    public void setDrop_location(String drop_location) {
        this.drop_location = drop_location;
    }

    public void setDealer_address(String dealer_address) {
        this.dealer_address = dealer_address;
    }

    public String getDealer_address() {
        return this.dealer_address;
    }

    public String getDealer_number() {
        return dealer_number;
    }

    public void setDealer_number(String dealer_number) {
        this.dealer_number = dealer_number;
    }

    /**
     * Reads the same dealer_number field as getDealer_number. There is no separate contact-number
     * field, so setDealer_number changes the results of both getters.
     */
    public String getDealer_contact_number() {
        return this.dealer_number;
    }

    /**
     * customer_id is reached only through the camelCase pair getCustomerId and setCustomerId; no
     * underscore-named accessor exists for it.
     */
    public String getCustomerId() {
        return this.customer_id;
    }

    public void setCustomerId(String customer_id) {
        this.customer_id = customer_id;
    }

    public void setCaseId(String case_id) {
        this.case_id = case_id;
    }

    public void setCustomerPhone(String customer_phone) {
        this.customer_phone = customer_phone;
    }

    public void setCarImage(String car_image) {
        this.car_image = car_image;
    }

    public void setCarMake(String car_make) {
        this.car_make = car_make;
    }

    public void setCarModel(String car_model) {
        this.car_model = car_model;
    }

    public void setCarColor(String car_color) {
        this.car_color = car_color;
    }

    public void setCarRegisterationNumber(String car_registeration_number) {
        this.car_registeration_number = car_registeration_number;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setFaultType(String fault_type) {
        this.fault_type = fault_type;
    }

    public void setTransmissionType(String transmission_type) {
        this.transmission_type = transmission_type;
    }

    /**
     * Stores into spare_type, which only getSpareTyre reads back; no accessor is named after the
     * field itself.
     */
    public void setSpareTyre(String spare_type) {
        this.spare_type = spare_type;
    }

    public void setFuelType(String fuel_type) {
        this.fuel_type = fuel_type;
    }

    public void setCustomerLat(String customer_lat) {
        this.customer_lat = customer_lat;
    }

    public void setCustomerLon(String customer_lon) {
        this.customer_lon = customer_lon;
    }

    public void setWorkstationLat(String workstation_lat) {
        this.workstation_lat = workstation_lat;
    }

    public void setWorkstationLon(String workstation_lon) {
        this.workstation_lon = workstation_lon;
    }

    public void setAccidentImages(List<AccidentImagesEntity> accident_images) {
        this.accident_images = accident_images;
    }

    /**
     * Returns case_id, the field written by setCaseId. case_history_id is a separate value with
     * its own accessor pair.
     */
    public String getCaseId() {
        return this.case_id;
    }

    public String getCustomerPhone() {
        return this.customer_phone;
    }

    public String getCarImage() {
        return this.car_image;
    }

    public String getCarMake() {
        return this.car_make;
    }

    public String getCarModel() {
        return this.car_model;
    }

    public String getCarColor() {
        return this.car_color;
    }

    public String getCarRegisterationNumber() {
        return this.car_registeration_number;
    }

    /**
     * Each call removes at most one comma and saves the result into the field. A value "A,,"
     * therefore reads "A," the first time and "A" the next. Reading changes the object, which also
     * affects later serialization. A lone "," becomes "", and null passes through as null.
     */
    public String getDestination() {
        // strip a trailing comma
        if (destination != null && destination.endsWith(",")) {
            destination = destination.substring(0, destination.length() - 1);
        }
        return this.destination;
    }

    public String getFaultType() {
        // Maps null to "" only in the returned value; the field itself keeps null, so
        // serialization still writes null.
        return fault_type == null ? "" : fault_type;
    }

    public String getTransmissionType() {
        return this.transmission_type;
    }

    public String getSpareTyre() {
        return this.spare_type;
    }

    public String getFuelType() {
        return this.fuel_type;
    }

    public String getCustomerLat() {
        return this.customer_lat;
    }

    public String getCustomerLon() {
        return this.customer_lon;
    }

    public String getWorkstationLat() {
        return this.workstation_lat;
    }

    public String getWorkstationLon() {
        return this.workstation_lon;
    }

    /**
     * Returns the same list object that was set, or null if none was, so callers must check for
     * null before iterating.
     */
    public List<AccidentImagesEntity> getAccidentImages() {
        return this.accident_images;
    }

    public String getCustomerName() {
        return customer_name;
    }

    public void setCustomerName(String customer_name) {
        this.customer_name = customer_name;
    }

    public String getCustomerImage() {
        return customer_image;
    }

    public void setCustomerImage(String customer_image) {
        this.customer_image = customer_image;
    }

    public String getIs_crane_required() {
        return is_crane_required;
    }

    public void setIs_crane_required(String is_crane_required) {
        this.is_crane_required = is_crane_required;
    }

    public String getIs_tow_required() {
        return is_tow_required;
    }

    public void setIs_tow_required(String is_tow_required) {
        this.is_tow_required = is_tow_required;
    }

    public String getServiceType() {
        // Same null-to-"" mapping as getFaultType, so callers can call string methods on the
        // result without a null check.
        return service_type == null ? "" : service_type;
    }

    public void setServiceType(String service_type) {
        this.service_type = service_type;
    }
}
