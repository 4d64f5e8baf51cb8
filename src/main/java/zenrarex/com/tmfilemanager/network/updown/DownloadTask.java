/*
 * Downloads each ClipBoard file from the server team and object given as arguments into the folder
 * passed to the constructor, and shows the state in a notification. doInBackground starts one
 * JMF_network.filedownload per item and handles each result on the main thread. It does not wait
 * for those handlers before returning. Every notification is posted with id 0, so each one
 * replaces the last.
 */
package zenrarex.com.tmfilemanager.network.updown;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.gson.JsonObject;

import java.util.ArrayList;

import zenrarex.com.tmfilemanager.R;
import zenrarex.com.tmfilemanager.common.ClipBoard;
import zenrarex.com.tmfilemanager.data.FileItem;
import zenrarex.com.tmfilemanager.network.JMF_network;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class DownloadTask extends AsyncTask<String, Void, String> {

    private Context mMainContext;
    /**
     * Destination folder for every downloaded file.
     */
    private String mCurrentPath;

    private ArrayList<FileItem> arrayItems;

    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotifyManager;

    public DownloadTask(final Context mMainContext, final String currentPath) {
        this.mMainContext = mMainContext;
        this.mCurrentPath = currentPath;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected String doInBackground(String... strings) {
        // Posted before the arguments are read, so a failure there still replaces it with the fail
        // notification.
        sendNotification("Downloading...", 0);
        try {
            // Expects a team id, an object id and a path; fewer than three arguments throws here
            // and lands in the catch.
            String team_id = strings[0];
            String object_id = strings[1];
            String currentPath = strings[2];
            Log.i("JMF UploadTask", "team_id => " + team_id + " object_id => " + object_id);

            arrayItems = ClipBoard.getClipBoardContents();
            for (FileItem fileItem : arrayItems) {
                // Each item is requested by its name with the same team and object ids, and
                // progress goes to the logging listener below.
                JMF_network.filedownload(team_id, object_id, this.mCurrentPath, fileItem.getName(), listener)
                        .flatMap(pair -> {
                            return Observable.just(pair);

                        })
                        .doOnError(throwable -> {
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(pair -> {
                            // pair.first is the success flag. On success pair.second is the
                            // saved file's path.
                            if ((Boolean) pair.first) {
                                // The first item that succeeds clears the ClipBoard and posts the
                                // complete notification.
                                ClipBoard.clear();
                                Log.i("JMF filedownload", "=>=>" + pair.second);
                                sendNotification("Downloading complete.", 100);
                            } else {
                                sendNotification("Downloading Fail.", 0);
                            }
                        }, throwable -> {
                            sendNotification("Downloading Fail.", 0);
                            throwable.printStackTrace();
                        });
            }

        } catch (Exception e) {
            // Only errors thrown while the calls are being set up land here; errors inside a
            // download reach the subscribe error handler.
            sendNotification("Downloading Fail.", 0);
            e.printStackTrace();
        }

        // The only result is null, and onPostExecute does nothing with it.
        return null;
    }

    DownloadProgressListener listener = new DownloadProgressListener() {
        @Override
        public void update(int percent, int status) {
            // The status is ignored, so SUCCESS and FAIL updates only log 100 or 0.
            Log.i("DownloadProgressListener", "percent => " + percent + "%");
        }
    };

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };


    /**
     * Builds a notification titled with the app name, with title as its text; tapping it opens a
     * fixed web address in a viewer.
     */
    public void sendNotification(String title, int progress) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mMainContext.getApplicationContext(), "notify_001");
        Intent target = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.naver.com/")); //url은 원하는 임의의 값을 넣어주면 됨.
        PendingIntent contentIntent = PendingIntent.getActivity(mMainContext, 0, target, 0);

        builder.setContentIntent(contentIntent);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle(this.mMainContext.getString(R.string.app_name));
        builder.setContentText(title);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        NotificationManager manager = (NotificationManager) mMainContext.getSystemService(Context.NOTIFICATION_SERVICE);


        // From Android O on, notifications need a channel, so this creates "notify_001", the id
        // the builder above uses.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("notify_001", "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
        }

        manager.notify(0, builder.build());
    }

    @Override
    protected void onProgressUpdate(Void... values) {

    }

    @Override
    protected void onPostExecute(String strings) {

    }
}
