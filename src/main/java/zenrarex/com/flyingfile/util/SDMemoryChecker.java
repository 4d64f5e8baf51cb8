/*
 * Finds the path of a removable SD card and reports total and free space, in bytes or as formatted
 * strings, for that card and for the primary external storage directory. Before KitKat the card is
 * found by scanning /proc/mounts; from KitKat on, FileManager's secondary-storage lookup is used.
 * Every size is a StatFs block count multiplied by the block size, using the long getters from
 * JELLY_BEAN_MR2 on and the int getters before that. Methods that cannot find their volume return
 * -1, and the formatted variants turn that into null.
 */
package zenrarex.com.flyingfile.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

@SuppressLint({ "NewApi", "DefaultLocale" })
public class SDMemoryChecker {

	private static SDMemoryChecker instance;
	
	public static SDMemoryChecker getInstance(){
		if( instance == null ){
			instance = new SDMemoryChecker();
		}
		
		return instance;
	}
		
	// Static, so it can be called without an instance. Returns null when no card is found or
	// /proc/mounts cannot be read.
	public static String getExternalStorages( Context context ) {
		String strSDPath = null;
		if( android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT ){
			BufferedReader bufReader = null;
			try {
			    bufReader = new BufferedReader(new FileReader("/proc/mounts"));
			    ArrayList<String> list = new ArrayList<String>();
			    String line;
			    while ((line = bufReader.readLine()) != null) {
			        // Only lines mentioning vfat or /mnt are considered. The second
			        // space-separated token of a mounts line is its mount point.
			        if (line.contains("vfat") || line.contains("/mnt")) {
			        	StringTokenizer tokens = new StringTokenizer(line, " ");
			            tokens.nextToken();
			            String mount_point = tokens.nextToken();
			            // The primary external storage mount is always kept and skips the vold
			            // filter below.
			            if(mount_point.equals(Environment.getExternalStorageDirectory().getPath())){
			                list.add(mount_point);
			                continue;
			            }
			            // Any other mount is kept only when it is backed by a vold block device
			            // and is not a secure, asec, obb, device-mapper or tmpfs mount.
			            if (line.contains("/dev/block/vold")) {
			                if (!line.contains("/mnt/secure")
			                        && !line.contains("/mnt/asec")
			                        && !line.contains("/mnt/obb")
			                        && !line.contains("/dev/mapper")
			                        && !line.contains("tmpfs")) {
			                    list.add(mount_point);
			                }
			            }
			        }
			    }
			   
			    String[] out = new String[list.size()];
			    // the last mount point whose path mentions both "ext" and "sd" wins
			    for (int i = 0; i < list.size(); i++) {
			    	// The lowercased copy is used only for matching; the path is stored in its
			    	// original case.
			    	String strTemp = list.get(i).toLowerCase();
			    	if( strTemp.contains("ext") && strTemp.contains("sd")){
			    		strSDPath = list.get(i);
			    	}
			    }
			} catch (FileNotFoundException e) {

			} catch (IOException e) {

			}finally{
				if( bufReader != null ){
					try {
						bufReader.close();
					} catch (IOException e) {
					}
				}
			}
		}else{
			// An empty path is passed. The absolute path of the returned file becomes the result,
			// and a null file leaves the result null.
			File f = FileManager.getInstance().getSecondaryStorage( context, "" );
			if( f != null ) strSDPath = f.getAbsolutePath();
		}
		
		return strSDPath;
	}
	
	// A path matches when it begins with the detected card path as a case-sensitive string prefix.
	// A null path, or no detected card, gives false.
	public boolean isExternalStorage(Context context, String strPath){
		
		if( strPath == null ) return false;
			
		String strExt = getExternalStorages(context);
		if( strExt == null ){
			return false;
		}
		
		if( strPath.startsWith(strExt) ){
			return true;
		}
		
		return false;
	}
	
	// A negative size becomes null, and so does any exception from Formatter.formatFileSize.
	// Otherwise the result is a human-readable size formatted for the context's locale.
	public String getFormattedInternalTotalMemory( Context context ){
		long memory = getInternalTotalMemory(context);
		if( memory < 0 ){
			return null;
		}
		try{
			return Formatter.formatFileSize(context, memory);
		}catch( Exception e ){
			return null;
		}
		
	}
	
	public String getFormattedInternalFreeMemory( Context context ){
		long memory = getInternalFreeMemory(context);
		if( memory < 0 ){
			return null;
		}
		try{
			return Formatter.formatFileSize(context, memory);
		}catch( Exception e ){
			return null;
		}
	}
	
	public String getFormattedExternalTotalMemory( Context context ){
		long memory = getExternalTotalMemory(context);
		if( memory < 0 ){
			return null;
		}
		try{
			return Formatter.formatFileSize(context, memory);
		}catch( Exception e ){
			return null;
		}
	}
	
	public String getFormattedExternalFreeMemory( Context context ){
		long memory = getExternalFreeMemory(context);
		if( memory < 0 ){
			return null;
		}
		try{
			return Formatter.formatFileSize(context, memory);
		}catch( Exception e ){
			return null;
		}
	}
	
	// Measured on Environment.getExternalStorageDirectory(). Here bytesAvailable holds the block
	// size: for example, 4096-byte blocks times 1,000,000 blocks gives 4,096,000,000 bytes. The
	// int values from the older getters are widened to long before the multiplication, so the
	// product does not overflow an int.
	public long getInternalTotalMemory( Context context ){
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
		long bytesAvailable = 0; 
		long bytesTotal = 0;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) { 
			bytesAvailable = stat.getBlockSizeLong(); 
			bytesTotal = stat.getBlockCountLong(); 
			
		} else { 
			bytesAvailable = stat.getBlockSize(); 
			bytesTotal = stat.getBlockCount(); 
		}
		
