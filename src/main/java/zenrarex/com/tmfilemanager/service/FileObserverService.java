/*
 * A sticky background service that watches up to four media folders with FileObserver and posts a
 * notification when a new file finishes writing or is moved into one. onCreate starts one observer
 * for each folder that exists, and onDestroy stops them all. Each event is passed to the main
 * thread before the notification is built. All notifications share one id, so only the latest new
 * file is shown.
 */
package zenrarex.com.tmfilemanager.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.FileObserver;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

import zenrarex.com.tmfilemanager.MyApplication;
import zenrarex.com.tmfilemanager.R;
import zenrarex.com.tmfilemanager.activity.IntroActivity;
import zenrarex.com.tmfilemanager.common.Utils;

/**
 * Started by IntroActivity while the new-files setting is on. Watches the picture, movie, music
 * and download folders and posts a notification for every file that lands there; tapping it opens
 * the app in that folder ("path" extra), its dismiss action only clears it ("NO_ACTION" extra).
 */
public class FileObserverService extends Service {
    private static final int NOTIFICATION_ID = 1000;
    private final ArrayList<FileObserver> mObservers = new ArrayList<>();
    /**
     * FileObserver calls onEvent on its own thread; this main-looper handler moves the
     * notification work onto the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate() {
        super.onCreate();
        String[] folders = {Utils.getImageDirectoryPath(), Utils.getVideoDirectoryPath(),
                Utils.getMusicDirectoryPath(), Utils.getDownloadDirectoryPath()};
        for (String folder : folders) {
            // Missing or null folders are skipped, so fewer observers may run; a folder created
            // later is not watched until onCreate runs again.
            if (folder == null || !new File(folder).isDirectory())
                continue;
            FileObserver observer = new NewFileObserver(folder);
            observer.startWatching();
            mObservers.add(observer);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate and restarts the watchers.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Observers must be stopped here, or their watches would outlive the service.
        for (FileObserver observer : mObservers)
            observer.stopWatching();
        mObservers.clear();
        super.onDestroy();
    }

    private class NewFileObserver extends FileObserver {
        private final String mFolder;

        NewFileObserver(String folder) {
            // CLOSE_WRITE fires once a written file is closed, so a file being copied is reported
            // when it is complete. MOVED_TO catches files renamed into the folder. Only the folder
            // itself is watched, not its subfolders.
            super(folder, FileObserver.CLOSE_WRITE | FileObserver.MOVED_TO);
            mFolder = folder;
        }

        @Override
        public void onEvent(int event, final String name) {
            // Hidden names are temporary or secret files, not new files for the user.
            if (name == null || name.startsWith("."))
                return;
            mHandler.post(() -> sendNotification(mFolder, name));
        }
    }

    public void sendNotification(String folder, String name) {
        Log.d("FileObserverService", "new file " + folder + File.separator + name);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // FLAG_IMMUTABLE exists only from API 23, so older devices get FLAG_UPDATE_CURRENT alone.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);

        // Both intents target IntroActivity and differ only in extras, which PendingIntent
        // matching ignores. Request codes 0 and 1 keep them separate, and FLAG_UPDATE_CURRENT
        // refreshes the "path" extra each time.
        Intent open = new Intent(this, IntroActivity.class);
        open.putExtra("path", folder);
        Intent dismiss = new Intent(this, IntroActivity.class);
        dismiss.putExtra("NO_ACTION", true);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, MyApplication.NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.local_new_file_title))
                .setContentText(name)
                .setContentIntent(PendingIntent.getActivity(this, 0, open, flags))
                .addAction(0, getString(R.string.local_new_file_dismiss), PendingIntent.getActivity(this, 1, dismiss, flags))
                .setAutoCancel(true);
        // The fixed id replaces any earlier new-file notification with this one.
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
