/*
 * Robolectric tests of the display's screen on/off schedule. The first test drives the scheduler
 * dialog opened from ChapterActivity's menu, then reads the stored preferences and the alarms
 * armed in the shadow AlarmManager. The other two tests store a time directly, arm one alarm
 * through AlarmHelper and fire it, then check the lock or wake lock and that the alarm is armed
 * again. The helpers share the application and the activity controller: openScheduler and setTime
 * act on the dialog, while alarms and assertAt read and check what is armed.
 */
package com.pelvomex.officedisplay.scheduler;

import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;

import com.pelvomex.officedisplay.controllers.databases.ApplicationSQLiteOpenHelper;
import com.pelvomex.officedisplay.controllers.sources.OFFICEBOX;
import com.pelvomex.officedisplay.controllers.wrappers.DirectFolderRequestWrapper;
import com.pelvomex.officedisplay.utils.PreferenceHelper;
import com.pelvomex.officedisplay.views.activities.Chapter.ChapterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zenrarex.com.tmfilemanager.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The e-album's screen on/off schedule: the dialog from the slide show's menu stores the times and
 * arms the alarms, and the alarm receiver locks or wakes the screen and arms the next day.
 */
@RunWith(RobolectricTestRunner.class)
public class OfficeDisplayScheduleTest {

