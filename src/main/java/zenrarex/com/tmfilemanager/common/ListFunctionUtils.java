/*
 * Builds FileItem lists from the phone's file system: the children of one folder, or a recursive
 * scan of the internal storage root and, when present, the SD card, filtered by a predicate and
 * sorted newest first. Each File becomes a FileItem through toFileItem, which fills in name, path,
 * size and dates. When MainActivity.mMds exists, toFileItem also sets the tag and favourite marks
 * from that database, and the listing methods call getDataSource first so that it does. Hidden
 * entries are skipped, and hidden folders are not entered, unless the setting shows them. The
 * category methods replace a static mTemp list and return a copy of it.
 */
package zenrarex.com.tmfilemanager.common;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;

import zenrarex.com.tmfilemanager.activity.MainActivity;
import zenrarex.com.tmfilemanager.data.FileItem;
import zenrarex.com.tmfilemanager.data.SecretFileItem;
import zenrarex.com.tmfilemanager.database.ManagerDataSource;
import zenrarex.com.tmfilemanager.settings.MyFileSettings;
import zenrarex.com.tmfilemanager.utils.SortFileUtils;

/**
 * Lists of phone files: a folder, the categories found on the storage roots, tagged, favourite and
 * secret files. Every item carries its favourite/tag state from the local database.
 * The category lists last computed are kept in mTemp*Content for the screens that reuse them.
 */
public class ListFunctionUtils {

    /**
     * Each of these is replaced, not cleared, by its list method. Callers get a copy, so a screen
     * that edits its returned list leaves these unchanged.
     */
    public static ArrayList<FileItem> mTempDocuContent = new ArrayList<>();
    public static ArrayList<FileItem> mTempAppContent = new ArrayList<>();
    public static ArrayList<FileItem> mTempZipContent = new ArrayList<>();
    public static ArrayList<FileItem> mTempRecentContent = new ArrayList<>();
    public static ArrayList<FileItem> mTempHugeContent = new ArrayList<>();

    /**
     * Lower-case entries, matched against getExtension, which lower-cases a name's extension.
     */
    private static final HashSet<String> DOCUMENT_EXT = new HashSet<>(Arrays.asList(
            "pdf", "txt", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "hwp", "csv", "xml", "html", "htm"));
    private static final HashSet<String> ZIP_EXT = new HashSet<>(Arrays.asList("zip", "rar", "7z", "gz", "tar"));

    /**
     * A predicate over File, shared by the folder listing and the recursive scan.
     */
    private interface Filter {
        boolean accept(File file);
    }

    private ListFunctionUtils() {
    }

    /** The database of tags, favourites and secret files (MainActivity's, opened here if not yet). */
    static synchronized ManagerDataSource getDataSource(Context context) {
        // The check and the creation run under the class lock, so two threads asking at once share
        // one instance. The application context keeps an activity from being held by the database.
        if (MainActivity.mMds == null) {
            MainActivity.mMds = new ManagerDataSource(context.getApplicationContext());
        }
        return MainActivity.mMds;
    }

    /** "photo.JPG" gives "jpg"; a name without a dot gives "". */
    public static String getExtension(String name) {
        return SortFileUtils.getExtension(name).toLowerCase(Locale.ROOT);
    }

    /** A byte count for display: "512 B", "1.5 KB", "12.3 MB", "1.2 GB". */
    public static String formatCalculatedSize(long bytes) {
        // Below 1024 there is no fraction: 1000 gives "1000 B".
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = -1;
        // 1536 is divided once to 1.5 with unit 0, giving "1.5 KB". The loop stops at TB, so 2048
        // TB prints as "2048.0 TB".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    static FileItem toFileItem(File file) {
        FileItem item = new FileItem();
        item.setName(file.getName());
        item.setPath(file.getAbsolutePath());
        // Folders get the size "0" instead of the value File.length reports for them.
        item.setSize(String.valueOf(file.isDirectory() ? 0 : file.length()));
        String date = Utils.formatDate(file.lastModified());
        item.setRegDate(date);
        item.setSModifedDate(date);
        // Without the database, the item keeps its default tag and favourite values.
        if (MainActivity.mMds != null) {
            FileItem db = MainActivity.mMds.checkFile(item.getPath());
            if (db != null) {
                item.setTagName(db.getTagName());
                if (db.getFavorite()) {
                    item.setFavorite(true);
                    // The id comes from the favourite row, which is looked up separately by path.
                    item.setId(MainActivity.mMds.checkFavoriteFile(item.getPath()).getId());
                }
            }
        }
        return item;
    }

