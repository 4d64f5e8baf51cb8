/*
 * Lazily created singleton that reports whether the language of the device's configured locale is
 * Korean, Japanese or something else. A null context gives ETC.
 */
package zenrarex.com.flyingfile.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class LanguageUtil {
	private static LanguageUtil instance;
	
	public static LanguageUtil getInstance(){
		if( instance == null ){
			instance = new LanguageUtil();
		}
		
		return instance;
	}
	
	public enum Language{
		ETC,
		KOREAN,
		JAPANESE
	}
	
	public Language getLanguage( Context context ){
		if( context == null ) return Language.ETC;
		
		Configuration config = context.getResources().getConfiguration();
        String sLang = config.locale.getLanguage();
        
        // The lowercased language code is compared with the codes of the Locale constants, so only
        // the language part counts and the region is ignored.
        if( sLang.toLowerCase().equals(Locale.KOREAN.getLanguage()) ){
        	return Language.KOREAN;
        }else if( sLang.toLowerCase().equals(Locale.JAPANESE.getLanguage()) ){
        	return Language.JAPANESE;
        }
        
        return Language.ETC;
	}
}
