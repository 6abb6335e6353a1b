/*
 * Reads one boolean from the app's default shared preferences and returns defaultValue when the
 * key is absent.
 */
package com.ll.chuangxinuu.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The app's shared preferences.
 */
public class PreferenceUtil {
    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }
}
