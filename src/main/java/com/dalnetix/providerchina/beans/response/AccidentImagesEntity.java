/*
 * Serializable holder that pairs one accident image string with the case id it belongs to. Its
 * setters and getters only store and return the two fields, without checks.
 */
package com.dalnetix.providerchina.beans.response;

import java.io.Serializable;

public class AccidentImagesEntity implements Serializable {
    private  static  final  long serialVersionUID = -29238920928391L;
    private String accident_image;

    private String caseId;

    public void setAccidentImage(String accident_image){
        this.accident_image=accident_image;
    }

    public String getAccidentImage(){
        return this.accident_image;
    }

    public String getCaseId() {
        return caseId;
    }

    public void setCaseId(String caseId) {
        this.caseId = caseId;
    }
}
