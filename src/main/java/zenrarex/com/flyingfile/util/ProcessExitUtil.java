/*
 * Resets the session state held in MyApplication and in stored preferences. It clears the current
 * PC path, sets the current mobile path to the received-storage location, sets the main tab mode
 * to -1 and sets the stored maximum storage to 0.
 */
package zenrarex.com.flyingfile.util;

import android.content.Context;

import zenrarex.com.tmfilemanager.MyApplication;

public class ProcessExitUtil {
	private static ProcessExitUtil instance;
	
	public static ProcessExitUtil getInstance(){
		if( instance == null ){
			instance = new ProcessExitUtil();
		}
		
		return instance;
	}
	
	public void processExit( Context context, String strPCName ){
		processExit(context);
	}
	public void processExit( Context context ){
		MyApplication app = (MyApplication)(context.getApplicationContext());
		
		app.setStrCurrentPCPathForFileTransfer(null);
		
		app.setStrCurrentMobilePath(app.getReceivedStorage(context) );
		MyApplication.MAIN_TAB_CURRENT_MODE = -1;
		
		SharedPreferenceUtil.getInstance().setMaxStorage(context, 0L);
	}
}
