/*
 * Keeps the app's settings, login credentials and ids in one private SharedPreferences file.
 * Writes use apply, which changes the in-memory values at once and saves to disk later, and
 * Context.getSharedPreferences returns one shared object per name, so every AppPreferences
 * instance sees the others' writes at once.
 */
package com.quamelia.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AppPreferences {

    private final SharedPreferences preferences;

    public AppPreferences(Context context) {
        preferences = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    private String get(String key) {
        // Absent keys give null.
        return preferences.getString(key, null);
    }

    private void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean isSetupDone() {
        return preferences.getBoolean("setupDone", false);
    }

    public void setSetupDone(boolean setupDone) {
        preferences.edit().putBoolean("setupDone", setupDone).apply();
    }

    public String getUsername() {
        return get("username");
    }

    public String getPassword() {
        return get("password");
    }

    public void updateUsernamePassword(String username, String password) {
        // Both values go in one edit, so they are stored together.
        preferences.edit().putString("username", username).putString("password", password).apply();
    }

    public void removeLoginCredential() {
        preferences.edit().remove("username").remove("password").apply();
    }

    public String getSID() {
        return get("sid");
    }

    public void setSID(String sid) {
        put("sid", sid);
    }

    public String getMemberNumber() {
        return get("memberNumber");
    }

    public void setMemberNumber(String memberNumber) {
        put("memberNumber", memberNumber);
    }

    public String getRegId() {
        return get("regId");
    }

    public void setRegId(String regId) {
        put("regId", regId);
    }

    public boolean isDeviceRegistered() {
        // True once any regId has been stored, even an empty one.
        return getRegId() != null;
    }

    public String getDeviceId() {
        // The first call makes a random UUID and stores it, so later calls return the same id
        // until the app's data is cleared.
        String deviceId = get("deviceId");
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            put("deviceId", deviceId);
        }
        return deviceId;
    }
}
