/*
 * Holds image values for a car as strings, in two parallel slot sets plus one order image. The
 * unsuffixed set has front, back, left, right and eight other slots. The set suffixed 1 has the
 * four sides and six other slots. Each slot has a plain getter and setter with no checks, so the
 * object is only a container that callers fill and read. The clone method gives a field-by-field
 * copy that is fully independent, because every field is an immutable String.
 */
package com.dalnetix.providerchina.beans.general;

import java.io.Serializable;

public class CarImageBean implements Serializable, Cloneable
{
    /**
     * Version number for Java serialization of this class. VehicleConditionRequest uses the same
     * number, which does no harm because the value is checked per class. Changing it makes
     * previously serialized instances of this class fail to deserialize.
     */
    private static final long serialVersionUID = -29238982928391L;
    /**
     * Image slots start as the empty string rather than null, so a fresh bean reads back "" for
     * any slot not yet set.
     */
    private String image_front = "";
    private String image_back = "";
    private String image_left = "";
    private String image_right = "";
    private String image_other1 = "";
    private String image_other2 = "";
    private String image_other3 = "";
    private String image_other4 = "";
    private String image_other5 = "";
    private String image_other6 = "";
    private String image_other7 = "";
    private String image_other8 = "";
    /**
     * Second slot set, marked by the suffix 1. It stops at image_other61, so there is no suffixed
     * counterpart to image_other7 or image_other8.
     */
    private String image_front1= "";
    private String image_back1 = "";
    private String image_left1 = "";
    private String image_right1 = "";
    private String image_other11 = "";
    private String image_other21 = "";
    private String image_other31 = "";
    private String image_other41 = "";
    private String image_other51 = "";
    private String image_other61 = "";
    /**
     * Unlike the image slots, order_image has no initializer and reads back null until it is set.
     */
    private String order_image;

    public String getImage_front1() {
        return image_front1;
    }

    /**
     * Setters store the argument as given, so passing null replaces the empty-string default and
     * the matching getter then returns null.
     */
    public void setImage_front1(String image_front1) {
        this.image_front1 = image_front1;
    }

    public String getImage_back1() {
        return image_back1;
    }

    public void setImage_back1(String image_back1) {
        this.image_back1 = image_back1;
    }

    public String getImage_left1() {
        return image_left1;
    }

    public void setImage_left1(String image_left1) {
        this.image_left1 = image_left1;
    }

    public String getImage_right1() {
        return image_right1;
    }

    public void setImage_right1(String image_right1) {
        this.image_right1 = image_right1;
    }

    public String getImage_other11() {
        return image_other11;
    }

    public void setImage_other11(String image_other11) {
        this.image_other11 = image_other11;
    }

    public String getImage_other21() {
        return image_other21;
    }

    public void setImage_other21(String image_other21) {
        this.image_other21 = image_other21;
    }

    public String getImage_other31() {
        return image_other31;
    }

    public void setImage_other31(String image_other31) {
        this.image_other31 = image_other31;
    }

    public String getImage_other41() {
        return image_other41;
    }

    public void setImage_other41(String image_other41) {
        this.image_other41 = image_other41;
    }

    public String getImage_other51() {
        return image_other51;
    }

    public void setImage_other51(String image_other51) {
        this.image_other51 = image_other51;
    }

    public String getImage_other61() {
        return image_other61;
    }

    public void setImage_other61(String image_other61) {
        this.image_other61 = image_other61;
    }

    public String getOrder_image() {
        return order_image;
    }

    public void setOrder_image(String order_image) {
        this.order_image = order_image;
    }

    public String getImage_other3() {
        return image_other3;
    }

    public void setImage_other3(String image_other3) {
        this.image_other3 = image_other3;
    }

    public String getImage_other4() {
        return image_other4;
    }

    public void setImage_other4(String image_other4) {
        this.image_other4 = image_other4;
    }

    public String getImage_other5() {
        return image_other5;
    }

    public void setImage_other5(String image_other5) {
        this.image_other5 = image_other5;
    }

    public String getImage_other6() {
        return image_other6;
    }

    public void setImage_other6(String image_other6) {
        this.image_other6 = image_other6;
    }

    public String getImage_other7() {
        return image_other7;
    }

    public void setImage_other7(String image_other7) {
        this.image_other7 = image_other7;
    }

    public String getImage_other8() {
        return image_other8;
    }

    public void setImage_other8(String image_other8) {
        this.image_other8 = image_other8;
    }

    public String getImage_other1()
    {
        return image_other1;
    }
    
    public String getImage_other2()
    {
        return image_other2;
    }
    
    public void setImage_other1(String image_other1)
    {
        this.image_other1 = image_other1;
    }
    
    public void setImage_other2(String image_other2)
    {
        this.image_other2 = image_other2;
    }
    
    /**
     * The four unsuffixed side slots use camel-case accessors such as getImageFront and
     * setImageFront, rather than the underscore style of every other slot.
     */
    public String getImageFront()
    {
        return image_front;
    }
    
    public void setImageFront(String front)
    {
        image_front = front;
    }
    
    public String getImageBack()
    {
        return image_back;
    }
    
    public void setImageBack(String back)
    {
        image_back = back;
    }
    
    public String getImageLeft()
    {
        return image_left;
    }
    
    public void setImageLeft(String left)
    {
        image_left = left;
    }
    
    public String getImageRight()
    {
        return image_right;
    }
    
    public void setImageRight(String right)
    {
        image_right = right;
    }
    
    /**
     * super.clone() copies each field reference. Because the class implements Cloneable,
     * super.clone() does not throw here. If it ever did, the method would return null, so callers
     * that cast the result should allow for that.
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
