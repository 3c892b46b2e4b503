/*
 * Base for screens that show a job on a Baidu map. init binds the map from the fragment with id
 * map and, when given a scroll view id, stops that scroll view from taking map touches.
 * showDetailsOnMap works out the provider's own position, the customer position and, for tow jobs,
 * the workshop position, centres the camera on the customer and passes the points to populateMap.
 * populateMap redraws every marker from scratch and chooses the provider pin and camera from the
 * service type in the jobDetails field, so init must run first and jobDetails must be set before
 * anything is drawn.
 */
package com.dalnetix.providerchina.base;

import android.view.View;
import android.widget.ScrollView;

import com.dalnetix.providerchina.R;
import com.dalnetix.providerchina.beans.response.JobDetails;
import com.dalnetix.providerchina.maps.fragment.WorkaroundMapFragment;
import com.dalnetix.providerchina.utils.Lg;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

public abstract class MapBaseActivity extends BaseActivity {

    public JobDetails jobDetails;

    private BaiduMap mBaiduMap;

    private Marker ownLocationMarker;

    private View mRoutProgress = null;

    public void init(final int scrollViewId) {
        WorkaroundMapFragment workaroundMapFragment =
                (WorkaroundMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mBaiduMap = workaroundMapFragment.getBaiduMap();

        mRoutProgress = findViewById(R.id.rout_progressbar);
        // Layouts without a route progress bar fall back to the toolbar progress view; if neither
        // exists, the field stays null.
        if (mRoutProgress == null) mRoutProgress = findViewById(R.id.toolbar_progress);
        // Passing 0 skips the touch workaround on screens that have no scroll view.
        if (scrollViewId != 0) {
            final ScrollView mScrollView = findViewById(scrollViewId);
            ((WorkaroundMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).setListener(new WorkaroundMapFragment.OnTouchListener() {
                @Override
                public void onTouch() {
                    if (mScrollView != null) {
                        // Setting this on the scroll view stops it from intercepting the current
                        // touch stream, so drags move the map instead of scrolling the page.
                        mScrollView.requestDisallowInterceptTouchEvent(true);
                    }
                }
            });
        }
    }

    public void populateMap(LatLng customerLatlng, LatLng ownLatlng, LatLng workshopLatLng) {
        // While jobDetails is null, no markers are drawn and the map keeps what it already shows.
        if (jobDetails == null) return;

        if (mBaiduMap != null) {
            // Clearing first lets repeated calls redraw without stacking duplicate markers.
            mBaiduMap.clear();
            mBaiduMap.addOverlay(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.red_car_pin))
                    .position(customerLatlng));
            // Service types are matched ignoring case; for any type other than these three, only
            // the customer pin is drawn and the camera stays where showDetailsOnMap put it.
            if (jobDetails.getServiceType().equalsIgnoreCase("crane")) {
                ownLocationMarker = (Marker) mBaiduMap.addOverlay(new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.care_map_icon))
                        .position(ownLatlng));
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(ownLatlng, 12.0f));
            } else if (jobDetails.getServiceType().equalsIgnoreCase("Tow(FBT)")) {
                ownLocationMarker = (Marker) mBaiduMap.addOverlay(new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.car_blue_pin))
                        .position(ownLatlng));
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(ownLatlng, 12.0f));
                // A tow job without a workshop position still shows the customer pin and the
                // provider's own pin.
                if (workshopLatLng != null) {
                    mBaiduMap.addOverlay(new MarkerOptions()
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_workshop_pin))
                            .position(workshopLatLng));
                }
            } else if (jobDetails.getServiceType().equalsIgnoreCase("RSR")) {
                ownLocationMarker = (Marker) mBaiduMap.addOverlay(new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.repair_map_icon))
                        .position(ownLatlng));
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(ownLatlng, 12.0f));
            }
        }
    }

    public void showDetailsOnMap(JobDetails details) {
        LatLng ownLocation = null;
        BDLocation latestLocation = ProviderApp.getInstance().mLatestLocation;
        if (latestLocation != null) {
            double lat = latestLocation.getLatitude();
            double lon = latestLocation.getLongitude();
            ownLocation = new LatLng(lat, lon);
        } else {      // fallback location when no fix is available
            ownLocation = new LatLng(31.212, 121.2);   // Shanghai
        }

        // These settings apply on every call: rotation gestures are turned off while pinch zoom
        // stays on.
        if (mBaiduMap != null) {
            mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
            mBaiduMap.getUiSettings().setZoomGesturesEnabled(true);
            mBaiduMap.getUiSettings().setRotateGesturesEnabled(false);
        }

        LatLng customerLatLng = null;
        // Unparsable or missing coordinates leave customerLatLng null, and the exception only
        // prints its stack trace.
        try {
            customerLatLng = new LatLng(Double.parseDouble(details.getCustomerLat()),
                    Double.parseDouble(details.getCustomerLon()));

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (customerLatLng != null && mBaiduMap != null) {
            // For the crane, tow and RSR types, populateMap moves the camera again to the
            // provider's own position, so this customer centring lasts only for other types.
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(customerLatLng, 12.0f));
        }

        /**
         * Workshop location, only set for the "Tow(FBT)" service type
         */
        LatLng workshopLatLng = null;
        try {
            // The type checked here comes from the details argument, while populateMap reads the
            // jobDetails field, so the two choose independently unless they hold the same job.
            if (details.getServiceType().equalsIgnoreCase("Tow(FBT)")) {
                workshopLatLng = new LatLng(28.47, 77.03);   // Gurgaon
                // If either workstation value fails to parse, the assignment on the line above
                // stays in place and a workshop pin is drawn at that fixed point.
                workshopLatLng = new LatLng(Double.parseDouble(details.getWorkstationLat()),
                        Double.parseDouble(details.getWorkstationLon()));

                Lg.i("Shop Lat-Long", (details.getWorkstationLat() + ", " + details.getWorkstationLon()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        populateMap(customerLatLng, ownLocation, workshopLatLng);
    }

}
