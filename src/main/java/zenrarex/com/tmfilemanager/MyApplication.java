/*
 * Application subclass that keeps process-wide state for the file manager: the instance stored at
 * construction, the current PC, mobile and remote paths, a file-list send flag and the selected
 * mobile tab. Four download model classes are registered with Cupboard when the class loads.
 * onCreate sets DEBUG from the package's debuggable flag and creates the upload notification
 * channel. Path lookups fall back from an explicit value to a saved preference, then to a nested
 * folder under external storage that is created on demand.
 */
package zenrarex.com.tmfilemanager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.pelvomex.officedisplay.models.downloads.DownloadChapter;
import com.pelvomex.officedisplay.models.downloads.DownloadManga;
import com.pelvomex.officedisplay.models.downloads.DownloadPage;
import com.pelvomex.officedisplay.models.downloads.DownloadQueue;

import java.io.File;

import zenrarex.com.flyingfile.util.SharedPreferenceUtil;

import nl.qbusict.cupboard.CupboardFactory;

public class MyApplication extends MultiDexApplication {

	public static final int COLORMODE_LIME = 1;
	public static final int COLORMODE_BLUE = 2;
	public static boolean DEBUG = false;

	public static final int MAIN_TAB_VIEW_ID_FILEVIEW = 1;
	public static final int MAIN_TAB_VIEW_ID_CLOUD = 3;

	/**
	 * Starts at -1, which matches neither tab ID constant (1 or 3).
	 */
	public static int MAIN_TAB_CURRENT_MODE = -1;

	// Notification channel
	public static String NOTIFICATION_CHANNEL_ID = "tmfm_upload_s";

	/**
	 * Set in the constructor, so getInstance returns null until the framework has constructed the
	 * application.
	 */
	private static MyApplication sInstance;

	private String strCurrentPCPathForFileTransfer = null;
	private String strCurrentMobilePath = null;
	private String strRemotePCExplorerPath = null;
	private boolean fileListSendable = true;
	private int nCurrentMobileTab = 0;

	static {
		// Runs once when the class loads, before the constructor, so these models are registered
		// before the instance exists.
		CupboardFactory.cupboard().register(DownloadManga.class);
		CupboardFactory.cupboard().register(DownloadChapter.class);
		CupboardFactory.cupboard().register(DownloadPage.class);
		CupboardFactory.cupboard().register(DownloadQueue.class);
	}


	public MyApplication() {
		sInstance = this;
	}

	public static synchronized MyApplication getInstance() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// DEBUG stays false until this line runs, so code that reads it earlier sees false.
		DEBUG = isDebuggable(this);

		createNotificationChannel();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
	}

	private boolean isDebuggable(Context ctx)
	{
		boolean debuggable = false;
		PackageManager pm = ctx.getPackageManager();
		try
		{
			ApplicationInfo appinfo = pm.getApplicationInfo(ctx.getPackageName(), 0);
			debuggable = (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
		}
		catch(PackageManager.NameNotFoundException e)
		{
			/*debuggable variable will remain false*/
		}
		return debuggable;
	}

	public String getStrCurrentPCPathForFileTransfer() {
		return strCurrentPCPathForFileTransfer;
	}

	public void setStrCurrentPCPathForFileTransfer(String strCurrentPCPathForFileTransfer) {
		this.strCurrentPCPathForFileTransfer = strCurrentPCPathForFileTransfer;
	}

	public String getStrCurrentMobilePath() {
		// A null value means no path has been set; the fallback is not stored, so each call reads
		// the preference again.
		if (strCurrentMobilePath == null)
			return getReceivedStorage(MyApplication.this);

		return strCurrentMobilePath;
	}

	public void setStrCurrentMobilePath(String strCurrentMobilePath) {
		this.strCurrentMobilePath = strCurrentMobilePath;
	}

	public String getWIFIDirectSaveFileFolderPath() {
		// Create each nested folder level if it does not exist yet
		String[] folders = {"Application", "TMFileManager", "WIFIDirectFileFolder"};
		// With root R the result is R/Application/TMFileManager/WIFIDirectFileFolder. Each level
		// is made separately because mkdir creates only the last segment. The path is returned
		// whether or not mkdir succeeded.
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		for (String folder : folders) {
			path += File.separator + folder;
			File folderFile = new File(path);
			if (!folderFile.exists()) {
				folderFile.mkdir();
			}
		}

		return path;
	}


	public synchronized String getReceivedStorage(Context context) {
		// A saved preference takes priority over the default folder; only a null preference uses
		// the folder path.
		String strDefaultPath = SharedPreferenceUtil.getInstance().getMobileDefaultPath(context);
		Log.d("ReceivePath" , "getReceivedStorage strDefaultPath : " + strDefaultPath);
		if(strDefaultPath == null){
			String path =  getWIFIDirectSaveFileFolderPath();
			Log.d("ReceivePath" , "getReceivedStorage path : " + path);
			return path;
		}
		else{
			// TODO storage 가 없을 때,, 예외 상황 처리 필요.
			return strDefaultPath;
		}
	}

	public void setReceivedStorage(Context context , String strPath){
		Log.d("ReceivePath" , "setReceivedStorage" + strPath);
	}


	/**
	 * Always returns the default folder and never consults the saved preference.
	 */
	public synchronized String getDefaultStorage() {
		//TODO : application 에 기본 경로가 없을 경우, 처리가 필요함.
		String path =  getWIFIDirectSaveFileFolderPath();
		Log.d("ReceivePath" , "getDefaultStorage" + path);
		return path;
	}

	public String getStrRemotePCExplorerPath() {
		return strRemotePCExplorerPath;
	}

	public void setStrRemotePCExplorerPath(String strRemotePCExplorerPath) {
		this.strRemotePCExplorerPath = strRemotePCExplorerPath;
	}

	public boolean isFileListSendable() {
		return fileListSendable;
	}

	public void setFileListSendable(boolean fileListSendable) {
		this.fileListSendable = fileListSendable;
	}

	public int getCurrentMobileTab() {
		return nCurrentMobileTab;
	}

	public void setCurrentMobileTab(int currentMobileTab) {
		this.nCurrentMobileTab = currentMobileTab;
	}

	private void createNotificationChannel() {
		// NotificationChannel exists only from API 26 (O), so older versions skip channel setup.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String channelName = "TMFM File Upload State";
			String description = "You can see the progress of the file upload.";
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			// NOTIFICATION_CHANNEL_ID is public and not final, so reassigning it before onCreate
			// changes the ID the channel is created under.
			NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, importance);
			channel.setDescription(description);

			// Register the channel with the system.
			NotificationManager notificationManager = (NotificationManager)getSystemService(NotificationManager.class);
			// Creating a channel whose ID already exists does not add a duplicate, so this can run
			// on every process start.
			notificationManager.createNotificationChannel(channel);
		}
	}

//	Static fields
	public static String Owner = "owner";
	/**
	 * Role name strings that are, like the channel ID, public and not final, so any code can
	 * reassign them.
	 */
	public static String Admin = "admin";
	public static String Editor = "editor";
	public static String Viewer = "viewer";
}
