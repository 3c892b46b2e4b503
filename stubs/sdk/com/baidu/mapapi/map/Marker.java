/* Stand-in for the Baidu map SDK, which no registry here serves: only the members this app calls. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** A pin on the map. */
public class Marker extends Overlay {
    public final BitmapDescriptor icon;
    public final LatLng position;

    Marker(MarkerOptions options) {
        icon = options.icon;
        position = options.position;
    }
}
