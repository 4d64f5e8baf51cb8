/*
 * Downloads a list of team storage items one at a time into a local folder, posting a notification
 * for each result. onStartCommand copies downloadFileList onto a stack and starts requestDownload.
 * Each download's result handler calls requestDownload again, so files run strictly one after
 * another until the stack is empty. At that point ClipBoard is cleared, the service stops, and
 * mCurrentPath is set to "". In move mode each downloaded item is also deleted on the server.
 */
package zenrarex.com.tmfilemanager.service;

import zenrarex.com.tmfilemanager.MyApplication;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Stack;

import zenrarex.com.tmfilemanager.R;
import zenrarex.com.tmfilemanager.common.ClipBoard;
import zenrarex.com.tmfilemanager.common.PasteTaskExecutor;
import zenrarex.com.tmfilemanager.data.FileItem;
import zenrarex.com.tmfilemanager.network.JMF_network;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Downloads the static downloadFileList (team storage items) one file at a time into the local
 * folder mCurrentPath; the counterpart of FileUploadService. Callers set these statics before
 * starting the service, and a non-empty mCurrentPath marks a download in progress.
 */
public class FileDownLoadService extends Service {
    /**
     * Notification id for failures. It starts at 1 so each failure keeps its own notification,
     * while id 0 holds the progress line that each success replaces.
     */
    private static int num = 1;
    public static ArrayList<FileItem> downloadFileList;
    private static Stack<FileItem> listStack;
    public static String mCurrentPath;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Reset on every start, so failure ids from an earlier run are reused.
        num = 1;
        // An empty or null list stops at once and clears mCurrentPath, marking no download in
        // progress.
        if (downloadFileList != null && downloadFileList.size() > 0) {
            listStack = new Stack<FileItem>();

            // Pushed in reverse, so pop hands files out in list order.
            for (int i = downloadFileList.size() - 1; i >= 0; i--)
                listStack.add(downloadFileList.get(i));

            showNotification("Downloading...", 0);
            requestDownload();
        } else {
            stopSelf();
            mCurrentPath = "";
        }
        // Returns the Service default for this start.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        mCurrentPath = "";
        super.onDestroy();
    }

    /**
     * Pops one item and downloads it; the callbacks below make it the next step of the chain. An
     * empty stack ends the run.
     */
    public void requestDownload() {
        if (listStack != null && listStack.size() > 0) {
            final FileItem mfile = listStack.pop();
            try {
                Log.i("JMF requestDownload", "team_id => " + mfile.getTeamId() + " object_id => " + mfile.getId());

                // A name already taken in the folder gets a free one, as a paste does.
                String name = PasteTaskExecutor.uniqueFile(new File(mCurrentPath, mfile.getName())).getName();
                // Delivered on the main thread, so notifications and the next request are issued
                // from there.
                JMF_network.filedownload(mfile.getTeamId(), mfile.getId(), mCurrentPath, name, null)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(response -> {
                            // response.first is the success flag and response.second the detail
                            // that is logged.
                            if (response.first) {
                                Log.i("JMF filedownload", "=>=>" + response.second);
                                // In move mode the team item goes to the trash once its copy is on the phone.
                                if (ClipBoard.isMove())
                                    deleteServerFile(mfile);

                                // Progress example: with 5 files, after the second pop the stack
                                // holds 3, so the text reads (2/5).
                                showNotification("Download => (" + (downloadFileList.size() - listStack.size()) + "/" + downloadFileList.size() + ")" + mfile.getName(), 0);
                            } else {
                                showNotification("Download Fail.=> " + mfile.getName(), num++);
                            }
                            // The chain goes on after a failure too, so one bad file does not stop
                            // the rest.
                            requestDownload();
                        }, error -> {
                            showNotification("Download Fail.=> " + mfile.getName(), num++);
                            requestDownload();
                            error.printStackTrace();
                        });
            } catch (Exception e) {
                e.printStackTrace();
                requestDownload();
            }
        } else {
            // Runs once the last file is done; clearing ClipBoard ends the move or copy operation
            // that started the run.
            ClipBoard.clear();
            stopSelf();
            mCurrentPath = "";
        }
    }

    void deleteServerFile(FileItem item) {
        try {
            // The delete is not awaited; its result is only logged and does not affect the next
            // download.
            JMF_network.deleteFile(item.getTeamId(), item.getId())
                    .subscribe(result -> Log.i("JMF deleteFile", "=>=>" + result.first), Throwable::printStackTrace);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showNotification(String text, int id) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Posting with an id already shown replaces that notification.
        manager.notify(id, new NotificationCompat.Builder(this, MyApplication.NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .build());
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
