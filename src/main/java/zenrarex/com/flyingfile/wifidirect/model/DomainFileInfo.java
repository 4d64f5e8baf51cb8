/*
 * Holds per-file transfer data: the save path, the size, a position value, a directory flag and a
 * File reference. It also works out a save path that does not clash with an existing non-empty
 * file.
 */
package zenrarex.com.flyingfile.wifidirect.model;

import android.annotation.SuppressLint;

import java.io.File;

import zenrarex.com.flyingfile.util.FileManager;

/**
 * 파일 정보.<br>
 * 전송되는 파일의 크기, 저장 경로 등을 저장한다.<br>
 *
 */
@SuppressLint("NewApi")
public class DomainFileInfo
{

	private String  strFileSavePath   = null;
	private long    nFileSize         = 0;
	private long    nFilePointer      = 0;
	private boolean isDirectory       = false;
	private File file;

	public boolean isDirectory()
	{
		return isDirectory;
	}

	public void setDirectory(boolean isDirectory)
	{
		this.isDirectory = isDirectory;
	}

	public String getStrFileSavePath()
	{
		return strFileSavePath;
	}

	public void setStrFileSavePath(String strFileSavePath)
	{
		this.strFileSavePath = strFileSavePath;
	}

	public long getnFileSize()
	{
		return nFileSize;
	}

	public void setnFileSize(long nFileSize)
	{
		this.nFileSize = nFileSize;
	}

	/**
	 * Tries candidate paths built from the parent folder and FileManager.getAbleFileName. The
	 * first candidate uses a null suffix, then "(0)", "(1)" and so on, and the loop stops at the
	 * first candidate that does not exist. A zero-length file under a candidate name is deleted
	 * and its name reused. Example: if the plain name and the "(0)" candidate both hold data, the
	 * result uses suffix "(1)". The loop has no upper bound.
	 */
	public String getRenameFileSavePath() {
		int id = 0;
		String path = getStrFileSavePath();
		String suffix = null;
		String fileName;
		while(true){

			File file = new File(path);
			fileName = (file.getParent() + "/") + FileManager.getInstance().getAbleFileName( file.getName(), suffix);

			File castFile = new File(fileName);

			// 크기가 0인 파일은 지우고 그 이름을 사용한다.
			if (castFile.exists() && castFile.length() == 0) {
				castFile.delete();
			}

			if(!castFile.exists()) {
				break;
			}

			String name;
			String ext;
			int spos = path.lastIndexOf('.');
			if (spos == -1) {
				ext = "";
				name = path;
			} else {
				name = path.substring(0, spos);
				ext = path.substring(spos);
			}
			name = name + "(" + id + ")" + ext;

			suffix = "(" + id + ")";
			id++;
		}

		// Rebuilds the name from the final suffix; if this throws, the name found inside the loop
		// is returned.
		try{
			File file = new File(path);
			fileName = (file.getParent() + "/") + FileManager.getInstance().getAbleFileName( file.getName(), suffix);
		}catch(Exception e){

		}

		return fileName;
	}

	public long getnFilePointer() {
		return nFilePointer;
	}

	public void setnFilePointer(long nFilePointer) {
		this.nFilePointer = nFilePointer;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}
}
