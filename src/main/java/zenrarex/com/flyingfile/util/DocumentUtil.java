/*
 * Maps absolute paths on removable storage onto DocumentFile nodes under a tree URI read from
 * SharedPreferenceUtil, so that directory creation, writing and deletion go through the document
 * tree instead of java.io. getExtSdCardPaths finds volume roots and getExtSdCardFolder picks the
 * one prefixing a path. getDocumentFile, mkdirs and the Context-taking getOutputStream strip that
 * root, or the secondary storage name, and walk the remaining segments with findFile from the tree
 * root. getChildAllUri fills a caller-owned name-to-Uri map that documentDelete reads, so it has
 * to be run over the parent folder first. getDeleteFolderSize also removes empty files and folders
 * through java.io while it measures.
 */
package zenrarex.com.flyingfile.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.provider.DocumentFile;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import zenrarex.com.flyingfile.model.FileItem;

public class DocumentUtil {

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static DocumentFile getDocumentFile(@NonNull Context context,
											   String absPath) {
		// With no stored tree URI there is nothing to walk, so null is returned.
		String mobileDefaultUri = SharedPreferenceUtil.getInstance().getMobileDefaultUri(context);
		if (mobileDefaultUri == null)
			return null;

		Uri mobileUri = Uri.parse(mobileDefaultUri);
		if (mobileUri == null)
			return null;

		String fullPathFile = null;
		String extSdCardFolder = getExtSdCardFolder(context, absPath);
		if (extSdCardFolder == null)
			return null;

		// The +1 drops the separator after the root; e.g. root /storage/sd and path
		// /storage/sd/Music/a.mp3 give Music/a.mp3.
		fullPathFile = absPath.substring(extSdCardFolder.length()+1);

		DocumentFile document = DocumentFile.fromTreeUri(context, mobileUri);

		String[] directories = fullPathFile.split("\\/");
		for (int i = 0; i < directories.length; i++) {
			DocumentFile nextFile = document.findFile(directories[i]);
			// Only the last segment is created when missing, as a file with a wildcard MIME type;
			// intermediate folders are never created here and must already exist in the tree.
			if(nextFile == null && i >= directories.length - 1) {
				// 마지막 항목이 없으면 파일로 생성
				document = document.createFile("*/*", directories[i]);
			} else {
				document = nextFile;
			}
		}

		return document;
	}

	/**
	 * Linear scan of direct children only; the first exact, case-sensitive match wins, and null
	 * means no child has that name.
	 */
	public static DocumentFile getSubDocument(DocumentFile document, String name) {
		int nameLength = name.length();
		for (DocumentFile chileFile : document.listFiles()) {
			String uriString = chileFile.getUri().toString();
			// This matches by display name, not by the tail of the document URI string.
			String fileName = chileFile.getName();
			if (name.equals(fileName))
				return chileFile;
		}
		return null;
	}

