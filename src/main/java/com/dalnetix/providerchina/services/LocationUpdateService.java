/*
 * A started service that listens to the GPS and network providers and handles every fix in
 * onLocationChanged. Each fix is first stored as ProviderApp's latest location, with its raw
 * coordinates and an address when one is found. It is then converted with
 * CoordinatesConvertUtil.convertGdToBaidu, written to the prefs and passed to
 * DriverManager.sendLocation. onDestroy removes the listener that onStartCommand registered.
 */
package com.dalnetix.providerchina.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.dalnetix.providerchina.base.ProviderApp;
import com.dalnetix.providerchina.beans.Latlng;
import com.dalnetix.providerchina.ui.activity.driver.DriverManager;
import com.dalnetix.providerchina.utils.CoordinatesConvertUtil;
import com.dalnetix.providerchina.utils.PrefUtils;

import java.util.List;
import java.util.Locale;

/**
 * Follows the driver's position: each fix becomes the app's latest location, is kept in the
 * prefs "lat" / "lng" and is sent to the server.
 */
public class LocationUpdateService extends Service implements LocationListener {
    /**
     * The minimum time between updates for each provider, 30 s; the distance argument is 0, so a
     * driver who is standing still still gets updates.
     */
    private static final long INTERVAL = 30 * 1000;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @SuppressLint("MissingPermission")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                // Only providers present on the device are requested; when both are present, each
                // one delivers fixes to this listener.
                if (manager.getAllProviders().contains(provider)) {
                    manager.requestLocationUpdates(provider, INTERVAL, 0, this);
                }
            }
        } catch (SecurityException e) {
            // Without the location permission there is nothing to follow, so the service stops
            // itself.
            stopSelf();
        }
        // START_STICKY asks Android to recreate the service after it is killed, which runs
        // onStartCommand again and registers the listener again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        BDLocation fix = new BDLocation();
        fix.setLatitude(location.getLatitude());
        fix.setLongitude(location.getLongitude());
        try {
            // Asks for at most one address and keeps only its first line.
            List<Address> found = new Geocoder(this, Locale.CHINA).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (found != null && !found.isEmpty()) fix.setAddress(found.get(0).getAddressLine(0));
        } catch (Exception e) {
            // No address for this fix; the position itself still counts.
        }
        ProviderApp app = ProviderApp.getInstance();
        // ProviderApp keeps the raw coordinates, while the prefs and the server get the converted
        // ones.
        app.mLatestLocation = fix;
        app.mLatestLocationTime = System.currentTimeMillis();

        Latlng gd = new Latlng();
        gd.lat = location.getLatitude();
        gd.lng = location.getLongitude();
        Latlng baidu = CoordinatesConvertUtil.convertGdToBaidu(gd);
        PrefUtils.setSharedPrefStringData(this, "lat", String.valueOf(baidu.lat));
        PrefUtils.setSharedPrefStringData(this, "lng", String.valueOf(baidu.lng));
        // Both pairs are sent: the converted pair first, then the raw gd pair.
        DriverManager.sendLocation(this, String.valueOf(baidu.lat), String.valueOf(baidu.lng),
                String.valueOf(gd.lat), String.valueOf(gd.lng));
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
