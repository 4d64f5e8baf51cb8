/*
 * Reads the width and height of the current display in pixels from the context's resources.
 */
package com.pelvomex.officedisplay.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels.
 */
public class DisplayUtils {

    private DisplayUtils() {
        throw new AssertionError();
    }

    public static int getScreenWidth(Context context) {
        // Values follow the current orientation, so width and height swap when the screen rotates.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
