/*
 * Streams an OkHttp response body into a file and also offers a key-to-folder-name hash and a
 * recursive delete. saveInputStreamToDirectory creates the directory if needed and replaces any
 * file with the same name. It copies the body in 1 KB reads through an 8 KB buffer, reports a
 * percent after each read, and ends with a SUCCESS or FAIL update to the optional listener.
 */
package zenrarex.com.tmfilemanager.network.updown;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import zenrarex.com.flyingfile.util.UnitTransfer;
import zenrarex.com.tmfilemanager.network.TextUtils;

import okhttp3.ResponseBody;

public class DiskUtils {

    /**
     * Returns the absolute path of the written file. Throws IOException if the directory can't be
     * created, an old file can't be removed, or the copy fails.
     */
    public static String saveInputStreamToDirectory(final ResponseBody body,
                                                    final String diretory,
                                                    final String filename,
                                                    DownloadProgressListener listener) throws IOException {

        File direct = new File(diretory);
        if (!direct.exists()) {
            if (!direct.mkdirs()) {
                throw new IOException("Failed Creating  Directory");
            }
        }

        File finalFile = new File(direct, filename);
        if (finalFile.exists()) {
            if (!finalFile.delete()) {
                throw new IOException("Failed Deleting Existing File for Overwrite");
            } else {
                finalFile = new File(direct, filename);
            }
        }
        String resultFilePath = null;
        InputStream bis = null;
        OutputStream output = null;
        try {
            byte data[] = new byte[1024];
            long total = 0;
            // contentLength is -1 when the length is unknown, which makes every percent negative.
            // A length of 0 makes the division throw, which ends in the FAIL path.
            final long fileSize = body.contentLength();
            bis = new BufferedInputStream(body.byteStream(), 1024 * 8);
            output = new FileOutputStream(finalFile);
            long startTime = System.currentTimeMillis();
            while (true) {
                int count;
                if ((count = bis.read(data)) != -1) {
                    total += count;
                    final String totalSize = TextUtils.sizeConverter(String.valueOf(fileSize));
                    final String downloadFileSize = TextUtils.sizeConverter(String.valueOf(total));
                    // Computed as a long before the int cast, so large files don't overflow; for
                    // example, 512 of 2048 bytes gives 25.
                    final int percent = (int) (total * 100 / fileSize);
                    if (listener != null) listener.update(percent, DownloadProgressListener.DOWNLOADING);
                    output.write(data, 0, count);
                } else {
                    break;
                }

            }
            output.flush();
            output.close();
            bis.close();
            if (listener != null) listener.update(100, DownloadProgressListener.SUCCESS);
        } catch (Exception e) {
            if (listener != null) listener.update(0, DownloadProgressListener.FAIL);
            closeQuietly(output);
            closeQuietly(bis);
            body.close();
            throw e;
        } finally {
            // Runs on both paths, but the path is returned only when no exception escaped.
            resultFilePath = finalFile.getAbsolutePath();
        }
        return resultFilePath;
    }

    private static void closeQuietly(Closeable c) {
        // Null-safe and swallows close errors, so cleanup in the catch can't replace the exception
        // being rethrown.
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    /** Hex MD5 of key, used as a folder name per download url; the key's hash code if MD5 is missing. */
    public static String hashKeyForDisk(String key) {
        try {
            // getBytes uses the platform default charset, so a key gives the same hash only under
            // the same charset.
            return UnitTransfer.getInstance().byteArrayToHex(MessageDigest.getInstance("MD5").digest(key.getBytes()));
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(key.hashCode());
        }
    }

    /** Deletes a file, or a folder with everything in it. */
    public static void deleteFiles(File file) {
        // listFiles gives null for a plain file, which ends the recursion. Children are deleted
        // first because a folder must be empty to be deleted, and failed deletes are ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFiles(child);
            }
        }
        file.delete();
    }
}
