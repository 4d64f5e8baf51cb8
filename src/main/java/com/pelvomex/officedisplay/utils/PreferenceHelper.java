/*
 * Static get and put wrappers over one SharedPreferences file, opened from the application
 * instance in MODE_MULTI_PROCESS, along with the key names used for stored settings. Each write
 * opens its own editor and commits synchronously, returning commit's success flag. Reads fall back
 * to the caller's default when the key is absent.
 */
package com.pelvomex.officedisplay.utils;

import android.content.Context;
import android.content.SharedPreferences;

import zenrarex.com.tmfilemanager.MyApplication;

public class PreferenceHelper {
    public static String PROPERTY_DEVICE_ID = "PROPERTY_DEVICE_ID";

    public static String officebox_id = "OFFICEBOX_ID";
    public static String officebox_ip = "OFFICEBOX_IP";
    public static String officebox_password = "OFFICEBOX_PAWD";
    public static String id = "ID";
    public static String password = "PAWD";
    public static String slide_cnt = "SLIDE_CNT";
    public static String isUseFullPage = "USEFULLPAGE";

    public static String ontime = "ONTIME";
    public static String offtime = "OFFTIME";
    public static String isUseOnScr = "USEONSCR";
    public static String isUseOffScr = "USEOFFSCR";


    /**
     * The file is looked up on every call rather than held in a field. MyApplication.getInstance()
     * must therefore return the application before any helper here is used.
     */
    public static SharedPreferences getDefaultPreferences() {
        return MyApplication.getInstance().getSharedPreferences("AppPreferences.xml", Context.MODE_MULTI_PROCESS);
    }

    public static boolean putString(String key, String value){
        SharedPreferences.Editor editor = getDefaultPreferences().edit();
        editor.putString(key, value);
        // commit writes on the calling thread and returns false if the write fails. A caller on
        // the main thread blocks until the write finishes.
        return editor.commit();
    }

    public static boolean putInt(String key, int value){
        SharedPreferences.Editor editor = getDefaultPreferences().edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    public static boolean putLong(String key, long value){
        SharedPreferences.Editor editor = getDefaultPreferences().edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    public static boolean remove(String key){
        SharedPreferences.Editor editor = getDefaultPreferences().edit();
        editor.remove(key);
        return editor.commit();
    }

    public static boolean putBoolean(String key, boolean value){
        SharedPreferences.Editor editor = getDefaultPreferences().edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    /**
     *  Returns the stored string value.
     *
     * @param key value search key.
     * @param defaultValue default value.
     * @return the stored value, or defaultValue if absent.
     */
    public static String getString(String key, String defaultValue) {
        // If a value of another type is stored under the same key, the typed getters throw
        // ClassCastException instead of returning the default.
        return getDefaultPreferences().getString(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        return getDefaultPreferences().getInt(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        return getDefaultPreferences().getLong(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getDefaultPreferences().getBoolean(key, defaultValue);
    }

    public static boolean contains(String key) {
        return getDefaultPreferences().contains(key);
    }

    /**
     * Stores the boolean only if the key is not set yet.
     */
    public static boolean putDefaultBoolean(String key, boolean defaultValue) {
        // Returns false both when the key already exists and when the commit fails, so a false
        // result doesn't tell these cases apart. An existing value, even false, is left untouched.
        if(!getDefaultPreferences().contains(key)) {
            return putBoolean(key, defaultValue);
        }
        return false;
    }



}
