package com.quamelia.net;

import android.util.Log;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NetUtils {

    private static final String TAG = "NetUtils";

    public String getBaseURL() {
        return "http://apps.vendor.example/";
    }

    public static String executeGetRequest(String url) {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return response.isSuccessful() ? response.body().string() : null;
        } catch (Exception e) {
            Log.e(TAG, "Request failed: " + url, e);
            return null;
        }
    }
}
