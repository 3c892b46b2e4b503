/*
 * Holds the data of a vehicle condition report for a case: odometer, a set of condition values,
 * delivery date and time, feedback and comments, declaration and signatures, ids, position and
 * service type. It also refers to two separate objects. An UploadedStatus records whether each
 * image or signature has been uploaded, and a CarImageBean holds the image values. Condition
 * values default to "1" and most text fields to the empty string, and three getters turn a null
 * field into the empty string. clone copies only the top level, so the copy and the original share
 * the same UploadedStatus and CarImageBean.
 */
package com.dalnetix.providerchina.beans.requests;

import com.dalnetix.providerchina.beans.general.CarImageBean;

import java.io.Serializable;

public class VehicleConditionRequest implements Serializable, Cloneable
{
    /**
     * Serialization version for this class. Serializing a report also serializes its
     * UploadedStatus and CarImageBean, both of which implement Serializable.
     */
    private static final long serialVersionUID = -29238982928391L;
    /**
     * case_id and odometer_reading have no initializer and stay null until set, unlike the text
     * fields below, which start as the empty string.
     */
    private String case_id;
    private String odometer_reading;
    /**
     * Condition fields start as the string "1", so a report whose conditions are never set reads
     * back "1" for each of them.
     */
    private String day_or_night = "1";
    private String wet_or_dry = "1";
    private String clean_or_soiled = "1";
    private String hub_cap = "1";
    private String spare_wheels = "1";
    private String tyres = "1";
    private String audio_system = "1";
    private String tools_jack = "1";
    private String speakers_front = "1";
    private String speakers_left = "1";
    private String keys_remote = "1";
    private String aerial = "1";
    private String fuel = "1";
    /**
     * These fields start as the empty string. Setters store null as given, so afterwards only the
     * getters that check for null still return "".
     */
    private String delivery_dealer_date = "";
    private String delivery_dealer_time = "";
    private String customer_feedback = "";
    private String vehicle_recieved_condition = "";
    private String driver_comment = "";
    private String customer_declaration = "";
    private String customer_signature = "";
    private String driver_id = "";
    private String case_history_id = "";
    private String vcrf_id = "";
    private String current_lat = "";
    private String current_lng = "";
    private String customer_signature1 = "";
    /**
     * customer_signature1 and status_id also start as the empty string. customer_signature1 is a
     * separate field from customer_signature, with its own accessors.
     */
    private String status_id="";

    public String getCustomer_signature1() {
        return customer_signature1;
    }

    public void setCustomer_signature1(String customer_signature1) {
        this.customer_signature1 = customer_signature1;
    }

    public String getStatus_id() {
        return status_id;
    }

    public void setStatus_id(String status_id) {
        this.status_id = status_id;
    }

    public void setCurrent_lat(String lat)
    {
        current_lat = lat;
    }
    
    public void setCurrent_lng(String lng)
    {
        current_lng = lng;
    }
    
    public String getCurrent_lat()
    {
        return current_lat;
    }
    
    public String getCurrent_lng()
    {
        return current_lng;
    }
    
    /**
     * These fields are declared after methods but are still initialized along with the fields
     * above when an object is built. uploadedStatus and carImages start null, so they must be set
     * before anything reads through them.
     */
    private UploadedStatus uploadedStatus;
    
    private CarImageBean carImages;

    private String service_type="";

    /**
     * Tracks, with one boolean each, whether the four side images, six other images, the customer
     * signature and the provider signature have been uploaded. All twelve flags start false.
     */
    public static class UploadedStatus implements Serializable, Cloneable
    {
        /**
         * This nested class has its own serialization version, separate from the enclosing
         * class's.
         */
        private static final long serialVersionUID = -29238562928391L;
        private boolean frontUploaded;
        private boolean backUploaded;
        private boolean leftUploaded;
        private boolean rightUploaded;
        /**
         * The six other-image flags use isImgOtherN accessors instead of the Uploaded naming used
         * by the side and signature flags.
         */
        private boolean imgOther1;
        private boolean imgOther2;
        private boolean imgOther3;
        private boolean imgOther4;
        private boolean imgOther5;
        private boolean imgOther6;
        private boolean customerSignatureUploaded;
        private boolean providerSignatureUploaded;

        public boolean isImgOther1()
        {
            return imgOther1;
        }

        public void setImgOther1(boolean imgOther1)
        {
            this.imgOther1 = imgOther1;
        }

