/*
 * Checks that the slide viewer's adapter picks an image, PDF or movie page for each file, and that
 * MimeTypes maps extensions to an upload type and a list icon.
 */
package zenrarex.com.tmfilemanager.activity.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

import zenrarex.com.tmfilemanager.common.MimeTypes;
import zenrarex.com.tmfilemanager.data.FileItem;

/** The viewer picks the page kind (image, PDF, movie) from the file type. */
@RunWith(RobolectricTestRunner.class)
public class CoreSlidePageTypeTest {

    /**
     * Builds a FileItem with only a path and a name; its other fields are left unset.
     */
    private static FileItem item(String path, String name) {
        FileItem item = new FileItem();
        item.setPath(path);
        item.setName(name);
        return item;
    }

    @Test
    public void pageKindFollowsTheFileType() {
        // A bare FragmentActivity supplies the fragment manager and context the adapter needs.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ArrayList<FileItem> files = new ArrayList<>();
        // The upper-case "JPG" and mixed-case "Mp4" show the extension check ignores case.
        files.add(item("/sdcard/DCIM/IMG_1.JPG", "IMG_1.JPG"));
        files.add(item("/sdcard/Docs/manual.pdf", "manual.pdf"));
        files.add(item("/sdcard/Movies/clip.Mp4", "clip.Mp4"));
        // With a null or empty path, the page kind still follows the extension in the name.
        files.add(item(null, "team-report.pdf"));
        files.add(item("", "team-video.mkv"));
        SlideImageFragmentAdapter adapter = new SlideImageFragmentAdapter(activity.getSupportFragmentManager(), activity, files);

        assertTrue(adapter.getItem(0) instanceof ImagePageFragment);
        assertTrue(adapter.getItem(1) instanceof PdfPageFragment);
        assertTrue(adapter.getItem(2) instanceof MoviePageFragment);
        assertTrue(adapter.getItem(3) instanceof PdfPageFragment);
        assertTrue(adapter.getItem(4) instanceof MoviePageFragment);
    }

    @Test
    public void uploadTypeAndListIcon() {
        assertEquals("application/pdf", MimeTypes.getMimeType(new File("a.PDF")));
        assertEquals("image/jpeg", MimeTypes.getMimeType(new File("a.jpeg")));
        // A name with no extension has no MIME type, so the result is null.
        assertNull(MimeTypes.getMimeType(new File("README")));
        // A leading dot and letter case make no difference to the icon lookup.
        assertEquals(MimeTypes.getIconForExt("jpg"), MimeTypes.getIconForExt(".JPG"));
        assertTrue(MimeTypes.getIconForExt("mp3") != 0);
        // An unknown extension gives 0, meaning no icon.
        assertEquals(0, MimeTypes.getIconForExt("unknownext"));
    }
}
