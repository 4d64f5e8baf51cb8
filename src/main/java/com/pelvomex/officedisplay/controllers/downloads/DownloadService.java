/*
 * Runs file downloads in a started Android service, using a download-chapter table in the app's
 * SQLite database as the work list. Each start intent is processed on a new thread, where its
 * extras pick handlers that add, reset, cancel or pause chapter rows and start or stop the
 * service. Once started, queueDownloadChapters fills free thread-pool slots with pending chapters
 * and pushes them through a PublishSubject, whose subscriber launches each network download on a
 * fixed pool. The service observes every download itself, so each completion or error refills
 * slots and asks QueryManager whether the service should stop. A connectivity receiver, a partial
 * wake lock and a foreground notification, whose progress follows FileDownloadEvent posts, run
 * alongside.
 */
package com.pelvomex.officedisplay.controllers.downloads;

import zenrarex.com.tmfilemanager.MyApplication;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.TaskStackBuilder;

import com.cantrowitz.rxbroadcast.RxBroadcast;
import com.pelvomex.officedisplay.controllers.DirectDisplayManager;
import com.pelvomex.officedisplay.controllers.QueryManager;
import com.pelvomex.officedisplay.controllers.databases.ApplicationSQLiteOpenHelper;
import com.pelvomex.officedisplay.controllers.events.DownloadChapterQueryEvent;
import com.pelvomex.officedisplay.controllers.events.DownloadFolderQueryEvent;
import com.pelvomex.officedisplay.controllers.events.FileDownloadEvent;
import com.pelvomex.officedisplay.controllers.factories.DefaultFactory;
import com.pelvomex.officedisplay.controllers.wrappers.DirectFolderRequestWrapper;
import com.pelvomex.officedisplay.models.downloads.DownloadChapter;
import zenrarex.com.tmfilemanager.network.updown.DiskUtils;
import com.pelvomex.officedisplay.utils.Dlog;
import com.pelvomex.officedisplay.utils.NavigationUtils;
import com.pelvomex.officedisplay.utils.Utils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import zenrarex.com.tmfilemanager.R;
import zenrarex.com.tmfilemanager.activity.MainActivity;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

/**
 * Implements Observer<Integer> so the service itself subscribes to every download Observable.
 * Emitted values are ignored, and completion and error both lead to the same refill-and-stop
 * check.
 */
public class DownloadService extends Service implements Observer<Integer> {

    public static final String TAG = "DownloadService";

    /**
     * One second. Core and maximum pool size are equal and no core timeout is set, so this
     * keep-alive never shrinks the pool.
     */
    private static final int KEEP_ALIVE_TIME = 1;
    /**
     * Shared by startForeground and notify, so progress updates replace the foreground
     * notification instead of adding a second one.
     */
    private static final int DOWNLOAD_NOTIFICATION_ID = 10337;

    /**
     * These strings are extra keys, not actions. onStartCommand runs every handler and each acts
     * only when its key is present, so one intent can carry several commands.
     */
    public static final String INTENT_QUEUE_DOWNLOAD = TAG + ":QueueDownloadIntent";
    public static final String INTENT_CANCEL_DOWNLOAD = TAG + ":CancelDownloadIntent";
    public static final String INTENT_START_DOWNLOAD = TAG + ":StartDownloadIntent";
    public static final String INTENT_STOP_DOWNLOAD = TAG + ":StopDownloadIntent";
    public static final String INTENT_RESTART_DOWNLOAD = TAG + ":RestartDownloadIntent";
    public static final String INTENT_CHECKNEW_DOWNLOAD = TAG + ":CheckNewDownloadIntent";

    /**
     * The processor count the runtime reports. For example, 4 gives four download threads and up
     * to four chapters in flight at once.
     */
    private static final int DOWNLOAD_CORE_POOL_SIZE =
            Runtime.getRuntime().availableProcessors();
    /**
     * Falls back to 2 when the reported count is not positive. This value sets both pool sizes and
     * the slot count in queueDownloadChapters.
     */
    private static final int DOWNLOAD_MAXIMUM_POOL_SIZE
            = DOWNLOAD_CORE_POOL_SIZE > 0 ? DOWNLOAD_CORE_POOL_SIZE : 2;
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;

