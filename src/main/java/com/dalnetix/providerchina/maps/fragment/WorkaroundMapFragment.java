/*
 * Lets a scrolling screen know that the map area is being touched. The fragment's root is a
 * FrameLayout that reports every touch event except ACTION_UP to the listener, then passes the
 * event on as usual. getBaiduMap returns the BaiduMap object created with the fragment.
 */
package com.dalnetix.providerchina.maps.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.map.BaiduMap;

/**
 * The map fragment of a scrolling screen: it tells its listener when the map is touched, so the
 * screen can leave the drag to the map.
 */
public class WorkaroundMapFragment extends Fragment {
    /**
     * Called without arguments, once for each down, move or cancel event.
     */
    public interface OnTouchListener {
        void onTouch();
    }

    private final BaiduMap baiduMap = new BaiduMap();
    /**
     * May be null, and may be set at any time; events that arrive while it is null are not
     * reported.
     */
    private OnTouchListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(getContext()) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                // The event is dispatched to the children afterwards and their result is returned,
                // so reporting a touch never consumes it.
                if (listener != null && ev.getAction() != MotionEvent.ACTION_UP) listener.onTouch();
                return super.dispatchTouchEvent(ev);
            }
        };
        return layout;
    }

    public BaiduMap getBaiduMap() {
        return baiduMap;
    }

    public void setListener(OnTouchListener listener) {
        this.listener = listener;
    }
}
