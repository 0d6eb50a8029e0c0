package com.quamelia.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AppPreferences {

    private final SharedPreferences preferences;

    public AppPreferences(Context context) {
        preferences = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    private void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean isSetupDone() {
        return preferences.getBoolean("setupDone", false);
    }

    public void setSetupDone(boolean setupDone) {
        preferences.edit().putBoolean("setupDone", setupDone).apply();
    }

    public String getUsername() {
        return preferences.getString("username", null);
    }

    public String getPassword() {
        return preferences.getString("password", null);
    }

    public void updateUsernamePassword(String username, String password) {
        preferences.edit().putString("username", username).putString("password", password).apply();
    }

    public void removeLoginCredential() {
        preferences.edit().remove("username").remove("password").apply();
    }

    public String getSID() {
        return preferences.getString("sid", null);
    }

    public void setSID(String sid) {
        putString("sid", sid);
    }

    public String getMemberNumber() {
        return preferences.getString("memberNumber", null);
    }

    public void setMemberNumber(String memberNumber) {
        putString("memberNumber", memberNumber);
    }

    public String getRegId() {
        return preferences.getString("regId", null);
    }

    public void setRegId(String regId) {
        putString("regId", regId);
    }

    public boolean isDeviceRegistered() {
        return getRegId() != null;
    }

    /**
     * @return a random id, made on first use and kept
     */
    public String getDeviceId() {
        String deviceId = preferences.getString("deviceId", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            putString("deviceId", deviceId);
        }
        return deviceId;
    }
}
