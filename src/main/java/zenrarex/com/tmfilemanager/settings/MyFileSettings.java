/*
 * Static cache of the file-list settings. updatePreferences reloads all four values from
 * PreferenceHelper, and each setter updates the cache and the stored value together, so getters
 * never need to read storage. Only the hidden-files flag has no setter here, so it changes only
 * through updatePreferences.
 */
package zenrarex.com.tmfilemanager.settings;

import android.content.Context;

import zenrarex.com.tmfilemanager.utils.PreferenceHelper;

/**
 * The file-list settings (sort order, hidden files, new-files notification). They are read from
 * the app preferences by updatePreferences at start and written back when they change.
 */
public class MyFileSettings {

    private static final String KEY_SORT_TYPE = "sort_type";
    private static final String KEY_SORT_REVERSE = "sort_reverse";
    private static final String KEY_SHOW_HIDDEN = "show_hidden_files";
    private static final String KEY_NEW_FILES_ALARM = "new_files_alarm";

    /**
     * Defaults 0 and false apply until updatePreferences first runs, and again for keys never
     * stored.
     */
    private static int mSortType = 0;
    private static boolean mSortReverse = false;
    private static boolean mShowHiddenFiles = false;
    private static boolean mNewFilesAlarm = false;

    private MyFileSettings() {
    }

    public static void updatePreferences(Context context) {
        // Each default matches its field's initial value, so a fresh install reads the same before
        // and after this call.
        mSortType = PreferenceHelper.getInt(KEY_SORT_TYPE, 0);
        mSortReverse = PreferenceHelper.getBoolean(KEY_SORT_REVERSE, false);
        mShowHiddenFiles = PreferenceHelper.getBoolean(KEY_SHOW_HIDDEN, false);
        mNewFilesAlarm = PreferenceHelper.getBoolean(KEY_NEW_FILES_ALARM, false);
    }

    /** 0 name, 1 type, 2 size, 3 date. */
    public static int getSortType() {
        return mSortType;
    }

    public static void setSortType(int type) {
        // The cached value changes first, so getters return the new value at once, whatever the
        // write does.
        mSortType = type;
        PreferenceHelper.putInt(KEY_SORT_TYPE, type);
    }

    public static boolean getSortReverse() {
        return mSortReverse;
    }

    public static void setSortReverse(boolean reverse) {
        mSortReverse = reverse;
        PreferenceHelper.putBoolean(KEY_SORT_REVERSE, reverse);
    }

    public static boolean getShowHiddenFiles() {
        return mShowHiddenFiles;
    }

    public static boolean getNewFilesAlram() {
        return mNewFilesAlarm;
    }

    public static void setNewFilesAlram(boolean alarm) {
        mNewFilesAlarm = alarm;
        PreferenceHelper.putBoolean(KEY_NEW_FILES_ALARM, alarm);
    }
}
