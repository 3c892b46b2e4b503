/* Stand-in for the Baidu map SDK, which no registry here serves: only the members this app calls. */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
