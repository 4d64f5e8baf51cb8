/*
 * Tests FileObserverService, which watches phone folders and posts a notification for a newly
 * written file. It also checks that IntroActivity starts the service only after the left-menu
 * setting is turned on. The first test reaches the service's private observer list by reflection,
 * feeds it events by hand and advances the main looper so the notification gets posted. The second
 * test reads Robolectric's queue of started services after each activity is created.
 */
package zenrarex.com.tmfilemanager.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.FileObserver;
import android.os.Looper;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import zenrarex.com.tmfilemanager.activity.IntroActivity;
import zenrarex.com.tmfilemanager.R;
import zenrarex.com.tmfilemanager.activity.MainActivity;
import zenrarex.com.tmfilemanager.common.Utils;

/** A file landing in a watched folder raises the new-files notification. */
@RunWith(RobolectricTestRunner.class)
public class LocalFileObserverServiceTest {

    @Test
    public void aNewFileRaisesTheNotification() throws Exception {
        File dcim = new File(Utils.getImageDirectoryPath());
        dcim.mkdirs();
        // create() runs only onCreate, which must already have set up the observers; no start
        // command is sent.
        FileObserverService service = Robolectric.buildService(FileObserverService.class).create().get();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);
        assertEquals(0, notifications.size());

        try (FileWriter w = new FileWriter(new File(dcim, "shot.jpg"))) {
            w.write("new picture");
        }
        // The kernel's inotify events do not reach the observer under Robolectric; hand the
        // observer of the picture folder the event the kernel would send.
        Field field = FileObserverService.class.getDeclaredField("mObservers");
        field.setAccessible(true);
        List<FileObserver> observers = (List<FileObserver>) field.get(service);
        // The service is expected to hold four observers, and the test treats the first one as the
        // observer of the image folder.
        assertEquals(4, observers.size());
        // A name starting with ".tmp" is sent first, and afterwards only one notification, naming
        // shot.jpg, is expected.
        observers.get(0).onEvent(FileObserver.CLOSE_WRITE, ".tmp_shot");
        observers.get(0).onEvent(FileObserver.CLOSE_WRITE, "shot.jpg");
        // Posting goes through the main looper, so idling it for 100 ms lets the notification
        // appear before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertEquals(1, notifications.size());
        Notification n = notifications.getAllNotifications().get(0);
        assertEquals("shot.jpg", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification opens IntroActivity with the watched folder's path in the
        // "path" extra.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(IntroActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(dcim.getAbsolutePath(), open.getStringExtra("path"));
        // The first action's intent carries NO_ACTION set to true.
        assertTrue(shadowOf(n.actions[0].actionIntent).getSavedIntent().getBooleanExtra("NO_ACTION", false));
    }

    @Test
    public void introStartsTheWatchOnlyWhenTheSettingIsOn() {
        Robolectric.buildActivity(IntroActivity.class).create();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Other services may be started at launch, so the check only requires that the first
        // recorded start is not FileObserverService.
        assertTrue(started == null || !FileObserverService.class.getName().equals(started.getComponent().getClassName()));

        // The main screen's left menu turns the setting on: the watch starts at once and at the next start.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((CheckBox) main.findViewById(R.id.left_menu_new_files)).setChecked(true);
        started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FileObserverService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(IntroActivity.class).create();
        started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FileObserverService.class.getName(), started.getComponent().getClassName());
    }
}