    private PowerManager.WakeLock mWakeLock;
    /**
     * Set only by initialize. While it is false, the queue, check-new and cancel handlers stop the
     * service, and cancel skips the subscription map, which does not exist yet.
     */
    private boolean mIsInitialized;
    /**
     * Set by the stop handler and not reset anywhere here, so after a stop this instance publishes
     * no further chapters.
     */
    private boolean mIsStopping;

    /**
     * Core and maximum size are the same and the LinkedBlockingDeque has no bound, so extra tasks
     * wait in the queue and never add threads.
     */
    private ThreadPoolExecutor mDownloadThreadPoolExecutor;

    /**
     * queueDownloadChapters pushes its picked chapters here, and the one subscriber starts their
     * downloads.
     */
    private PublishSubject<DownloadChapter> mDownloadChapterPublishSubject;
    private Subscription mDownloadChapterPublishSubjectSubscription;

    /**
     * Keyed by DiskUtils.hashKeyForDisk of the chapter URL, the same hash the queue handler uses
     * for the chapter's directory name. Only the cancel handler removes entries; teardown
     * unsubscribes them but leaves them in place.
     */
    private ConcurrentHashMap<String, Subscription> mDownloadUrlToSubscriptionMap;

    /**
     * Null means no connectivity receiver is registered.
     * initializeNetworkChangeBroadcastObservable checks it and teardown nulls it again.
     */
    private Subscription mNetworkChangeBroadcastSubscription;

    /**
     * Created in initializeNotification and reused by the network callback and sendNotification,
     * which both need it to be set first.
     */
    private NotificationCompat.Builder mDownloadNotificationBuilder;

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered here and unregistered in onDestroy, so onEventMainThread receives
        // FileDownloadEvent posts for the whole life of the service.
        EventBus.getDefault().register(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered; the service is driven only through start intents.
        return null;
    }

    /**
     * The handlers do blocking database queries, so they run off the main thread. Each start
     * command gets its own new thread, so commands can overlap, and the synchronized handlers
     * serialize them on this instance.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {

                // The order is fixed: queue, cancel, start, stop, restart, then check-new. A null
                // intent, which START_STICKY restarts can deliver, passes through every handler as
                // a no-op.
                handleQueueDownloadIntent(intent);
                handleCancelDownloadIntent(intent);
                handleStartDownloadIntent(intent);
                handleStopDownloadIntent(intent);
                handleRestartDownloadIntent(intent);
                handleCheckNewDownloadIntent(intent);

                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.newThread()).subscribe();

        // START_STICKY asks the system to recreate the service after it is killed. A recreated
        // instance stays uninitialized until an intent with the start extra arrives.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Teardown runs in this order: stop event delivery, unsubscribe downloads and receivers, then
     * shut the pool down. The pool then accepts no new tasks but does not interrupt running ones.
     * The wake lock is released last.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        destoryAllSubscriptions();
        if (mDownloadThreadPoolExecutor != null) {
            mDownloadThreadPoolExecutor.shutdown();
        }
        super.onDestroy();
        releaseWakeLock();
    }

    /**
     * A failed download is handled like a finished one, so one error does not stall the queue.
     */
    @Override
    public void onError(Throwable e) {
        onCompleted();
    }

    @Override
    public void onNext(Integer value) {
    }

    /**
     * Runs when a download ends. It refills the slot just freed when the network allows, then
     * stops the service if QueryManager.queryShouldDownloadServiceStop reports true.
     */
    @Override
    public void onCompleted() {

        if (isNetworkAvailableForDownloads()) {
            queueDownloadChapters();
        }

        boolean shouldDownloadServiceStop = QueryManager.queryShouldDownloadServiceStop().toBlocking().single();
        if (shouldDownloadServiceStop) {

            // stopForeground(false) keeps the notification visible after the service leaves the
            // foreground.
            stopForeground(false);
            stopSelf();
        }
    }

