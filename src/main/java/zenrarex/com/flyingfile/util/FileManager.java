/*
 * File-system helpers shared through a lazily created singleton: free-name generation for saving,
 * locating the secondary storage volume, opening a file in a viewer, caching per-URI JSON text
 * through SharedPreferenceUtil, and recursive path listing. getRenameFileSavePath repeatedly asks
 * getAbleFileName for a name that fits 255 UTF-8 bytes with a numbered suffix, until no file of
 * that name exists, and deletes zero-byte files in its way. getSecondaryStorage is what
 * DocumentUtil uses to cut paths into segments under the removable volume.
 */
package zenrarex.com.flyingfile.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.io.FileFilter;
import java.io.UnsupportedEncodingException;
import java.text.Normalizer;

import zenrarex.com.flyingfile.custom.FileItemStringList;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * 실제 File이나 파일정보를 다루는 클래스
 *
 */

@SuppressLint("NewApi")
@TargetApi(9)
public class FileManager {
	/**
	 * Created on the first getInstance call; the class keeps no other state.
	 */
	private static FileManager instance = null;

	public static FileManager getInstance() {
		if (instance == null) {
			instance = new FileManager();
		}
		return instance;
	}

	/**
	 * 이미 존재하지 않는 저장 경로를 구한다. 0 byte 파일은 지우고 그 이름을 쓴다.
	 *
	 * @param filepath
	 *            file path
	 * @return 사용 가능한 저장 경로
	 */
	public static String getRenameFileSavePath(String filepath) {
		// Decomposed text is recomposed to NFC before names are built and checked.
		if (Normalizer.isNormalized(filepath, Normalizer.Form.NFD)) {
			filepath = Normalizer.normalize(filepath, Normalizer.Form.NFC);
		}
		String ret = null;
		String paren = null;
		int parenIndex = 0;
		while (true) {
			File file = new File(filepath);
			// Each pass builds the candidate from the same filepath plus the current paren; e.g.
			// if photo.jpg exists the next try is photo(0).jpg, then photo(1).jpg.
			ret = file.getParent() + "/" + FileManager.getInstance().getAbleFileName(file.getName(), paren);
			File checkFile = new File(ret);
			// A zero-byte file at the candidate is deleted and its name reused, so an empty
			// leftover never forces a new number.
			if (checkFile.exists() && checkFile.length() == 0) {
				checkFile.delete();
			}
			if (!checkFile.exists()) {
				break; // 사용가능한 이름.
			}
			int lastDot = filepath.lastIndexOf('.');
			String front = "";
			String rear = "";
			if (lastDot == -1) {
				front = filepath;
			} else {
				front = filepath.substring(0, lastDot);
				rear = filepath.substring(lastDot);
			}
			String numberedPath = front + "(" + parenIndex + ")" + rear;
			paren = "(" + parenIndex + ")";
			parenIndex++;

		}
		try {
			File file = new File(filepath);
			// Recomputes the name the loop accepted, from the same filepath and paren.
			ret = file.getParent() + "/" + FileManager.getInstance().getAbleFileName(file.getName(), paren);
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * 경로에 '/'가 정확히 하나인지(루트 바로 아래인지) 확인
	 *
	 * @param path
	 *            file path
	 * @return boolean true/false
	 */
	public static boolean isRootDirectory(String path) {
		// Counts slashes: /sdcard gives 1 and true, /sdcard/a gives 2 and false, a name with no
		// slash gives false.
		int count = 0;
		int index = -1;
		do {
			index = path.indexOf("/", index + 1);
			if (index != -1) {
				count++;
			}
		} while (index != -1);
		if (count == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 두 번째 외부 저장소의 Android/data/package/ 경로를 얻어옴. <br>
	 *
	 * @param context
	 *            context
	 * @return secondary storage path
	 */

	public File getSecondaryPackagePath(Context context) {
		// 지원 os 버전 미만일때
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
			return null;
		}
		File[] files = context.getExternalFilesDirs(null);
		if (files.length > 1) {
			if (files[1] != null) {
				// Index 1 is the first secondary volume; its parent turns
				// .../Android/data/pkg/files into .../Android/data/pkg.
				return files[1].getParentFile();
			} else {
				return null;
			}
		}
		return null;
	}

	public File getSecondaryStorage(Context context, String defaultPath) {
		return getSecondaryStorage(context, new File(defaultPath));
	}

	public File getSecondaryStorage(Context context, File defaultFile) {
		// 지원 os 버전 미만일때
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
			return null;
		}
		File[] files = context.getExternalFilesDirs(null);
		if (files.length > 1) {
			if (files[1] != null) {
				File outFile = files[1];
				// Climbs until the slash-split path has at most 3 parts; the leading slash yields
				// an empty first part, so /storage/sd/Android/data/pkg/files becomes /storage/sd.
				while (outFile.getAbsolutePath().split("/").length > 3) {
					outFile = outFile.getParentFile();
				}
				return outFile;
			} else {
				return null;
			}
		}
		return null;
	}

	// 이름 변환시 파일명을 255이하로 만들어주기 위한 함수
	public String getAbleFileName(String source, String paren) {
		try {
			byte[] b = source.getBytes("utf-8");
			byte[] c = null;
			if (paren != null) {
				c = paren.getBytes("utf-8");
			}
			int count = b.length;
			if (c != null) {
				count += c.length;
			}
			boolean isLong = false;
			byte[] x = "~".getBytes("utf-8");
			String ret = source;
			// The limit is 254 bytes, leaving one for the ~ marker, and the paren's bytes count
			// toward it. Each pass drops the last character of the part before the last dot, keeps
			// the extension, and measures again.
			while (count > 255 - x.length) {
				isLong = true;
				String[] s1dot = null;
				if (ret.contains(".")) {
					s1dot = ret.split("\\.");
					String newret = "";
					for (int a = 0; a < s1dot.length - 1; a++) {
						newret += s1dot[a];
						if (a != s1dot.length - 2) {
							newret += ".";
						}
					}
					ret = newret;
				}
				ret = ret.substring(0, ret.length() - 1);
				if (s1dot != null) {
					ret += "." + s1dot[s1dot.length - 1];
				}
				count = ret.getBytes("utf-8").length;
				if (c != null) {
					count += c.length;
				}
			}
			// A shortened name gets ~ and then the paren before the extension, e.g. stem~(0).ext,
			// which brings the total to at most 255 bytes.
			if (isLong) {
				String[] s1dot = null;
				if (ret.contains(".")) {
					s1dot = ret.split("\\.");
					String newret = "";
					for (int a = 0; a < s1dot.length - 1; a++) {
						newret += s1dot[a];
						if (a != s1dot.length - 2) {
							newret += ".";
						}
					}
					ret = newret + "~";
					if (paren != null) {
						ret += paren;
					}
					ret += "." + s1dot[s1dot.length - 1];
				} else {
					ret += "~";
					if (paren != null) {
						ret += paren;
					}
				}
			} else {
				// A name that already fits gets the paren before its last dot, so report.pdf with
				// (2) gives report(2).pdf; with no paren it is returned unchanged.
				if (ret.contains(".")) {
					if (paren != null) {
						String[] s1dot = ret.split("\\.");
						String newret = "";
						for (int a = 0; a < s1dot.length - 1; a++) {
							newret += s1dot[a];
							if (a != s1dot.length - 2) {
								newret += ".";
							}
						}

						newret += paren;

						newret += "." + s1dot[s1dot.length - 1];

						ret = newret;
					}
				} else {
					if (paren != null) {
						ret += paren;
					}
				}

			}
			return ret;
		} catch (UnsupportedEncodingException e) {
			return null;
		}

	}

	/**
	 * file을 실행하는 메소드
	 *
	 * @param baseDir
	 * @param errorMessage
	 */
	@SuppressLint("DefaultLocale")
	public void executeFile(Context mContext, String baseDir, String errorMessage) {
		File file = new File(baseDir);
		MimeTypeMap map = MimeTypeMap.getSingleton();
		// The extension is the text after the last dot, or the whole name when there is none; an
		// unknown MIME type or no matching activity shows errorMessage as a toast.
		String defaultFileNameNoDot = file.getName();
		String ext = defaultFileNameNoDot.substring(defaultFileNameNoDot.lastIndexOf(".") + 1,
				defaultFileNameNoDot.length());
		String type = map.getMimeTypeFromExtension(ext.toLowerCase());
		if (type != null) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), type);
			try {
				mContext.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * header에 쓸 file id json을 pref에서 읽는다<br>
	 *
	 * @param uri
	 *            uri(gid를 쓴다)
	 * @return 저장된 json, 없으면 빈 json, 파싱 실패 시 null
	 */
	public JSONObject getPrefFileidHeader(Context context, String uri) {
		// No cached string gives a new empty object, while text that fails to parse or is not a
		// JSON object gives null, so callers see two different outcomes.
		String jsonStr = SharedPreferenceUtil.getInstance().getCache(context, uri);
		if (jsonStr == null) {
			return new JSONObject();
		} else {
			JSONParser parser = new JSONParser();
			try {
				return (JSONObject) parser.parse(jsonStr);
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * header에 file id를 json pref에 저장하여 쓴다<br>
	 *
	 * @param uri
	 *            uri(gid를 쓴다)
	 * @param value
	 *            header값
	 * @return 성공/실패 여부
	 */
	public boolean setPrefFileidHeader(Context context, String uri, String value) {
		SharedPreferenceUtil.getInstance().setCache(context, uri, value);
		// Returns true without checking what setCache did.
		return true;
	}

	/**
	 * header에 seq id를 json pref에서 지운다<br>
	 *
	 * @param uri
	 *            uri
	 * @return 성공/실패 여부
	 */
	public boolean removePrefFileidHeader(Context context, String uri) {
		SharedPreferenceUtil.getInstance().removeCache(context, uri);
		return true;
	}

	/**
	 * Depth-first: nonzero-length files are added by absolute path, folders are descended, and a
	 * folder with no such entries is added itself, so empty branches still appear. A null from
	 * listFiles ends that branch without adding anything.
	 */
	public void searchRecursiveAllPath(FileItemStringList arr, String path) throws Exception {
		if (arr == null) {
			throw new Exception("arr is null");
		}
		File file = new File(path);
		if (!file.exists()) {
			throw new Exception("file or path is not exist");
		}
		// 폴더와 0 byte가 아닌 파일만 가져온다.
		File[] files = file.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				if (pathname.isDirectory()) {
					return true;
				} else {
					if (pathname.length() != 0L) {
						return true;
					} else {
						return false;
					}
				}
			}
		});
		if (files == null) {
			return;
		}
		if (files.length == 0) {
			arr.add(path);
		}
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				searchRecursiveAllPath(arr, files[i].getAbsolutePath());
			} else {
				arr.add(files[i].getAbsolutePath());
			}
		}
	}

}
