/*
 * Covers the team trash screen, TeamTrashListActivity with its TrashFragment. setUp creates three
 * folders and an uploaded notes.txt in a team's root, moves all four to the trash through the
 * network layer, and opens the screen. It then waits until four rows show and the progress dialog
 * is gone. The tests select rows through long-press, row clicks, the row menu or select-all. They
 * then restore, delete or empty, and check the rows, title, bottom menu and toast on screen, plus
 * both the trash and the root folder on the server.
 */
package zenrarex.com.tmfilemanager.activity.trash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zenrarex.com.tmfilemanager.activity.team.TeamTestSupport.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import zenrarex.com.tmfilemanager.R;
import zenrarex.com.tmfilemanager.activity.team.TeamTestSupport;
import zenrarex.com.tmfilemanager.network.JMF_network;

/** The team trash (TeamTrashListActivity + TrashFragment): list, restore, delete, empty. */
@RunWith(RobolectricTestRunner.class)
public class TeamTrashListActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    TeamTestSupport s;
    /**
     * rootId is the team's root folder, where everything is created and restored to.
     */
    String teamId, rootId;
    TeamTrashListActivity activity;
    ListView list;

    @Before
    public void setUp() throws Exception {
        s = new TeamTestSupport(tmp.newFolder());
        String leader = s.server.addUser("lead@team.com", "secret1", "Lead");
        teamId = s.server.addTeam(leader, "Alpha", "public");
        rootId = s.server.rootId(teamId);
        login(leader, "lead@team.com");
        // Builds one comma-separated id list such as "f1,f2,f3,n1": each folder id is followed by
        // a comma, and the file id goes last.
        String ids = "";
        for (String name : new String[]{"apple", "banana", "cherry"}) {
            ids += call(JMF_network.createFolder(teamId, rootId, name)).get("object_id").getAsString() + ",";
        }
        MultipartBody.Part part = MultipartBody.Part.createFormData("filedata", "notes.txt",
                RequestBody.create(MediaType.parse("text/plain"), "hello trash"));
        call(JMF_network.fileUpload(teamId, rootId, Collections.singletonList(part)));
        // The upload does not return the file id here, so it is looked up by name in the root
        // listing.
        ids += names(rootId).get("notes.txt");
        // One deleteFile call moves all four items to the trash.
        call(JMF_network.deleteFile(teamId, ids));

        activity = Robolectric.buildActivity(TeamTrashListActivity.class,
                new Intent().putExtra("TeamItem", cachedTeam(teamId))).setup().get();
        list = activity.mTrashFragment.getView().findViewById(R.id.folder_listview);
        // Both must hold: all four rows loaded, and the progress dialog cleared.
        waitFor(() -> list.getAdapter().getCount() == 4 && activity.progressDialog == null);
    }

    @After
    public void tearDown() {
        s.server.stop();
    }

    /** name -> object_id of the live items in a folder. */
    static java.util.Map<String, String> names(String teamId, String folderId) throws Exception {
        java.util.Map<String, String> names = new java.util.HashMap<>();
        // Asks for up to 100 items sorted by "-name" and reads the rows array under "lists".
        JsonArray rows = call(JMF_network.getFolderList(teamId, folderId, "-name", "100", "", "")).getAsJsonObject("lists").getAsJsonArray("rows");
        // A repeated name keeps only the last object_id.
        for (JsonElement row : rows) names.put(row.getAsJsonObject().get("name").getAsString(), row.getAsJsonObject().get("object_id").getAsString());
        return names;
    }

    java.util.Map<String, String> names(String folderId) throws Exception {
        return names(teamId, folderId);
    }

    List<String> trash() throws Exception {
        List<String> names = new ArrayList<>();
        for (JsonElement row : call(JMF_network.getTrashList(teamId, "-name", "100", "")).getAsJsonObject("lists").getAsJsonArray("rows")) {
            names.add(row.getAsJsonObject().get("name").getAsString());
        }
        return names;
    }

    String title() {
        return ((TextView) activity.findViewById(R.id.title_tv)).getText().toString();
    }

    int bottomMenu() {
        return activity.findViewById(R.id.bottom_menu_layout).getVisibility();
    }

    void longPress(int position) {
        // Calls the listener directly with a null view, passing the position as the id as well.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
    }

    @Test
    public void listsTrashAndRestoresSelectedItems() throws Exception {
        assertEquals("Alpha trash", title());
        // The rows come back as notes.txt, cherry, banana, apple at positions 0 to 3, which the
        // later positions rely on.
        assertEquals("apple", ((TrashListAdapter) list.getAdapter()).getItem(3).getName());
        // A file row shows its size from the server.
        View fileRow = list.getAdapter().getView(0, null, list);
        assertEquals("notes.txt", ((TextView) fileRow.findViewById(R.id.filename)).getText().toString());
        assertFalse(((TextView) fileRow.findViewById(R.id.filesize)).getText().toString().isEmpty());

        // The long-press enters selection mode with row 0 selected, and the click adds row 3,
        // giving two selected.
        longPress(0);
        list.performItemClick(null, 3, 3);
        assertEquals("2 Selected", title());
        assertEquals(View.VISIBLE, bottomMenu());

        click(activity.findViewById(R.id.trash_recovery_btn));
        // Two rows are left, cherry and banana, once the restore finishes.
        waitFor(() -> list.getAdapter().getCount() == 2);

        assertEquals("Restored.", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(View.GONE, bottomMenu());
        assertEquals("Alpha trash", title());
        assertTrue(names(rootId).containsKey("apple"));
        assertTrue(names(rootId).containsKey("notes.txt"));
        // The server's trash matches the screen.
        assertEquals(2, trash().size());
    }

    @Test
    public void deletesOneItemFromItsRowMenuThenEmptiesTheTrash() throws Exception {
        // Builds the row view for position 2 (banana) so its menu button can be pressed.
        View row = list.getAdapter().getView(2, null, list);
        click(row.findViewById(R.id.list_item_menu));
        // The row menu selects just that row and opens selection mode.
        assertEquals("1 Selected", title());
        assertEquals(View.VISIBLE, bottomMenu());

        click(activity.findViewById(R.id.trash_delete_btn));
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("Deleted from the trash.", ShadowToast.getTextOfLatestToast());
        assertFalse(trash().contains("banana"));
        // Deleting from the trash does not put the item back in the root.
        assertFalse(names(rootId).containsKey("banana"));

        click(activity.mTrashFragment.getView().findViewById(R.id.trash_empty_btn));
        // Emptying the trash asks for confirmation first.
        clickOk(ShadowDialog.getLatestDialog());
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(0, trash().size());
        // Every item created in setUp was trashed, so the root stays empty.
        assertEquals(0, names(rootId).size());
    }

    @Test
    public void selectAllToggleNoSelectionAndBack() {
        longPress(2);
        // In selection mode, the title's right button toggles between all rows and none.
        click(activity.findViewById(R.id.title_right_btn));
        assertEquals("4 Selected", title());
        click(activity.findViewById(R.id.title_right_btn));
        // With nothing selected, the title goes back to the team name while selection mode stays
        // on.
        assertEquals("Alpha trash", title());

        click(activity.findViewById(R.id.trash_delete_btn));
        assertEquals("Nothing selected.", ShadowToast.getTextOfLatestToast());
        // An empty selection sends no request, and all four rows stay.
        assertEquals(4, list.getAdapter().getCount());

        // The first back press only leaves selection mode; the second finishes the screen.
        activity.onBackPressed();
        assertFalse(TrashFragment.mActionMode);
        assertEquals(View.GONE, bottomMenu());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedRestoreShowsServerMessageAndKeepsRows() throws Exception {
        // Removes the trash on the server directly, so the screen's rows are stale and the restore
        // request fails.
        call(JMF_network.trashDelete(teamId, ""));
        longPress(0);

        click(activity.findViewById(R.id.trash_recovery_btn));
        // Waits for the toast and for the progress dialog to clear, so the checks run after the
        // failure is handled.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && activity.progressDialog == null);

        assertEquals("It is no longer in the trash.", ShadowToast.getTextOfLatestToast());
        assertEquals(4, list.getAdapter().getCount());
        // After a failure the screen stays in selection mode with all rows kept.
        assertTrue(TrashFragment.mActionMode);
    }
}