        public boolean isImgOther2()
        {
            return imgOther2;
        }

        public void setImgOther2(boolean imgOther2)
        {
            this.imgOther2 = imgOther2;
        }

        public boolean isImgOther3()
        {
            return imgOther3;
        }

        public void setImgOther3(boolean imgOther3)
        {
            this.imgOther3 = imgOther3;
        }

        public boolean isImgOther4()
        {
            return imgOther4;
        }

        public void setImgOther4(boolean imgOther4)
        {
            this.imgOther4 = imgOther4;
        }

        public boolean isImgOther5()
        {
            return imgOther5;
        }

        public void setImgOther5(boolean imgOther5)
        {
            this.imgOther5 = imgOther5;
        }

        public boolean isImgOther6()
        {
            return imgOther6;
        }

        public void setImgOther6(boolean imgOther6)
        {
            this.imgOther6 = imgOther6;
        }

        public boolean isFrontUploaded()
        {
            return frontUploaded;
        }
        
        public void setFrontUploaded(boolean front)
        {
            this.frontUploaded = front;
        }
        
        public boolean isBackUploaded()
        {
            return backUploaded;
        }
        
        public void setBackUploaded(boolean back)
        {
            this.backUploaded = back;
        }
        
        public boolean isLeftUploaded()
        {
            return leftUploaded;
        }
        
        public void setLeftUploaded(boolean left)
        {
            this.leftUploaded = left;
        }
        
        public boolean isRightUploaded()
        {
            return rightUploaded;
        }
        
        public void setRightUploaded(boolean right)
        {
            this.rightUploaded = right;
        }
        
        public boolean isCustomerSignatureUploaded()
        {
            return customerSignatureUploaded;
        }
        
        public void setCustomerSignatureUploaded(boolean uploaded)
        {
            this.customerSignatureUploaded = uploaded;
        }
        
        public boolean isProviderSignatureUploaded()
        {
            return providerSignatureUploaded;
        }
        
        public void setProviderSignatureUploaded(boolean uploaded)
        {
            this.providerSignatureUploaded = uploaded;
        }
        /**
         * Every field is a boolean, so super.clone() yields a fully independent copy. The catch
         * returns null, but it cannot be reached because the class implements Cloneable.
         */
        public Object clone()
        {
            try
            {
                return super.clone();
            }
            catch(Exception e)
            {
                return null;
            }
        }
    }
    
    public String getCase_history_id() {
        return case_history_id;
    }

    public void setCase_history_id(String case_history_id) {
        this.case_history_id = case_history_id;
    }

    /**
     * Returns the stored UploadedStatus reference, or null if none was set. Flags changed through
     * it are seen by this report and by every clone of it.
     */
    public UploadedStatus getUploadedStatus()
    {
        return uploadedStatus;
    }

    public void setUploadedStatus(UploadedStatus uploadedStatus)
    {
        this.uploadedStatus = uploadedStatus;
    }

    public String getCaseId()
    {
        return case_id;
    }
    
    public void setCaseId(String caseId)
    {
        this.case_id = caseId;
    }
    
    public String getOdometerReading()
    {
        return odometer_reading;
    }
    
    public void setOdometerReading(String odometerReading)
    {
        // The odometer reading is stored as text, and nothing here checks that it is a number.
        this.odometer_reading = odometerReading;
    }
    
    public String getDayOrNight()
    {
        return day_or_night;
    }
    
    public void setDayOrNight(String day_or_night)
    {
        this.day_or_night = day_or_night;
    }
    
    public String getWetOrDry()
    {
        return wet_or_dry;
    }
    
    public void setWetOrDry(String wetOrDry)
    {
        this.wet_or_dry = wetOrDry;
    }
    
    public String getCleanOrSoiled()
    {
        return clean_or_soiled;
    }
    
    public void setCleanOrSoiled(String cleanOrSoiled)
    {
        this.clean_or_soiled = cleanOrSoiled;
    }
    
    public String getHubcap()
    {
        return hub_cap;
    }
    
    public void setHubcap(String hubcap)
    {
        this.hub_cap = hubcap;
    }
    
    /**
     * Returns "" when spare_wheels is null, for example after setSpareWhels(null). In the same
     * case getTyres would return null.
     */
    public String getSpareWhels()
    {
        if(spare_wheels == null)
            return "";
        return spare_wheels;
    }
    
    public void setSpareWhels(String spareWhels)
    {
        this.spare_wheels = spareWhels;
    }
    
