/*
 * Tests the team storage screen as MainActivity opens it, against a JmfServer that
 * StorageTestSupport starts in a temporary folder. setUp creates a Docs folder and uploads
 * note.txt into team Alpha's root, and tearDown stops the server and resets shared statics. Each
 * test opens the team with openTeam. It works through toolbar items with menu, through row actions
 * with select then itemMenu, and through the folder picker with pick. It waits with waitFor for
 * network results, then checks the adapter rows (shown) or the server listing (names). For
 * downloads to the phone, the test builds and runs FileDownLoadService itself from the intent the
 * app started.
 */
package zenrarex.com.tmfilemanager.fagment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zenrarex.com.tmfilemanager.fagment.StorageTestSupport.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import zenrarex.com.tmfilemanager.R;
import zenrarex.com.tmfilemanager.activity.FileSelectActivity;
import zenrarex.com.tmfilemanager.activity.MainActivity;
import zenrarex.com.tmfilemanager.activity.viewer.ImageSlideViewerActivity;
import zenrarex.com.tmfilemanager.common.FolderSelectTotalDialog;
import zenrarex.com.tmfilemanager.common.ListFunctionUtils;
import zenrarex.com.tmfilemanager.common.Utils;
import zenrarex.com.tmfilemanager.data.FileSelectItem;
import zenrarex.com.tmfilemanager.network.JMF_network;
import zenrarex.com.tmfilemanager.service.FileDownLoadService;

/** A team's storage as MainActivity opens it from the team list. */
@RunWith(RobolectricTestRunner.class)
public class StorageFragmentStorageTest {
    /**
     * A new directory per test holds the server's data and the source files for uploads.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    StorageTestSupport s;
    /**
     * Object id of the Docs folder in team Alpha's root.
     */
    String docs;

    @Before
    public void setUp() throws Exception {
        s = new StorageTestSupport(tmp.newFolder());
        docs = s.folder(s.teamId, s.rootId, "Docs");
        s.upload(s.teamId, s.rootId, "note.txt", "hello team");
    }

    @After
    public void tearDown() {
        s.stop();
    }

    static MainActivity main(StorageFragment f) {
        return (MainActivity) f.getActivity();
    }

    static int crumbs(StorageFragment f) {
        // Counts the breadcrumb views. The tests treat the count as depth: 1 at the team root, 2
        // inside Docs or in search results, 3 under a category filter.
        return ((LinearLayout) f.getView().findViewById(R.id.foler_path_layout)).getChildCount();
    }

