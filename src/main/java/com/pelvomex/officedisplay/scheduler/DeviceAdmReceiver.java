package com.pelvomex.officedisplay.scheduler;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device admin of the app (policy res/xml/officedisplay_device_admin.xml: force-lock), which lets
 * AlarmReceiver lock the screen at the scheduled off time.
 */
public class DeviceAdmReceiver extends DeviceAdminReceiver {
}
