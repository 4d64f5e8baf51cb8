/*
 * Classifies files into integer category codes using whether the file is a directory and its
 * lowercase file-name suffix, and maps those codes to display labels. getFilyType(File) handles
 * directories itself and passes every other name to the name-based overload. getStrFileType and
 * getStrFileTypeNum both call getFilyType(File) and translate its code. The class keeps no state,
 * so any instance gives the same answers.
 */
package zenrarex.com.flyingfile.util;

import android.annotation.SuppressLint;

import java.io.File;

@SuppressLint("DefaultLocale")
public class FileTypeUtil {
	
	/**
	 * FLAG_UNKNOWN is the result for a name that matches no listed suffix and has no dot-separated
	 * extension.
	 */
	public static final int FLAG_UNKNOWN = 0;
	public static final int FLAG_DIRECTORY = 10;
	public static final int FLAG_PICTURE = 21;
	public static final int FLAG_MOVIE = 22;
	public static final int FLAG_MUSIC = 23;
	public static final int FLAG_DOCUMENT = 24;
	public static final int FLAG_OTHERS = 25;
	public static final int FLAG_APP = 26;

	public static final String FLAG_STRING_PICTURE = "Picture";
	public static final String FLAG_STRING_MOVIE = "Movie";
	public static final String FLAG_STRING_MUSIC = "Music";
	public static final String FLAG_STRING_APP = "App";
	public static final String FLAG_STRING_DIRECTORY = "Folder";
	public static final String FLAG_STRING_DOCUMENT = "Document";
	public static final String FLAG_STRING_UNKNOWN = "etc";

	
	/**
	 * The directory check runs before the name is looked at, so a folder named "photos.jpg" still
	 * gives FLAG_DIRECTORY.
	 */
	public int getFilyType(File file){
		int type = FLAG_UNKNOWN;
		String name = file.getName().toLowerCase();
		if(file.isDirectory()){
			return FLAG_DIRECTORY;
		}else{
			type = getFilyType(name);
		}
		return type;
	}
	
	/**
	 * Matching ignores case because the name is lowercased first. The categories are tested in the
	 * order picture, movie, music, document, app, so the first suffix that matches decides the
	 * result.
	 */
	public int getFilyType(String fileName){
		int type = FLAG_UNKNOWN;
		
		String name = fileName;
		if(name != null ){
			name = name.toLowerCase();
		}
		if(name.endsWith(".jpg")  ||
			name.endsWith(".jpeg") || 
			name.endsWith(".png")  ||
			name.endsWith(".bmp")  ||
			name.endsWith(".gif")  ||
			name.endsWith(".tif")  ||
			name.endsWith(".tiff") ||
			name.endsWith(".pcx")){
			
			type = FLAG_PICTURE;
		}else if(name.endsWith(".mp4")  ||
				 name.endsWith(".avi")  ||
				 name.endsWith(".mpeg") ||
				 name.endsWith(".asf")  ||
				 name.endsWith(".wmv")  ||
				 name.endsWith(".mpg")  ||
				 name.endsWith(".k3g")  ||
				 name.endsWith(".3gp")  ||
				 name.endsWith(".skm")  ||
				 name.endsWith(".mkv")  ||
				 name.endsWith(".swf")  ||
				 name.endsWith(".mov")  ||
				 name.endsWith(".flv")){
			type = FLAG_MOVIE;
		}else if(name.endsWith(".mp3")  ||
				name.endsWith(".wav")  ||
				name.endsWith(".mid")  ||
				name.endsWith(".flac") ||
				name.endsWith(".ape")  ||
				name.endsWith(".wma")  ||
				name.endsWith(".ogg")){
			type = FLAG_MUSIC;
		}else if(name.endsWith(".hwp")  ||
				name.endsWith(".doc")  ||
				name.endsWith(".docx") ||
				name.endsWith(".xls")  ||
				name.endsWith(".xlsx") ||
				name.endsWith(".ppt")  ||
				name.endsWith(".pptx") ||
				name.endsWith(".txt")  ||
				name.endsWith(".pdf")){
			type = FLAG_DOCUMENT;
		}else if(name.endsWith(".apk")){
			type = FLAG_APP;
		}else{
			// Any other name with an extension becomes FLAG_OTHERS: "notes.xyz" splits into two
			// parts. "README" gives one part and stays FLAG_UNKNOWN. Because String.split drops
			// trailing empty strings, "file." also splits into one part and stays FLAG_UNKNOWN,
			// while ".bashrc" splits into two and becomes FLAG_OTHERS.
			String arr[] = name.split("\\.");
			if(arr.length >= 2){
				type = FLAG_OTHERS;
			}
		}
		return type;
	}
	
	/**
	 * Returns a display label for the category. For FLAG_OTHERS the label is the raw extension
	 * itself, so "archive.xyz" gives "xyz".
	 */
	public String getStrFileType(File file)
	{
		String str = FLAG_STRING_UNKNOWN;
	
		int iFileType = getFilyType(file);
		String names[] = file.getName().split("\\.");
		
		switch (iFileType) {

		case FileTypeUtil.FLAG_DIRECTORY:
			str =  FLAG_STRING_DIRECTORY;
			break;
		case FileTypeUtil.FLAG_PICTURE:
			str = FLAG_STRING_PICTURE;
			break;
		case FileTypeUtil.FLAG_MOVIE:
			str = FLAG_STRING_MOVIE;
			break;
		case FileTypeUtil.FLAG_MUSIC:
			str = FLAG_STRING_MUSIC;
			break;
		case FileTypeUtil.FLAG_DOCUMENT:
			str = FLAG_STRING_DOCUMENT;
			break;
		case FileTypeUtil.FLAG_OTHERS:

			// An extension longer than ten characters falls back to "etc" instead of being shown
			// as it is.
			if(names[names.length-1].length()>10){
				str = FLAG_STRING_UNKNOWN;
				break;
			}
			str = names[names.length-1];

			break;
			
		case FileTypeUtil.FLAG_APP:
			// The app label is the literal uppercase "APP".
			str = "APP";
			break;
			
		default:
			str = FLAG_STRING_UNKNOWN;
			break;
		}
		return str;
	}
	/**
	 * Returns the category code itself for each case listed. FLAG_APP has no case, so an .apk name
	 * falls through and yields 0, the same as an unknown file.
	 */
	public int getStrFileTypeNum(File file) {
		int str = 0;

		int iFileType = getFilyType(file);
		String names[] = file.getName().split("\\.");

		switch (iFileType) {
		case FileTypeUtil.FLAG_UNKNOWN:
			str = 0;
			break;
		case FileTypeUtil.FLAG_DIRECTORY:
			str = FileTypeUtil.FLAG_DIRECTORY;
			break;
		case FileTypeUtil.FLAG_PICTURE:
			str = FileTypeUtil.FLAG_PICTURE;
			break;
		case FileTypeUtil.FLAG_MOVIE:
			str = FileTypeUtil.FLAG_MOVIE;
			break;
		case FileTypeUtil.FLAG_MUSIC:
			str = FileTypeUtil.FLAG_MUSIC;
			break;
		case FileTypeUtil.FLAG_DOCUMENT:
			str = FileTypeUtil.FLAG_DOCUMENT;
			break;
		case FileTypeUtil.FLAG_OTHERS:

			str = FLAG_OTHERS;

			break;
		}

		return str;
	}

}
