package com.pelvomex.officedisplay.scheduler;

import android.content.Context;
import android.os.PowerManager;

/**
 * A wake lock that turns the screen on when it is acquired and keeps it on a while after release.
 */
public class PushWakeLock {

    private static PowerManager.WakeLock sCpuWakeLock;

    private PushWakeLock() {
        throw new AssertionError();
    }

    @SuppressWarnings("deprecation")
    public static void acquireCpuWakeLock(Context context) {
        if (sCpuWakeLock != null) {
            return;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        sCpuWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, "officedisplay:PushWakeLock");
        sCpuWakeLock.acquire();
    }

    public static void releaseCpuLock() {
        if (sCpuWakeLock != null) {
            sCpuWakeLock.release();
            sCpuWakeLock = null;
        }
    }
}
