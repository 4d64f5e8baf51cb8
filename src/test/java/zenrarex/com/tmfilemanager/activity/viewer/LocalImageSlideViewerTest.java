/*
 * Opens ImageSlideViewerActivity on a list of phone files set through its static fields. It checks
 * restarts when that list is missing or the screen is restored, paging across image, PDF and
 * movie, and the favourite, delete and secret menu actions. The last test starts its own
 * JmfServer, sets a team file as the source, and checks that the viewer downloads it, shows it and
 * deletes it on the server. mDataSource, mPosition and mTeam are read by the viewer when it
 * starts, so each test sets them before building the activity.
 */
package zenrarex.com.tmfilemanager.activity.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

import com.devbrackets.android.exomedia.EMVideoView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.util.Collections;

import jmfserver.JmfServer;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import zenrarex.com.tmfilemanager.R;
import zenrarex.com.tmfilemanager.activity.LoginActivity;
import zenrarex.com.tmfilemanager.data.TeamItem;
import zenrarex.com.tmfilemanager.network.JMF_RestfulAdapter;
import zenrarex.com.tmfilemanager.network.JMF_network;
import zenrarex.com.tmfilemanager.activity.MainActivity;
import zenrarex.com.tmfilemanager.activity.StartTestBase;
import zenrarex.com.tmfilemanager.common.Utils;
import zenrarex.com.tmfilemanager.data.FileItem;
import zenrarex.com.tmfilemanager.database.ManagerDataSource;

/** The viewer's image, PDF and movie pages and its menu actions on a phone file. */
@RunWith(RobolectricTestRunner.class)
public class LocalImageSlideViewerTest {
    /**
     * All phone files live under DCIM in the app's internal directory.
     */
    File root;

