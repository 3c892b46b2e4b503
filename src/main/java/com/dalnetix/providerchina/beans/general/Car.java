/*
 * Plain holder of a car's id, two names and children, all as public strings.
 */
package com.dalnetix.providerchina.beans.general;

public class Car
{
    public String carId;
    public String carName;
    public String carNameEn;
    public String children;
}
