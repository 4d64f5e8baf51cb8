/*
 * Wraps two private SharedPreferences stores behind static helpers: a default store for general
 * keys and a second store reached only through the "Shared" methods. Each call reopens its store
 * through MyApplication.getInstance(), so the application instance must exist before any helper
 * runs. Writes use commit, which saves synchronously on the calling thread and returns whether the
 * save succeeded.
 */
package zenrarex.com.tmfilemanager.utils;

import android.content.Context;
import android.content.SharedPreferences;

import zenrarex.com.tmfilemanager.MyApplication;

public class PreferenceHelper {
    /**
     * Held in memory only; nothing here saves or loads it.
     */
    public static boolean AD_FLAG = true;
    //JMF Properties
    public static String jmf_ip = "JMF_IP";
    /**
     * The key fields are public and non-final, so reassigning one changes the key that later reads
     * and writes use.
     */
    public static String jmf_ssl = "JMF_SSL";
    public static String id = "ID";
    public static String password = "PAWD";

    public static String PROPERTY_DEVICE_ID = "PROPERTY_DEVICE_ID";

    public static SharedPreferences getDefaultPreferences() {
        // MODE_PRIVATE keeps the file to this app, and MODE_MULTI_PROCESS asks Android to check
        // the file on disk for changes even when the store is already loaded in this process.
        int mode = Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS;
        return MyApplication.getInstance().getSharedPreferences("AppPreferences.xml", mode);
    }

    public static boolean putString(String key, String value) {
        // Each put opens its own editor and commits a single key, so setting several keys costs
        // several separate disk writes.
        SharedPreferences.Editor editor = getDefaultPreferences().edit();
        editor.putString(key, value);
        return editor.commit();
    }

    public static boolean putInt(String key, int value) {
        SharedPreferences.Editor editor = getDefaultPreferences().edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    public static boolean putLong(String key, long value) {
        SharedPreferences.Editor editor = getDefaultPreferences().edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    public static boolean remove(String key) {
        SharedPreferences.Editor editor = getDefaultPreferences().edit();
        editor.remove(key);
        return editor.commit();
    }

    public static boolean putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getDefaultPreferences().edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    /**
     * Reads return defaultValue when the key is absent; a key stored with a different type makes
     * the typed getter throw ClassCastException.
     */
    public static String getString(String key, String defaultValue) {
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
     * Never overwrites an existing value: returns true only when the key was absent and the commit
     * succeeded, and false when the key already existed.
     */
    public static boolean putDefaultBoolean(String key, boolean value) {
        boolean isInserted = false;

        if (!getDefaultPreferences().contains(key))
            isInserted = putBoolean(key, value);

        return isInserted;
    }

    /* Shared Preference */
    public static SharedPreferences getSharedPreferences() {
        // This store is a separate file, so keys written with putSharedString are not seen by
        // getString, and the reverse.
        int mode = Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE;
        return MyApplication.getInstance().getSharedPreferences("MobilePOD.Shared", mode);
    }

    public static boolean putSharedString(String key, String value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(key, value);
        return editor.commit();
    }

    public static String getSharedString(String key, String defaultValue) {
        return getSharedPreferences().getString(key, defaultValue);
    }

}
