/*
 * Tests whether paths can be written or listed by actually opening files, and decides whether a
 * path lies on secondary storage by comparing it with the directory FileManager returns. The write
 * probes open files in append mode so existing contents are kept, and they delete a probe file
 * only when they created it. Both permission checks do real work only on KitKat and return true on
 * every other API level.
 */
package zenrarex.com.flyingfile.util;

import android.annotation.SuppressLint;
import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class PermissionUtil {
	private static PermissionUtil instance;
	
	public static PermissionUtil getInstance(){
		if( instance == null ){
			instance = new PermissionUtil();
		}
		return instance;
	}
	
	/**
	 * For a directory, the test writes a temporary "a.txt" inside it. For anything else, the path
	 * itself is opened for append, which creates the file if it is missing and leaves it in place.
	 * Any exception gives false.
	 */
	public boolean isAbleFileWritePath(String path){
		try{
			File f = new File( path );
			if( f.isDirectory() ){
				File f2 = new File( path + "/a.txt" );
				// Recording whether the file already existed keeps a pre-existing a.txt from being
				// deleted after the probe.
				boolean isExist = f2.exists();
				FileOutputStream fos = new FileOutputStream( f2, true );
				fos.close();
				
				if( !isExist ){
					f2.delete();
				}
			}else{
				FileOutputStream fos = new FileOutputStream( f, true );
				fos.close();
			}
		}catch( Exception e ){
			return false;
		}
		
		return true;
	}
	
	public boolean isSecondaryStorage( Context context, String strPath ){
		boolean isSecondary = false;
		File f = FileManager.getInstance().getSecondaryStorage( context, strPath );
		if( f == null ){
			return isSecondary;
		}
		
		// Both paths are lowercased with Locale.ENGLISH, so the prefix test ignores case and does
		// not depend on the device locale. A null result from FileManager gives false.
		String strSec = f.getAbsolutePath().toLowerCase(Locale.ENGLISH);
		String strPathLowerCaseLocale = strPath.toLowerCase(Locale.ENGLISH);
		
		if( strPathLowerCaseLocale.startsWith(strSec) ){
			isSecondary = true;
		}
		
		return isSecondary;
	}
	
	@SuppressLint("NewApi")
	public boolean isExistPath(String strPath){
		try{
			File f2 = new File( strPath + "/a.txt" );
			boolean isExist = f2.exists();
			FileOutputStream fos = new FileOutputStream( f2, true );
			fos.close();
			
			if( !isExist ){
				f2.delete();
			}
			
			return true;
		}catch( Exception e ){
			File ff = new File( strPath );
			if( ff.isDirectory() ){
				File[] fs = new File( strPath ).listFiles();
				if( fs == null || fs.length == 0 ){
					return false;
				}
				return true;
			}else{
				return false;
			}
		}
	}
	
	@SuppressLint({ "NewApi", "DefaultLocale" })
	public boolean isFolderWritePermission( String strFolderPath ){
		// On any API level other than KitKat this returns true without touching the file system.
		if( android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.KITKAT ){
			return true;
		}
		
		try {
			File f2 = new File( strFolderPath + "/a.txt" );
			boolean isExist = f2.exists();
			FileOutputStream fos = new FileOutputStream( f2, true );
			fos.close();
			
			if( !isExist ){
				f2.delete();
			}
			
			return true;
		} catch (FileNotFoundException e) {
			return false;
		} catch (IOException e) {
			return false;
		}
	}
	
	@SuppressLint({ "NewApi", "DefaultLocale" })
	public boolean isFileWritePermission( String strFilePath ){
		if( android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.KITKAT ){
			return true;
		}
		
		try {
			File f = new File( strFilePath );
			// createNewFile returns false when the file already exists, but that result is not
			// checked, so an existing file still counts as writable. Only an IOException gives
			// false.
			f.createNewFile();
			
			return true;
		} catch (FileNotFoundException e) {
			return false;
		} catch (IOException e) {
			return false;
		}
	}
}
