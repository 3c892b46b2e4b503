package com.dalnetix.providerchina.webservices;

import android.content.Context;

import com.dalnetix.providerchina.utils.PrefUtils;

import retrofit.RequestInterceptor;

public class AppRequestInterceptor implements RequestInterceptor{
    private Context mContext;

    /**
     * The context is kept only for reading these preferences.
     */
    public AppRequestInterceptor(Context context) {
        this.mContext = context;
    }

    /**
     * Retrofit interceptor Data added here will get attached to every call after it passes through this class
     * @param requestFacade
     */
    @Override
    public void intercept(RequestFacade requestFacade) {
        // adding Auth-Token
        requestFacade.addHeader("Auth-Token", PrefUtils.getSharedPrefString(mContext, "Auth_Token"));
        // Both values are read from preferences on every request, so newly saved values apply from
        // the next call.
        requestFacade.addHeader("Expiry-Time", PrefUtils.getSharedPrefString(mContext, "Expiry_Time"));
    }
}
