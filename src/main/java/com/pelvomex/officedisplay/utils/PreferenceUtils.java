/*
 * Reads page-display settings through PreferenceHelper: animation, change time, image scale type
 * and timer visibility. Keys and defaults come from string resources of the application context.
 * Nothing is cached, so each call sees the latest stored value.
 */
package com.pelvomex.officedisplay.utils;

import android.content.Context;

import zenrarex.com.tmfilemanager.MyApplication;
import zenrarex.com.tmfilemanager.R;

public class PreferenceUtils {

    private PreferenceUtils() {
        throw new AssertionError();
    }

    public static PageChangeTransFormer.Transformer getPageAnimation() {
        Context context = MyApplication.getInstance();
        String key = context.getResources().getString(R.string.preference_page_animation_key);
        String value = context.getResources().getString(R.string.preference_page_animation_default_value);
        // valueOf is case-sensitive and throws IllegalArgumentException if the stored string names
        // no Transformer constant. Both the stored value and the resource default must be exact
        // enum names, such as "ZoomOut".
        return PageChangeTransFormer.Transformer.valueOf(PreferenceHelper.getString(key, value));
    }

    public static String getPageAnimationString() {
        Context context = MyApplication.getInstance();
        String key = context.getResources().getString(R.string.preference_page_animation_key);
        String value = context.getResources().getString(R.string.preference_page_animation_default_value);
        return PreferenceHelper.getString(key, value);
    }


    public static String getPageChangeTime() {
        Context context = MyApplication.getInstance();
        String key = context.getResources().getString(R.string.preference_page_change_time_key);
        String value = context.getResources().getString(R.string.preference_page_change_time_default_value);
        // The time is returned as the raw stored string; parsing it and choosing units are left to
        // the caller.
        return PreferenceHelper.getString(key, value);
    }

    public static String getImageScaleType () {
        Context context = MyApplication.getInstance();
        String key = context.getResources().getString(R.string.preference_ScaleType_key);
        String value = context.getResources().getString(R.string.preference_ScaleType_default_value);
        return PreferenceHelper.getString(key, value);
    }

    public static boolean isVisibleTimer () {
        Context context = MyApplication.getInstance();
        String key = context.getResources().getString(R.string.preference_visible_timer_key);
        // Defaults to true when the key has never been set. setVisibleTimer writes under the same
        // resource key.
        return PreferenceHelper.getBoolean(key, true);
    }
    public static void setVisibleTimer (boolean isVisible) {
       // The commit result is discarded, so a failed write goes unreported.
       PreferenceHelper.putBoolean(MyApplication.getInstance().getString(R.string.preference_visible_timer_key), isVisible);
    }



}
