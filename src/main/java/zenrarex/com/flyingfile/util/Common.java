/*
 * Singleton helper that builds lists of FileItem objects from the MediaStore (images, videos,
 * audio), from the installed launcher apps and from the file system, plus small helpers for
 * locale, network address, free port and version code. Each media search first reads a thumbnail
 * table into a map keyed by media or album id. It then walks the media cursor newest-modified
 * first, skips rows FileFilterUtil rejects, and attaches the mapped thumbnail path. Directory
 * walks rest on functionSearchFileItemList, which lists one level and which
 * functionSearchAllFileItemList recurses over, reporting to an optional DocumentSearchListener
 * that can stop the walk. Two flags on the shared instance are only stored and returned here.
 */
package zenrarex.com.flyingfile.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import zenrarex.com.flyingfile.model.FileItem;
import zenrarex.com.tmfilemanager.MyApplication;

@SuppressLint({ "DefaultLocale", "UseSparseArrays" })
public class Common {

	// Callback for functionSearchAllFileItemList: onAbleListSend is asked before each entry and
	// onSearchDocument after each file is added; either returning false makes the walk return
	// null.
	public interface DocumentSearchListener {
		boolean onSearchDocument(List<FileItem> fileItemList);
		boolean onAbleListSend();
	}

	// Created on the first getInstance call and reused afterwards, so the two instance flags are
	// shared by every caller going through getInstance.
	private static Common instance = null;

	public static Common getInstance() {
		if (instance == null)
			instance = new Common();

		return instance;
	}

	// Trims before comparing, so null, "", "   " and " null " all count as empty, while "nul" does
	// not.
	public static boolean isNullorEmpty(String str) {
		if (str == null || str.trim().equals("") || str.trim().equals("null"))
			return true;
		else
			return false;
	}

	public static void functionExit(Context context) {
		ProcessExitUtil.getInstance().processExit(context, null);
	}

