/*
 * Receives download progress as a percent plus a DOWNLOADING, SUCCESS or FAIL status.
 */
package zenrarex.com.tmfilemanager.network.updown;

public interface DownloadProgressListener {

    int DOWNLOADING = 0;
    int SUCCESS = -1;
    int FAIL = -2;

    void update(int percent, int status);
}
