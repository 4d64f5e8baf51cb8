/*
 * Robolectric tests that drive the PIN-locked secret folder through its keypad dialog. setUp
 * writes b.jpg and makes a Target folder under the internal directory, then gets a MainActivity
 * from LocalCategoryFragmentTest.startMain. openSecret shows a SecretFolderFragment on that
 * directory, and typePin presses keypad buttons found by resource name. A test reads the locked
 * state from hide_layout's visibility and reads the keypad's message from its comment TextView.
 * Tests that need an existing PIN store it in MainActivity.mMds with updateSecretUser before
 * opening the folder.
 */
package zenrarex.com.tmfilemanager.fagment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import zenrarex.com.tmfilemanager.R;
import zenrarex.com.tmfilemanager.activity.InitActivity;
import zenrarex.com.tmfilemanager.activity.MainActivity;
import zenrarex.com.tmfilemanager.common.ListFunctionUtils;
import zenrarex.com.tmfilemanager.common.Utils;
import zenrarex.com.tmfilemanager.data.FileItem;

/** The PIN-locked secret folder. */
@RunWith(RobolectricTestRunner.class)
public class LocalSecretFolderFragmentTest {
    /**
     * Internal directory the secret folder is opened on, and where the b.jpg and Target fixtures
     * live.
     */
    File root;
    MainActivity main;

    @Before
    public void setUp() throws IOException {
        // The fixtures are written before the activity starts, so the first listing the main
        // screen builds already contains them.
        root = new File(Utils.getInternalDirectoryPath());
        LocalCategoryFragmentTest.write(new File(root, "b.jpg"), "picture");
        new File(root, "Target").mkdirs();
        main = LocalCategoryFragmentTest.startMain();
    }

    SecretFolderFragment openSecret() {
        SecretFolderFragment fragment = new SecretFolderFragment(main, root.getPath());
        main.showFragment(fragment);
        // Runs pending main-looper work so the fragment is attached and its keypad dialog exists
        // before a test looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    void typePin(String pin) {
        // The keypad is taken as the newest dialog, so this must run before any other dialog
        // opens.
        Dialog keypad = ShadowDialog.getLatestDialog();
        for (char c : pin.toCharArray()) {
            // Each character maps to a view id named btn_ plus that character, so "1234" presses
            // btn_1, btn_2, btn_3 and btn_4 in order. Only characters that have such an id can
            // appear in pin.
            int id = main.getResources().getIdentifier("btn_" + c, "id", main.getPackageName());
            keypad.findViewById(id).performClick();
        }
        // Advances the main looper by 600 ms, so work the keypad posts with a delay after the last
        // digit runs before the test asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    String comment() {
        // Reads the message line of the newest dialog, so it only reflects the keypad while no
        // later dialog has opened.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.comment)).getText().toString();
    }

    boolean locked(SecretFolderFragment fragment) {
        // The folder counts as locked while hide_layout is visible.
        return fragment.getView().findViewById(R.id.hide_layout).getVisibility() == View.VISIBLE;
    }

    @Test
    public void firstVisitSetsThePinTwice() {
        // No PIN is stored here, so the first entry is taken as a new PIN and the second as its
        // confirmation.
        SecretFolderFragment fragment = openSecret();
        assertTrue(locked(fragment));
        typePin("1234");
        assertEquals(main.getString(R.string.secretfolder_password_confirm), comment());
        typePin("9999");
        assertEquals(main.getString(R.string.secretfolder_password_not_match), comment());
        assertTrue(locked(fragment));

        // After the mismatch the folder is still locked, and a matching pair of entries then
        // stores the PIN and opens the folder.
        typePin("1234");
        typePin("1234");
        assertEquals("1234", MainActivity.mMds.getSecretUserPassword());
        assertFalse(locked(fragment));
    }

