/*
 * Carries the data for submitting a status on a case. This covers ids, status, address, four
 * workshop image values, an order image, current position, service type, a vcrf id, and a comment
 * and signature. Accessors store and return every value as a string, without change.
 */
package com.dalnetix.providerchina.beans.requests;

public class StatusSubmitedRequest
{
	private String case_id;
    private String case_history_id;
    private String driver_id;
    private String status;
    /**
     * receiver_comment and receiver_signature are reached only through the ProviderDeclaration and
     * ProviderSignature accessors, so the accessor names do not match the field names.
     */
    private String receiver_comment;
    private String receiver_signature;
    private String address;
    private String imgWorkShop1;
    private String imgWorkShop2;

	private String imgWorkShop3;
	private String imgWorkShop4;


    /**
     * The two position fields start as the empty string, and every other field starts null.
     */
    private String current_lat = "";
    private String current_lng = "";


    private String order_image;

	private String service_type;
	
	/**
	 * vcrf_id is reached through getVcrfId and setVcrfId. VehicleConditionRequest has a field of
	 * the same name with the same accessor names.
	 */
	private String vcrf_id;

	public String getOrder_image() {
		return order_image;
	}

	public void setOrder_image(String order_image) {
		this.order_image = order_image;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getImgWorkShop3() {
		return imgWorkShop3;
	}

	public void setImgWorkShop3(String imgWorkShop3) {
		this.imgWorkShop3 = imgWorkShop3;
	}

	public String getImgWorkShop4() {
		return imgWorkShop4;
	}

	public void setImgWorkShop4(String imgWorkShop4) {
		this.imgWorkShop4 = imgWorkShop4;
	}

	public String getImgWorkShop1() {
		return imgWorkShop1;
	}

	public void setImgWorkShop1(String imgWorkShop1) {
		this.imgWorkShop1 = imgWorkShop1;
	}

	public String getImgWorkShop2() {
		return imgWorkShop2;
	}

	public void setImgWorkShop2(String imgWorkShop2) {
		this.imgWorkShop2 = imgWorkShop2;
	}

	/**
	 * The position setters accept any string, including null, which replaces the empty-string
	 * default.
	 */
	public void setCurrent_lat(String lat)
    {
        current_lat = lat;
    }

    public void setCurrent_lng(String lng)
    {
        current_lng = lng;
    }

    public String getCurrent_lng()
    {
        return current_lng;
    }

    public String getCurrent_lat()
    {
        return current_lat;
    }

    public String getCase_history_id() {
        return case_history_id;
    }

    public void setCase_history_id(String case_history_id) {
        this.case_history_id = case_history_id;
    }

    public String getCaseId()
    {
        return case_id;
    }
    
    public void setCaseId(String id)
    {
        this.case_id = id;
    }
    
    public String getDriverId()
    {
        return driver_id;
    }
    
    public void setDriverId(String id)
    {
        this.driver_id = id;
    }
    
    public String getStatus()
    {
        return status;
    }
    
    public void setStatus(String status)
    {
        this.status = status;
    }
    
    /**
     * service_type uses camel-case accessors, while its field keeps the underscore name.
     */
    public String getServiceType() {
        return service_type;
    }

    public void setServiceType(String service_type) {
        this.service_type = service_type;
    }

	public String getProviderDeclaration()
    {
        return receiver_comment;
    }
    
    public void setProviderDeclaration(String dec)
    {
        this.receiver_comment = dec;
    }
    
    public String getProviderSignature()
    {
        return receiver_signature;
    }
    
    public void setProviderSignature(String sig)
    {
        this.receiver_signature = sig;
    }
    
    public String getVcrfId()
    {
    	return vcrf_id;
    }
    
    public void setVcrfId(String id)
    {
    	this.vcrf_id = id;
    }
}
