/*
 * Tests ManagerDataSource directly on the Robolectric application context, with a new instance for
 * each test. Tag and favourite rows are keyed by file path, and checkFile folds all rows of one
 * path into a single FileItem. Other tests cover folder-prefix queries, secret-file rows and the
 * stored secret-folder account and PIN.
 */
package zenrarex.com.tmfilemanager.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import zenrarex.com.tmfilemanager.data.FileItem;
import zenrarex.com.tmfilemanager.data.SecretFileItem;
import zenrarex.com.tmfilemanager.data.TagItem;

/** The tag, favourite and secret-file rows of the local database. */
@RunWith(RobolectricTestRunner.class)
public class CoreManagerDataSourceTest {

    private ManagerDataSource mds;

    @Before
    public void setUp() {
        mds = new ManagerDataSource(RuntimeEnvironment.getApplication());
    }

    @Test
    public void tagsAndFavouriteOfAFile() {
        String path = "/storage/pics/a.jpg";
        // The row id of this tag is kept so that this one row can be deleted later.
        long work = mds.insertTagItem("work", path);
        mds.insertTagItem("home", path);
        mds.insertTagItem("work", "/storage/pics/b.jpg");
        long fav = mds.insertFavoriteItem(path);

        FileItem item = mds.checkFile(path);
        assertTrue(item.getFavorite());
        // Tag names are joined in insertion order, each followed by a semicolon.
        assertEquals("work;home;", item.getTagName());
        assertEquals(String.valueOf(fav), mds.checkFavoriteFile(path).getId());

        ArrayList<TagItem> tags = mds.getAllTag();
        assertEquals(2, tags.size());
        for (TagItem tag : tags) {
            // Each tag's count is its number of rows as a string: "work" is on two paths, giving
            // "2", and "home" is on one, giving "1".
            assertEquals(tag.getName().equals("work") ? "2" : "1", tag.getCount());
        }
        assertEquals(1, mds.getAllFavorite().size());
        assertEquals(2, mds.selectTagNameFiles("work").size());

        mds.deleteTag(String.valueOf(work));
        assertEquals("home;", mds.checkFile(path).getTagName());
        // deleteTag also removes the favourite when given the favourite row's id.
        mds.deleteTag(String.valueOf(fav));
        assertFalse(mds.checkFile(path).getFavorite());
        mds.deleteFile(path);
        // After deleteFile removes the path's rows, checkFile returns null rather than an empty
        // item.
        assertNull(mds.checkFile(path));
    }

    @Test
    public void rowsBelowAFolderOnly() {
        mds.insertTagItem("t", "/s/x/s/x.txt");
        mds.insertTagItem("t", "/s/xy.txt");
        mds.insertTagItem("t", "/S/X/other.txt");   // LIKE alone ignores the case
        mds.insertFavoriteItem("/s/x/doc.pdf");

        // The 2 matches are the tag on "/s/x/s/x.txt" and the favourite on "/s/x/doc.pdf", so
        // favourite rows count too. "/s/xy.txt" shares the prefix but not the separator.
        ArrayList<FileItem> below = mds.selectLikeTagPathFiles("/s/x");
        assertEquals(2, below.size());
        for (FileItem item : below) {
            assertTrue(item.getPath().startsWith("/s/x/"));
        }
    }

    @Test
    public void secretFileRows() {
        // The last two arguments, a size and a time, are passed as strings.
        long id = mds.insertSecretFileItem("a.jpg", "/storage/pics/a.jpg", "/storage/.secret/.a", "12", "1700000000000");

        SecretFileItem all = mds.getAllSecretFile().get(0);
        assertEquals("a.jpg", all.getName());
        assertEquals("/storage/pics/a.jpg", all.getOriPath());
        assertEquals("/storage/.secret/.a", all.getCurrentPath());

        SecretFileItem byPath = mds.selectSecretFiles("/storage/.secret/.a").get(0);
        assertEquals(String.valueOf(id), byPath.getId());
        assertEquals("/storage/pics/a.jpg", byPath.getOriPath());

        mds.deleteSecretFile(String.valueOf(id));
        assertTrue(mds.getAllSecretFile().isEmpty());
    }

    @Test
    public void secretFolderPin() {
        // Before any update, the password reads as an empty string rather than null.
        assertEquals("", mds.getSecretUserPassword());
        mds.updateSecretUser("me@example.com", "1234");
        assertEquals("me@example.com", mds.getSecretUserAccount());
        assertEquals("1234", mds.getSecretUserPassword());
    }
}
