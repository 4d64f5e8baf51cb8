/*
 * Copies a phone file into a team's root folder by opening MainActivity's team tab against a
 * StorageTestSupport server and confirming the root in FolderSelectTotalDialog. It then checks
 * that FileUploadService is started once and that a second pick is refused while the first
 * transfer is pending. Last, it runs the service by hand and checks that it uploads the clipboard.
 * The services' static fields outlive a test, so they are cleared first; otherwise a value left
 * from an earlier test could make the first pick look busy.
 */
package zenrarex.com.tmfilemanager.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zenrarex.com.tmfilemanager.fagment.StorageTestSupport.*;

import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import zenrarex.com.tmfilemanager.R;
import zenrarex.com.tmfilemanager.activity.MainActivity;
import zenrarex.com.tmfilemanager.common.ClipBoard;
import zenrarex.com.tmfilemanager.common.FolderSelectTotalDialog;
import zenrarex.com.tmfilemanager.common.Utils;
import zenrarex.com.tmfilemanager.data.FileItem;
import zenrarex.com.tmfilemanager.fagment.StorageTestSupport;

/** Phone files copied to a team folder through the folder picker and FileUploadService. */
@RunWith(RobolectricTestRunner.class)
public class FileUploadServiceStorageTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    StorageTestSupport s;

    @Before
    public void setUp() throws Exception {
        s = new StorageTestSupport(tmp.newFolder());
        FileUploadService.mTeam_id = "";
        FileDownLoadService.mCurrentPath = "";
    }

    @After
    public void tearDown() {
        s.stop();
    }

    FolderSelectTotalDialog pickTeamRoot(MainActivity main) {
        // ORI_FILE_TYPE is static, so it is set before each picker is built to mark the source of
        // the clipboard items as LOCAL_MEMORY.
        FolderSelectTotalDialog.ORI_FILE_TYPE = FolderSelectTotalDialog.LOCAL_MEMORY;
        FolderSelectTotalDialog picker = new FolderSelectTotalDialog(main, true);
        picker.show();
        ListView lv = picker.findViewById(R.id.lv);
        // The test opens the "Alpha" row and waits until layout_upper is visible before it presses
        // ok, so the confirmation targets that team's root.
        clickRow(lv, rowOf(lv.getAdapter(), "Alpha"));
        waitFor(() -> picker.findViewById(R.id.layout_upper).getVisibility() == android.view.View.VISIBLE);
        click(picker.findViewById(R.id.ok));
        return picker;
    }

    @Test
    public void uploadsTheClipboardOneTransferAtATime() throws Exception {
        File local = new File(Utils.getInternalDirectoryPath(), "phone.txt");
        Files.write(local.toPath(), "from phone".getBytes(StandardCharsets.UTF_8));
        FileItem item = new FileItem();
        item.setName("phone.txt");
        item.setPath(local.getPath());
        ClipBoard.cutCopy(new ArrayList<>(Arrays.asList(item)));
        MainActivity main = teamTab();

        pickTeamRoot(main);
        // Robolectric records the start without running the service, so the intent is kept and
        // replayed by hand below.
        Intent started = shadowOf(main).getNextStartedService();
        assertEquals(FileUploadService.class.getName(), started.getComponent().getClassName());
        // mTeam_id holds the target team while the upload is pending, and the second pick below is
        // refused while it does.
        assertEquals(s.teamId, FileUploadService.mTeam_id);

        // A second transfer waits until this one is done.
        pickTeamRoot(main);
        assertEquals(main.getString(R.string.dialog_upload_service_used), ShadowToast.getTextOfLatestToast());
        // The refused pick only shows the toast and starts no service.
        assertNull(shadowOf(main).getNextStartedService());

        // Running onStartCommand performs the upload; the test waits for mTeam_id to empty again,
        // which marks the end of the transfer.
        Robolectric.buildService(FileUploadService.class, started).create().startCommand(0, 1);
        waitFor(() -> FileUploadService.mTeam_id.isEmpty());
        assertEquals(Arrays.asList("phone.txt"), s.names(s.teamId, s.rootId));
        // The transfer copies: the phone file stays where it was, and the clipboard is emptied.
        assertTrue(local.exists());
        assertTrue(ClipBoard.getClipBoardContents().isEmpty());
    }
}
