/*
 * Opens the one private preferences file by name from the application context and writes single
 * values with apply, which updates the in-memory copy at once and saves to disk in the background.
 */
package com.micro.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings (agreement, first launch, Wi-Fi passwords, device version, ...), in one
 * preferences file that com.Util.PreferencesHelper shares.
 */
public class PreferencesHelper {
    private static final String NAME = "rxdrone_preferences";

    public static SharedPreferences getSharedPreferences(Context context) {
        // Going through the application context means an Activity, Service or any other Context
        // gets the same preferences.
        return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void putBooleanValue(Context context, String key, boolean value) {
        // Each put opens its own editor, so several values written in a row are saved one by one
        // rather than together.
        getSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static void putStringValue(Context context, String key, String value) {
        getSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static void remove(Context context, String key) {
        getSharedPreferences(context).edit().remove(key).apply();
    }
}