	// Matches the full process name exactly against each running app process and returns false
	// when none match.
	public static boolean isRunningProcess(Context context, String strProcessName) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo rap : manager.getRunningAppProcesses()) {
			if (rap.processName.equals(strProcessName))
				return true;
		}
		return false;
	}

	// Only stored and returned through the two accessors below; nothing else in this class reads
	// it.
	boolean isUseFileTransfer = false;

	public boolean isUseFileTransfer() {
		return isUseFileTransfer;
	}

	public void setUseFileTransfer(boolean isUseFileTransfer) {
		this.isUseFileTransfer = isUseFileTransfer;
	}

	// Counts only the direct entries whose length() is nonzero, without recursing; an entry whose
	// length() throws is left out.
	public long getFileCntInFoler(File file) {
		if (!file.isDirectory())
			return 0;

		File fileFolder = file;
		File[] fileList = fileFolder.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				long fileLenght = 0;
				try {
					fileLenght = pathname.length();

				} catch (Exception e) {
					return false;
				}

				return fileLenght == 0 ? false : true;
			}
		});

		// listFiles returns null on an I/O error, and reading .length on null throws, which is
		// caught here so the count becomes 0.
		try {
			return fileList.length;
		} catch (Exception e) {
			return 0;
		}
	}

	// Counts every "/" in the path and is true only for exactly one: "/storage" gives 1 and true,
	// "/storage/emulated" gives 2 and false, "/" gives true and "storage" gives 0 and false.
	public boolean isRootDirectory(String path) {
		int slashPosition = -1;
		int slashCnt = 0;
		do {
			// The search starts at slashPosition + 1, so the first pass with -1 begins at index 0
			// and each later pass starts just past the last slash found.
			slashPosition = path.indexOf("/", slashPosition + 1);
			if (slashPosition == -1)
				break;
			slashCnt++;
		} while (slashPosition != -1);
		return slashCnt == 1 ? true : false;
	}

	// Rows come sorted by DATE_MODIFIED descending, and this order carries into the returned list;
	// the cursor may be null and the caller checks it.
	private Cursor getImageMediaCursor(Context c) {
		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_MODIFIED,
				MediaStore.Images.Media.DATE_TAKEN };
		Cursor imagesCursor = c.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " desc");
		return imagesCursor;
	}

	@SuppressWarnings("deprecation")
	private Map<Integer, String> getImageMediaThumbnailQuery(Context c) {
		Map<Integer, String> mapThumbnailData = new HashMap<Integer, String>();
		ContentResolver cr_thumb = c.getContentResolver();
		Cursor cur_thum = cr_thumb.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, null, null, null, null);
		int thumb_colID;
		String strThumbnailData;
		int thumbID;
		if (cur_thum == null)
			return null;
		while (cur_thum.moveToNext()) {
			thumb_colID = cur_thum.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
			thumbID = cur_thum.getInt(thumb_colID);

			// 썸네일 데이터 string 가져오기
			strThumbnailData = cur_thum.getString(cur_thum.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
			mapThumbnailData.put(thumbID, strThumbnailData);
		}

		cur_thum.close();

		return mapThumbnailData;
	}

	// Returns null when the thumbnail map or the image cursor is null, otherwise every image row
	// that passes the file filter, newest-modified first.
	public List<FileItem> functionSearchPictureFileItemList(Context context, boolean isThumbnail) {
		List<FileItem> picture_arr = new ArrayList<FileItem>();
		Map<Integer, String> mapThumbnailData = null;
		if (isThumbnail) {
			mapThumbnailData = getImageMediaThumbnailQuery(context);
			if (mapThumbnailData == null)
				return null;
		}
		Cursor imagesCursor = getImageMediaCursor(context);
		if (imagesCursor == null)
			return null;
		while (imagesCursor.moveToNext()) {
			String strFileDATA = imagesCursor.getString(imagesCursor.getColumnIndex(MediaStore.Images.Media.DATA));
			int nFileID = imagesCursor.getInt(imagesCursor.getColumnIndex(MediaStore.Images.Media._ID));
			long nDateTaken = imagesCursor.getLong(imagesCursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));

			if (!FileFilterUtil.getInstance().filterCodeOnlyFile(strFileDATA))
				continue;
			FileItem fileItem = new FileItem(strFileDATA);
			// A DATE_TAKEN of 0 leaves whatever taken date FileItem starts with.
			if (nDateTaken != 0) {
				fileItem.setDateTaken(nDateTaken);
			}
			if (isThumbnail) {
				// 이미지 아이디로 썸네일 데이터 가져오기
				String thumbnailData = mapThumbnailData.get(nFileID);
				// The thumbnail is attached only if its path passes the same filter; an image with
				// no map entry passes null to the filter.
				if (FileFilterUtil.getInstance().filterCodeOnlyFile(thumbnailData))
					fileItem.setStrThumbnailPath(thumbnailData);
			}
			picture_arr.add(fileItem);
		}
		imagesCursor.close();
		return picture_arr;
	}

	// Unlike the image query, this selects no DATE_TAKEN, so video items never get a taken date.
	private Cursor getVideoMediaCursor(Context c) {
		String[] columns = { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_MODIFIED };
		Cursor videoCursor = c.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, null, null,
				MediaStore.Video.Media.DATE_MODIFIED + " desc");
		return videoCursor;
	}

	@SuppressWarnings("deprecation")
	private Map<Integer, String> getVideoMediaThumbnailQuery(Context c) {
		ContentResolver cr_thumb = c.getContentResolver();
		Map<Integer, String> mapThumbnailData = new HashMap<Integer, String>();
		Cursor cur_thum = cr_thumb.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, null, null, null, null);
		int thumb_colID;
		String strThumbnailData;
		int thumbID;
		if (cur_thum == null)
			return null;
		while (cur_thum.moveToNext()) {
			thumb_colID = cur_thum.getColumnIndex(MediaStore.Video.Thumbnails.VIDEO_ID);
			thumbID = cur_thum.getInt(thumb_colID);

			// 비디오 아이디로 썸네일 데이터 가져오기
			strThumbnailData = cur_thum.getString(cur_thum.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
			mapThumbnailData.put(thumbID, strThumbnailData);
		}
		cur_thum.close();
		return mapThumbnailData;
	}

	// Renders a MICRO_KIND frame, saves it as a JPEG at quality 100 in a ".thumbnail" folder at
	// the external storage root, and inserts a thumbnails row so later queries find it. Returns
	// the new path, or null if no bitmap could be made or any step throws.
	private String forceCreateViedoThumbnail(Context c, int videoId, String strPath) {
		try {
			ContentResolver cr_thumb = c.getContentResolver();
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(strPath, MediaStore.Video.Thumbnails.MICRO_KIND);
			if (bitmap == null)
				return null;
			String strThumbFolderPath = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/.thumbnail";
			// The file name is the current time in milliseconds, for example 1700000000000.jpg.
			String strThumbFilePath = strThumbFolderPath + "/" + System.currentTimeMillis() + ".jpg";
			File file = new File(strThumbFolderPath);
			if (!file.exists()) {
				DocumentUtil.mkdirs(c, file);
			}
			file = new File(strThumbFilePath);
			file.createNewFile();
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} finally {
				out.close();
			}
			ContentValues values = new ContentValues();
			values.put(MediaStore.Video.Thumbnails.VIDEO_ID, videoId);
			values.put(MediaStore.Video.Thumbnails.DATA, strThumbFilePath);
			cr_thumb.insert(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, values);
			return strThumbFilePath;
		} catch (Exception e) {
			Log.d("aa", "error");
			return null;
		}

	}

	// Same flow as the picture search, except a video whose mapped thumbnail fails the filter gets
	// one created on the spot, and the result, possibly null, is set either way.
	public List<FileItem> functionSearchVideoFileItemList(Context context, boolean isThumbnail) {
		List<FileItem> picture_arr = new ArrayList<FileItem>();
		Map<Integer, String> mapThumbnailData = null;
		if (isThumbnail) {
			mapThumbnailData = getVideoMediaThumbnailQuery(context);
			if (mapThumbnailData == null)
				return null;
		}

		Cursor videoCursor = getVideoMediaCursor(context);
		if (videoCursor == null)
			return null;

		while (videoCursor.moveToNext()) {
			String strFileDATA = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.DATA));
			int nFileID = videoCursor.getInt(videoCursor.getColumnIndex(MediaStore.Video.Media._ID));

			if (!FileFilterUtil.getInstance().filterCodeOnlyFile(strFileDATA))
				continue;
			FileItem fileItem = new FileItem(strFileDATA);
			if (isThumbnail) {
				// 비디오 아이디로 썸네일 데이터 가져오기
				String thumbnailData = mapThumbnailData.get(nFileID);
				if (!FileFilterUtil.getInstance().filterCodeOnlyFile(thumbnailData)) {
					// try force make thumbnail
					thumbnailData = forceCreateViedoThumbnail(context, nFileID, strFileDATA);
				}
				fileItem.setStrThumbnailPath(thumbnailData);
			}
			picture_arr.add(fileItem);
		}
		videoCursor.close();
		return picture_arr;
	}

	// Lists apps that have a launcher activity, one FileItem per APK path, so an app with several
	// launcher activities appears once. Result: user apps sorted by label, then system apps sorted
	// by label.
	public List<FileItem> functionSearchAPP(Context c) {
		final Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		final PackageManager pm = c.getPackageManager();
		final List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
		
		ArrayList<String> list = new ArrayList<String>();
		ArrayList<FileItem> systemList = new ArrayList<FileItem>();
		ArrayList<FileItem> appList = new ArrayList<FileItem>();
		
		for (ResolveInfo info : apps) {
			
			boolean isExistFileApp = false;
			
			// Both lists are scanned linearly for the same publicSourceDir, so the duplicate check
			// costs time proportional to the number of apps already added.
			for( int i=0; i < systemList.size(); i++ ){
				if( systemList.get(i).getAbsolutePath().equals(info.activityInfo.applicationInfo.publicSourceDir)){
					isExistFileApp = true;
				}
			}
			for( int i=0; i < appList.size(); i++ ){
				if( appList.get(i).getAbsolutePath().equals(info.activityInfo.applicationInfo.publicSourceDir)){
					isExistFileApp = true;
				}
			}
			if( isExistFileApp ) continue;
			
			try {

				FileItem fileItem = new FileItem(info.activityInfo.applicationInfo.publicSourceDir);
				
				// The file type field holds the masked FLAG_SYSTEM value as text, "0" for a
				// non-system app and "1" for a system app.
				String appInfo = String.valueOf(info.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM);
				fileItem.setStrFileType(appInfo);
				
				String appName = info.activityInfo.applicationInfo.loadLabel(c.getPackageManager()).toString();
				// The thumbnail path field carries the app label here, and MyComparator sorts on
				// it.
				fileItem.setStrThumbnailPath(appName);

				// Apps flagged as system, or as updated system apps, go into systemList; the rest
				// are inserted at the front of appList, which the sort below reorders anyway.
				if( (info.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ){
					
					systemList.add(fileItem);
					
				}else{
				
					// 업데이트된 시스템 앱도 시스템 앱으로 판단
					if((info.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0 ){
						systemList.add(fileItem);
					}else{
						appList.add(0, fileItem);
					}
				}
				
				fileItem.setApplicationInfo(info.activityInfo.applicationInfo);

				list.add(info.activityInfo.packageName);
			} catch (Exception e) {

			}

		}
		
		// Orders by lowercased label; toLowerCase without a Locale uses the default locale, which
		// the DefaultLocale suppression on the class covers.
		class MyComparator implements Comparator<FileItem> {
			@Override
			public int compare(FileItem item0, FileItem item1) {
				String name0 = item0.getStrThumbnailPath().toLowerCase();
				String name1 = item1.getStrThumbnailPath().toLowerCase();
				return String.valueOf(name0).compareTo(name1);
			}
		}
		
		Collections.sort(systemList, new MyComparator());
		Collections.sort(appList, new MyComparator());
		
		appList.addAll(systemList);

		return appList;
	}

	// Selects ALBUM_ID so the audio search can look up album art, with the newest-modified rows
	// first.
	private Cursor getAudioMediaCursor(Context c) {
		String[] columns = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DATE_MODIFIED,
				MediaStore.Audio.Media.ALBUM_ID };
		Cursor audioCursor = c.getContentResolver().query(
				android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				columns, null, null, android.provider.MediaStore.Audio.Media.DATE_MODIFIED + " desc");
		return audioCursor;
	}

	@SuppressWarnings("deprecation")
	private Map<Integer, String> getAudioMediaThumbnailQuery(Context c) {
		ContentResolver cr_thumb = c.getContentResolver();
		Map<Integer, String> mapThumbnailData = new HashMap<Integer, String>();
		Cursor cur_thum = cr_thumb.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, null, null, null, null);
		int thumb_colID;
		String strThumbnailData;
		int thumbID;
		if (cur_thum == null)
			return null;
		while (cur_thum.moveToNext()) {
			thumb_colID = cur_thum.getColumnIndex(MediaStore.Audio.Albums._ID);
			thumbID = cur_thum.getInt(thumb_colID);

			// 엘범 아이디로 썸네일 데이터 가져오기
            strThumbnailData = cur_thum.getString(cur_thum.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
			mapThumbnailData.put(thumbID, strThumbnailData);
		}

		cur_thum.close();

		return mapThumbnailData;
	}

	public List<FileItem> functionSearchAudioFileItemList(Context context, boolean isThumbnail) {
		List<FileItem> mp3_arr = new ArrayList<FileItem>();
		Map<Integer, String> mapThumbnailData = null;
		if (isThumbnail) {
			mapThumbnailData = getAudioMediaThumbnailQuery(context);
			if (mapThumbnailData == null)
				return null;
		}

		Cursor audioCursor = getAudioMediaCursor(context);
		if (audioCursor == null)
			return null;
		while (audioCursor.moveToNext()) {
			String strFileDATA = audioCursor.getString(audioCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
			// Thumbnails are keyed by album id rather than track id, so every track of one album
			// shares the same art path.
			int nAlbumID = audioCursor.getInt(audioCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));

			if (!FileFilterUtil.getInstance().filterCodeOnlyFile(strFileDATA))
				continue;
			FileItem fileItem = new FileItem(strFileDATA);
			if (isThumbnail) {
				// 엘범 아이디로 썸네일 데이터 가져오기
				String thumbnailData = mapThumbnailData.get(nAlbumID);
				if (FileFilterUtil.getInstance().filterCodeOnlyFile(thumbnailData))
					fileItem.setStrThumbnailPath(thumbnailData);

			}
			mp3_arr.add(fileItem);
		}
		audioCursor.close();
		return mp3_arr;
	}

	// Walks the tree depth-first, recursing into directories and tagging every other entry
	// "Document". Returns an empty list when root cannot be listed, and null as soon as the
	// listener asks to stop at any depth.
	public List<FileItem> functionSearchAllFileItemList(Context context, String root, FileFilter filter , DocumentSearchListener onDocumentSearchListener) {
		List<FileItem> all_arr = new ArrayList<FileItem>();

		Log.e("KHY", "functionSearchAllFileItemList: " );

		List<FileItem> file_list = functionSearchFileItemList(root, filter);
		if (file_list == null)
			return all_arr;

		for (int i = 0; i < file_list.size(); i++) {

			// Checked before every entry, so a stop request takes effect at the next entry even
			// deep in the tree, and each enclosing call then returns null too.
			if( onDocumentSearchListener != null && !onDocumentSearchListener.onAbleListSend() ){
				return null;
			}

			File file = file_list.get(i);
			FileItem fileItem = new FileItem(file.getAbsolutePath());
			if (fileItem.isDirectory()) {
				// A null from the nested call means the listener stopped the walk, so the null is
				// passed straight up instead of being merged.
				List<FileItem> sub_arr = functionSearchAllFileItemList(context, fileItem.getAbsolutePath(), filter,onDocumentSearchListener);
				// 하위 검색이 중단되면 전체 검색도 중단
				if (sub_arr == null)
					return null;
				all_arr.addAll(sub_arr);
			} else {
				fileItem.setStrFileType("Document");
				all_arr.add(fileItem);
				
				// The listener receives only the list built in this call frame, not the running
				// total; files found in subfolders are merged in only after their call returns.
				if( onDocumentSearchListener != null && onDocumentSearchListener.onSearchDocument(all_arr) == false ){
					return null;
				}
			}
		}
		return all_arr;
	}

	// Starts true and is only stored and returned through the accessors below.
	private boolean fileListSendable = true;
	
	public boolean isFileListSendable() {
		return fileListSendable;
	}

	public void setFileListSendable(boolean fileListSendable) {
		this.fileListSendable = fileListSendable;
	}

	// These four overloads pass a null Context, which the full method never uses.
	public List<FileItem> functionSearchFileItemList(File folder, FileFilter filter) {
		return functionSearchFileItemList((Context) null, folder.getAbsolutePath(), filter);
	}

	public List<FileItem> functionSearchFileItemList(String root, FileFilter filter) {
		return functionSearchFileItemList((Context) null, root, filter);
	}

	public List<FileItem> functionSearchFileItemList(File folder) {
		return functionSearchFileItemList((Context) null, folder.getAbsolutePath(), (FileFilter) null);
	}

	public List<FileItem> functionSearchFileItemList(String root) {
		return functionSearchFileItemList((Context) null, root, (FileFilter) null);
	}

	// Lists one level only and returns null when root does not exist. A missing listing, as
	// listFiles returns on an I/O error, gives an empty list.
	public List<FileItem> functionSearchFileItemList(Context context, String root, FileFilter filter) {
		File cur = new File(root);
		if (root == null || cur.exists() == false) {
			return null;
		}

		List<FileItem> all_arr = new ArrayList<FileItem>();

		List<String> searchList = new ArrayList<String>();

		File homeDir = new File(root);
		File[] list = null;
		if (filter == null)
			list = homeDir.listFiles();
		else
			list = homeDir.listFiles(filter);

		if (list != null) {
			for (int i = 0; i < list.length; i++) {
				// When root has exactly one slash, such as "/storage", a child is kept only if its
				// own listing is non-null and non-empty, hiding empty or unreadable folders.
				if (Common.getInstance().isRootDirectory(root)) {
					// On API 23 and above "/storage/emulated" is kept even when its listing is
					// empty or null.
					if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && list[i].getAbsolutePath().equals("/storage/emulated") ){
						searchList.add(list[i].getAbsolutePath());
					}else{
						File[] children = list[i].listFiles();
						if (children != null && children.length > 0) {
							searchList.add(list[i].getAbsolutePath());
						}
					}
				} else {
					searchList.add(list[i].getAbsolutePath());
				}

			}
		}

		for (int i = 0; i < searchList.size(); i++) {
			all_arr.add(new FileItem(searchList.get(i)));
		}

		// If listing "/storage/emulated" itself yields nothing on API 23 and above, a single
		// "/storage/emulated/0" entry marked as a directory is returned.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && root.equals("/storage/emulated") && all_arr.size() == 0 ){
			FileItem fs = new FileItem("/storage/emulated/0");
			fs.setDirectory(true);
			all_arr.add(fs);
		}

		return all_arr;
	}

	// Adds every nonzero-length file under the given item to arr, depth-first; throws if arr is
	// null or the starting path does not exist.
	private void recursiveAllFileList(List<FileItem> arr, FileItem file, FileFilter filter) throws Exception {

		if (arr == null)
			throw new Exception("arr is null");
		if (file.exists() == false)
			throw new Exception("file or path is not exist");

		List<FileItem> file_arr = null;
		if (filter == null)
			file_arr = functionSearchFileItemList(file);
		else
			file_arr = functionSearchFileItemList(file, filter);
		
		file.listFiles(filter);
		
		// Directories are descended before later siblings are looked at, so files appear in
		// listing order with each subtree's contents inline.
		for (int i = 0; i < file_arr.size(); i++) {
			FileItem fileItem = file_arr.get(i);
			if (fileItem.isDirectory())
				recursiveAllFileList(arr, fileItem, filter);
			else
				if( fileItem.length() != 0){
					arr.add(fileItem);
				}
		}

	}

	private void recursiveAllFileList(List<FileItem> arr, String path, FileFilter filter) throws Exception {
		recursiveAllFileList(arr, new FileItem(path), filter);
	}

	// Returns 1042 for Korean, 1041 for Japanese and 0 for any other language. Locale.KOREA and
	// Locale.KOREAN share the language "ko", and JAPAN and JAPANESE share "ja", so each pair tests
	// one value; for ko_KR the language "ko" gives 1042.
	public int functionGetLocale(Context context) {
		// ko_KR
		String language = context.getResources().getConfiguration().locale.getLanguage();
		if (language.toLowerCase().equals(Locale.KOREA.getLanguage()) || language.toLowerCase().equals(Locale.KOREAN.getLanguage())) {
			return 1042;
		} else if (language.toLowerCase().equals(Locale.JAPANESE.getLanguage()) || language.toLowerCase().equals(Locale.JAPAN.getLanguage())) {
			return 1041;
		} else {
			return 0;
		}
	}


	// Creates the received-files folder named by MyApplication through DocumentUtil.mkdirs only if
	// it does not yet exist.
	public void functionCreateReceivedPath(Context context) {
		String receivedPath = MyApplication.getInstance().getReceivedStorage(context);
		File file = new File(receivedPath);
		if (!file.exists()) {
			DocumentUtil.mkdirs(context, file);
		}

	}

	// With no active network, getActiveNetworkInfo returns null and the call on it throws, which
	// is caught here and reported as false.
	public boolean isAvailableNetwork(Context context) {

		NetworkInfo info = null;
		try {
			ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			info = conn.getActiveNetworkInfo();
			return info.isConnectedOrConnecting();

		} catch (Exception e) {

			return false;
		}
	}


	// Mobile data is checked before Wi-Fi. The address comes from NetworkUtil, and the result is
	// an empty string when neither is connected or any step throws.
	public String getMobileIp(Context context) {
		ConnectivityManager connectionmanager = null;
		NetworkInfo mobile = null;
		NetworkInfo wifi = null;

		String ipaddress = "";
		try {

			connectionmanager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			mobile = connectionmanager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			wifi = connectionmanager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (mobile != null && mobile.isConnected()) {
				ipaddress = NetworkUtil.getInstance().getLocalIpAddress();
			} else if (wifi != null && wifi.isConnected()) {
				ipaddress = NetworkUtil.getInstance().getNetworkInfo(context).getIpAddress();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return ipaddress;
	}

	// Binding port 0 lets the system pick a free ephemeral port, whose number is read and the
	// socket closed. The port is free only at that moment, so another process may take it before
	// the caller binds. Returns -1 if the bind fails.
	public int findFreePort() {
		ServerSocket socket = null;
		try {
			socket = new ServerSocket(0);
			socket.setReuseAddress(true);
			int port = socket.getLocalPort();
			try {
				socket.close();
			} catch (IOException e) {
				// Ignore IOException on close()
			}
			return port;
		} catch (IOException e) {
		} finally {
			// This runs after the inner close as well; closing an already closed ServerSocket has
			// no effect, and any IOException here is ignored.
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
				}
			}
		}
		return -1;
	}

	// Reads this app's own versionCode from the package manager, and returns 0 if the package
	// lookup fails.
	public  int getCurrentVersionCode(Context context) {
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {

		}

		return versionCode;
	}

}
