// Stand-in for the Umeng push SDK's stored state (the SDK is not available to this build).
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The push state kept on the device: whether push is enabled and the registration id.
 */
public class MessageSharedPrefs {

    private static final String PREFS_NAME = "push_agent";
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    private final SharedPreferences prefs;

    private MessageSharedPrefs(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static MessageSharedPrefs getInstance(Context context) {
        return new MessageSharedPrefs(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public void setIsEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_ENABLED, enabled).apply();
    }

    public boolean isEnabled() {
        return prefs.getBoolean(KEY_ENABLED, false);
    }

    /**
     * The id the push service knows this install by; empty until the install has registered.
     */
    public String getRegistrationId() {
        return prefs.getString(KEY_REGISTRATION_ID, "");
    }

    void setRegistrationId(String registrationId) {
        prefs.edit().putString(KEY_REGISTRATION_ID, registrationId).apply();
    }
}
