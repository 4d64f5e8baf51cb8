/*
 * Wraps Android Log so that each level writes only when MyApplication.DEBUG is set, always under
 * one fixed tag. Each message is prefixed with the calling file and method, which buildLogMsg
 * reads from the current thread's stack trace.
 */
package com.pelvomex.officedisplay.utils;

import android.util.Log;

import zenrarex.com.tmfilemanager.MyApplication;

public class Dlog {
    final static String TAG = "nokim";
    public static void e(String log) {
        if (MyApplication.DEBUG)
            Log.e(TAG, buildLogMsg(log));
    }
    public static void w(String log) {
        if (MyApplication.DEBUG)
            Log.w(TAG, buildLogMsg(log));
    }
    public static void i(String log) {
        if (MyApplication.DEBUG)
            Log.i(TAG, buildLogMsg(log));
    }
    public static void d(String log) {
        if (MyApplication.DEBUG)
            Log.d(TAG, buildLogMsg(log));
    }
    public static void v(String log) {
        if (MyApplication.DEBUG)
            Log.v(TAG, buildLogMsg(log));
    }
    /**
     * The fixed frame index is right only when this is reached through one of the level methods.
     * Called directly from other code, it labels the wrong frame. For a call from
     * MainActivity.onCreate, the result is "[MainActivity::onCreate]" followed by the message with
     * no space between them.
     */
    public static String buildLogMsg(String message) {
        // Frame 4 is the caller of the e/w/i/d/v method.
        StackTraceElement ste = Thread.currentThread().getStackTrace()[4];

        StringBuilder sb = new StringBuilder();

        sb.append("[");
        sb.append(ste.getFileName().replace(".java", ""));
        sb.append("::");
        sb.append(ste.getMethodName());
        sb.append("]");
        sb.append(message);

        return sb.toString();

    }
}
