/*
 * Keeps one switch in the private "settings" SharedPreferences file behind static calls. Each call
 * fetches the file again from App.getContext(), so that context must exist before first use.
 */
package com.valmenix.inine.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.valmenix.inine.App;

/**
 * Stored settings: the personalised-recommendation switch, on by default.
 */
public final class SettingsStore {

    private static final String PREFS_NAME = "settings";
    private static final String KEY_RECOMMEND = "recommend_enabled";

    private SettingsStore() {
    }

    public static boolean isRecommendEnabled() {
        // A fresh install with no stored key reads true.
        return prefs().getBoolean(KEY_RECOMMEND, true);
    }

    public static void setRecommendEnabled(boolean enabled) {
        prefs().edit().putBoolean(KEY_RECOMMEND, enabled).apply();
    }

    private static SharedPreferences prefs() {
        return App.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
