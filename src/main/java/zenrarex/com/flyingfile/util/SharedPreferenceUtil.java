/*
 * Reads and writes the app's settings in one private SharedPreferences file named by
 * PREFERENCE_NAME, with each getter returning a fixed default when its key is absent. Every setter
 * goes through one of the private set helpers, which commit each write on its own. setTab and
 * getTab map the FLAG_CATEGORYMODE codes to per-category tab keys. The ad-delay pair stores a
 * timestamp and later tests whether a day has passed since it.
 */
package zenrarex.com.flyingfile.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtil {

	private static final String DELAY_SHOW_AD_TMBR = "delay_show_ad_tmbr";
	private static final int DEFAULT_DELAY_SHOW_AD_TMBR = -1;

	public static final String PREFERENCE_NAME = "FLYINGMAGNER";
	/**
	 * Created lazily on the first getInstance call; the object keeps no preferences handle, since
	 * each call reopens the file from the given Context.
	 */
	private static SharedPreferenceUtil instance;

	/**
	 * Duplicate-file choices, stored as their ordinal through setDuplication; a missing key reads
	 * back as RENAME, ordinal 0.
	 */
	public enum EDuplication{
		RENAME,
		JUMP
	}

	public interface OnFileTransferInWifiConfiguration{
		public void onOption(boolean bFileTransferInWifi);
	}

	public static SharedPreferenceUtil getInstance() {

		if (instance == null) {
			instance = new SharedPreferenceUtil();
		}

		return instance;
	}

	/**
	 * MODE_PRIVATE limits the file to this app; each call with the same name returns the same
	 * preferences data.
	 */
	private SharedPreferences get(Context context) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * commit writes synchronously on the calling thread before returning, and the other helpers
	 * below follow the same edit-put-commit pattern.
	 */
	private void setBoolean(SharedPreferences p, String key, boolean value) {
		SharedPreferences.Editor e = p.edit();
		e.putBoolean(key, value);
		e.commit();
	}


	private void setString(SharedPreferences p, String key, String value) {
		SharedPreferences.Editor e = p.edit();
		e.putString(key, value);
		e.commit();
	}

	private void setInt(SharedPreferences p, String key, int value) {
		SharedPreferences.Editor e = p.edit();
		e.putInt(key, value);
		e.commit();
	}

	private void setLong(SharedPreferences p, String key, long value) {
		SharedPreferences.Editor e = p.edit();
		e.putLong(key, value);
		e.commit();
	}


	private void remove(SharedPreferences p, String key) {
		SharedPreferences.Editor e = p.edit();
		e.remove(key);
		e.commit();
	}


	public String getAccount(Context context) {
		SharedPreferences p = get(context);
		return p.getString("id", null);
	}

	public void setAccount(Context context, String account) {
		setString(get(context), "id", account);
	}

	public String getPassword(Context context) {
		SharedPreferences p = get(context);
		return p.getString("password", null);
	}

	public void setPassword(Context context, String password) {
		setString(get(context), "password", password);
	}

	public long getMaxStorage(Context context){
		SharedPreferences p = get(context);
		return p.getLong("nmaxstorage", 0);
	}

	public void setMaxStorage(Context context, long nMaxStorage){
		setLong(get(context), "nmaxstorage", nMaxStorage);
	}

	public boolean getFileTransferDialogAutoClose(Context context){
		SharedPreferences p = get(context);
		return p.getBoolean("filetransfer_dialog", false);
	}

	public void setFileTransferDialogAutoClose(Context context, boolean bFileTransferDialogAutoClose){
		setBoolean(get(context), "filetransfer_dialog", bFileTransferDialogAutoClose);
	}

	public boolean getDefaultPathChange(Context context){
		SharedPreferences p = get(context);
		return p.getBoolean("defaultpathchange", false);
	}

	public void setDefaultPathChange(Context context, boolean bDefaultPathChange){
		setBoolean(get(context), "defaultpathchange", bDefaultPathChange);
	}
	
	public boolean getStartWhenDeviceBoot(Context context){
		SharedPreferences p = get(context);
		return p.getBoolean("bootstate", false);
	}

	public void setStartWhenDeviceBoot(Context context, boolean bState){
		setBoolean(get(context), "bootstate", bState);
	}


	public String getMobileDefaultPath(Context context){
		SharedPreferences p = get(context);
		return p.getString("defaultpath", null);
	}

	public void setMobileDefaultPath(Context context, String path){
		setString(get(context), "defaultpath", path);
	}

	public String getMobileDefaultUri(Context context){
		SharedPreferences p = get(context);
		return p.getString("defaultUri", null);
	}

	public void setMobileDefaultUri(Context context, String uri){
		setString(get(context), "defaultUri", uri);
	}

	/**
	 * Cache keys get the prefix cache_ so they cannot collide with the fixed keys:
	 * setCache(context, "id", v) writes cache_id and leaves the account stored under id untouched.
	 */
	public String getCache(Context context, String key){
		SharedPreferences p = get(context);
		return p.getString("cache_" + key, null);
	}

	public void setCache(Context context, String key, String val){
		setString(get(context), "cache_" + key, val);
	}

	public void removeCache(Context context, String key){
		remove(get(context), "cache_" + key);
	}

	public boolean getFileTransferInWifi(Context context){
		SharedPreferences p = get(context);
		return p.getBoolean("justwififiletransfer", false);
	}

	/**
	 * Both the write and the callback happen only when event is non-null, so a call with a null
	 * listener stores nothing; a non-null listener is told the new value after the commit.
	 */
	public void setFileTransferInWifi(Context context, boolean bFileTransferInWifi, OnFileTransferInWifiConfiguration event){
		if (event != null)
			setBoolean(get(context), "justwififiletransfer", bFileTransferInWifi);

		if (event != null)
			event.onOption(bFileTransferInWifi);
	}

	public int getDuplication(Context context){
		SharedPreferences p = get(context);
		return p.getInt("Duplication", EDuplication.RENAME.ordinal());
	}

	public void setDuplication(Context context, int dupType){
		setInt(get(context), "Duplication", dupType);
	}

	public boolean getCrypt(Context context){
		SharedPreferences p = get(context);
		return p.getBoolean("Crypt", false);
	}

	public void setCrypt(Context context, boolean bCrypt){
		setBoolean(get(context), "Crypt", bCrypt);
	}

	/**
	 * Category codes used by setTab and getTab. APK has no tab key, so setTab ignores it and
	 * getTab returns 0 for it, as for any other unknown code.
	 */
	public final static int FLAG_CATEGORYMODE_EXPLORER = 0;
	public final static int FLAG_CATEGORYMODE_PICTURE = 1;
	public final static int FLAG_CATEGORYMODE_MUSIC = 2;
	public final static int FLAG_CATEGORYMODE_MOVIE = 3;
	public final static int FLAG_CATEGORYMODE_DOCUMENT = 4;
	public final static int FLAG_CATEGORYMODE_APK = 5;


	/**
	 * Defaults to true when never set, unlike the other boolean settings in this class.
	 */
	public boolean getWiFiDirectDisConnect(Context context){
		SharedPreferences p = get(context);
		return p.getBoolean("wifi_direct", true);
	}

	public void setWiFiDirectDisConnect(Context context, final boolean bWiFiDirectDisConnect){
		setBoolean(get(context), "wifi_direct", bWiFiDirectDisConnect);
	}





	/**
	 * A category without a matching case falls through the switch and nothing is written.
	 */
	public void setTab(Context context, int category, int index) {

		switch(category){
		case FLAG_CATEGORYMODE_EXPLORER:
			setExplorerTab(context, index);
			break;
		case FLAG_CATEGORYMODE_PICTURE:
			setPictureTab(context, index);
			break;
		case FLAG_CATEGORYMODE_MUSIC:
			setMusicTab(context, index);
			break;
		case FLAG_CATEGORYMODE_MOVIE:
			setMovieTab(context, index);
			break;
		case FLAG_CATEGORYMODE_DOCUMENT:
			setDocumentTab(context, index);
			break;
		}
	}

	public int getTab(Context context, int category) {

		switch(category){
		case FLAG_CATEGORYMODE_EXPLORER:
			return getExplorerTab(context);
		case FLAG_CATEGORYMODE_PICTURE:
			return getPictureTab(context);
		case FLAG_CATEGORYMODE_MUSIC:
			return getMusicTab(context);
		case FLAG_CATEGORYMODE_MOVIE:
			return getMovieTab(context);
		case FLAG_CATEGORYMODE_DOCUMENT:
			return getDocumentTab(context);
		}

		return 0;
	}

	public int getExplorerTab(Context context) {
		SharedPreferences p = get(context);
		return p.getInt("ExplorerTab", 0);
	}

	public void setExplorerTab(Context context, int tab) {
		setInt(get(context), "ExplorerTab", tab);
	}

	/**
	 * Picture and movie tabs default to index 2, while explorer, music and document default to 0.
	 */
	public int getPictureTab(Context context) {
		SharedPreferences p = get(context);
		return p.getInt("PictureTab", 2);
	}

	public void setPictureTab(Context context, int tab) {
		setInt(get(context), "PictureTab", tab);
	}

	public int getMusicTab(Context context) {
		SharedPreferences p = get(context);
		return p.getInt("MusicTab", 0);
	}

	public void setMusicTab(Context context, int tab) {
		setInt(get(context), "MusicTab", tab);
	}

	public int getMovieTab(Context context) {
		SharedPreferences p = get(context);
		return p.getInt("MovieTab", 2);
	}

	public void setMovieTab(Context context, int tab) {
		setInt(get(context), "MovieTab", tab);
	}

	public int getDocumentTab(Context context) {
		SharedPreferences p = get(context);
		return p.getInt("DocumentTab", 0);
	}

	public void setDocumentTab(Context context, int tab) {
		setInt(get(context), "DocumentTab", tab);
	}


	/**
	 * These key names end in 1, and both reads default to 1 when the key is missing.
	 */
	public int getTabFileId(Context context){
		SharedPreferences p = get(context);
		return p.getInt("TabFileId1", 1);
	}
	
	public void setTabFileId(Context context, int nTab) {
		setInt(get(context), "TabFileId1", nTab);
	}

	public int getTabWiFiDirect(Context context){
		SharedPreferences p = get(context);
		return p.getInt("TabWiFiDirect1", 1);
	}

	public void setTabWiFiDirect(Context context, int nTab) {
		setInt(get(context), "TabWiFiDirect1", nTab);
	}
	/**
	 * Expects a wall-clock time in milliseconds, as System.currentTimeMillis returns, which
	 * isDelayedShowADTMBrowser compares against.
	 */
	public void setDelayShowAdTMBrowser(Context context, long time) {
		setLong(get(context), DELAY_SHOW_AD_TMBR, time);
	}

	/**
	 * True when no time was stored (the -1 default) or when the stored time is more than
	 * 86,400,000 ms, one day, away from now in either direction. Math.abs makes a future time
	 * count as well, e.g. after the clock was set back. A time stored 23 hours ago gives false and
	 * one stored 25 hours ago gives true; the product fits in an int.
	 */
	public boolean isDelayedShowADTMBrowser(Context context) {
		long time = get(context).getLong(DELAY_SHOW_AD_TMBR, DEFAULT_DELAY_SHOW_AD_TMBR);
		long curTime = System.currentTimeMillis();
		return (time == DEFAULT_DELAY_SHOW_AD_TMBR) || (Math.abs(curTime - time) > 24*60*60*1000);
	}

}
