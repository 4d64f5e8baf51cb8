/*
 * Tests ListFunctionUtils listings against a small tree under Robolectric's external storage
 * directory. MainActivity.mMds gets a fresh ManagerDataSource, since the listings merge favourite
 * and tag rows read through it. DCIM/cam holds one visible and one dot-prefixed jpg, and Docs
 * holds an upper-case .PDF and a .zip. One test checks that a folder listing carries each file's
 * database state. The other checks the category scans over the whole storage.
 */
package zenrarex.com.tmfilemanager.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

import zenrarex.com.tmfilemanager.activity.MainActivity;
import zenrarex.com.tmfilemanager.data.FileItem;
import zenrarex.com.tmfilemanager.database.ManagerDataSource;
import zenrarex.com.tmfilemanager.utils.SortFileUtils;

/** Phone folders and categories, with the favourite and tag state of each file. */
@RunWith(RobolectricTestRunner.class)
public class CoreListFunctionUtilsTest {

    private Context ctx;
    private File root;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        MainActivity.mMds = new ManagerDataSource(ctx);
        root = Environment.getExternalStorageDirectory();
        // Parents first, so the createNewFile calls below have folders to write into.
        new File(root, "DCIM/cam").mkdirs();
        new File(root, "Docs").mkdirs();
        new File(root, "DCIM/cam/p1.jpg").createNewFile();
        new File(root, "DCIM/cam/.hidden.jpg").createNewFile();
        new File(root, "Docs/report.PDF").createNewFile();
        new File(root, "Docs/notes.zip").createNewFile();
    }

    @Test
    public void folderListingCarriesFavouriteAndTags() {
        String pic = new File(root, "DCIM/cam/p1.jpg").getAbsolutePath();
        MainActivity.mMds.insertTagItem("trip", pic);
        long fav = MainActivity.mMds.insertFavoriteItem(pic);

        ArrayList<FileItem> list = ListFunctionUtils.listFiles(new File(root, "DCIM/cam").getPath(), ctx);
        // Only p1.jpg comes back; .hidden.jpg in the same folder is left out of the listing.
        assertEquals(1, list.size());
        FileItem item = list.get(0);
        assertEquals("p1.jpg", item.getName());
        assertTrue(item.getFavorite());
        // The item's id is the favourite row id returned above, turned into a string.
        assertEquals(String.valueOf(fav), item.getId());
        // Tag names come back joined, each followed by a semicolon, so a single tag reads "trip;".
        assertEquals("trip;", item.getTagName());
        // Both sort orders run over the one-item listing; the test asserts nothing about the
        // result.
        SortFileUtils.sortList(list, "", SortFileUtils.SORT_DATE);
        SortFileUtils.sortList(list, "", SortFileUtils.SORT_SIZE);

        assertEquals(1, ListFunctionUtils.listTagFiles("trip", ctx).size());
        assertEquals(pic, ListFunctionUtils.listFavoriteFiles(ctx).get(0).getPath());
    }

    @Test
    public void categoriesScanTheStorage() {
        ArrayList<FileItem> folders = ListFunctionUtils.listAllImageFolders(ctx);
        assertEquals(1, folders.size());
        FileItem cam = folders.get(0);
        assertTrue(cam.isDirectory());
        assertEquals("cam", cam.getName());
        // The folder item's size holds its image count as a string, and its path is that image's
        // path rather than the folder's.
        assertEquals("1", cam.getSize());
        assertEquals(new File(root, "DCIM/cam/p1.jpg").getAbsolutePath(), cam.getPath());
        assertEquals(1, ListFunctionUtils.listAllImageFolderFiles(ctx, cam.getName()).size());

        ArrayList<FileItem> docs = ListFunctionUtils.listAllDocumentFiles(ctx);
        assertEquals(1, docs.size());
        assertEquals("report.PDF", docs.get(0).getName());
        // listAllDocumentFiles also fills this static field, with one entry for report.PDF.
        assertEquals(1, ListFunctionUtils.mTempDocuContent.size());
        assertEquals(1, ListFunctionUtils.listAllZipFiles(ctx).size());
        // Every file was just created; the expected 3 equals the number of files whose names do
        // not start with a dot.
        assertEquals(3, ListFunctionUtils.listDaysFiles(ctx, 3).size());
        assertFalse(ListFunctionUtils.listAllImageFiles(ctx).isEmpty());
    }
}
