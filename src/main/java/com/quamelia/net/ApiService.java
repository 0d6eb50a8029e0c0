/*
 * Retrofit 1 device registration: four form fields POSTed to /register_device.php; the void return
 * with a Callback makes the call asynchronous.
 */
package com.quamelia.net;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface ApiService {

    @FormUrlEncoded
    @POST("/register_device.php")
    void registerDevice(@Field("regid") String regId, @Field("appid") String appId, @Field("version") String version,
                        @Field("deviceid") String deviceId, Callback<Response> callback);
}
