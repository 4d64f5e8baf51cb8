/*
 * Drives CategoryFragment inside a full MainActivity. setUp writes Docs/a.txt, b.jpg and an empty
 * Target folder into the app's internal directory, clears the clipboard and starts the activity
 * fresh. Helpers read the shown FileItem names, click rows, long-click rows to check them and open
 * other fragment modes. Tests call the fragment's action methods and press buttons in the latest
 * dialog. Main-looper work is drained after clicks and fragment changes, and background results
 * are awaited with waitFor.
 */
package zenrarex.com.tmfilemanager.fagment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import zenrarex.com.tmfilemanager.MyApplication;
import zenrarex.com.tmfilemanager.R;
import zenrarex.com.tmfilemanager.activity.MainActivity;
import zenrarex.com.tmfilemanager.activity.StartTestBase;
import zenrarex.com.tmfilemanager.common.ClipBoard;
import zenrarex.com.tmfilemanager.common.Utils;
import zenrarex.com.tmfilemanager.data.FileItem;
import zenrarex.com.tmfilemanager.data.TagItem;

/** The phone-files browser as MainActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class LocalCategoryFragmentTest {
    File root;
    MainActivity main;

    /**
     * Parent folders are made first so nested paths work. try-with-resources closes the writer
     * before the activity lists the file.
     */
    static File write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(file)) {
            w.write(text);
        }
        return file;
    }

    /**
     * One shared wait bound for all background work in these tests.
     */
    static void waitFor(BooleanSupplier cond) {
        StartTestBase.waitFor(cond, 10000);
    }

    @Before
    public void setUp() throws IOException {
        // The fragment opens this directory as its home, as the first test checks through
        // mCurrentPath.
        root = new File(Utils.getInternalDirectoryPath());
        write(new File(root, "Docs/a.txt"), "alpha");
        write(new File(root, "b.jpg"), "not really a jpeg");
        new File(root, "Target").mkdirs();
        ClipBoard.clear();
        main = startMain();
    }

    /** MainActivity as the app starts it, on the phone-files home, with a fresh database. */
    static MainActivity startMain() {
        // These statics outlive an activity, so a stale path, view type or tab mode from an
        // earlier test would change where the new one opens.
        MainActivity.mMds = null;
        MainActivity.path = null;
        MainActivity.mViewType = 0;
        MyApplication.MAIN_TAB_CURRENT_MODE = -1;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the fragment work posted during setup, so the container holds the fragment before
        // any lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Looked up on each call, because showFragment replaces the fragment in this container.
     */
    CategoryFragment fragment() {
        return (CategoryFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    ListView list() {
        return (ListView) fragment().getView().findViewById(R.id.folder_listview);
    }

    List<String> names() {
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getCount(); i++)
            names.add(((FileItem) list().getAdapter().getItem(i)).getName());
        return names;
    }

    void click(String name) {
        // The row position and the item id passed to the click are both the name's index in the
        // adapter.
        int position = names().indexOf(name);
        list().performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    void check(String name) {
        int position = names().indexOf(name);
        // Calls the fragment's long-click listener directly, which marks the row checked for the
        // action methods that follow.
        list().getOnItemLongClickListener().onItemLongClick(list(), null, position, position);
    }

    void open(CategoryFragment fragment) {
        main.showFragment(fragment);
        shadowOf(Looper.getMainLooper()).idle();
    }

    Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void browsesAFolderAndGoesBack() {
        assertTrue(names().contains("Docs"));
        assertTrue(names().contains("b.jpg"));
        click("Docs");
        // Clicking a folder moves mCurrentPath into it, and back returns it to the parent.
        assertEquals(new File(root, "Docs").getPath(), fragment().mCurrentPath);
        assertEquals(1, names().size());
        assertEquals("a.txt", names().get(0));
        main.onBackPressed();
        assertEquals(root.getPath(), fragment().mCurrentPath);
        assertTrue(names().contains("Docs"));
    }

    @Test
    public void categoriesListFilesFromAllFolders() {
        open(new CategoryFragment(main, main.getString(R.string.category_document)));
        // The document category fills its list in the background, hence the wait; the image
        // category is asserted right after opening.
        waitFor(() -> names().size() > 0);
        assertEquals(1, names().size());
        assertEquals("a.txt", names().get(0));

        open(new CategoryFragment(main, main.getString(R.string.category_image)));
        assertTrue(names().contains("b.jpg"));
        assertFalse(names().contains("a.txt"));
    }

    @Test
    public void searchFindsFilesBelowTheFolderAndBackLeavesIt() {
        assertEquals("Search", main.toolbar.getMenu().findItem(R.id.action_search).getTitle().toString());
        // Searches below the current folder for names containing "a.t"; results arrive in the
        // background.
        fragment().getSearchList("a.t");
        waitFor(() -> names().contains("a.txt"));
        assertEquals(1, names().size());
        // Back leaves the search results and shows the folder again.
        main.onBackPressed();
        assertTrue(names().contains("Docs"));
    }

    @Test
    public void copyThenPasteAndCutThenPaste() {
        click("Docs");
        check("a.txt");
        // false copies and true cuts; each opens a dialog, which is dismissed before navigating.
        fragment().copyMethod(false);
        assertEquals(1, ClipBoard.getClipBoardContents().size());
        assertFalse(ClipBoard.isMove());
        dialog().dismiss();
        main.onBackPressed();
        click("Target");
        fragment().pasteMethod();
        waitFor(() -> names().contains("a.txt"));
        assertTrue(new File(root, "Docs/a.txt").exists());

        // A paste into the folder the file is already in keeps both, under a new name.
        fragment().pasteMethod();
        waitFor(() -> names().contains("a (1).txt"));

        // The tag is put on the copy in Target so that the cut below has to carry it.
        MainActivity.mMds.insertTagItem("work", new File(root, "Target/a.txt").getPath());
        check("a.txt");
        fragment().copyMethod(true);
        assertTrue(ClipBoard.isMove());
        dialog().dismiss();
        main.onBackPressed();
        click("Docs");
        fragment().pasteMethod();
        // Docs already holds a.txt, so the moved file arrives as "a (1).txt".
        waitFor(() -> names().contains("a (1).txt"));
        assertFalse(new File(root, "Target/a.txt").exists());
        // The tag went with the file.
        assertEquals(1, MainActivity.mMds.selectTagFiles(new File(root, "Docs/a (1).txt").getPath()).size());
        assertEquals(0, ClipBoard.getClipBoardContents().size());
    }

    @Test
    public void newFolderRenameAndDelete() {
        // The dialog's edt field takes the name and its create button makes the folder.
        fragment().dialogNewFolder();
        ((EditText) dialog().findViewById(R.id.edt)).setText("Fresh");
        dialog().findViewById(R.id.create).performClick();
        assertTrue(new File(root, "Fresh").isDirectory());
        assertTrue(names().contains("Fresh"));

        MainActivity.mMds.insertFavoriteItem(new File(root, "b.jpg").getPath());
        check("b.jpg");
        fragment().renameMethod();
        // The rename dialog is prefilled without the extension, and entering "c" keeps ".jpg".
        assertEquals("b", ((EditText) dialog().findViewById(R.id.edt)).getText().toString());
        ((EditText) dialog().findViewById(R.id.edt)).setText("c");
        dialog().findViewById(R.id.create).performClick();
        assertTrue(new File(root, "c.jpg").exists());
        assertFalse(new File(root, "b.jpg").exists());
        // The favourite row follows the rename to the new path.
        assertTrue(MainActivity.mMds.checkFavoriteFile(new File(root, "c.jpg").getPath()).getFavorite());
        // Finishing the rename leaves the static action mode off.
        assertFalse(CategoryFragment.mActionMode);

        check("Docs");
        fragment().deleteMethod();
        // ok confirms, and the folder is removed together with its contents.
        dialog().findViewById(R.id.ok).performClick();
        assertFalse(new File(root, "Docs").exists());
        assertFalse(names().contains("Docs"));
    }

    @Test
    public void hidingAFavouriteKeepsItAFavourite() {
        MainActivity.mMds.insertFavoriteItem(new File(root, "b.jpg").getPath());
        check("b.jpg");
        // Hiding renames with a leading dot, and the favourite row follows the new path.
        fragment().hideMethod();
        assertTrue(new File(root, ".b.jpg").exists());
        assertTrue(MainActivity.mMds.checkFavoriteFile(new File(root, ".b.jpg").getPath()).getFavorite());
    }

    @Test
    public void favouritesAndTagsListTheMarkedFiles() {
        check("b.jpg");
        // favoriteMethod toggles the mark: here it adds it; on the favourites list it removes it,
        // and that list refreshes to empty.
        fragment().favoriteMethod();
        open(new CategoryFragment(main, main.getString(R.string.category_favorite)));
        assertEquals(1, names().size());
        assertEquals("b.jpg", names().get(0));
        // Unfavourite from the favourites list itself.
        check("b.jpg");
        fragment().favoriteMethod();
        assertEquals(0, names().size());

        // Passing a folder path to the constructor opens a plain folder browser again.
        open(new CategoryFragment(main, Utils.getInternalDirectoryPath()));
        check("b.jpg");
        fragment().dialogSelectTag();
        ((EditText) dialog().findViewById(R.id.edt)).setText("holiday");
        dialog().findViewById(R.id.tag_add_bt).performClick();
        ((EditText) dialog().findViewById(R.id.edt)).setText("holiday");
        dialog().findViewById(R.id.tag_add_bt).performClick();
        // "holiday" was added twice before create; the file must still appear only once in that
        // tag's listing.
        dialog().findViewById(R.id.create).performClick();

        TagItem tag = null;
        for (TagItem t : MainActivity.mMds.getAllTag())
            if (t.getName().equals("holiday")) tag = t;
        // Passing a TagItem to the constructor opens the listing of files carrying that tag.
        open(new CategoryFragment(main, tag));
        assertEquals(1, names().size());
        assertEquals("b.jpg", names().get(0));
    }

    @Test
    public void aFolderIsNotPastedIntoItself() {
        // Docs is cut and then pasted into itself, which must fail with the move-failure toast and
        // leave Docs unchanged.
        check("Docs");
        fragment().copyMethod(true);
        dialog().dismiss();
        click("Docs");
        fragment().pasteMethod();
        // Waits for any toast, then checks that it is the failure text.
        waitFor(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
        assertEquals(main.getString(R.string.movefail), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(new File(root, "Docs/a.txt").exists());
        assertFalse(new File(root, "Docs/Docs").exists());
    }
}
