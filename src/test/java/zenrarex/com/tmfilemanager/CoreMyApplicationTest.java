/*
 * Starts the application under Robolectric and checks it is MyApplication, that its notification
 * channel exists and that the four download model classes are registered with Cupboard.
 */
package zenrarex.com.tmfilemanager;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;

import com.pelvomex.officedisplay.models.downloads.DownloadChapter;
import com.pelvomex.officedisplay.models.downloads.DownloadManga;
import com.pelvomex.officedisplay.models.downloads.DownloadPage;
import com.pelvomex.officedisplay.models.downloads.DownloadQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.qbusict.cupboard.CupboardFactory;

/** The application object sets up the upload notification channel and the download models. */
@RunWith(RobolectricTestRunner.class)
public class CoreMyApplicationTest {

    @Test
    public void startUpPreparesChannelAndModels() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // getNotificationChannel gives null when no channel with this id was created, so a missing
        // setup fails here.
        assertNotNull(nm.getNotificationChannel(MyApplication.NOTIFICATION_CHANNEL_ID));
        for (Class<?> model : new Class<?>[]{DownloadManga.class, DownloadChapter.class, DownloadPage.class, DownloadQueue.class}) {
            // The class's simple name is the failure message, so a failing run names the
            // unregistered model.
            assertTrue(model.getSimpleName(), CupboardFactory.cupboard().isRegisteredEntity(model));
        }
    }
}