    public String getTyres()
    {
        return tyres;
    }
    
    public void setTyres(String tyres)
    {
        this.tyres = tyres;
    }
    
    public String getAudioSystem()
    {
        return audio_system;
    }
    
    public void setAudioSystem(String audioSystem)
    {
        this.audio_system = audioSystem;
    }
    
    public String getToolsJack()
    {
        return tools_jack;
    }
    
    public void setToolsJack(String toolsJack)
    {
        this.tools_jack = toolsJack;
    }
    
    public String getSpeakersFront()
    {
        return speakers_front;
    }
    
    public void setSpeakersFront(String speakers_front)
    {
        this.speakers_front = speakers_front;
    }
    
    public String getSpeakersLeft()
    {
        return speakers_left;
    }
    
    public void setSpeakersLeft(String speakersLeft)
    {
        this.speakers_left = speakersLeft;
    }
    
    public String getKeysRemote()
    {
        return keys_remote;
    }
    
    public void setKeysRemote(String keysRemote)
    {
        this.keys_remote = keysRemote;
    }
    
    public String getAerial()
    {
        return aerial;
    }
    
    public void setAerial(String aerial)
    {
        this.aerial = aerial;
    }
    
    public String getFuel()
    {
        return fuel;
    }
    
    public void setFuel(String fuel)
    {
        this.fuel = fuel;
    }
    
    /**
     * Maps a null date to "", and getDeliveryToDealerTime does the same for the time. These two
     * and getSpareWhels are the only getters here that never return null.
     */
    public String getDeliveryToDealerDate()
    {
    	if(delivery_dealer_date == null)
    		return "";
    	
        return delivery_dealer_date;
    }
    
    public void setDeliveryToDealerDate(String deliveryToDealerDate)
    {
        this.delivery_dealer_date = deliveryToDealerDate;
    }
    
    public String getDeliveryToDealerTime()
    {
    	if(delivery_dealer_time == null)
    		return "";
    	
        return delivery_dealer_time;
    }
    
    public void setDeliveryToDealerTime(String deliveryToDealerTime)
    {
        this.delivery_dealer_time = deliveryToDealerTime;
    }
    
    public String getCustomerFeedback()
    {
        return customer_feedback;
    }
    
    public void setCustomerFeedback(String customerFeedback)
    {
        this.customer_feedback = customerFeedback;
    }
    
    public String getVehicleRecievedCondition()
    {
        return vehicle_recieved_condition;
    }
    
    public void setVehicleRecievedCondition(String vehicleRecievedCondition)
    {
        this.vehicle_recieved_condition = vehicleRecievedCondition;
    }
    
    public String getDriverComment()
    {
        return driver_comment;
    }
    
    public void setDriverComment(String driverComment)
    {
        this.driver_comment = driverComment;
    }
    
    public String getCustomerDeclaration()
    {
        return customer_declaration;
    }
    
    public void setCustomerDeclaration(String customerDeclaration)
    {
        this.customer_declaration = customerDeclaration;
    }
    
    public String getCustomerSignature()
    {
        return customer_signature;
    }
    
    public void setCustomerSignature(String customerSignature)
    {
        this.customer_signature = customerSignature;
    }
    
    /**
     * Returns the stored reference itself, so changes made through it affect this report and any
     * clone of it.
     */
    public CarImageBean getCarImages()
    {
        return carImages;
    }
    
    public void setCarImages(CarImageBean carImages)
    {
        this.carImages = carImages;
    }

    /**
     * service_type starts as the empty string here, unlike in StatusDelay and
     * StatusSubmitedRequest, where it starts null.
     */
    public String getServiceType() {
        return service_type;
    }

    public void setServiceType(String service_type) {
        this.service_type = service_type;
    }

    public String getDriverId()
    {
        return driver_id;
    }

    public void setDriverId(String id)
    {
        this.driver_id = id;
    }

    public String getVcrfId()
    {
        return vcrf_id;
    }

    public void setVcrfId(String id)
    {
        this.vcrf_id = id;
    }

    /**
     * super.clone() copies field references. The strings are immutable, so they behave as separate
     * copies, but uploadedStatus and carImages point to the same objects in the clone. Their own
     * clone methods give separate copies when needed. The catch returns null, though super.clone()
     * does not throw here because this class implements Cloneable.
     */
    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch(Exception e)
        {
            return null;
        }
    }
}