    /**
     * The application of the current test, taken in setUp before any test runs.
     */
    private Application app;
    /**
     * Only the dialog test builds an activity, so tearDown checks for null before destroying it.
     */
    private ActivityController<ChapterActivity> chapter;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The helper's static instance outlives a test, so it is cleared here and the next use
        // builds a new helper for this test's application.
        Field helper = ApplicationSQLiteOpenHelper.class.getDeclaredField("sInstance");
        helper.setAccessible(true);
        helper.set(null, null);
    }

    @After
    public void tearDown() {
        if (chapter != null) chapter.pause().stop().destroy();
    }

    @Test
    public void scheduleDialog_storesOnOffTimesAndArmsTheAlarms() {
        // the display is offline: the slide show only reads what it has on disk
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // setup() runs the activity through create, start and resume, so its options menu exists
        // before openScheduler clicks an item in it.
        chapter = Robolectric.buildActivity(ChapterActivity.class, ChapterActivity.constructFolderChapterActivityIntent(app,
                new DirectFolderRequestWrapper(OFFICEBOX.BASE_URL, "folder-1", "Lobby"), 0)).setup();
        // Both hours are relative to the real clock, so the test holds at any time of day.
        Calendar now = Calendar.getInstance();
        // (h + 22) % 24 is two hours back: at 14:xx onHour is 12, already gone today, so the alarm
        // must land tomorrow; at 01:xx it is 23 of the day before.
        int onHour = (now.get(Calendar.HOUR_OF_DAY) + 22) % 24;   // already passed today: armed for tomorrow
        // At 14:xx offHour is 16; at 23:xx it wraps to 1, which is after midnight but still within
        // the next 24 hours that assertAt allows.
        int offHour = (now.get(Calendar.HOUR_OF_DAY) + 2) % 24;   // still to come today

        View dialog = openScheduler();
        // locking the screen needs the app as device admin, so the menu asks for it
        Intent admin = shadowOf(app).getNextStartedActivity();
        // Opening the scheduler first starts the add-device-admin screen, which the test only
        // checks and never answers.
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, admin.getAction());

        ((CheckBox) dialog.findViewById(R.id.cb_onScr)).performClick();
        // The checkbox click before this enables the start time; setTime then opens the picker and
        // confirms with Set.
        setTime(dialog, R.id.tv_starttime, onHour, 5);
        ((CheckBox) dialog.findViewById(R.id.cb_offScr)).performClick();
        // Noon is set first to check the 12-hour label, which shows 12 and not 0; the next call
        // replaces it with the real off time.
        setTime(dialog, R.id.tv_endtime, 12, 30);
        assertEquals("12 : 30 PM", ((TextView) dialog.findViewById(R.id.tv_endtime)).getText().toString());
        setTime(dialog, R.id.tv_endtime, offHour, 30);
        // (h + 11) % 12 + 1 maps 0 to 12, 13 to 2 and 12 to 12; the label pads the minute to "05",
        // while the stored value at 186 keeps "5".
        assertEquals(String.format("%d : 05 %s", (onHour + 11) % 12 + 1, onHour >= 12 ? "PM" : "AM"),
                ((TextView) dialog.findViewById(R.id.tv_starttime)).getText().toString());
        // Close is what stores both times and arms the alarms; idle runs whatever it posted to the
        // main looper.
        dialog.findViewById(R.id.btn_close).performClick();
        idle();

        // Times are stored as hour:minute in 24-hour form with no zero padding, for example "9:5".
        assertEquals(onHour + ":5", PreferenceHelper.getString(PreferenceHelper.ontime, null));
        assertEquals(offHour + ":30", PreferenceHelper.getString(PreferenceHelper.offtime, null));
        Map<Integer, Long> alarms = alarms();
        // Exactly one alarm per enabled time, keyed by the receiver's case number.
        assertEquals(2, alarms.size());
        assertAt(alarms.get(AlarmReceiver.SCREENON), onHour, 5);
        assertAt(alarms.get(AlarmReceiver.SCREENOFF), offHour, 30);

        // Close on the time picker only goes back; switching the screen-on time off drops its alarm
        dialog = openScheduler();
        // Tapping the end time opens the time picker inside the same dialog.
        dialog.findViewById(R.id.tv_endtime).performClick();
        dialog.findViewById(R.id.btn_close).performClick();
        // With the picker open, Close only returns to the list of times, so the dialog stays and
        // its time panel is shown again.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.linearLayout_time).getVisibility());
        ((CheckBox) dialog.findViewById(R.id.cb_onScr)).performClick();
        // This Close, after unticking the start time, dismisses the dialog: the screen-on alarm is
        // removed while the screen-off alarm is kept.
        dialog.findViewById(R.id.btn_close).performClick();
        idle();
        alarms = alarms();
        assertNull(alarms.get(AlarmReceiver.SCREENON));
        assertAt(alarms.get(AlarmReceiver.SCREENOFF), offHour, 30);

        // Back closes the dialog as Close does: switching the screen-on time on again arms it
        dialog = openScheduler();
        ((CheckBox) dialog.findViewById(R.id.cb_onScr)).performClick();
        ((DialogFragment) chapter.get().getSupportFragmentManager().findFragmentByTag(Dialog_Scheduler.TAG)).getDialog().onBackPressed();
        // Back on the dialog stores and arms just as Close does, so the screen-on alarm is armed
        // again.
        idle();
        // The stored start time survived being unticked, so the alarm returns at the same hour and
        // minute.
        assertAt(alarms().get(AlarmReceiver.SCREENON), onHour, 5);
    }

    @Test
    public void offAlarm_locksTheScreenOnlyAsDeviceAdmin_andArmsTheNextDay() {
        // The stored off time is read when the alarm is registered.
        PreferenceHelper.putString(PreferenceHelper.offtime, "18:00");
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);

        // Registering arms the alarm that fireNextAlarm sends straight away.
        AlarmHelper.register_ScreenOff_Alarm(app);
        fireNextAlarm();
        // Without the admin component the receiver does not lock the screen.
        assertFalse("not a device admin: nothing is locked", keyguard.isKeyguardLocked());
        // Even when nothing was locked, the receiver arms the next day at 18:00.
        assertAt(alarms().get(AlarmReceiver.SCREENOFF), 18, 0);

        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Making the app's DeviceAdmReceiver an active admin lets the second firing lock the
        // screen.
        shadowOf(dpm).setActiveAdmin(new ComponentName(app, DeviceAdmReceiver.class));
        fireNextAlarm();
        assertTrue(keyguard.isKeyguardLocked());
        assertAt(alarms().get(AlarmReceiver.SCREENOFF), 18, 0);
    }

    @Test
    public void onAlarm_wakesTheScreen_andArmsTheNextDay() {
        // "9:00" has one hour digit, the same form the dialog stores.
        PreferenceHelper.putString(PreferenceHelper.ontime, "9:00");

        AlarmHelper.register_ScreenOn_Alarm(app);
        fireNextAlarm();

        // The latest wake lock is the one the receiver took to wake the screen.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertNotNull(wakeLock);
        assertEquals("officedisplay:PushWakeLock", shadowOf(wakeLock).getTag());
        // Taken once and then released, so it is no longer held when the receiver returns.
        assertEquals(1, shadowOf(wakeLock).getTimesHeld());
        assertFalse(wakeLock.isHeld());
        assertAt(alarms().get(AlarmReceiver.SCREENON), 9, 0);
    }

    /**
     * The menu click adds the dialog fragment with a transaction; idle lets that commit, so the
     * fragment can then be found by its tag.
     */
    private View openScheduler() {
        shadowOf(chapter.get()).clickMenuItem(R.id.action_officedisplay_schedule);
        idle();
        DialogFragment dialog = (DialogFragment) chapter.get().getSupportFragmentManager().findFragmentByTag(Dialog_Scheduler.TAG);
        assertNotNull(dialog);
        return dialog.getView();
    }

    /**
     * The label click must show the picker panel before setHour and setMinute count; Set writes
     * the picked time back into that label.
     */
    private static void setTime(View dialog, int label, int hour, int minute) {
        dialog.findViewById(label).performClick();
        TimePicker picker = dialog.findViewById(R.id.timePicker);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.linearLayout_timePicker).getVisibility());
        picker.setHour(hour);
        picker.setMinute(minute);
        dialog.findViewById(R.id.btn_set).performClick();
    }

    /** The alarm that fires first is sent, as AlarmManager does, to the manifest's receiver. */
    private void fireNextAlarm() {
        ShadowAlarmManager alarmManager = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // peekNextScheduledAlarm picks the alarm that fires first, and fireAlarm delivers its
        // intent.
        alarmManager.fireAlarm(alarmManager.peekNextScheduledAlarm());
        idle();
    }

    /** The armed alarms by their case number (AlarmReceiver.SCREENON / SCREENOFF) and trigger time. */
    private Map<Integer, Long> alarms() {
        // The PendingIntent of each alarm is read back through its shadow to get the intent that
        // was saved in it.
        List<ShadowAlarmManager.ScheduledAlarm> scheduled =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        Map<Integer, Long> alarms = new HashMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Every alarm must target AlarmReceiver, so none is armed for another component.
            assertEquals(AlarmReceiver.class.getName(), intent.getComponent().getClassName());
            // The case number is read with a default of 0; if two alarms had the same case number,
            // the later one would replace the earlier in the map.
            alarms.put(intent.getIntExtra(AlarmReceiver.ALRAM_ACTION, 0), alarm.getTriggerAtMs());
        }
        return alarms;
    }

    /** The alarm goes off at hour:minute within the next 24 hours. */
    private static void assertAt(Long triggerAt, int hour, int minute) {
        assertNotNull(triggerAt);
        long now = System.currentTimeMillis();
        // The window is (now, now + 86,400,000 ms]: an alarm for a time already gone today has to
        // fall tomorrow, not in the past.
        assertTrue(triggerAt > now && triggerAt <= now + 24 * 60 * 60 * 1000L);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(triggerAt);
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, at.get(Calendar.MINUTE));
    }

    private static void idle() {
        // Runs every task already posted to the main looper; it does not move the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
