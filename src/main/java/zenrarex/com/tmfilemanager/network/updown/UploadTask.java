/*
 * Uploads every ClipBoard file as one multipart request to the server team and object given as
 * arguments, with folders expanded into the files inside them. The result is handled on the main
 * thread. On success in move mode, the local copies are deleted, and the ListRefreshListener gets
 * the uploaded items only if every delete worked. The ClipBoard is cleared after any successful
 * upload, and notifications report the start, success and failure.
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
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import zenrarex.com.tmfilemanager.MyApplication;
import zenrarex.com.tmfilemanager.R;
import zenrarex.com.tmfilemanager.activity.MainActivity;
import zenrarex.com.tmfilemanager.common.ClipBoard;
import zenrarex.com.tmfilemanager.data.FileItem;
import zenrarex.com.tmfilemanager.network.JMF_network;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class UploadTask extends AsyncTask<String, Void, String> {

    private Context mMainContext;
    /**
     * May be null; then local copies are kept even in move mode.
     */
    private ListRefreshListener mListener;

    public UploadTask() {

    }

    public UploadTask(final Context mMainContext, final ListRefreshListener listener) {
        this.mMainContext = mMainContext;
        this.mListener = listener;
    }

    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotifyManager;

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected String doInBackground(String... strings) {
        // Posted before the arguments are read, so any later failure replaces it.
        sendNotification("Uploading...", 0);
        try {
            // Expects at least a team id and an object id; a shorter array throws into the catch.
            String team_id = strings[0];
            String object_id = strings[1];
            Log.i("JMF UploadTask", "team_id => " + team_id + " object_id => " + object_id);

            // arrItems is the list that refresh receives after a move.
            ArrayList<FileItem> arrItems = ClipBoard.getClipBoardContents();
            List<MultipartBody.Part> parts = new ArrayList<>();
            // Only the file name goes into each part, so the folder layout is not sent.
            for (FileItem fileItem : arrItems) {
                File file = new File(fileItem.getPath());
                addFileParts(file, parts);
            }
            // All parts go in a single request; the flatMap passes each pair through unchanged.
            JMF_network.fileUpload(team_id, object_id, parts).flatMap(pair -> {
                return Observable.just(pair);

            }).doOnError(throwable -> {
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(pair -> {
                // pair.first is the success flag, and on success pair.second is logged as a
                // JsonObject.
                if ((Boolean) pair.first) {
                    Log.i("JMF fileUpload", "=>=>" + ((JsonObject) pair.second).toString());

                    sendNotification("Upload complete.", 100);
                    if (ClipBoard.isMove() && mListener != null) {
                        // Starts true, so a list whose files are all gone still triggers the
                        // refresh.
                        boolean deleteFlag = true;
                        for (FileItem fileItem : ClipBoard.getClipBoardContents()) {
                            File file = new File(fileItem.getPath());
                            if (file.exists()) {
                                if (file.isDirectory()) {
                                    // The folder is emptied first and removed only if that fully
                                    // worked; its own delete result is not checked.
                                    deleteFlag = deleteFile(file);
                                    if (deleteFlag) {
                                        file.delete();
                                    } else {
                                        // Stops at the first failure: files already deleted stay
                                        // deleted and no refresh follows.
                                        break;
                                    }
                                } else {
                                    deleteFlag = file.delete();
                                    if (deleteFlag) {
                                        // Called only after the file itself is gone, with the
                                        // ClipBoard path.
                                        MainActivity.mMds.deleteFile(fileItem.getPath());
                                    } else {
                                        break;
                                    }
                                }
                            }
                        }
                        if (deleteFlag) {
                            mListener.refresh(arrItems);
                        }

                    }
                    // Cleared on every successful upload, even when a move's deletions stopped
                    // partway.
                    ClipBoard.clear();
                } else {
                    sendNotification("Upload Fail.", 0);
                }
            }, throwable -> {
                sendNotification("Upload Fail.", 0);
                throwable.printStackTrace();

            });

        } catch (Exception e) {
            // Only setup errors land here; request errors go to the error handler above.
            sendNotification("Upload Fail.", 0);
            e.printStackTrace();
        }

        return null;
    }

    private void addFileParts(File file, List<MultipartBody.Part> parts) {
        if (file.isDirectory()) {
            File[] subFiles = file.listFiles();
            if (subFiles != null) {
                for (File subFile : subFiles) {
                    addFileParts(subFile, parts);
                }
            }
            return;
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("*/*"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("filedata", file.getName(), requestBody);
        parts.add(body);
    }

    /**
     * Empties file depth-first and returns false at the first failed delete. The directory itself
     * is left for the caller. listFiles returns null for a non-directory or on an I/O error, which
     * gives false here.
     */
    public boolean deleteFile(File file) {
        boolean deleteFlag = true;
        File[] subFiles = file.listFiles();
        if (subFiles == null) return false;
        for (File subFile : subFiles) {
            if (subFile.isDirectory()) {
                deleteFlag = deleteFile(subFile);
                if (deleteFlag) {
                    subFile.delete();
                } else {
                    return false;
                }
            } else {
                deleteFlag = subFile.delete();
                if (deleteFlag) {
                    // Each deleted nested file is also passed to MainActivity.mMds.deleteFile;
                    // folders are not.
                    MainActivity.mMds.deleteFile(subFile.getPath());
                } else {
                    return false;
                }

            }
        }
        // An empty folder skips the loop and returns true.
        return deleteFlag;
    }


    /**
     * Posts with id 0 like DownloadTask, so upload and download notices replace each other. On
     * Android O and later, the builder is set to MyApplication.NOTIFICATION_CHANNEL_ID, and
     * "notify_001" is created below.
     */
    public void sendNotification(String title, int progress) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mMainContext.getApplicationContext());
        Intent target = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.naver.com/")); //url은 원하는 임의의 값을 넣어주면 됨.
        PendingIntent contentIntent = PendingIntent.getActivity(mMainContext, 0, target, 0);

        builder.setContentIntent(contentIntent);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle(this.mMainContext.getString(R.string.app_name));
        builder.setContentText(title);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(MyApplication.NOTIFICATION_CHANNEL_ID);
        }
        NotificationManager manager = (NotificationManager) mMainContext.getSystemService(Context.NOTIFICATION_SERVICE);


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