    /**
     * Writes the text to a real file, creating parent folders as needed, and returns an item with
     * an empty id and no team.
     */
    static FileItem item(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(file)) {
            w.write(text);
        }
        FileItem item = new FileItem();
        item.setName(file.getName());
        item.setPath(file.getPath());
        item.setId("");
        return item;
    }

    @Before
    public void setUp() throws IOException {
        root = new File(Utils.getInternalDirectoryPath(), "DCIM");
        // The favourite checks read MainActivity.mMds, so a data source is created for each test.
        MainActivity.mMds = new ManagerDataSource(org.robolectric.RuntimeEnvironment.getApplication());
        ArrayList<FileItem> list = new ArrayList<>();
        list.add(item(new File(root, "a.jpg"), "picture"));
        list.add(item(new File(root, "b.pdf"), "%PDF-1.4 not a real pdf"));
        list.add(item(new File(root, "c.mp4"), "movie"));
        ImageSlideViewerActivity.mDataSource = list;
        ImageSlideViewerActivity.mPosition = 0;
        // A null team makes the viewer treat the list as phone files.
        ImageSlideViewerActivity.mTeam = null;
    }

    @Test
    public void withoutDataSourceTheViewerRestartsTheApp() {
        ImageSlideViewerActivity.mDataSource = null;
        // Only create() runs; the viewer finishes during it and hands over to InitActivity.
        ImageSlideViewerActivity viewer = Robolectric.buildActivity(ImageSlideViewerActivity.class).create().get();
        assertTrue(viewer.isFinishing());
        assertEquals(zenrarex.com.tmfilemanager.activity.InitActivity.class.getName(),
                shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aViewerRestoredFromSavedStateRestartsTheApp() {
        ActivityController<ImageSlideViewerActivity> first = Robolectric.buildActivity(ImageSlideViewerActivity.class).setup();
        Bundle saved = new Bundle();
        // Saves the first viewer's state and destroys it, as the system would before a restore.
        first.saveInstanceState(saved).pause().stop().destroy();
        ImageSlideViewerActivity again = Robolectric.buildActivity(ImageSlideViewerActivity.class).setup(saved).get();
        // Runs work the restored viewer posted, which is where it finishes and starts
        // InitActivity.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again.isFinishing());
        assertEquals(zenrarex.com.tmfilemanager.activity.InitActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showsImagePdfAndMoviePages() {
        ImageSlideViewerActivity viewer = Robolectric.buildActivity(ImageSlideViewerActivity.class).setup().get();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
        // One page per file, and the toolbar title follows the current page.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("a.jpg", viewer.toolbar.getTitle().toString());
        assertNotNull(viewer.findViewById(R.id.imgDisplay));

        // The PDF page cannot render here (pdfium is native), but the viewer keeps running.
        pager.setCurrentItem(1);
        // Gives the PDF page a second of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("b.pdf", viewer.toolbar.getTitle().toString());
        assertNotNull(viewer.findViewById(R.id.pdfView));

        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("c.mp4", viewer.toolbar.getTitle().toString());
        EMVideoView video = (EMVideoView) viewer.findViewById(R.id.video_play_activity_video_view);
        assertNotNull(video);
        // The movie page does not start playing on its own.
        assertFalse(video.isPlaying());
        assertFalse(viewer.isFinishing());
    }

    @Test
    public void favouriteThenDeleteFromTheMenu() {
        ActivityController<ImageSlideViewerActivity> controller = Robolectric.buildActivity(ImageSlideViewerActivity.class).setup();
        ImageSlideViewerActivity viewer = controller.get();
        String path = new File(root, "a.jpg").getPath();

        // clickMenuItem returns true when the menu handled the item.
        assertTrue(shadowOf(viewer).clickMenuItem(R.id.action_favorite));
        assertTrue(MainActivity.mMds.checkFavoriteFile(path).getFavorite());
        // The result is set to OK so the caller knows something changed.
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        // a second press removes it, a third adds it back
        assertTrue(shadowOf(viewer).clickMenuItem(R.id.action_favorite));
        assertFalse(MainActivity.mMds.checkFavoriteFile(path).getFavorite());
        // After the third press the file is a favourite again, so the check after deleting shows
        // that deletion clears it.
        assertTrue(shadowOf(viewer).clickMenuItem(R.id.action_favorite));

        assertTrue(shadowOf(viewer).clickMenuItem(R.id.action_delete));
        // The message tells whether files go to the team trash or are deleted for good.
        assertEquals("Delete 1 item(s)? Team files go to the team trash; phone files are deleted for good.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // The phone file is already gone right after the click, without idling the looper.
        assertFalse(new File(path).exists());
        assertFalse(MainActivity.mMds.checkFavoriteFile(path).getFavorite());
        // The viewer finishes only after a short delay, so the looper is idled past 1100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void secretWithoutPinAsksTheCallerToOpenTheSecretFolder() {
        ImageSlideViewerActivity viewer = Robolectric.buildActivity(ImageSlideViewerActivity.class).setup().get();
        assertTrue(shadowOf(viewer).clickMenuItem(R.id.action_secret));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        Intent result = shadowOf(viewer).getResultIntent();
        // With no PIN set, the viewer returns action "secret" to its caller and leaves the file
        // where it was.
        assertEquals("secret", result.getStringExtra("action"));
        assertTrue(viewer.isFinishing());
        assertTrue(new File(root, "a.jpg").exists());
    }

    static JsonArray rows(String teamId, String folderId) throws Exception {
        // Blocks for the first answer and reads the rows directly; unlike TeamTestSupport.call, it
        // does not check the success flag.
        JsonObject listing = (JsonObject) JMF_network.getFolderList(teamId, folderId, "+name", "100", "", "").toBlocking().first().second;
        return listing.getAsJsonObject("result").getAsJsonObject("lists").getAsJsonArray("rows");
    }

    @Test
    public void teamPictureIsDownloadedShownAndDeletedOnTheServer() throws Exception {
        // This class does not use TeamTestSupport, so it starts its own server in a temp
        // directory.
        JmfServer server = JmfServer.start(Files.createTempDirectory("jmf-viewer").toFile());
        try {
            JMF_RestfulAdapter.JMF_SERVER = server.url();
            String token = server.addUser("vera@example.com", "secret1", "Vera");
            LoginActivity.mLoginToken = "Bearer " + token;
            String teamId = server.addTeam(token, "Viewers", "public");
            String rootId = server.rootId(teamId);
            // first() blocks until the upload answers, so the listing below already includes the
            // file.
            JMF_network.fileUpload(teamId, rootId, Collections.singletonList(MultipartBody.Part.createFormData("filedata", "team.jpg",
                    RequestBody.create(MediaType.parse("image/jpeg"), "team picture".getBytes())))).toBlocking().first();
            // The root folder holds only the uploaded file, so row 0 is it.
            String objectId = rows(teamId, rootId).get(0).getAsJsonObject().get("object_id").getAsString();

            FileItem item = new FileItem();
            item.setTeamId(teamId);
            item.setId(objectId);
            item.setSObjectType("F");
            item.setName("team.jpg");
            ArrayList<FileItem> list = new ArrayList<>();
            list.add(item);
            ImageSlideViewerActivity.mDataSource = list;
            TeamItem team = new TeamItem();
            team.setId(teamId);
            // A team with only its id set, which marks the list as team files.
            ImageSlideViewerActivity.mTeam = team;

            ImageSlideViewerActivity viewer = Robolectric.buildActivity(ImageSlideViewerActivity.class).setup().get();
            // The path stays unset until the download finishes.
            StartTestBase.waitFor(() -> item.getPath() != null, 10000);
            // The download lands in the storage save folder under the file's own name.
            assertEquals(new File(Utils.getStorageSaveFileFolderPath(), "team.jpg").getPath(), item.getPath());
            assertTrue(new File(item.getPath()).exists());
            assertFalse(item.getcheck());   // viewing leaves the list's row alone

            assertTrue(shadowOf(viewer).clickMenuItem(R.id.action_storage_delete));
            ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
            StartTestBase.waitFor(viewer::isFinishing, 10000);
            assertTrue(viewer.isFinishing());
            // The result intent carries "delete" = true for the caller.
            assertTrue(shadowOf(viewer).getResultIntent().getBooleanExtra("delete", false));
            assertTrue(item.getcheck());   // the row the list drops
            // The root folder on the server is empty after the delete.
            assertEquals(0, rows(teamId, rootId).size());
        } finally {
            // Stops the server even when an assertion fails.
            server.stop();
        }
    }
}