    /** Android recreates the main screen from its saved state, with new fragments. */
    static void assertRestoreRestartsFromInit(MainActivity main) {
        // Saves the live activity's state into a bundle and builds a fresh MainActivity from it.
        // Restoring must finish that activity and start InitActivity rather than rebuild the saved
        // fragments.
        Bundle state = new Bundle();
        new Instrumentation().callActivityOnSaveInstanceState(main, state);
        MainActivity restored = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        assertTrue(restored.isFinishing());
        assertEquals(InitActivity.class.getName(), shadowOf(restored).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRestoreRestartsTheAppFromInit() {
        // The secret fragment is shown first, so the saved state includes it.
        openSecret();
        assertRestoreRestartsFromInit(main);
    }

    @Test
    public void wrongPinKeepsItLockedRightPinOpensIt() {
        // A stored PIN of 4321 makes the keypad check entries instead of asking for a new PIN.
        MainActivity.mMds.updateSecretUser("", "4321");
        SecretFolderFragment fragment = openSecret();
        typePin("1234");
        assertEquals(main.getString(R.string.secretfolder_password_not_match), comment());
        assertTrue(locked(fragment));
        typePin("4321");
        assertFalse(locked(fragment));
    }

    @Test
    public void leavingWithTheSortDialogOpenLocksItAgain() {
        MainActivity.mMds.updateSecretUser("", "4321");
        SecretFolderFragment fragment = openSecret();
        typePin("4321");
        // The sort dialog is still open when the activity pauses and resumes. The fragment must
        // still lock again after the looper runs the resume work.
        fragment.dialogSetSort();
        new Instrumentation().callActivityOnPause(main);
        new Instrumentation().callActivityOnResume(main);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(locked(fragment));
    }

    @Test
    public void movesAFileInListsItAndRestoresItOut() {
        MainActivity.mMds.updateSecretUser("", "4321");
        // The fragment in main_container at start is the local browser, which is cast to
        // CategoryFragment to use its selection and secretMethod.
        CategoryFragment browser = (CategoryFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        ListView files = (ListView) browser.getView().findViewById(R.id.folder_listview);
        // Stays -1 if b.jpg is not listed.
        int position = -1;
        for (int i = 0; i < files.getAdapter().getCount(); i++)
            if (((FileItem) files.getAdapter().getItem(i)).getName().equals("b.jpg")) position = i;
        // The long click selects the b.jpg row, passing no row view, so secretMethod acts on it.
        files.getOnItemLongClickListener().onItemLongClick(files, null, position, position);
        browser.secretMethod();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.secret_move)).setChecked(true);
        dialog.findViewById(R.id.ok).performClick();
        assertFalse(new File(root, "b.jpg").exists());
        assertEquals(1, ListFunctionUtils.listSecretFiles(main).size());

        SecretFolderFragment fragment = openSecret();
        typePin("4321");
        // After unlocking, the secret list must show the one file moved in.
        ListView secrets = (ListView) fragment.getView().findViewById(R.id.secretfolder_listview);
        assertEquals(1, secrets.getAdapter().getCount());

        // Restore (move) out into the Target folder picked in the folder dialog.
        secrets.getOnItemLongClickListener().onItemLongClick(secrets, null, 0, 0);
        fragment.selectCopyFolder(true);
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView folders = (ListView) picker.findViewById(R.id.lv);
        // Row 0 is clicked first. The loop then searches the rows shown after that click for
        // Target and clicks it.
        folders.performItemClick(null, 0, 0);
        for (int i = 0; i < folders.getAdapter().getCount(); i++) {
            if (((FileItem) folders.getAdapter().getItem(i)).getName().equals("Target")) {
                folders.performItemClick(null, i, i);
                break;
            }
        }
        picker.findViewById(R.id.ok).performClick();
        // Idles so the move and the list update run. The file must be in Target, no secret file
        // may remain, and the open secret list must show zero rows.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(root, "Target/b.jpg").exists());
        assertEquals(0, ListFunctionUtils.listSecretFiles(main).size());
        assertEquals(0, secrets.getAdapter().getCount());
    }
}
