/*
 * Sends debug messages and stack traces to Android's debug log under a fixed default tag, but only
 * while the static DEBUG_MODE switch is true; otherwise every call does nothing.
 */
package zenrarex.com.tmfilemanager.utils;

import android.util.Log;

public final class LogUtil {
    private static String TAG = "JMOBILE_TMFM";
    /**
     * Off by default, so code must set it true at runtime before any output appears.
     */
    public static boolean DEBUG_MODE = false;

    private LogUtil() {
    }

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        if (DEBUG_MODE) {
            if (msg == null) {
                msg = "null";
            }
            Log.d(tag, msg);
        }
    }

    public static void log(Throwable throwable) {
        log(TAG, throwable);
    }

    public static void log(String tag, Throwable throwable) {
        if (DEBUG_MODE) {
            Log.d(tag, Log.getStackTraceString(throwable));
        }
    }
}