    static boolean visible(File file) {
        // On Android, File.isHidden is true for names that start with a dot.
        return !file.isHidden() || MyFileSettings.getShowHiddenFiles();
    }

    /** The entries of a folder. */
    public static ArrayList<FileItem> listFiles(String path, Context context) {
        return listChildren(path, context, file -> true);
    }

    /** The sub-folders of a folder. */
    public static ArrayList<FileItem> listFolders(String path, Context context) {
        return listChildren(path, context, File::isDirectory);
    }

    private static ArrayList<FileItem> listChildren(String path, Context context, Filter filter) {
        getDataSource(context);
        ArrayList<FileItem> list = new ArrayList<>();
        // listFiles returns null for a missing path, a non-folder or a read error, which yields an
        // empty list.
        File[] children = new File(path).listFiles();
        if (children != null) {
            for (File child : children) {
                if (filter.accept(child) && visible(child)) {
                    list.add(toFileItem(child));
                }
            }
        }
        return list;
    }

    /** Files below the storage roots that pass the filter, newest first. */
    private static ArrayList<File> scan(Filter filter) {
        ArrayList<File> found = new ArrayList<>();
        // The internal root is always scanned. The SD card root is scanned only when
        // Utils.isSDcardDirectory(true) is true.
        scan(new File(Utils.getInternalDirectoryPath()), filter, found);
        if (Utils.isSDcardDirectory(true)) {
            scan(new File(Utils.getSDcardDirectoryPath()), filter, found);
        }
        // b is compared with a, which reverses the order so the largest lastModified comes first.
        Collections.sort(found, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        return found;
    }

    private static void scan(File dir, Filter filter, ArrayList<File> found) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // A hidden folder is skipped with everything under it, so visible files inside it are
            // not found either.
            if (!visible(child)) {
                continue;
            }
            // Folders are only descended into and never added, so each scan result is a file.
            if (child.isDirectory()) {
                scan(child, filter, found);
            } else if (filter.accept(child)) {
                found.add(child);
            }
        }
    }

    private static ArrayList<FileItem> listAll(Context context, Filter filter) {
        getDataSource(context);
        ArrayList<FileItem> list = new ArrayList<>();
        for (File file : scan(filter)) {
            list.add(toFileItem(file));
        }
        return list;
    }

    public static ArrayList<FileItem> listAllImageFiles(Context context) {
        return listAll(context, MimeTypes::isPicture);
    }

    public static ArrayList<FileItem> listAllVideoFiles(Context context) {
        return listAll(context, MimeTypes::isVideo);
    }

    public static ArrayList<FileItem> listAllAudioFiles(Context context) {
        return listAll(context, file -> {
            String type = MimeTypes.getMimeType(file);
            return type != null && type.startsWith("audio/");
        });
    }

    /**
     * The folders that hold pictures, the one with the newest picture first. Each item is a folder
     * entry (object type "D"): name = folder name, size = number of pictures, path = its newest
     * picture (the cover).
     */
    public static ArrayList<FileItem> listAllImageFolders(Context context) {
        getDataSource(context);
        // The LinkedHashMap keeps the order in which folders are first met. Because scan is newest
        // first, each folder's first picture is its newest. For example, A/1, B/2, A/3 gives A [1,
        // 3] and then B [2].
        LinkedHashMap<String, ArrayList<File>> folders = new LinkedHashMap<>();
        for (File file : scan(MimeTypes::isPicture)) {
            String folder = file.getParentFile().getAbsolutePath();
            if (!folders.containsKey(folder)) {
                folders.put(folder, new ArrayList<>());
            }
            folders.get(folder).add(file);
        }
        ArrayList<FileItem> list = new ArrayList<>();
        for (ArrayList<File> pictures : folders.values()) {
            // The dates, path and marks come from the cover picture, then name and size are
            // overwritten for the folder entry.
            FileItem item = toFileItem(pictures.get(0));
            item.setName(pictures.get(0).getParentFile().getName());
            item.setSize(String.valueOf(pictures.size()));
            item.setSObjectType("D");
            list.add(item);
        }
        return list;
    }

    /** The pictures of a folder, given by its path or by its name (any folder of that name), newest first. */
    public static ArrayList<FileItem> listAllImageFolderFiles(Context context, String folder) {
        final File dir = new File(folder);
        // A relative or non-existing path is taken as a name, so "Camera" matches every folder
        // called Camera on either root.
        final boolean byPath = dir.isAbsolute() && dir.isDirectory();
        return listAll(context, file -> MimeTypes.isPicture(file) && (byPath
                ? file.getParentFile().equals(dir) : file.getParentFile().getName().equals(folder)));
    }

    public static ArrayList<FileItem> listAllDocumentFiles(Context context) {
        mTempDocuContent = listAll(context, file -> DOCUMENT_EXT.contains(getExtension(file.getName())));
        return new ArrayList<>(mTempDocuContent);
    }

    public static ArrayList<FileItem> listAllAPKFiles(Context context) {
        mTempAppContent = listAll(context, file -> "apk".equals(getExtension(file.getName())));
        return new ArrayList<>(mTempAppContent);
    }

    public static ArrayList<FileItem> listAllZipFiles(Context context) {
        mTempZipContent = listAll(context, file -> ZIP_EXT.contains(getExtension(file.getName())));
        return new ArrayList<>(mTempZipContent);
    }

    /** Files changed within the last days. */
    public static ArrayList<FileItem> listDaysFiles(Context context, int days) {
        // The 24L makes the product long. Thirty days is 2,592,000,000 ms, which is past the int
        // range.
        final long since = System.currentTimeMillis() - days * 24L * 60 * 60 * 1000;
        mTempRecentContent = listAll(context, file -> file.lastModified() >= since);
        return new ArrayList<>(mTempRecentContent);
    }

    /** Files of at least the given size. */
    public static ArrayList<FileItem> listHugeFiles(Context context, long bytes) {
        // Only files are measured; folders are scanned, not counted by size.
        mTempHugeContent = listAll(context, file -> file.length() >= bytes);
        return new ArrayList<>(mTempHugeContent);
    }

    /** The existing files that carry the tag. */
    public static ArrayList<FileItem> listTagFiles(String tagName, Context context) {
        // Each result is rebuilt from disk, so its size and dates are current, not the stored
        // ones.
        return existing(getDataSource(context).selectTagNameFiles(tagName));
    }

    /** The existing favourite files. */
    public static ArrayList<FileItem> listFavoriteFiles(Context context) {
        return existing(getDataSource(context).getAllFavorite());
    }

    /**
     * Rows whose file no longer exists are left out of the result. The database itself is not
     * changed here.
     */
    private static ArrayList<FileItem> existing(ArrayList<FileItem> rows) {
        ArrayList<FileItem> list = new ArrayList<>();
        for (FileItem row : rows) {
            File file = new File(row.getPath());
            if (file.exists()) {
                list.add(toFileItem(file));
            }
        }
        return list;
    }

    /** The files kept in the secret folder whose stored copy still exists. */
    public static ArrayList<SecretFileItem> listSecretFiles(Context context) {
        ArrayList<SecretFileItem> list = new ArrayList<>();
        for (SecretFileItem item : getDataSource(context).getAllSecretFile()) {
            // The check is on the stored copy's current path, not on where the file came from.
            if (new File(item.getCurrentPath()).exists()) {
                list.add(item);
            }
        }
        return list;
    }
}
