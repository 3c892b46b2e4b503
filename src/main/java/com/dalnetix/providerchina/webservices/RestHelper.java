/*
 * Builds the Retrofit interface on first use. It rebuilds it whenever ApiUrlConstant.API_BASE_URL
 * differs from the host it was built for. The method is synchronized, so concurrent callers share
 * one instance.
 */
package com.dalnetix.providerchina.webservices;

import com.dalnetix.providerchina.base.ProviderApp;

import retrofit.RestAdapter;

/**
 * The Retrofit calls of IApiMethods on the API host, each carrying the sign-in headers.
 */
public class RestHelper {
    private static IApiMethods api;
    private static String endpoint;

    public static synchronized IApiMethods getInstance() {
        if (api == null || !ApiUrlConstant.API_BASE_URL.equals(endpoint)) {
            endpoint = ApiUrlConstant.API_BASE_URL;
            api = new RestAdapter.Builder().setEndpoint(endpoint)
                    .setRequestInterceptor(new AppRequestInterceptor(ProviderApp.getInstance()))
                    .build().create(IApiMethods.class);
        }
        return api;
    }
}
