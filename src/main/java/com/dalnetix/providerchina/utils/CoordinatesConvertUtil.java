/*
 * Converts a GCJ-02 position to BD-09 in three steps. It turns the position into polar form,
 * nudges the radius and angle by small sine and cosine terms, then adds fixed offsets.
 */
package com.dalnetix.providerchina.utils;

import com.dalnetix.providerchina.beans.Latlng;

/**
 * Position conversions between map datums.
 */
public class CoordinatesConvertUtil {
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    /** From the GCJ-02 datum (Gaode) to Baidu's BD-09. */
    public static Latlng convertGdToBaidu(Latlng gd) {
        double x = gd.lng, y = gd.lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
        // A new object is returned, so the input is left unchanged.
        Latlng bd = new Latlng();
        bd.lng = z * Math.cos(theta) + 0.0065;
        bd.lat = z * Math.sin(theta) + 0.006;
        return bd;
    }
}
