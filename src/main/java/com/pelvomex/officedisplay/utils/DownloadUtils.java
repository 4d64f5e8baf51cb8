/*
 * Static helpers used around downloading: status flag codes, a connectivity check, a text/plain
 * OkHttp request body, and an RxJava Observable that reports whether DownloadService is among the
 * running services. It also has extension checks for images, mp4 and PDF. The constructor throws,
 * so any attempt to create an instance fails.
 */
package com.pelvomex.officedisplay.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelvomex.officedisplay.controllers.downloads.DownloadService;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observable;
import rx.Subscriber;

/**
 * Provides download application required tools.
 *
 */

public class DownloadUtils {

    // 다운로드 컨트롤 플래그
    public final static int FLAG_FINISH = 9999;

    public final static int FLAG_CHECKNEW = 1;

    public final static int FLAG_NODATA = 400;

    public final static int FLAG_DELETE = -7777;

    public final static int FLAG_PENDING = 0;

    public final static int FLAG_RUNNING = 100;

    public final static int FLAG_PAUSED = -100;

    public final static int FLAG_CANCELED = 1337;

    public final static int FLAG_COMPLETED = 200;

    public final static int FLAG_FAILED = -200;

    public final static long TIMEOUT = 100;

    private DownloadUtils() {
        throw new AssertionError();
    }


    /**
     * Returns true if this device is connected to the Internet.
     *
     * @return true if connected, false otherwise.
     */
    public static boolean isNetworkAvailable(Context context) {
        // Returns true while a connection is still being set up, not only once it is fully
        // connected. With no active network, getActiveNetworkInfo gives null, which yields false.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Creates RequestBody of text/plain media type for the given string.
     * @param string String to be converted to RequestBody.
     * @return Created RequestBody.
     */
    public static RequestBody toRequestBody (String string) {
        final MediaType MEDIA_TYPE_TEXT = MediaType.parse("text/plain");
        return RequestBody.create(MEDIA_TYPE_TEXT, string);
    }


    /**
     * 서비스 가동 유무를 RX로 처리.
     */
    public static Observable<Boolean> ObservableServiceCheck(final Context context) {
        // The lookup runs at subscription time, not when this method is called, so each subscriber
        // queries ActivityManager afresh. It emits exactly one boolean and then completes, and any
        // exception goes to onError instead.
        return Observable.create(new Observable.OnSubscribe<Boolean>() {

            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    boolean isRun = false;
                    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    // Integer.MAX_VALUE requests every running service. The loop stops at the
                    // first service whose class name equals DownloadService's full name.
                    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                        if (service.service.getClassName().equals(DownloadService.class.getName())) {
                            isRun = true;
                            break;
                        }
                    }
                    subscriber.onNext(isRun);
                    subscriber.onCompleted();
                } catch (Throwable t) {
                    subscriber.onError(t);
                }
            }
        });
    }

    public static boolean isImageFile(String extension) {

        // Matching ignores case and expects the extension without its dot, so "JPG" passes but
        // ".jpg" does not. A null extension throws NullPointerException.
        return extension.equalsIgnoreCase("jpg")
                || extension.equalsIgnoreCase("gif")
                || extension.equalsIgnoreCase("jpeg")
                || extension.equalsIgnoreCase("bmp")
                || extension.equalsIgnoreCase("png");
    }

    public static boolean isMovieFile(String extension) {

        // Only mp4 counts as a movie; other video extensions return false.
        if (extension.equalsIgnoreCase("mp4")) {
            return true;
        }
        return  false;
    }

    public static boolean isPDFFile(String extension) {

        if (extension.equalsIgnoreCase("pdf")) {
            return true;
        }
        return  false;
    }


}
