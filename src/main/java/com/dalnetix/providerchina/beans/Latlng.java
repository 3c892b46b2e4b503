/*
 * Holds one latitude and longitude pair as two public double fields.
 */
package com.dalnetix.providerchina.beans;

public class Latlng
{
    public double lat;
    public double lng;
}
