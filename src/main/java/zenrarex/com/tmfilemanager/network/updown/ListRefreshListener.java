/*
 * Hands the listener a list of FileItems so it can refresh what it shows.
 */
package zenrarex.com.tmfilemanager.network.updown;

import java.util.ArrayList;

import zenrarex.com.tmfilemanager.data.FileItem;

public interface ListRefreshListener {
    void refresh(final ArrayList<FileItem> fileItems);
}
