/*
 * Handles the broadcasts that AlarmHelper schedules; the integer extra under ALRAM_ACTION chooses
 * between screen-off and screen-on handling. Each branch schedules the next alarm of the same
 * kind, because the alarms fire only once. The off branch locks the device when the
 * DeviceAdmReceiver admin is active. The on branch calls PushWakeLock's acquire and release,
 * re-arms the on alarm and queries the foreground packages through the inner retriever class.
 */
package com.pelvomex.officedisplay.scheduler;

import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import java.lang.reflect.Field;
import java.util.List;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Extra key and values shared with AlarmHelper. SCREENOFF and SCREENON are the values that
     * cases 3 and 4 below match, and the two REGISTER_ values are the PendingIntent request codes.
     */
    public static String ALRAM_ACTION = "casenumber";
    public static int REGISTER_SCREENOFF_ALARM = 12391;
    public static int REGISTER_SCREENON_ALARM = 37483;
    public static int SCREENON = 4;
    public static int SCREENOFF = 3;

    ComponentName mAdminName;
    public DevicePolicyManager mDPM;

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();
        intent.getAction();
        // A missing extra yields 0, which matches no case, so nothing happens.
        int casenumber = bundle.getInt(ALRAM_ACTION, 0);
        mAdminName = new ComponentName(context, DeviceAdmReceiver.class);

        switch (casenumber) {
            case 3:
                mDPM = (DevicePolicyManager) context
                        .getSystemService(Context.DEVICE_POLICY_SERVICE);

                // lockNow needs an active admin; without one, the lock is skipped but the next
                // alarm is still scheduled.
                if (mDPM.isAdminActive(mAdminName)) {
                    mDPM.lockNow();
                }

                // When the alarm fires, the current time is normally past today's off time, so
                // this schedules tomorrow's alarm.
                AlarmHelper.register_ScreenOff_Alarm(context);
                break;
            case 4:
                PushWakeLock.acquireCpuWakeLock(context);
                PushWakeLock.releaseCpuLock();
                AlarmHelper.register_ScreenOn_Alarm(context);
                new CurrentApplicationPackageRetriever(context).get();
                break;

        }


    }

    public class CurrentApplicationPackageRetriever {
        private final Context context;

        public CurrentApplicationPackageRetriever(Context context) {
            this.context = context;
        }

        public String[] get() {
            if (Build.VERSION.SDK_INT < 21) {
                return getPreLollipop();
            } else {

                return getLollipop();
            }
        }

        @SuppressWarnings("deprecation")
        private String[] getPreLollipop() {
            List<ActivityManager.RunningTaskInfo> tasks = activityManager().getRunningTasks(1);
            ActivityManager.RunningTaskInfo currentTask = tasks.get(0);
            return new String[]{currentTask.topActivity.getPackageName()};
        }

        /**
         * Returns the package list of the first process that is at least foreground in importance,
         * has no importance reason and passes the processState check. If none does, it returns an
         * empty array; a missing or inaccessible field is rethrown unchecked.
         */
        private String[] getLollipop() {
            try {
                Field processStateField = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
                for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : activityManager().getRunningAppProcesses()) {
                    if (runningAppProcessInfo.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        // hidden process state 2 marks the top (foreground) process
                        if (runningAppProcessInfo.importanceReasonCode == ActivityManager.RunningAppProcessInfo.REASON_UNKNOWN && processStateField.getInt(runningAppProcessInfo) == 2) {
                            return runningAppProcessInfo.pkgList;
                        }
                    }
                }
            } catch (NoSuchFieldException | IllegalAccessException e) {
                throw new RuntimeException(e);
            }
            return new String[]{};
        }

        private ActivityManager activityManager() {
            return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        }
    }

}
