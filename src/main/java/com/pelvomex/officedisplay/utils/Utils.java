package com.pelvomex.officedisplay.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import zenrarex.com.tmfilemanager.MyApplication;

/**
 * Download settings of the e-album.
 */
public class Utils {

    /**
     * Preference key of the "download over Wi-Fi only" setting.
     */
    public static final String WIFI_ONLY = "WIFIONLY";

    private Utils() {
        throw new AssertionError();
    }

    /**
     * The app's own download folder on external storage, or in internal storage when there is
     * none.
     */
    public static String getDownloadDirectory() {
        Context context = MyApplication.getInstance();
        File directory = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (directory == null) {
            directory = new File(context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        }
        return directory.getAbsolutePath();
    }

    public static boolean isWiFiOnly() {
        return PreferenceHelper.getBoolean(WIFI_ONLY, false);
    }
}
