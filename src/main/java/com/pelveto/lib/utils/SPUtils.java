/*
 * Static access to one private preferences file named settings. init must run before any other
 * call, since every method uses the static field it sets.
 */
package com.pelveto.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存在 SharedPreferences 里的设置; init once from the Application.
 */
public class SPUtils {
    private static SharedPreferences sPreferences;

    public static void init(Context context) {
        sPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static void remove(String key) {
        // apply changes the in-memory values at once and writes them to disk in the background.
        sPreferences.edit().remove(key).apply();
    }

    public static void putBoolean(String key, boolean value) {
        sPreferences.edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        // A key that was never stored reads as false here and as null in getString.
        return sPreferences.getBoolean(key, false);
    }

    public static void putString(String key, String value) {
        sPreferences.edit().putString(key, value).apply();
    }

    public static String getString(String key) {
        return sPreferences.getString(key, null);
    }
}
