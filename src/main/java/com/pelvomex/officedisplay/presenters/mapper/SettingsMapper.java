/*
 * Settings view contract that exposes the download-storage list preference.
 */
package com.pelvomex.officedisplay.presenters.mapper;

import android.preference.ListPreference;

public interface SettingsMapper {
    ListPreference getDownloadStoragePreference();
}