    /** Lays the list out and lets it report a scroll stop, as reaching its end does. */
    static void scrollToEnd(ListView list) throws Exception {
        // A 480x2000 layout gives the list real children. The private mOnScrollListener of
        // AbsListView is then read by reflection and told the scroll went idle, which is the event
        // that loads the next page.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
        field.setAccessible(true);
        ((AbsListView.OnScrollListener) field.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    static Dialog menu(StorageFragment f, int itemId) {
        // Remembers the newest dialog before the action. Null is returned when the action opened
        // no new dialog, as with the view toggle.
        Dialog before = ShadowDialog.getLatestDialog();
        main(f).toolbar.getMenu().performIdentifierAction(itemId, 0);
        idle();
        // This makes the result usable both for dialog actions and for actions that only change
        // the screen.
        return ShadowDialog.getLatestDialog() == before ? null : ShadowDialog.getLatestDialog();
    }

    static void itemMenu(StorageFragment f, int viewId) {
        // Row actions are looked up by id in the activity, not in the fragment.
        click(main(f).findViewById(viewId));
    }

    static void select(StorageFragment f, String name) {
        // Long-clicking the named row starts or extends the selection. longClickRow fails the test
        // if the name is not shown.
        longClickRow(list(f), rowOf(adapter(f), name));
    }

    @Test
    public void browsesFoldersWithPagingBreadcrumbsAndBack() throws Exception {
        for (String name : Arrays.asList("a.txt", "b.txt", "c.txt")) s.upload(s.teamId, docs, name, name);
        // With a page size of 2, Docs' three files need two fetches. stop puts the size back to
        // "100".
        StorageFragment.LIST_LIMIT = "2";
        StorageFragment f = openTeam("Alpha");
        assertEquals(Arrays.asList("note.txt", "Docs"), shown(f));
        assertEquals(1, crumbs(f));

        clickRow(list(f), rowOf(adapter(f), "Docs"));
        waitFor(() -> shown(f).contains("c.txt"));
        // The first page holds only two of the three files. Scrolling to the end fetches a.txt as
        // the third row.
        assertEquals(Arrays.asList("c.txt", "b.txt"), shown(f));
        assertEquals(2, crumbs(f));

        scrollToEnd(list(f));
        waitFor(() -> shown(f).size() == 3);
        assertEquals("a.txt", shown(f).get(2));

        // action_view switches between list and grid. The grid must carry all three rows already
        // loaded, and a second tap brings the list back.
        menu(f, R.id.action_view);
        GridView grid = f.getView().findViewById(R.id.folder_gridview);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(3, grid.getAdapter().getCount());
        menu(f, R.id.action_view);
        assertEquals(View.VISIBLE, list(f).getVisibility());

        // The first back leaves Docs for the root. The second back leaves storage, after which the
        // main screen shows the team list in MultiFragment.
        main(f).onBackPressed();
        assertEquals(Arrays.asList("note.txt", "Docs"), shown(f));
        assertEquals(1, crumbs(f));
        MainActivity main = main(f);
        main.onBackPressed();
        idle();
        assertTrue(current(main) instanceof MultiFragment);
    }

    @Test
    public void searchesTheTeamAndSortsTheResult() throws Exception {
        s.upload(s.teamId, docs, "apple.txt", "a");
        s.upload(s.teamId, s.rootId, "banana.txt", "b");
        StorageFragment f = openTeam("Alpha");
        menu(f, R.id.action_search);
        ((EditText) main(f).findViewById(R.id.search_edt)).setText("a");
        click(main(f).findViewById(R.id.search_btn));
        waitFor(() -> shown(f).equals(Arrays.asList("banana.txt", "apple.txt")));   // "-name" as the app sorts it
        // Search results count as a second level. New folder is hidden there, since there is no
        // single parent folder.
        assertEquals(2, crumbs(f));
        assertNull(main(f).toolbar.getMenu().findItem(R.id.action_new_folder));

        click(menu(f, R.id.action_sort).findViewById(R.id.sort_by_name));
        assertEquals(Arrays.asList("apple.txt", "banana.txt"), shown(f));   // the first tap reverses it
        click(menu(f, R.id.action_sort).findViewById(R.id.sort_by_name));
        assertEquals(Arrays.asList("banana.txt", "apple.txt"), shown(f));

        // Back from the results returns to the root listing.
        main(f).onBackPressed();
        assertEquals(1, crumbs(f));
        assertTrue(shown(f).contains("Docs"));
    }

    @Test
    public void newFolderRenameAndDeleteToTrash() throws Exception {
        StorageFragment f = openTeam("Alpha");
        // The second attempt reuses the existing name Docs. It must only raise an "already exists"
        // toast, and the server's sorted listing must stay at three names.
        Dialog dialog = menu(f, R.id.action_new_folder);
        ((EditText) dialog.findViewById(R.id.edt)).setText("Plans");
        click(dialog.findViewById(R.id.create));
        waitFor(() -> shown(f).contains("Plans"));
        assertTrue(s.names(s.teamId, s.rootId).contains("Plans"));
        dialog = menu(f, R.id.action_new_folder);
        ((EditText) dialog.findViewById(R.id.edt)).setText("Docs");
        click(dialog.findViewById(R.id.create));
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("already exists"));
        assertEquals(Arrays.asList("Docs", "note.txt", "Plans"), s.names(s.teamId, s.rootId));

        select(f, "note.txt");
        itemMenu(f, R.id.item_menu_rename);
        dialog = ShadowDialog.getLatestDialog();
        // The rename field opens with the name without its extension. Typing "memo" still yields
        // memo.txt, so the extension is kept.
        assertEquals("note", ((EditText) dialog.findViewById(R.id.edt)).getText().toString());
        ((EditText) dialog.findViewById(R.id.edt)).setText("memo");
        click(dialog.findViewById(R.id.create));
        waitFor(() -> shown(f).contains("memo.txt"));
        assertEquals(Arrays.asList("Docs", "memo.txt", "Plans"), s.names(s.teamId, s.rootId));

        select(f, "Plans");
        itemMenu(f, R.id.item_menu_delete);
        // Confirming the delete must remove Plans from the list and the server, and it must then
        // appear in the team trash listing.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
        waitFor(() -> !shown(f).contains("Plans"));
        assertFalse(s.names(s.teamId, s.rootId).contains("Plans"));
        assertTrue(StorageTestSupport.call(JMF_network.getTrashList(s.teamId, "-name", "100", "")).toString().contains("Plans"));
    }

    /** Picks a destination in the folder picker: a row of the top list, then folders below it. */
    static void pick(Dialog picker, String... rows) {
        // Listings load asynchronously, so each row is waited for before it is clicked. For
        // example, "Alpha", "Docs" opens the team, then its Docs folder.
        ListView lv = picker.findViewById(R.id.lv);
        for (String row : rows) {
            waitFor(() -> rowOf(lv.getAdapter(), row) >= 0);
            clickRow(lv, rowOf(lv.getAdapter(), row));
        }
    }

    @Test
    public void copiesAndMovesWithinAndAcrossTeams() throws Exception {
        // A second team is the destination for the cross-team move.
        String beta = s.server.addTeam(s.token, "Beta", "public");
        StorageFragment f = openTeam("Alpha");

        select(f, "note.txt");
        itemMenu(f, R.id.item_menu_copy);
        Dialog picker = ShadowDialog.getLatestDialog();
        pick(picker, "Alpha", "Docs");
        // Docs is still empty, so a zero row count shows that the picker has loaded Docs.
        waitFor(() -> ((ListView) picker.findViewById(R.id.lv)).getAdapter().getCount() == 0);
        click(picker.findViewById(R.id.ok));
        // The selection ending shows the copy finished. The copy must then be on the server in
        // Docs, while note.txt stays in the root list.
        waitFor(() -> !StorageFragment.mActionMode);
        waitFor(() -> names(docs).contains("note.txt"));
        assertTrue(shown(f).contains("note.txt"));

        select(f, "note.txt");
        itemMenu(f, R.id.item_menu_move);
        Dialog mover = ShadowDialog.getLatestDialog();
        pick(mover, "Beta");
        // layout_upper becomes visible once the picker is inside Beta. The OK there moves note.txt
        // into Beta's root, and the picker's team must be cleared afterwards.
        waitFor(() -> mover.findViewById(R.id.layout_upper).getVisibility() == View.VISIBLE);
        click(mover.findViewById(R.id.ok));
        waitFor(() -> !shown(f).contains("note.txt"));
        assertEquals(Arrays.asList("note.txt"), s.names(beta, s.server.rootId(beta)));
        assertEquals(Arrays.asList("Docs"), s.names(s.teamId, s.rootId));
        assertNull(FolderSelectTotalDialog.SELECT_TEAM);
    }

    List<String> names(String folder) {
        // Rethrows as unchecked, because waitFor takes a BooleanSupplier, which cannot throw
        // checked exceptions.
        try {
            return s.names(s.teamId, folder);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void copiesToThePhoneThroughTheDownloadService() throws Exception {
        File mine = new File(Utils.getInternalDirectoryPath(), "note.txt");   // the user's own, kept
        Files.write(mine.toPath(), "mine".getBytes(StandardCharsets.UTF_8));
        StorageFragment f = openTeam("Alpha");
        select(f, "note.txt");
        itemMenu(f, R.id.item_menu_copy);
        Dialog picker = ShadowDialog.getLatestDialog();
        pick(picker, f.getString(R.string.internaldirectory));
        click(picker.findViewById(R.id.ok));

        // Copying to the phone only starts FileDownLoadService. The test builds the service from
        // that intent and runs one start command itself.
        Intent started = shadowOf(f.getActivity().getApplication()).getNextStartedService();
        assertEquals(FileDownLoadService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(FileDownLoadService.class, started).create().startCommand(0, 1);
        // A local note.txt already exists, so the download is saved as "note (1).txt" and the
        // local file keeps "mine". The test takes an empty mCurrentPath as the service having
        // finished.
        File copy = new File(Utils.getInternalDirectoryPath(), "note (1).txt");
        waitFor(() -> FileDownLoadService.mCurrentPath.isEmpty());
        assertEquals("hello team", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
        assertEquals("mine", new String(Files.readAllBytes(mine.toPath()), StandardCharsets.UTF_8));
        // A copy leaves the team file in place.
        assertTrue(s.names(s.teamId, s.rootId).contains("note.txt"));
        assertNull(FolderSelectTotalDialog.SELECT_TEAM);

        // Moved to the phone, the team file goes to the trash once its copy is saved.
        copy.delete();
        main(f).onBackPressed();   // ends the selection
        select(f, "note.txt");
        itemMenu(f, R.id.item_menu_move);
        Dialog mover = ShadowDialog.getLatestDialog();
        pick(mover, f.getString(R.string.internaldirectory));
        click(mover.findViewById(R.id.ok));
        // The row leaves as soon as OK is pressed, before the service runs. After the service
        // runs, the team root must lose note.txt and the copy must exist again.
        assertFalse(shown(f).contains("note.txt"));   // the moved row leaves and the selection ends
        assertFalse(StorageFragment.mActionMode);
        Robolectric.buildService(FileDownLoadService.class, shadowOf(f.getActivity().getApplication()).getNextStartedService()).create().startCommand(0, 1);
        waitFor(() -> !names(s.rootId).contains("note.txt"));
        assertTrue(copy.exists());
    }

    @Test
    public void theViewerCopiesThenMovesATeamPictureToThePhone() throws Exception {
        s.upload(s.teamId, s.rootId, "pic.jpg", "jpeg");
        StorageFragment f = openTeam("Alpha");
        clickRow(list(f), rowOf(adapter(f), "pic.jpg"));
        ShadowActivity.IntentForResult opened = null;
        // Idles for up to 20 s until the tap on pic.jpg has started an activity for result; the
        // intent it used is reused for the viewer.
        for (long end = System.currentTimeMillis() + 20000; opened == null && System.currentTimeMillis() < end; idle())
            opened = shadowOf(f.getActivity()).getNextStartedActivityForResult();
        ImageSlideViewerActivity viewer = null;
        // Runs copy, then move. Each pass builds a new viewer from the same intent and runs the
        // started download service. Only the move finishes the viewer.
        for (boolean move : new boolean[]{false, true}) {
            viewer = Robolectric.buildActivity(ImageSlideViewerActivity.class, opened.intent).setup().get();
            shadowOf(viewer).clickMenuItem(move ? R.id.action_storage_move : R.id.action_storage_copy);
            Dialog picker = ShadowDialog.getLatestDialog();
            pick(picker, f.getString(R.string.internaldirectory));
            click(picker.findViewById(R.id.ok));
            assertEquals(move, viewer.isFinishing());
            Robolectric.buildService(FileDownLoadService.class, shadowOf(viewer.getApplication()).getNextStartedService()).create().startCommand(0, 1);
            waitFor(() -> FileDownLoadService.mCurrentPath.isEmpty());
        }
        assertTrue(new File(Utils.getInternalDirectoryPath(), "pic.jpg").exists());
        assertTrue(new File(Utils.getInternalDirectoryPath(), "pic (1).jpg").exists());   // the move took a free name
        // After the move the team root must lose pic.jpg.
        waitFor(() -> !names(s.rootId).contains("pic.jpg"));
        // Passing the viewer's result back to the storage screen must refresh its list, so only
        // note.txt and Docs remain.
        shadowOf(f.getActivity()).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(viewer).getResultIntent());
        assertEquals(Arrays.asList("note.txt", "Docs"), shown(f));
    }

    @Test
    public void sharesTheFirstOfSeveralCheckedTeamFiles() throws Exception {
        s.upload(s.teamId, s.rootId, "plan.txt", "never opened");
        StorageFragment f = openTeam("Alpha");
        // plan.txt is selected first and note.txt is added with a click. Share must send only
        // plan.txt, the first checked file.
        select(f, "plan.txt");
        clickRow(list(f), rowOf(adapter(f), "note.txt"));
        menu(f, R.id.action_share);
        Intent chooser = null;
        // Polls for up to 20 s for the started chooser. It wraps the ACTION_SEND intent in
        // EXTRA_INTENT.
        for (long end = System.currentTimeMillis() + 20000; chooser == null && System.currentTimeMillis() < end; idle())
            chooser = shadowOf(f.getActivity()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("plan.txt"));
    }

    @Test
    public void aRestoreOnATeamFolderRestartsTheAppFromInit() throws Exception {
        LocalSecretFolderFragmentTest.assertRestoreRestartsFromInit(main(openTeam("Alpha")));
    }

    @Test
    public void changesFromTeamManagementShowInTheOpenFolder() throws Exception {
        StorageFragment f = openTeam("Alpha");
        // Tapping member_count_layout opens team management with request code 1005. A file added
        // meanwhile must appear once that result comes back OK.
        click(f.getView().findViewById(R.id.member_count_layout));
        ShadowActivity.IntentForResult next = shadowOf(f.getActivity()).getNextStartedActivityForResult();
        assertEquals(1005, next.requestCode);
        s.upload(s.teamId, s.rootId, "restored.txt", "back from the trash");
        shadowOf(f.getActivity()).receiveResult(next.intent, Activity.RESULT_OK, null);
        waitFor(() -> shown(f).contains("restored.txt"));
    }

    @Test
    public void opensAFileByDownloadingIt() throws Exception {
        StorageFragment f = openTeam("Alpha");
        clickRow(list(f), rowOf(adapter(f), "note.txt"));
        // Opening a file first downloads it into the storage save folder, then starts ACTION_VIEW
        // on it.
        File saved = new File(Utils.getStorageSaveFileFolderPath(), "note.txt");
        waitFor(saved::exists);
        Intent view = null;
        for (long end = System.currentTimeMillis() + 20000; view == null && System.currentTimeMillis() < end; idle())
            view = shadowOf(f.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("hello team", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));

        // The saved copy is opened again without another download.
        s.server.stop();
        clickRow(list(f), rowOf(adapter(f), "note.txt"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(f.getActivity()).getNextStartedActivity().getAction());
        select(f, "note.txt");
        itemMenu(f, R.id.item_menu_another_app);   // opens with another app, not Share's chooser
        assertEquals(Intent.ACTION_VIEW, shadowOf(f.getActivity()).getNextStartedActivity().getAction());
    }

    @Test
    public void tagsAndFavouritesATeamFileByItsSavedCopyAndKeepsItsId() throws Exception {
        // Tags and favourites are stored under the path of the file's saved copy, not under a team
        // id.
        String copy = new File(Utils.getStorageSaveFileFolderPath(), "note.txt").getPath();
        StorageFragment f = openTeam("Alpha");
        select(f, "note.txt");
        itemMenu(f, R.id.item_menu_tag);   // never opened: its copy is fetched first
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tag_add_bt) != null);
        Dialog tags = ShadowDialog.getLatestDialog();
        ((EditText) tags.findViewById(R.id.edt)).setText("plan");
        click(tags.findViewById(R.id.tag_add_bt));
        click(tags.findViewById(R.id.create));
        // The new tag must point at the saved copy's path.
        assertEquals(copy, MainActivity.mMds.selectTagNameFiles("plan").get(0).getPath());

        for (boolean on : new boolean[]{true, false}) {   // Favourite, then again to turn it off
            select(f, "note.txt");
            itemMenu(f, R.id.item_menu_favorite);
            assertEquals(on, MainActivity.mMds.checkFavoriteFile(copy).getFavorite());
        }

        // A rename after tagging and favouriting must still reach the server and show memo.txt.
        select(f, "note.txt");
        itemMenu(f, R.id.item_menu_rename);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt)).setText("memo");
        click(ShadowDialog.getLatestDialog().findViewById(R.id.create));
        waitFor(() -> shown(f).contains("memo.txt"));
    }

    @Test
    public void retaggingTwoFilesReplacesEachOnesOwnTags() throws Exception {
        s.upload(s.teamId, s.rootId, "b.txt", "bee");
        StorageFragment f = openTeam("Alpha");
        // Each pass selects both files and adds one tag. After both passes, each saved copy holds
        // two tag entries.
        for (String tag : new String[]{"plan", "work"}) {
            select(f, "note.txt");
            clickRow(list(f), rowOf(adapter(f), "b.txt"));
            itemMenu(f, R.id.item_menu_tag);
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.tag_add_bt) != null);
            Dialog tags = ShadowDialog.getLatestDialog();
            ((EditText) tags.findViewById(R.id.edt)).setText(tag);
            click(tags.findViewById(R.id.tag_add_bt));
            click(tags.findViewById(R.id.create));
        }
        for (String name : new String[]{"note.txt", "b.txt"})
            assertEquals(2, MainActivity.mMds.selectTagFiles(new File(Utils.getStorageSaveFileFolderPath(), name).getPath()).size());
    }

    @Test
    public void movesATeamFileNotYetOpenedToTheSecretFolder() throws Exception {
        StorageFragment f = openTeam("Alpha");
        select(f, "note.txt");
        itemMenu(f, R.id.item_menu_secretfolder);   // never opened: its copy is fetched first
        // The secret-folder dialog is waited for until its secret_move box exists, since the copy
        // is downloaded first. OK must leave exactly one secret file.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.secret_move) != null);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
        assertEquals(1, ListFunctionUtils.listSecretFiles(f.getActivity()).size());
    }

    @Test
    public void uploadsFromThePickerIntoTheShownFolder() throws Exception {
        File local = new File(Utils.getInternalDirectoryPath(), "phone.txt");
        Files.write(local.toPath(), "from phone".getBytes(StandardCharsets.UTF_8));
        StorageFragment f = openTeam("Alpha");
        clickRow(list(f), rowOf(adapter(f), "Docs"));
        // Waits until Docs is the current folder, so the upload goes there.
        waitFor(() -> f.mCurrentArray.getCurrentItem().getObjectId().equals(docs));

        Dialog sources = menu(f, R.id.action_upload);
        click(sources.findViewById(R.id.select_internaldirectory));
        ShadowActivity.IntentForResult next = shadowOf(f.getActivity()).getNextStartedActivityForResult();
        // The internal-directory source opens FileSelectActivity with request code 1006. Choosing
        // phone.txt and tapping bottom_layout uploads it into Docs. The picker must finish with
        // RESULT_OK and leave no progress dialog showing.
        assertEquals(1006, next.requestCode);
        FileSelectActivity picker = Robolectric.buildActivity(FileSelectActivity.class, next.intent).setup().get();
        ListView rows = picker.findViewById(R.id.folder_listview);
        clickRow(rows, rowOf(rows.getAdapter(), "phone.txt"));
        click(picker.findViewById(R.id.bottom_layout));
        waitFor(picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertFalse("progress dialog left showing", ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Arrays.asList("phone.txt"), names(docs));

        // Passing the picker's result back must refresh the fragment's list with the uploaded
        // file.
        shadowOf(f.getActivity()).receiveResult(next.intent, Activity.RESULT_OK, null);
        waitFor(() -> shown(f).contains("phone.txt"));
    }

    @Test
    public void backFromACategoryReturnsToItsFolderAndEndsTheFilter() throws Exception {
        s.upload(s.teamId, docs, "pic.jpg", "jpeg");
        s.upload(s.teamId, docs, "doc.txt", "text");
        StorageFragment f = openTeam("Alpha");
        clickRow(list(f), rowOf(adapter(f), "Docs"));
        waitFor(() -> shown(f).contains("doc.txt"));

        // Applying the pictures category adds a third breadcrumb and narrows the list to pic.jpg.
        // Back must return to Docs with both files and two crumbs, and a refresh must still list
        // both, showing the filter ended.
        click(f.getView().findViewById(R.id.foler_path_category));
        LinearLayout categories = f.getView().findViewById(R.id.frag_folder_category_menu);
        click(categories.getChildAt(1));   // pictures
        waitFor(() -> shown(f).equals(Arrays.asList("pic.jpg")));
        assertEquals(3, crumbs(f));

        main(f).onBackPressed();
        assertEquals(Arrays.asList("pic.jpg", "doc.txt"), shown(f));
        assertEquals(2, crumbs(f));
        f.listRefresh();
        waitFor(() -> shown(f).size() == 2);
        assertEquals(Arrays.asList("pic.jpg", "doc.txt"), shown(f));
    }

    @Test
    public void copyIntoAnOpenParentKeepsTheUploadTarget() throws Exception {
        s.upload(s.teamId, docs, "a.txt", "a");
        StorageFragment f = openTeam("Alpha");
        clickRow(list(f), rowOf(adapter(f), "Docs"));
        waitFor(() -> shown(f).contains("a.txt"));

        select(f, "a.txt");
        itemMenu(f, R.id.item_menu_copy);
        Dialog picker = ShadowDialog.getLatestDialog();
        // Copies a.txt into the team root while Docs is open.
        pick(picker, "Alpha");
        waitFor(() -> picker.findViewById(R.id.layout_upper).getVisibility() == View.VISIBLE);
        click(picker.findViewById(R.id.ok));
        // The cached root listing at listStack index 0 must grow from two to three rows.
        waitFor(() -> f.listStack.get(0).getList().size() == 3);   // the cached root listing got the copy

        // The upload picker must still target Docs, the folder shown, not the root the copy went
        // to.
        f.moveToFileSelectActivity(Utils.getInternalDirectoryPath());
        Intent intent = shadowOf(f.getActivity()).getNextStartedActivityForResult().intent;
        assertEquals(docs, ((FileSelectItem) intent.getSerializableExtra("FileSelectItem")).getObjectId());
    }

    @Test
    public void okAfterAFailedListingTargetsTheFolderShown() throws Exception {
        StorageFragment f = openTeam("Alpha");
        select(f, "note.txt");
        itemMenu(f, R.id.item_menu_copy);
        Dialog picker = ShadowDialog.getLatestDialog();
        pick(picker, "Alpha");
        waitFor(() -> picker.findViewById(R.id.layout_upper).getVisibility() == View.VISIBLE);
        call(JMF_network.deleteFile(s.teamId, docs));   // another member trashes Docs
        // Docs is deleted on the server before it is picked, so opening it fails with a toast. OK
        // must then copy into the root the picker still shows, which leaves two names starting
        // with "note".
        pick(picker, "Docs");
        waitFor(() -> "The file or folder no longer exists.".equals(ShadowToast.getTextOfLatestToast()));
        click(picker.findViewById(R.id.ok));            // the root is still shown
        waitFor(() -> names(s.rootId).stream().filter(name -> name.startsWith("note")).count() == 2);
    }

    @Test
    public void folderPickerGoesUpWithoutBreakingRowsAndCancelClearsTheTeam() throws Exception {
        // Docs holds Sub, and Sub holds Deep. Inside Sub, Deep is the only row, at position 0.
        String sub = s.folder(s.teamId, docs, "Sub");
        s.folder(s.teamId, sub, "Deep");
        StorageFragment f = openTeam("Alpha");
        select(f, "note.txt");
        itemMenu(f, R.id.item_menu_move);
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView lv = picker.findViewById(R.id.lv);
        pick(picker, "Alpha", "Docs", "Sub");
        waitFor(() -> rowOf(lv.getAdapter(), "Deep") == 0);
        // Going up from Sub must show Sub as row 0 of Docs again. Opening Sub once more must list
        // Deep correctly.
        click(picker.findViewById(R.id.layout_upper));   // back in Docs
        assertEquals(0, rowOf(lv.getAdapter(), "Sub"));
        pick(picker, "Sub");
        waitFor(() -> rowOf(lv.getAdapter(), "Deep") == 0);

        // While the picker is open it holds the first loaded team. Cancel must clear it and must
        // not move note.txt.
        assertEquals(MultiFragment.teamItams.get(0), FolderSelectTotalDialog.SELECT_TEAM);
        click(picker.findViewById(R.id.cancel));
        assertNull(FolderSelectTotalDialog.SELECT_TEAM);
        assertTrue(names(s.rootId).contains("note.txt"));
    }
}
