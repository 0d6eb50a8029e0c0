/*
 * Names the server's base URL and runs blocking GETs.
 */
package com.quamelia.net;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NetUtils {

    public String getBaseURL() {
        return "http://apps.vendor.example/";
    }

    public static String executeGetRequest(String url) {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            // Any non-2xx status, or any exception after its stack trace prints, gives null; the
            // call blocks, so it must run off the main thread.
            return response.isSuccessful() ? response.body().string() : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