	/**
	 * Returns the external SD card root that the given path lies under.
	 *
	 * @param context The context.
	 * @param absPath The absolute path to check.
	 * @return The matching SD card root, or null.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static String getExtSdCardFolder(Context context, @NonNull String absPath) {
		String[] extSdCardPaths = getExtSdCardPaths(context);
		try {
			for (int i = 0; i < extSdCardPaths.length; i++) {
				// Plain prefix matching, so the first root in array order that starts absPath is
				// returned.
				if (absPath.startsWith(extSdCardPaths[i])) {
					return extSdCardPaths[i];
				}
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	/**
	 * @return A list of external SD card paths.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private static String[] getExtSdCardPaths(Context context) {
		List<String> paths = new ArrayList<>();
		// getExternalFilesDirs gives the app folder on each volume, and entries may be null for
		// unavailable volumes; the primary one is skipped by comparing with getExternalFilesDir.
		for (File file : context.getExternalFilesDirs("external")) {
			if (file != null && !file.equals(context.getExternalFilesDir("external"))) {
				// Cutting at /Android/data turns e.g. /storage/sd/Android/data/pkg/files/external
				// into the volume root /storage/sd.
				int index = file.getAbsolutePath().lastIndexOf("/Android/data");
				if (index >= 0) {
					String path = file.getAbsolutePath().substring(0, index);
					try {
						// Canonical roots can match the canonical path that getOutputStream passes
						// to getDocumentFile.
						path = new File(path).getCanonicalPath();
					} catch (IOException e) {
						// Keep non-canonical path.
					}
					paths.add(path);
				}
			}
		}

		return paths.toArray(new String[paths.size()]);
	}

	/**
	 * Without a stored tree URI the plain java.io mkdirs is used; otherwise each segment below the
	 * secondary storage root is found or created as a document directory, and any exception yields
	 * false.
	 */
	public static boolean mkdirs(Context context, File file) {
		if (file == null)
			return false;
		String mobileDefaultUri = SharedPreferenceUtil.getInstance().getMobileDefaultUri(context);
		if(mobileDefaultUri == null)
			return file.mkdirs();

		try {
			String filePath = file.getAbsolutePath();
			// The relative part starts one character after the secondary storage folder name; e.g.
			// storage /storage/sd and file /storage/sd/a/b give a/b.
			int storageName = filePath.indexOf(FileManager.getInstance().getSecondaryStorage(context, "").getName());

			String extString = file.getAbsolutePath().substring(
					(storageName + FileManager.getInstance().getSecondaryStorage(context, "").getName().length() + 1),
					file.getAbsolutePath().length());
			String splitStr[] = extString.split("/");
			DocumentFile rootDock = DocumentFile.fromTreeUri(context, Uri.parse(mobileDefaultUri));
			for (String path : splitStr) {
				DocumentFile underFile = rootDock.findFile(path);
				// A missing segment, or one that exists as a file, gets a directory created; the
				// name is then looked up again to continue from it.
				if (underFile == null || underFile.isFile())
					rootDock.createDirectory(path);
				rootDock = rootDock.findFile(path);
				// The method stops at the first segment that still cannot be found and returns
				// false.
				if(rootDock == null)
					return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Strips one leading slash, walks the remaining segments from the tree root, then maps each
	 * child of that folder to its Uri.
	 */
	public static void getChildAllUri(Context context, String path, HashMap<String, Uri> hashMapUri) {
		if (path.startsWith("/")) {
			path = path.substring(1, path.length());
		}

		DocumentFile subRoot = DocumentFile.fromTreeUri(context,
				Uri.parse((SharedPreferenceUtil.getInstance().getMobileDefaultUri(context))));

		if(!TextUtils.isEmpty(path)) {
			String[] splitStr = path.split("/");
			for (String filePath : splitStr) {
				subRoot = subRoot.findFile(filePath);
			}
		}

		DocumentFile[] documentFileList = subRoot.listFiles();

		for(DocumentFile itemUri : documentFileList) {
			Uri fileUri = itemUri.getUri();
			String fileName = "";
			try {
				// Decoding turns encoded slashes and colons back, so the key is the text after
				// whichever comes last; e.g. a document id X:Music/a.mp3 gives a.mp3, and a
				// top-level X:a.mp3 also gives a.mp3. If decoding fails the key is empty.
				fileName = URLDecoder.decode(fileUri.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			int firstLine = fileName.lastIndexOf("/");
			int secondLine = fileName.lastIndexOf(":");
			firstLine = firstLine < secondLine ? secondLine : firstLine;
			String key = fileName.substring(firstLine+1, fileName.length());
			hashMapUri.put(key, fileUri);
		}
	}

	/**
	 * The Uri is looked up by the file's bare name; the result is SUCCESS, NONEMPTY for a folder
	 * with content, or null when delete returns false or any exception is thrown.
	 */
	public static FileItem.DELETE documentDelete(Context context, File deleteFile, HashMap<String, Uri> hashMapUri) {
		try {
			if (deleteFile.isDirectory()) {
				Uri folderUri = hashMapUri.get(deleteFile.getName());
				// This call deletes empty files and subfolders on java.io first, so a folder
				// holding only empties may already be gone when the document delete runs.
				if (getDeleteFolderSize(deleteFile) != 0) {
					return FileItem.DELETE.NONEMPTY;
				} else {
					// 파일 삭제
					if (DocumentFile.fromSingleUri(context, folderUri).delete()) {
						return FileItem.DELETE.SUCCESS;
					}
				}
			} else {
				if (DocumentFile.fromSingleUri(context, hashMapUri.get(deleteFile.getName())).delete())
					return FileItem.DELETE.SUCCESS;
			}
		} catch (Exception e) {
			Log.e("Document", e.toString());
		}
		return null;
	}

	/**
	 * Returns 0 or 1, not a byte total: a folder with a 10-byte a.txt returns 1 at that child; a
	 * folder with only one empty file deletes it, deletes itself and returns 0.
	 */
	public static long getDeleteFolderSize(File f) {
		if (f == null)
			return 0;
		long size = 0;
		if (f.listFiles().length == 0) {
			f.delete();
			return 0;
		}

		for (File file : f.listFiles()) {
			if (file.isFile()) {
				size += file.length();
			} else {
				size += getDeleteFolderSize(file);
			}
			if (file.length() == 0)
				file.delete();
			// Checked after each child so the folder is removed as soon as it becomes empty.
			if (f.listFiles().length == 0) {
				f.delete();
				return 0;
			}
			if (size > 0)
				return 1;
		}

		return size;
	}

	/**
	 * isOverWrite true truncates through the one-argument constructor; false opens in append mode.
	 */
	public static FileOutputStream getOutputStream(File createFileOutputStream, boolean isOverWrite) throws Exception {
		if(isOverWrite) {
			return new FileOutputStream(createFileOutputStream);
		} else {
			return new FileOutputStream(createFileOutputStream, true);
		}
	}

	public static OutputStream getOutputStream(Context context, File createFileOutputStream, boolean isOverWrite) throws Exception {
		DocumentFile document = DocumentFile.fromTreeUri(context, Uri.parse(SharedPreferenceUtil.getInstance().getMobileDefaultUri(context)));
		// The canonical form lets getExtSdCardFolder, whose roots are canonical, match the path.
		String createFileCanonicalPath = createFileOutputStream.getCanonicalPath();
		File compFile = new File(createFileCanonicalPath);
		// An existing file is reopened in "wa" (write-append) mode, or "wt" (truncate) with
		// overwrite. Otherwise a new document is created in the parent, reached through every
		// segment but the last.
		if(compFile.exists()) {
			DocumentFile compDocumeData = DocumentUtil.getDocumentFile(context, createFileCanonicalPath);
			return context.getContentResolver().openOutputStream(compDocumeData.getUri(), isOverWrite ? "wt" : "wa");
		} else {
			// Same relative-path derivation as in mkdirs; the loop below walks every segment but
			// the file name, so those folders must already exist, e.g. via mkdirs on the parent.
			int storageName = createFileOutputStream.getAbsolutePath().indexOf(FileManager.getInstance().getSecondaryStorage(context, "").getName());
			String extString = createFileOutputStream.getAbsolutePath().substring(
					(storageName + FileManager.getInstance().getSecondaryStorage(context, "").getName().length() + 1),
					createFileOutputStream.getAbsolutePath().length());
			String splitStr[] = extString.split("/");

			for (int i = 0; i < splitStr.length - 1; i++) {
				document = document.findFile(splitStr[i]);
			}

			DocumentFile newFile = document.createFile("*/*", createFileOutputStream.getName());
			return context.getContentResolver().openOutputStream(newFile.getUri());
		}
	}
}
