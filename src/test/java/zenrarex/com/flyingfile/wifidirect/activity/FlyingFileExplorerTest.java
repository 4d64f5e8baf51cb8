/*
 * Robolectric test of the file explorer used for sending: it lays out a folder with two text files
 * in the emulated external storage, then browses that folder and selects files through the list
 * and menu. The helpers read the entries from the adapter's paths and tap list positions by name.
 */
package zenrarex.com.flyingfile.wifidirect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import zenrarex.com.tmfilemanager.R;
import zenrarex.com.tmfilemanager.adapter.FolderFlyingFileAdapter;
import zenrarex.com.tmfilemanager.fagment.FolderFlyingFileFragment;

/** The FlyingFile explorer lists the phone's folders and picks the files to send. */
@RunWith(RobolectricTestRunner.class)
public class FlyingFileExplorerTest {
    private File root;
    private ActivityController<WifiDirectFileExplorerActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Files are created in Robolectric's external storage directory, which the explorer lists
        // at start.
        root = Environment.getExternalStorageDirectory();
        new File(root, "Music").mkdirs();
        Files.write(new File(root, "Music/song.mp3").toPath(), new byte[10]);
        Files.write(new File(root, "a.txt").toPath(), "a".getBytes());
        Files.write(new File(root, "b.txt").toPath(), "b".getBytes());
        // The selection flag is static and outlives a test, so it is reset before the activity is
        // built.
        FolderFlyingFileFragment.mActionMode = false;
        controller = Robolectric.buildActivity(WifiDirectFileExplorerActivity.class).setup();
        // Lets the first listing finish before the test reads the adapter.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private ListView list() {
        return (ListView) controller.get().findViewById(R.id.folder_listview);
    }

    private ArrayList<String> names() {
        // Names come from each item's path, so folders and files are matched by their last name
        // part only.
        FolderFlyingFileAdapter adapter = (FolderFlyingFileAdapter) list().getAdapter();
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            names.add(new File(adapter.getItem(i).getPath()).getName());
        return names;
    }

    private void click(String name) {
        // The position is looked up again on each call, because the list changes after entering or
        // leaving a folder.
        int position = names().indexOf(name);
        list().performItemClick(null, position, position);
    }

    @Test
    public void browsesFoldersAndPicksFilesToSend() {
        // containsAll, since the storage root may hold other entries as well.
        assertTrue(names().containsAll(Arrays.asList("Music", "a.txt", "b.txt")));

        click("Music");
        assertEquals(Arrays.asList("song.mp3"), names());
        // Back from the subfolder goes back to the root listing, not out of the activity.
        controller.get().onBackPressed();
        assertTrue(names().contains("a.txt"));

        // Nothing checked: Send only tells so.
        shadowOf(controller.get()).clickMenuItem(R.id.action_send);
        // Send with nothing selected opens the app's own dialog; the OK click closes it before
        // selection starts.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(controller.get().getString(R.string.FileView_FileList_Delete_NoSelectedFile),
                ((TextView) dialog.findViewById(R.id.flyingfile_dialog_content)).getText().toString());
        dialog.findViewById(R.id.flyingfile_dialog_ok).performClick();

        // A long press starts picking, taps add and remove files.
        int a = names().indexOf("a.txt");
        // The long press is called on the listener directly; it starts selection and selects
        // a.txt.
        list().getOnItemLongClickListener().onItemLongClick(list(), null, a, a);
        click("b.txt");
        // Two taps on the folder select it and then deselect it, so it is not part of the result.
        click("Music");
        click("Music");
        FolderFlyingFileFragment fragment = (FolderFlyingFileFragment) controller.get()
                .getSupportFragmentManager().findFragmentById(R.id.flyingfile_container);
        ArrayList<String> picked = fragment.getselectList();
        // Sorted because the selection order is not what the test checks.
        Collections.sort(picked);
        assertEquals(Arrays.asList(new File(root, "a.txt").getAbsolutePath(), new File(root, "b.txt").getAbsolutePath()), picked);
    }
}
