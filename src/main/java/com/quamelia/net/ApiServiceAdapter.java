package com.quamelia.net;

import retrofit.RestAdapter;

public class ApiServiceAdapter {

    /**
     * @return the backend's service with Retrofit's default client
     */
    public static ApiService getInstanceWithoutClient() {
        return new RestAdapter.Builder()
                .setEndpoint(new NetUtils().getBaseURL())
                .build()
                .create(ApiService.class);
    }
}
