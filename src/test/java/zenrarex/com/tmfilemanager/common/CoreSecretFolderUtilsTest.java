/*
 * Tests moving, copying, restoring and deleting files in the secret folder through Utils.
 * ListFunctionUtils.listSecretFiles reads back the rows kept in the ManagerDataSource set on
 * MainActivity.mMds. Each test writes small UTF-8 text files into Pictures under the external
 * storage directory. The first test moves a file in and restores it, checking that the content
 * survives and the row goes. The second copies two files under one stored name, then restores one
 * as a copy and deletes it.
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import zenrarex.com.tmfilemanager.activity.MainActivity;
import zenrarex.com.tmfilemanager.data.SecretFileItem;
import zenrarex.com.tmfilemanager.database.ManagerDataSource;

/** Files moved or copied into the secret folder, listed, restored and deleted. */
@RunWith(RobolectricTestRunner.class)
public class CoreSecretFolderUtilsTest {

    private Context ctx;
    private File pictures;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        MainActivity.mMds = new ManagerDataSource(ctx);
        pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
        // mkdirs is called on every run; when the folder already exists it returns false, which is
        // ignored.
        pictures.mkdirs();
    }

    /**
     * Known text content lets a restored file be compared with what was written.
     */
    private File write(String name, String text) throws Exception {
        File file = new File(pictures, name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void moveInThenRestoreOut() throws Exception {
        File file = write("a.jpg", "picture");
        // The three-argument form moves: the original is gone, and the stored file takes the given
        // name ".a".
        assertTrue(Utils.moveToSecretDirectory(file, ".a", ctx));
        assertFalse(file.exists());

        ArrayList<SecretFileItem> secret = ListFunctionUtils.listSecretFiles(ctx);
        assertEquals(1, secret.size());
        SecretFileItem item = secret.get(0);
        assertEquals("a.jpg", item.getName());
        // The row keeps the original absolute path, which the restore below uses as its target.
        assertEquals(file.getAbsolutePath(), item.getOriPath());
        File stored = new File(item.getCurrentPath());
        assertEquals(".a", stored.getName());

        // With true the restore is a move: the stored file and its row are both removed.
        assertTrue(Utils.returnToPathDirectory(item.getId(), stored, new File(item.getOriPath()), true, ctx));
        assertEquals("picture", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertFalse(stored.exists());
        assertTrue(ListFunctionUtils.listSecretFiles(ctx).isEmpty());
    }

    @Test
    public void copyInKeepsOriginalAndNamesDoNotCollide() throws Exception {
        File first = write("b.jpg", "one");
        File second = write("c.jpg", "two");
        // With false the file is copied in and the original stays.
        assertTrue(Utils.moveToSecretDirectory(first, ".same", ctx, false));
        assertTrue(Utils.moveToSecretDirectory(second, ".same", ctx, false));
        assertTrue(first.exists() && second.exists());

        ArrayList<SecretFileItem> secret = ListFunctionUtils.listSecretFiles(ctx);
        assertEquals(2, secret.size());
        // Both copies asked for ".same", yet their stored paths differ, so the second did not
        // overwrite the first.
        assertFalse(secret.get(0).getCurrentPath().equals(secret.get(1).getCurrentPath()));

        // a copy restored elsewhere leaves the secret copy and its row in place
        File out = new File(pictures, "restored.jpg");
        SecretFileItem item = secret.get(0);
        // A copy restore with false leaves both the stored file and its row, so the count stays at
        // 2.
        assertTrue(Utils.returnToPathDirectory(item.getId(), new File(item.getCurrentPath()), out, false, ctx));
        assertTrue(out.exists());
        assertEquals(2, ListFunctionUtils.listSecretFiles(ctx).size());

        // Delete takes the row id together with the stored file and removes both.
        assertTrue(Utils.deleteSecretFile(item.getId(), new File(item.getCurrentPath()), ctx));
        assertFalse(new File(item.getCurrentPath()).exists());
        assertEquals(1, ListFunctionUtils.listSecretFiles(ctx).size());
    }
}