    /**
     * Runs once per instance, and only the start handler calls it. initializeNotification puts the
     * service in the foreground before the connectivity receiver, whose sticky broadcast uses its
     * builder at once, is registered.
     */
    private void initialize() {

        if (mIsInitialized) {
            return;
        }

        initializeWakeLock();
        initializeThreadPoolExecutor();
        initializeDownloadChapterPublishSubject();
        initializeNotification();

        initializeNetworkChangeBroadcastObservable();

        mIsInitialized = true;
    }

    private void initializeWakeLock() {
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off. It is acquired with no
        // timeout and released in onDestroy or when the network callback finds no usable network.
        mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG + ":WakeLock");
        if (!mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
    }

    /**
     * The null check covers a service destroyed before initialize created the lock.
     */
    private void releaseWakeLock() {
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    private void initializeThreadPoolExecutor() {
        mDownloadThreadPoolExecutor = new ThreadPoolExecutor(
                DOWNLOAD_MAXIMUM_POOL_SIZE,
                DOWNLOAD_MAXIMUM_POOL_SIZE,
                KEEP_ALIVE_TIME,
                KEEP_ALIVE_TIME_UNIT,
                new LinkedBlockingDeque<>());
    }

    /**
     * The subscription map is created here, so any code that touches it must run after initialize.
     */
    private void initializeDownloadChapterPublishSubject() {

        mDownloadUrlToSubscriptionMap = new ConcurrentHashMap<>();

        final DownloadService downloadService = this;
        mDownloadChapterPublishSubject = PublishSubject.create();
        mDownloadChapterPublishSubjectSubscription = mDownloadChapterPublishSubject
                .filter(new Func1<DownloadChapter, Boolean>() {
                    @Override
                    public Boolean call(DownloadChapter downloadChapter) {
                        return QueryManager.queryAllowDownloadServiceToPublishDownloadChapter(downloadChapter)
                                .toBlocking().single();
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<DownloadChapter>() {
                    @Override
                    public void call(DownloadChapter downloadChapter) {
                        downloadService.startDownloadToSubscriptionMap(downloadChapter);
                    }
                });
    }

    private void initializeNetworkChangeBroadcastObservable() {

        // The null check keeps a second call from registering a second receiver.
        if (mNetworkChangeBroadcastSubscription == null) {
            final DownloadService downloadService = this;
            mNetworkChangeBroadcastSubscription =
                    RxBroadcast.fromBroadcast(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
                            .subscribe(new Action1<Intent>() {
                                           @Override
                                           public void call(Intent intent) {
                                               // With a usable network, the callback refills slots,
                                               // returns to the foreground with the stored
                                               // notification and takes the wake lock back if it
                                               // was released.
                                               if (downloadService.isNetworkAvailableForDownloads()) {
                                                   Dlog.d("initializeNetworkChangeBroadcastObservable: ");
                                                   downloadService.queueDownloadChapters();

                                                   downloadService.startForeground(DOWNLOAD_NOTIFICATION_ID, downloadService.mDownloadNotificationBuilder.build());

                                                   if (!downloadService.mWakeLock.isHeld()) {
                                                       downloadService.mWakeLock.acquire();
                                                   }

                                               } else {
                                                   // With no usable network, or Wi-Fi-only on a
                                                   // non-Wi-Fi connection, the service leaves the
                                                   // foreground but keeps the notification and releases
                                                   // the CPU lock. Running downloads are not cancelled
                                                   // here.
                                                   downloadService.stopForeground(false);
                                                   if (downloadService.mWakeLock.isHeld()) {
                                                       downloadService.mWakeLock.release();
                                                   }
                                               }
                                           }
                                       }, new Action1<Throwable>() {
                                           // Receiver errors are swallowed. After one, the
                                           // subscription ends and network changes are no longer
                                           // observed.
                                           @Override
                                           public void call(Throwable throwable) {

                                           }
                                       }
                            );
        }
    }

    /**
     * Runs the chapter's network download on the pool threads with the service as observer. It
     * then stores the subscription under the hashed URL so the cancel handler can find it; a later
     * chapter with the same URL replaces the stored reference.
     */
    private void startDownloadToSubscriptionMap(DownloadChapter downloadChapter) {
        Dlog.d("44444444444444444444444");
        String downloadUrl = downloadChapter.getUrl();
        final String subscriptionKey = DiskUtils.hashKeyForDisk(downloadUrl);

        Subscription subscription = DirectDisplayManager.downloadChapterFromNetwork_officebox(downloadChapter)
                .subscribeOn(Schedulers.from(mDownloadThreadPoolExecutor))
                .subscribe(this);
        mDownloadUrlToSubscriptionMap.put(subscriptionKey, subscription);
    }

    /**
     * Unsubscribes every download, the subject and the connectivity receiver. The last two fields
     * are nulled, but mIsInitialized stays set, so initialize will not rebuild them on this
     * instance.
     */
    private void destoryAllSubscriptions() {
        Dlog.d("destoryAllSubscriptions: ");
        if (mDownloadUrlToSubscriptionMap != null) {
            for (Subscription subscription : mDownloadUrlToSubscriptionMap.values()) {
                if (subscription != null) {
                    subscription.unsubscribe();
                }
            }
        }

        if (mDownloadChapterPublishSubjectSubscription != null) {
            mDownloadChapterPublishSubjectSubscription.unsubscribe();
            mDownloadChapterPublishSubjectSubscription = null;
        }

        if (mNetworkChangeBroadcastSubscription != null) {
            mNetworkChangeBroadcastSubscription.unsubscribe();
            mNetworkChangeBroadcastSubscription = null;
        }
    }

    /**
     * Adds or resets a chapter row for each request wrapper in the extra, all in one transaction
     * on the shared writable database. An existing chapter gets Flag, CurrentPage and TotalPages
     * set back to 0. A new one is built from the wrapper and inserted with Flag 0.
     */
    private synchronized void handleQueueDownloadIntent(Intent intent) {

        if (intent == null || !intent.hasExtra(INTENT_QUEUE_DOWNLOAD)) {
            return;
        }

        Dlog.d("handleQueueDownloadIntent: 11111111111111111111111111111111111111");
        ArrayList<DirectFolderRequestWrapper> downloadRequestWrapperList
                = intent.getParcelableArrayListExtra(INTENT_QUEUE_DOWNLOAD);

        if (downloadRequestWrapperList != null) {

            SQLiteDatabase db = ApplicationSQLiteOpenHelper.getInstance().getWritableDatabase();

            db.beginTransaction();

            Cursor cursor = null;
            try {

                for (DirectFolderRequestWrapper downloadRequestWrapper : downloadRequestWrapperList) {
                    if (downloadRequestWrapper != null) {

                        // One cursor is reused across the loop, so the previous one is closed
                        // before each query and the finally block closes the last.
                        if (cursor != null) {
                            cursor.close();
                        }
                        cursor = QueryManager.queryDownloadChapterFromRequest(downloadRequestWrapper)
                                .toBlocking()
                                .single();

                        if (cursor != null && cursor.getCount() > 0) {

                            DownloadChapter downloadChapter =
                                    QueryManager.toObject(cursor, DownloadChapter.class);

                            if (downloadChapter != null) {

                                ContentValues cv = new ContentValues(3);
                                cv.put("Flag", 0);
                                cv.put("CurrentPage", 0);
                                cv.put("TotalPages", 0);

                                QueryManager.updateDownloadChapter(downloadChapter.getId(), cv).toBlocking().single();
                            }
                        } else {

                            DownloadChapter downloadChapter = DefaultFactory.DownloadChapter.constructDefault();
                            downloadChapter.setSource(downloadRequestWrapper.getSource());
                            downloadChapter.setUrl(downloadRequestWrapper.getUrl());
                            // The parent URL is set to the chapter's own URL.
                            downloadChapter.setParentUrl(downloadRequestWrapper.getUrl());
                            downloadChapter.setName(downloadRequestWrapper.getName());

                            File downloadDirectory = new File(Utils.getDownloadDirectory());

                            // The chapter directory is the download directory, then the source,
                            // then the hash of the URL. Only this path is stored; nothing is
                            // created under it here.
                            File source = new File(downloadDirectory, downloadChapter.getSource());
                            File fileToBeSaved = new File(source,
                                    DiskUtils.hashKeyForDisk(downloadChapter.getUrl()));

                            downloadChapter.setDirectory(fileToBeSaved.getAbsolutePath());

                            // A .nomedia marker at the root of the download directory keeps media
                            // scanners from indexing the downloaded files. Failing to create it is
                            // ignored and does not block the insert.
                            final File mediaFile = new File(downloadDirectory, ".nomedia");

                            if (!mediaFile.exists()) {
                                if (!downloadDirectory.exists()) {
                                    downloadDirectory.mkdirs();
                                }
                                try {
                                    mediaFile.createNewFile();
                                } catch (IOException ignored) {
                                }
                            }

                            downloadChapter.setFlag(0);

                            QueryManager.putObjectToApplicationDatabase(downloadChapter);
                        }
                    }
                }

                // An exception skips this call, so endTransaction in the finally block rolls the
                // transaction back and the cursor is still closed.
                db.setTransactionSuccessful();
            } finally {

                db.endTransaction();
                if (cursor != null) {
                    cursor.close();
                }

            }
        }

        intent.removeExtra(INTENT_QUEUE_DOWNLOAD);

        /* Stop the service because your job here is done. */
        if (mIsInitialized) {
            boolean shouldDownloadServiceStop = QueryManager.queryShouldDownloadServiceStop()
                    .toBlocking()
                    .single();

            if (shouldDownloadServiceStop) {
                stopForeground(false);
                stopSelf();
            }
        } else {
            // Before initialize nothing is running, so the service stops unconditionally.
            stopForeground(false);
            stopSelf();
        }

        // The ScreenSaver boolean extra only changes the tag on the DownloadFolderQueryEvent
        // posted for listeners.
        if (intent.getBooleanExtra("ScreenSaver", false)) {
            EventBus.getDefault().post(new DownloadFolderQueryEvent(0, "ScreenSaver"));
        } else {
            EventBus.getDefault().post(new DownloadFolderQueryEvent(0, ""));
        }


    }


    /**
     * Does the same row work as the queue handler. It differs only in the event posted afterwards,
     * a DownloadChapterQueryEvent with code 1, and it has no ScreenSaver branch.
     */
    private synchronized void handleCheckNewDownloadIntent(Intent intent) {

        if (intent == null || !intent.hasExtra(INTENT_CHECKNEW_DOWNLOAD)) {
            return;
        }

        ArrayList<DirectFolderRequestWrapper> downloadChapterList = intent.getParcelableArrayListExtra(INTENT_CHECKNEW_DOWNLOAD);
        Dlog.d("handleCheckNewDownloadIntent: CCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCC");

        if (downloadChapterList != null) {

            SQLiteDatabase db = ApplicationSQLiteOpenHelper.getInstance().getWritableDatabase();

            db.beginTransaction();

            Cursor cursor = null;
            try {

                for (DirectFolderRequestWrapper downloadRequestWrapper : downloadChapterList) {
                    if (downloadRequestWrapper != null) {

                        if (cursor != null) {
                            cursor.close();
                        }
                        cursor = QueryManager.queryDownloadChapterFromRequest(downloadRequestWrapper)
                                .toBlocking()
                                .single();

                        if (cursor != null && cursor.getCount() > 0) {

                            DownloadChapter downloadChapter =
                                    QueryManager.toObject(cursor, DownloadChapter.class);

                            if (downloadChapter != null) {

                                ContentValues cv = new ContentValues(3);
                                cv.put("Flag", 0);
                                cv.put("CurrentPage", 0);
                                cv.put("TotalPages", 0);

                                QueryManager.updateDownloadChapter(downloadChapter.getId(), cv).toBlocking().single();
                            }
                        } else {

                            DownloadChapter downloadChapter = DefaultFactory.DownloadChapter.constructDefault();
                            downloadChapter.setSource(downloadRequestWrapper.getSource());
                            downloadChapter.setUrl(downloadRequestWrapper.getUrl());
                            downloadChapter.setParentUrl(downloadRequestWrapper.getUrl());
                            downloadChapter.setName(downloadRequestWrapper.getName());

                            File downloadDirectory = new File(Utils.getDownloadDirectory());

                            File source = new File(downloadDirectory, downloadChapter.getSource());
                            File fileToBeSaved = new File(source,
                                    DiskUtils.hashKeyForDisk(downloadChapter.getUrl()));

                            downloadChapter.setDirectory(fileToBeSaved.getAbsolutePath());

                            final File mediaFile = new File(downloadDirectory, ".nomedia");

                            if (!mediaFile.exists()) {
                                if (!downloadDirectory.exists()) {
                                    downloadDirectory.mkdirs();
                                }
                                try {
                                    mediaFile.createNewFile();
                                } catch (IOException ignored) {
                                }
                            }

                            downloadChapter.setFlag(0);

                            QueryManager.putObjectToApplicationDatabase(downloadChapter);

                        }
                    }
                }

                db.setTransactionSuccessful();
            } finally {

                db.endTransaction();
                if (cursor != null) {
                    cursor.close();
                }

            }
        }

        intent.removeExtra(INTENT_CHECKNEW_DOWNLOAD);

        /* Stop the service because your job here is done. */
        if (mIsInitialized) {
            boolean shouldDownloadServiceStop = QueryManager.queryShouldDownloadServiceStop()
                    .toBlocking()
                    .single();

            if (shouldDownloadServiceStop) {
                stopForeground(false);
                stopSelf();
            }
        } else {
            stopForeground(false);
            stopSelf();
        }

        EventBus.getDefault().post(new DownloadChapterQueryEvent(1, ""));

    }

    /**
     * For each chapter, stops its running download, deletes its files and its chapter row, then
     * deletes its page rows, which are looked up by source and URL with an empty name. All
     * database work shares one transaction.
     */
    private synchronized void handleCancelDownloadIntent(Intent intent) {
        if (intent == null || !intent.hasExtra(INTENT_CANCEL_DOWNLOAD)) {
            return;
        }

        ArrayList<DownloadChapter> downloadChapterList =
                intent.getParcelableArrayListExtra(INTENT_CANCEL_DOWNLOAD);

        if (downloadChapterList != null) {

            SQLiteDatabase db = ApplicationSQLiteOpenHelper.getInstance().getWritableDatabase();

            db.beginTransaction();

            try {

                for (DownloadChapter downloadChapter : downloadChapterList) {
                    if (downloadChapter != null) {

                        // The map exists only after initialize, so this guard also keeps the code
                        // from touching it while it is null.
                        if (mIsInitialized) {
                            final String downloadUrl = downloadChapter.getUrl();
                            final String subscriptionKey = DiskUtils.hashKeyForDisk(downloadUrl);
                            if (mDownloadUrlToSubscriptionMap.containsKey(subscriptionKey)) {
                                // remove returns the stored subscription, which is unsubscribed at
                                // once. The containsKey check keeps unsubscribe from being called
                                // on null.
                                mDownloadUrlToSubscriptionMap.remove(subscriptionKey).unsubscribe();
                            }
                        }

                        File downloadChapterDirectory = new File(downloadChapter.getDirectory());
                        DiskUtils.deleteFiles(downloadChapterDirectory);

                        QueryManager.deleteObjectToApplicationDatabase(downloadChapter);
                        QueryManager.deleteDownloadPagesOfDownloadChapter(new DirectFolderRequestWrapper(
                                downloadChapter.getSource(), downloadChapter.getUrl(), "")).toBlocking().single();
                    }
                }

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        // Posted with code 1337 whether or not the extra held a list.
        EventBus.getDefault().post(new DownloadChapterQueryEvent(1337, ""));
        intent.removeExtra(INTENT_CANCEL_DOWNLOAD);

        if (mIsInitialized) {
            // A cancel frees slots, so pending chapters are pulled in before the stop check.
            if (isNetworkAvailableForDownloads()) {
                queueDownloadChapters();
            }

            boolean shouldDownloadServiceStop = QueryManager.queryShouldDownloadServiceStop()
                    .toBlocking()
                    .single();

            if (shouldDownloadServiceStop) {
                stopForeground(false);
                stopSelf();
            }
        } else {
            stopForeground(false);
            stopSelf();
        }
    }

    /**
     * Brings the service to its running state with the notification, pool, subject and receivers.
     * It then fills slots if the network allows.
     */
    private synchronized void handleStartDownloadIntent(Intent intent) {
        if (intent == null || !intent.hasExtra(INTENT_START_DOWNLOAD)) {
            return;
        }

        Dlog.d("handleStartDownloadIntent: 222222222222222222222222222222");
        initialize();

        intent.removeExtra(INTENT_START_DOWNLOAD);


        if (isNetworkAvailableForDownloads()) {
            queueDownloadChapters();
        }

        // If QueryManager reports nothing to do, the service stops right after starting.
        boolean shouldDownloadServiceStop = QueryManager.queryShouldDownloadServiceStop().toBlocking().single();
        if (shouldDownloadServiceStop) {
            stopForeground(false);
            stopSelf();
        }
    }

    /**
     * Like the other handlers this one is synchronized. It tears down every subscription,
     * marks all non-completed chapters -100, stops the service and reports -100.
     */
    private synchronized void handleStopDownloadIntent(Intent intent) {

        if (intent == null || !intent.hasExtra(INTENT_STOP_DOWNLOAD)) {
            return;
        }

        // Set first so that any later queueDownloadChapters call on this instance returns at once.
        mIsStopping = true;
        destoryAllSubscriptions();
        // Subscriptions are torn down first, so chapters are marked -100 only after their
        // downloads were unsubscribed.
        pauseDownloadChapters();

        intent.removeExtra(INTENT_STOP_DOWNLOAD);

        stopForeground(false);
        stopSelf();
        EventBus.getDefault().post(new DownloadChapterQueryEvent(-100, ""));
    }

    /**
     * Marks every non-completed chapter -100 and stops the service, without the teardown or the
     * mIsStopping flag of the stop handler. onDestroy then unsubscribes everything. No event is
     * posted.
     */
    private synchronized void handleRestartDownloadIntent(Intent intent) {
        if (intent == null || !intent.hasExtra(INTENT_RESTART_DOWNLOAD)) {
            return;
        }

        pauseDownloadChapters();
        intent.removeExtra(INTENT_RESTART_DOWNLOAD);

        stopForeground(false);
        stopSelf();
    }

    /**
     * Fills free download slots. The slot count is the pool size minus the running chapters, and
     * up to that many pending chapters are fetched, marked and published.
     */
    private synchronized void queueDownloadChapters() {

        Cursor inProgressDownloadChaptersCursor = null;
        Cursor pendingDownloadChaptersCursor = null;

        try {

            // A return inside the try block still runs the finally block, which closes whichever
            // cursors were opened.
            if (mIsStopping) {
                return;
            }

            // The subject exists only after initialize, so calls made before a start intent do
            // nothing.
            if (mDownloadChapterPublishSubject == null) {
                return;
            }

            int queueSize = DOWNLOAD_MAXIMUM_POOL_SIZE;

            /* Let's assume 3 is the maximum number of queued downloads and 1 item is
            already in download then from those 3 downloads 1 slot is occupied and
            remaining is 2 */
            inProgressDownloadChaptersCursor = QueryManager.queryRunningDownloadChapters()
                    .toBlocking()
                    .single();

            if (inProgressDownloadChaptersCursor != null) {
                queueSize -= inProgressDownloadChaptersCursor.getCount();
            }

            // For example, with a pool size of 4 and 5 running rows, queueSize is -1 and nothing
            // is fetched.
            if (queueSize > 0) {

                pendingDownloadChaptersCursor = QueryManager.queryPendingDownloadChapters(queueSize)
                        .toBlocking()
                        .single();

                if (pendingDownloadChaptersCursor == null ||
                        pendingDownloadChaptersCursor.getCount() == 0) {
                    return;
                }

                List<DownloadChapter> downloadChapterList =
                        QueryManager.toList(pendingDownloadChaptersCursor, DownloadChapter.class);

                if (downloadChapterList != null && downloadChapterList.size() > 0) {

                    // All picked chapters are marked 100 and saved before any is published.
                    // Because the method is synchronized on the service, no other call to it can
                    // run between the query and these updates.
                    for (DownloadChapter downloadChapter : downloadChapterList) {
                        downloadChapter.setFlag(100);
                        QueryManager.putObjectToApplicationDatabase(downloadChapter);
                    }

                    for (DownloadChapter downloadChapter : downloadChapterList) {
                        // Publishing runs the filter and the download start on this thread, which
                        // still holds the service's lock.
                        mDownloadChapterPublishSubject.onNext(downloadChapter);
                    }
                }
            }
        } finally {
            if (inProgressDownloadChaptersCursor != null) {
                inProgressDownloadChaptersCursor.close();
            }
            if (pendingDownloadChaptersCursor != null) {
                pendingDownloadChaptersCursor.close();
            }
        }
    }

    /**
     * Marks every chapter that QueryManager reports as non-completed with Flag -100, in one
     * transaction. The outer finally block closes the cursor even if the update fails.
     */
    private synchronized void pauseDownloadChapters() {
        Cursor cursor = null;
        try {

            cursor = QueryManager.queryNonCompletedDownloadChapters()
                    .toBlocking()
                    .single();

            if (cursor != null) {

                List<DownloadChapter> downloadChapterList =
                        QueryManager.toList(cursor, DownloadChapter.class);

                SQLiteDatabase db = ApplicationSQLiteOpenHelper.getInstance().getWritableDatabase();

                db.beginTransaction();

                try {

                    for (DownloadChapter downloadChapter : downloadChapterList) {
                        downloadChapter.setFlag(-100);
                        QueryManager.putObjectToApplicationDatabase(downloadChapter);
                    }

                    db.setTransactionSuccessful();
                } finally {

                    db.endTransaction();
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns true when a network is connected or connecting and, if the Wi-Fi-only setting is on,
     * that network is Wi-Fi. For example, Wi-Fi-only on a mobile connection gives false; with the
     * setting off, any connection gives true.
     */
    private boolean isNetworkAvailableForDownloads() {

        boolean wifiOnly = Utils.isWiFiOnly();
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(
                CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, and that counts as
        // unavailable.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        boolean isNetworkAvailable = networkInfo != null && networkInfo.isConnectedOrConnecting();
        if (isNetworkAvailable) {

            if (!wifiOnly) {
                return true;
            } else {

                int networkType = networkInfo.getType();

                if (networkType == ConnectivityManager.TYPE_WIFI) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Builds the notification that opens MainActivity at the queue position, with MainActivity's
     * parent stack behind it. It then puts the service in the foreground at once with an
     * indeterminate progress bar.
     */
    private void initializeNotification() {

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(MainActivity.POSITION_ARGUMENT_KEY, NavigationUtils.POSITION_QUEUE);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
// Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(MainActivity.class);

// Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(intent);
        // With FLAG_UPDATE_CURRENT and request code 0, an existing matching PendingIntent keeps
        // its identity but gets this intent's extras.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);


        mDownloadNotificationBuilder = new NotificationCompat.Builder(this, MyApplication.NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("OfficeDisplay Downloader")
                .setContentText("Downloading...")
                .setProgress(0, 0, true)
                .setContentIntent(resultPendingIntent);

        startForeground(DOWNLOAD_NOTIFICATION_ID, mDownloadNotificationBuilder.build());
    }

    /**
     * downProgress must be a decimal integer string and is drawn against a maximum of 100; any
     * other text makes Integer.valueOf throw NumberFormatException. The shared builder keeps the
     * last text and progress, so later foreground restarts show them.
     */
    private void sendNotification(String fileName, String downProgress) {

        mDownloadNotificationBuilder.setProgress(100, Integer.valueOf(downProgress), false);

        mDownloadNotificationBuilder.setContentText("Downloading file " + fileName);
        NotificationManagerCompat.from(DownloadService.this).notify(DOWNLOAD_NOTIFICATION_ID, mDownloadNotificationBuilder.build());

    }


    /**
     * EventBus calls methods named onEventMainThread on the main thread for each posted
     * FileDownloadEvent. The event's getCurrentSize value is what appears after "Downloading file"
     * in the text. initializeNotification must have run first, because sendNotification uses its
     * builder.
     */
    public void onEventMainThread(FileDownloadEvent event) {

        String fileName = event.getCurrentSize();
        String downProgress = event.getProgress();

        sendNotification(fileName, downProgress);
    }
}