		bytesTotal = bytesTotal * bytesAvailable;

		return bytesTotal;
	}
	
	// Uses the available block count, which StatFs limits to blocks usable by applications.
	// getFreeMemorySize uses free blocks, which also include reserved blocks.
	public long getInternalFreeMemory( Context context ){
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
		long bytesAvailable = 0; 
		long bytesFree = 0;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) { 
			bytesAvailable = stat.getBlockSizeLong(); 
			bytesFree = stat.getAvailableBlocksLong(); 
			
		} else { 
			bytesAvailable = stat.getBlockSize(); 
			bytesFree = stat.getAvailableBlocks(); 
		}
		
		bytesFree = bytesFree * bytesAvailable;
		
		return bytesFree;
	}
	
	// Each call runs getExternalStorages again, so before KitKat it rereads /proc/mounts every
	// time.
	public long getExternalTotalMemory( Context context ){
		String strSDPath = getExternalStorages(context);
		if( strSDPath == null ){
			return -1;
		}
		
		StatFs stat = new StatFs(strSDPath);
		
		long bytesAvailable = 0; 
		long bytesTotal = 0;
				
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) { 
			bytesAvailable = stat.getBlockSizeLong(); 
			bytesTotal = stat.getBlockCountLong(); 
			
		} else { 
			bytesAvailable = stat.getBlockSize(); 
			bytesTotal = stat.getBlockCount(); 
		}
		
		bytesTotal = bytesTotal * bytesAvailable;
				
		return bytesTotal;
	}
	
	public long getExternalFreeMemory( Context context ){
		String strSDPath = getExternalStorages(context);
		if( strSDPath == null ){
			return -1;
		}
		
		StatFs stat = new StatFs(strSDPath);
		
		long bytesAvailable = 0; 
		long bytesFree = 0;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) { 
			bytesAvailable = stat.getBlockSizeLong(); 
			bytesFree = stat.getAvailableBlocksLong(); 
		} else { 
			bytesAvailable = stat.getBlockSize(); 
			bytesFree = stat.getAvailableBlocks(); 
		}
		
		bytesFree = bytesFree * bytesAvailable;
		
		return bytesFree;
	}
	
	// True only in the MEDIA_MOUNTED state, so a read-only mount counts as unavailable.
	private boolean externalMemoryAvailable() {
		return android.os.Environment.getExternalStorageState().equals( android.os.Environment.MEDIA_MOUNTED);
	}
	
	@SuppressLint("NewApi")
	public long getAvailableExternalMemorySize() {
		if (externalMemoryAvailable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize, availableBlocks;
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
				blockSize = stat.getBlockSizeLong();
				availableBlocks = stat.getAvailableBlocksLong();				
			} else {
				blockSize = stat.getBlockSize();
				availableBlocks = stat.getAvailableBlocks();
			}
			return availableBlocks * blockSize;
		} else {
			return -1;
		}
	}
	
	public long getFreeMemorySize(){
		return getFreeMemorySize(null);
	}
	// A null path means the primary external storage directory. The mounted check concerns primary
	// storage and applies even when another path is given. Free blocks include reserved blocks, so
	// this can exceed the available-bytes figures.
	public long getFreeMemorySize( String strPath ){
		if (externalMemoryAvailable()) {
			StatFs stat = null;
			if( strPath == null ){
				File path = Environment.getExternalStorageDirectory();
				stat = new StatFs(path.getPath());
			}else{
				stat = new StatFs(strPath);
			}
			long blockSize, availbleBlocks;
			if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2 ){
				blockSize = stat.getBlockSizeLong();
				availbleBlocks = stat.getFreeBlocksLong();
			}else{
				blockSize = stat.getBlockSize();
				availbleBlocks = stat.getFreeBlocks();
			}
			return availbleBlocks * blockSize;
		}else{
			return -1;
		}
	}
	
	public long getTotalMemorySize(){
		return getTotalMemorySize(null);
	}
	// Follows the same null-path and mounted rules as getFreeMemorySize, but uses the total block
	// count instead of free blocks.
	public long getTotalMemorySize( String strPath ){
		if (externalMemoryAvailable()) {
			StatFs stat = null;
			if( strPath == null ){
				File path = Environment.getExternalStorageDirectory();	
				stat = new StatFs(path.getPath());
			}else{
				stat = new StatFs(strPath);
			}
			
			long blockSize, availbleBlocks;
			if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2 ){
				blockSize = stat.getBlockSizeLong();
				availbleBlocks = stat.getBlockCountLong();
			}else{
				blockSize = stat.getBlockSize();
				availbleBlocks = stat.getBlockCount();
			}
			return availbleBlocks * blockSize;
		}else{
			return -1;
		}
	}	
	
	@SuppressLint("NewApi")
	public long getAvailableExternalMemorySize( String strPath ) {
		if (externalMemoryAvailable()) {
			StatFs stat = new StatFs(strPath);
			long blockSize, availableBlocks;
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
				blockSize = stat.getBlockSizeLong();
				availableBlocks = stat.getAvailableBlocksLong();				
			} else {
				blockSize = stat.getBlockSize();
				availableBlocks = stat.getAvailableBlocks();
			}
			return availableBlocks * blockSize;
		} else {
			return -1;
		}
	}
}
