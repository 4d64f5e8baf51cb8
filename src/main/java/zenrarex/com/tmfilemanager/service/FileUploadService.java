/*
 * Uploads a queue of files to a remote endpoint one at a time and reports progress in
 * notifications. onStartCommand copies the static uploadFileList into a stack, and requestUpload
 * pops one file, sends it, and calls itself again from the result callback until the stack is
 * empty. After a successful upload, when the clipboard is in move mode, the local file or folder
 * is deleted and its paths are removed from MainActivity.mMds. The static team and object ids are
 * sent with every request and are reset to empty when the service stops.
 */
package zenrarex.com.tmfilemanager.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import zenrarex.com.tmfilemanager.R;
import zenrarex.com.tmfilemanager.activity.IntroActivity;
import zenrarex.com.tmfilemanager.activity.MainActivity;
import zenrarex.com.tmfilemanager.common.ClipBoard;
import zenrarex.com.tmfilemanager.common.MimeTypes;
import zenrarex.com.tmfilemanager.data.FileItem;
import zenrarex.com.tmfilemanager.network.JMF_network;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class FileUploadService extends Service {
    private NotificationManager mNotificationManager;
    /**
     * Notification id for failure messages; reset to 1 on each start and incremented per failure,
     * so each failure gets its own entry while progress stays on id 0.
     */
    private static int num = 1;
    /**
     * Read on start and for the progress total; the service never assigns it, so it must hold the
     * files before the service is started.
     */
    public static ArrayList<FileItem> uploadFileList;
    /**
     * Files still to upload, with the first list item on top.
     */
    private static Stack<FileItem> listStack;
    public static  String mTeam_id;
    public static  String mObject_id;


    @Override
    public void onCreate() {
        Log.d("FileUploadService", "onCreate");
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Log.d("FileUploadService", "onStart");
        super.onStart(intent, startId);


    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("FileUploadService", "onStartCommand");
        // Restarting the counter means failure ids from an earlier run can be replaced by new
        // ones.
        num = 1;
        if(uploadFileList != null && uploadFileList.size() >0) {
            listStack = new Stack<FileItem>();

            // Adding in reverse puts the list's first item on top, so uploads run in list order,
            // e.g. [a,b,c] becomes a stack with a on top.
            for (int i = uploadFileList.size()-1; i >= 0; i--)
                listStack.add(uploadFileList.get(i));

            // Id 0 is reused by every progress update, so each one replaces the last.
            showNotification("Uploading...", "", "", 0);
            requestUpload();

        } else{
            // An empty or null list ends the service at once and clears the ids.
            stopSelf();
            mTeam_id ="";
            mObject_id="";
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.d("FileUploadService", "onDestroy");
        mTeam_id ="";
        mObject_id= "";

        super.onDestroy();
    }

    public void requestUpload(){
        if(listStack != null && listStack.size() > 0) {
            // Taking the top element and then popping is one pop; the stack shrinks before the
            // upload runs, which the progress count relies on.
            final FileItem mfile = listStack.get(listStack.size()-1);
            listStack.pop();
            try{

                Log.i("JMF requestUpload", "team_id => "+ mTeam_id+" object_id => "+mObject_id );
                List<MultipartBody.Part> fileList = new ArrayList<>();
                File fileToUpload = new File(mfile.getPath());

                String mimeType = MimeTypes.getMimeType(fileToUpload);
                RequestBody fileRequestBody;

                // Falls back to the wildcard media type when no MIME type is known for the file.
                if (mimeType != null) {
                    fileRequestBody = RequestBody.create(MediaType.parse(mimeType), fileToUpload);
                }
                else {
                    fileRequestBody = RequestBody.create(MediaType.parse("*/*"), fileToUpload);
                }

                // The server gets the file under the form field "filedata" with its own file name.
                fileList.add(MultipartBody.Part.createFormData("filedata", fileToUpload.getName(), fileRequestBody));

                JMF_network.fileUpload(mTeam_id, mObject_id, fileList)
                        .flatMap(response -> {
                            return Observable.just(response);
                        })
                        .doOnError(error -> {
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(response -> {

                            // response.first is the success flag; response.second is only logged.
                            if(response.first) {


                                Log.i("JMF fileUpload","=>=>"+response.second.toString());
                                // In move mode the source is removed only after its upload
                                // succeeded.
                                if(ClipBoard.isMove()) {
                                    File file = new File(mfile.getPath());

                                    if (file.exists()) {
                                        // deleteFile empties the folder first, since File.delete
                                        // cannot remove a non-empty directory.
                                        if (file.isDirectory()) {
                                            deleteFile(file);
                                            file.delete();
                                        } else {
                                            if (file.delete()) {
                                                MainActivity.mMds.deleteFile(mfile.getPath());
                                            }
                                        }
                                    }

                                }
                                // Done count is total minus what is left on the stack, e.g. with 3
                                // files the first success shows 1/3 because that file was already
                                // popped.
                                showNotification("Upload => ("+ (uploadFileList.size()-listStack.size())+"/"+uploadFileList.size()+")"+ mfile.getName(), "", "",0);

                            }else{
                                sendNotification("Upload Fail.=> "+ mfile.getName(), "","");
                            }

                            // Recursing from the callback keeps uploads sequential; the next
                            // request starts only after this one ends, whether it succeeded or
                            // not.
                            requestUpload();
                        }, error -> {

                            // A network error is reported like a failed response and the queue
                            // still goes on.
                            sendNotification("Upload Fail.=> "+ mfile.getName(), "","");

                            requestUpload();
                            error.printStackTrace();


                        });
            }catch(Exception e){
                e.printStackTrace();
            }
        }else{
            // Queue drained: the clipboard is cleared, the service stops and the ids are reset.
            ClipBoard.clear();
            stopSelf();
            mTeam_id ="";
            mObject_id="";
        }

    }

    /**
     * Recursively deletes the contents of a folder but not the folder itself, and returns false on
     * the first entry it cannot delete, leaving the rest in place; null from listFiles (not a
     * folder or unreadable) also gives false.
     */
    public boolean deleteFile(File file){
        File[] fileList = file.listFiles();
        if (fileList == null) return false;
        boolean result = true;
        for(File f : fileList) {
            if (f.isDirectory()) {
                result = deleteFile(f);
                if(result){
                    f.delete();
                }else{
                    return result;
                }
            }else{
                if (f.delete()) {
                    // Each deleted file's path is also removed from MainActivity.mMds so it
                    // matches the disk.
                    MainActivity.mMds.deleteFile(f.getPath());
                }else{
                    result = false;
                    return result;
                }
            }
        }
        return result;
    }

    /**
     * Posts through showNotification under a fresh id from num, so failures stack instead of
     * replacing progress.
     */
    public void sendNotification(String title, String message, String file_path) {
        showNotification(title,message,file_path,num++);
    }

    /**
     * Builds a notification with sound and a big-text body and posts it under the given id; it
     * uses no channel id.
     */
    public void sendNotification(String title, String message, String file_path, int num) {

        mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        String str = title+file_path;
        Intent notificationIntent = new Intent(this, IntroActivity.class);
        notificationIntent.putExtra("path", message);

        Resources res = this.getResources();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder
                // 필수
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(res.getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(str))
                .setTicker(str)
                // 선택
                .setContentText(str) // 한줄 메시지
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)) // 알림 소리
                .setAutoCancel(true);  // 선택, 알림 터치시, 알림 삭제여부

        mNotificationManager.notify(num, builder.build()); // 고유숫자로 노티피케이션 동작시킴
    }

    public void showNotification(String title, String message, String file_path, int num) {
        Resources res = this.getResources();
        Notification n = null;

        String str = title+file_path;
        // Built on channel "notify_001", which is created below on Android 8 and later.
        n = new NotificationCompat.Builder(this, "notify_001")
                .setTicker(res.getString(R.string.app_name))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(res.getString(R.string.app_name))
                .setContentText(str)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .build();

        mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

        // Channels exist only from API 26; creating one again with the same id and values does
        // nothing, so calling this on each update is harmless.
        if (Build.VERSION.SDK_INT >= 26) {
            String CHANNEL_ID = "notify_001";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setShowBadge(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            mNotificationManager.createNotificationChannel(channel);
        }



        // Posting with an id already shown replaces that notification.
        mNotificationManager.notify(num, n);
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }
}
