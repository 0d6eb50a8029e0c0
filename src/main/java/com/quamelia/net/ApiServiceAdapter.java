/*
 * Builds a new RestAdapter on every call, aimed at NetUtils' base URL with Retrofit's default
 * client.
 */
package com.quamelia.net;

import retrofit.RestAdapter;

public class ApiServiceAdapter {

    public static ApiService getInstanceWithoutClient() {
        return new RestAdapter.Builder()
                .setEndpoint(new NetUtils().getBaseURL())
                .build()
                .create(ApiService.class);
    }
}
