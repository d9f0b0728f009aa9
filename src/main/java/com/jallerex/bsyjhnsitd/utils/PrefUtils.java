/*
 * Reads and writes app settings in the private preferences file named config, opened again through
 * the application context on every call.
 */
package com.jallerex.bsyjhnsitd.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.jallerex.bsyjhnsitd.MyApplication;

/**
 * The app's stored settings, in one SharedPreferences file.
 */
public class PrefUtils {

    private static SharedPreferences getPref() {
        return MyApplication.getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return getPref().getString(key, defValue);
    }

    public static void setString(String key, String value) {
        // commit() writes synchronously, so the value is stored before the setter returns.
        getPref().edit().putString(key, value).commit();
    }

    public static void setBoolean(String key, boolean value) {
        getPref().edit().putBoolean(key, value).commit();
    }

    public static void clear() {
        // Removes every key in the config file, not only keys set through this class.
        getPref().edit().clear().commit();
    }
}
