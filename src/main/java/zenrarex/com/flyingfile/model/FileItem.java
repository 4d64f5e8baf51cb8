package zenrarex.com.flyingfile.model;

import android.content.pm.ApplicationInfo;

import java.io.File;

/**
 * A file of the FlyingFile lists, with what the media and app searches add to it.
 */
public class FileItem extends File {

    public enum DELETE {
        SUCCESS,
        NONEMPTY
    }

    private boolean isDirectory = false;
    private long dateTaken = 0;
    private String strThumbnailPath;
    private String strFileType;
    private ApplicationInfo applicationInfo;

    public FileItem(String path) {
        super(path);
    }

    /** A folder that cannot be listed (e.g. /storage/emulated/0 seen from its parent) is marked by hand. */
    public void setDirectory(boolean isDirectory) {
        this.isDirectory = isDirectory;
    }

    @Override
    public boolean isDirectory() {
        return isDirectory || super.isDirectory();
    }

    /** The ".." entry that leads to the parent folder. */
    public boolean isDot() {
        return getName().equals("..");
    }

    public long getDateTaken() {
        return dateTaken;
    }

    public void setDateTaken(long dateTaken) {
        this.dateTaken = dateTaken;
    }

    public String getStrThumbnailPath() {
        return strThumbnailPath;
    }

    public void setStrThumbnailPath(String strThumbnailPath) {
        this.strThumbnailPath = strThumbnailPath;
    }

    public void setStrFileType(String strFileType) {
        this.strFileType = strFileType;
    }

    public void setApplicationInfo(ApplicationInfo applicationInfo) {
        this.applicationInfo = applicationInfo;
    }
}
