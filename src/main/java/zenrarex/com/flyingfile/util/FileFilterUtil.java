package zenrarex.com.flyingfile.util;

import java.io.File;

public class FileFilterUtil {

	private static FileFilterUtil instance;

	public static FileFilterUtil getInstance() {
		if (instance == null)
			instance = new FileFilterUtil();
		return instance;
	}

	/**
	 * A MediaStore path is used only when it names an existing file (not a folder). Null and empty
	 * paths are filtered out.
	 */
	public boolean filterCodeOnlyFile(String path) {
		if (path == null || path.length() == 0)
			return false;
		return new File(path).isFile();
	}
}
