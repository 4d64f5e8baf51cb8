/*
 * Maps lower-case file extensions to MIME types and list icons in two static tables, filled once
 * when the class loads. Icons come first from explicit lists for PDF, APK, documents and archives,
 * then from the MIME family for images, video and audio. Every lookup reduces a name through
 * ListFunctionUtils.getExtension. A null name string or an unknown extension therefore gives null,
 * false or 0 instead of a value.
 */
package zenrarex.com.tmfilemanager.common;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

import zenrarex.com.tmfilemanager.R;

/**
 * File types by extension: MIME type, kind (picture, video, PDF) and list icon.
 */
public final class MimeTypes {

    private static final HashMap<String, String> MIME_TYPES = new HashMap<>();
    private static final HashMap<String, Integer> ICONS = new HashMap<>();

    static {
        // Each pair is an extension and its MIME type. An extension listed twice would keep the
        // later type.
        String[][] types = {
                {"jpg", "image/jpeg"}, {"jpeg", "image/jpeg"}, {"png", "image/png"}, {"gif", "image/gif"},
                {"bmp", "image/bmp"}, {"webp", "image/webp"},
                {"mp4", "video/mp4"}, {"3gp", "video/3gpp"}, {"mkv", "video/x-matroska"}, {"avi", "video/x-msvideo"},
                {"mov", "video/quicktime"}, {"wmv", "video/x-ms-wmv"}, {"webm", "video/webm"},
                {"mp3", "audio/mpeg"}, {"wav", "audio/x-wav"}, {"ogg", "audio/ogg"}, {"m4a", "audio/mp4"},
                {"aac", "audio/aac"}, {"flac", "audio/flac"}, {"wma", "audio/x-ms-wma"},
                {"pdf", "application/pdf"}, {"txt", "text/plain"}, {"html", "text/html"}, {"htm", "text/html"},
                {"xml", "text/xml"}, {"csv", "text/csv"},
                {"doc", "application/msword"},
                {"docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
                {"xls", "application/vnd.ms-excel"},
                {"xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
                {"ppt", "application/vnd.ms-powerpoint"},
                {"pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
                {"hwp", "application/x-hwp"},
                {"zip", "application/zip"}, {"rar", "application/x-rar-compressed"}, {"7z", "application/x-7z-compressed"},
                {"gz", "application/gzip"}, {"tar", "application/x-tar"},
                {"apk", "application/vnd.android.package-archive"}
        };
        for (String[] type : types) {
            MIME_TYPES.put(type[0], type[1]);
        }
        ICONS.put("pdf", R.drawable.core_ic_pdf);
        ICONS.put("apk", R.drawable.core_ic_apk);
        for (String ext : new String[]{"txt", "html", "htm", "xml", "csv", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "hwp"}) {
            ICONS.put(ext, R.drawable.core_ic_document);
        }
        for (String ext : new String[]{"zip", "rar", "7z", "gz", "tar"}) {
            ICONS.put(ext, R.drawable.core_ic_zip);
        }
        // This runs after the explicit icon entries, whose extensions are none of image, video or
        // audio, so nothing is overwritten. Every extension in MIME_TYPES ends up with an icon.
        for (String ext : MIME_TYPES.keySet()) {
            String mime = MIME_TYPES.get(ext);
            if (mime.startsWith("image/")) {
                ICONS.put(ext, R.drawable.core_ic_image);
            } else if (mime.startsWith("video/")) {
                ICONS.put(ext, R.drawable.core_ic_video);
            } else if (mime.startsWith("audio/")) {
                ICONS.put(ext, R.drawable.core_ic_audio);
            }
        }
    }

    private MimeTypes() {
    }

    private static String extension(String name) {
        // A null name maps to an extension that neither table holds.
        return name == null ? "" : ListFunctionUtils.getExtension(name);
    }

    /** The MIME type of a file by its extension, or null when the extension is not known. */
    public static String getMimeType(File file) {
        return MIME_TYPES.get(extension(file.getName()));
    }

    /** The list icon for an extension (with or without its dot), or 0 when there is none. */
    public static int getIconForExt(String ext) {
        if (ext == null) {
            return 0;
        }
        // ".JPG" and "jpg" both find the image icon; an extension not in ICONS gives 0.
        Integer icon = ICONS.get(ext.startsWith(".") ? ext.substring(1).toLowerCase(Locale.ROOT) : ext.toLowerCase(Locale.ROOT));
        return icon == null ? 0 : icon;
    }

    public static boolean isPicture(File file) {
        return isPicture(file.getName());
    }

    /**
     * The check uses the name only; the file's content is never read.
     */
    public static boolean isPicture(String name) {
        String mime = MIME_TYPES.get(extension(name));
        return mime != null && mime.startsWith("image/");
    }

    public static boolean isVideo(File file) {
        return isVideo(file.getName());
    }

    public static boolean isVideo(String name) {
        String mime = MIME_TYPES.get(extension(name));
        return mime != null && mime.startsWith("video/");
    }

    public static boolean isPdf(File file) {
        return isPdf(file.getName());
    }

    public static boolean isPdf(String name) {
        // Case-insensitive through getExtension, so "REPORT.PDF" counts as a PDF.
        return "pdf".equals(extension(name));
    }
}
