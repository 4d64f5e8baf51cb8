/*
 * Tests that a clipboard paste copies or moves one file from a temporary "from" folder into a "to"
 * folder. setUp builds a bare Robolectric Activity, gives the static MainActivity.mMds a fresh
 * ManagerDataSource and clears the static ClipBoard. Each test puts a single picked file on the
 * clipboard with cutCopy or cutMove. paste starts a PasteTaskExecutor and polls until the expected
 * success toast appears. The assertions then check the files on disk, the clipboard and, for a
 * move, the tag row.
 */
package zenrarex.com.tmfilemanager.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import zenrarex.com.tmfilemanager.R;
import zenrarex.com.tmfilemanager.activity.MainActivity;
import zenrarex.com.tmfilemanager.data.FileItem;
import zenrarex.com.tmfilemanager.database.ManagerDataSource;

/** Copy or cut files onto the clipboard, then paste them into another folder. */
@RunWith(RobolectricTestRunner.class)
public class CoreClipBoardPasteTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Activity activity;
    private File from;
    private File to;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The move test reads tag rows back through this static, so it must point at a data source
        // before any paste runs.
        MainActivity.mMds = new ManagerDataSource(activity);
        from = tmp.newFolder("from");
        to = tmp.newFolder("to");
        // ClipBoard is static, so its contents and move flag would otherwise carry over from an
        // earlier test.
        ClipBoard.clear();
    }

    /**
     * Wraps one file as a single-item list with only name and path set, the form cutCopy and
     * cutMove take here.
     */
    private ArrayList<FileItem> picked(File file) {
        FileItem item = new FileItem();
        item.setName(file.getName());
        item.setPath(file.getPath());
        ArrayList<FileItem> list = new ArrayList<>();
        list.add(item);
        return list;
    }

    private void paste(String expectedToast) throws InterruptedException {
        new PasteTaskExecutor(activity, to.getPath()).start();
        // Calling equals on the expected text still works while no toast has been shown and
        // getTextOfLatestToast returns null.
        BooleanSupplier done = () -> expectedToast.equals(ShadowToast.getTextOfLatestToast());
        // Each round drains the main looper so posted work such as the toast can run, then sleeps
        // 10 ms; 500 rounds bound the wait near five seconds.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (!done.getAsBoolean()) fail("paste did not finish");
    }

    @Test
    public void copyKeepsTheSourceAndTheClipboard() throws Exception {
        File file = new File(from, "a.txt");
        assertTrue(file.createNewFile());
        ClipBoard.cutCopy(picked(file));
        assertFalse(ClipBoard.isMove());

        paste(activity.getString(R.string.copysuccsess));
        assertTrue(file.exists());
        assertTrue(new File(to, "a.txt").exists());
        // A copy leaves the entry on the clipboard, so the same file can be pasted again.
        assertEquals(1, ClipBoard.getClipBoardContents().size());
    }

    @Test
    public void moveTakesTagsAlongAndEmptiesTheClipboard() throws Exception {
        File file = new File(from, "b.txt");
        assertTrue(file.createNewFile());
        // The tag row points at the old path, so the move has to re-point it for the later lookup
        // to see the new path.
        MainActivity.mMds.insertTagItem("work", file.getPath());
        ClipBoard.cutMove(picked(file));
        assertTrue(ClipBoard.isMove());

        paste(activity.getString(R.string.movesuccsess));
        File moved = new File(to, "b.txt");
        assertFalse(file.exists());
        assertTrue(moved.exists());
        assertEquals(moved.getPath(), MainActivity.mMds.selectTagNameFiles("work").get(0).getPath());
        assertTrue(ClipBoard.getClipBoardContents().isEmpty());
        assertFalse(ClipBoard.isMove());
    }
}
