/*
 * Schedules and cancels the two daily screen alarms. Each register method turns a stored "H:MM"
 * preference into today's clock time and moves it a day ahead if that time has passed. It then
 * sets a one-shot exact RTC_WAKEUP alarm that broadcasts to AlarmReceiver, with the action number
 * in an extra. Each kind has its own request code, so registering again replaces the pending alarm
 * and the matching unregister cancels it. AlarmReceiver registers again when an alarm fires, which
 * keeps the cycle daily.
 */
package com.pelvomex.officedisplay.scheduler;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.pelvomex.officedisplay.utils.PreferenceHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AlarmHelper {

    public static void register_ScreenOff_Alarm(Context context) {
        String[] times = PreferenceHelper.getString(PreferenceHelper.offtime, "18:00").split(":");
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");
        Date date = cal.getTime();
        String time = new SimpleDateFormat("yyyyMMdd").format(date);
        try {

            // Builds a yyyyMMddHHmm string from today's date plus the stored time, padding a
            // one-digit hour; "18:00" becomes today at 18:00 and "5:30" becomes "0530". If parsing
            // fails, the stack trace is printed and cal keeps the current moment.
            cal.setTime(formatter.parse(time + (times[0].length() == 1 ? "0" + times[0] : times[0]) + times[1]));
            cal.set(Calendar.MILLISECOND, 0);
            cal.set(Calendar.SECOND, 0);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        long lCurrentDateLong = System.currentTimeMillis();

        Intent intent = new Intent(context, AlarmReceiver.class);  // 브로드캐스트할 클래스 넘기기

        intent.putExtra(AlarmReceiver.ALRAM_ACTION, AlarmReceiver.SCREENOFF);
        // FLAG_UPDATE_CURRENT with a fixed request code reuses one PendingIntent per alarm kind
        // and refreshes its extra, so setExact replaces any alarm already set with it.
        PendingIntent pi = PendingIntent.getBroadcast(context, AlarmReceiver.REGISTER_SCREENOFF_ALARM, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // A time already past today moves 86,400,000 ms (24 h) ahead: at 20:00 with an off time of
        // 18:00, the alarm lands at 18:00 tomorrow.
        if (lCurrentDateLong > cal.getTimeInMillis())
            am.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis() + 60 * 60 * 24 * 1000, pi);
        else
            am.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
    }

    public static void Unregister_ScreenOff_Alarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);  // 브로드캐스트할 클래스 넘기기
        // The cancel matches the registered PendingIntent by target class and request code. Intent
        // matching ignores extras, so the action extra is not needed here.
        alarmManager.cancel(PendingIntent.getBroadcast(context, AlarmReceiver.REGISTER_SCREENOFF_ALARM, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public static void register_ScreenOn_Alarm(Context context) {

        KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock mKeyguardLock = mKeyguardManager.newKeyguardLock("test");
        // The keyguard is disabled every time the on-alarm is registered, including when
        // AlarmReceiver re-registers it as the alarm fires.
        mKeyguardLock.disableKeyguard();

        String[] times = PreferenceHelper.getString(PreferenceHelper.ontime, "9:00").split(":");
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");
        Date date = cal.getTime();
        String time = new SimpleDateFormat("yyyyMMdd").format(date);
        try {
            cal.setTime(formatter.parse(time + (times[0].length() == 1 ? "0" + times[0] : times[0]) + times[1]));
            cal.set(Calendar.MILLISECOND, 0);
            cal.set(Calendar.SECOND, 0);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        long lCurrentDateLong = System.currentTimeMillis();

        Intent intent = new Intent(context, AlarmReceiver.class);  // 브로드캐스트할 클래스 넘기기
        intent.putExtra(AlarmReceiver.ALRAM_ACTION, AlarmReceiver.SCREENON);
        PendingIntent pi = PendingIntent.getBroadcast(context, AlarmReceiver.REGISTER_SCREENON_ALARM, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (lCurrentDateLong > cal.getTimeInMillis())
            am.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis() + 60 * 60 * 24 * 1000, pi);
        else
            am.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
    }

    public static void Unregister_ScreenOn_Alarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);  // 브로드캐스트할 클래스 넘기기
        alarmManager.cancel(PendingIntent.getBroadcast(context, AlarmReceiver.REGISTER_SCREENON_ALARM, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

}
