/*
 * End-to-end Robolectric tests of the slide show, run against an in-process JmfServer holding a
 * team with files. openDisplay goes from MainActivity's storage screen through its display menu
 * item to ChapterActivity. runServices passes every DownloadService start the app makes to one
 * service instance at a time, and waitFor turns the main looper and sleeps until a condition
 * holds. Each test uploads files, opens the display and then checks the pager's pages, the files
 * they read from disk, and how the slide show follows server changes while the screen is off. The
 * third test queues folders straight into DownloadService and waits until the download tables
 * report no work left.
 */
package com.pelvomex.officedisplay.views.activities.Chapter;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.facebook.soloader.SoLoader;
import com.google.gson.JsonObject;
import com.pelvomex.officedisplay.controllers.QueryManager;
import com.pelvomex.officedisplay.controllers.databases.ApplicationSQLiteOpenHelper;
import com.pelvomex.officedisplay.controllers.downloads.DownloadService;
import com.pelvomex.officedisplay.controllers.sources.OFFICEBOX;
import com.pelvomex.officedisplay.controllers.wrappers.DirectFolderRequestWrapper;
import com.pelvomex.officedisplay.models.ImageModel;
import com.pelvomex.officedisplay.utils.PreferenceHelper;
import com.pelvomex.officedisplay.views.adapters.PagesAdapter;
import com.pelvomex.officedisplay.views.fragments.Movie.MoviePageFragment;
import com.pelvomex.officedisplay.views.fragments.Page.PageFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.List;
import java.util.function.BooleanSupplier;

import jmfserver.JmfServer;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import zenrarex.com.tmfilemanager.R;
import zenrarex.com.tmfilemanager.activity.LoginActivity;
import zenrarex.com.tmfilemanager.activity.MainActivity;
import zenrarex.com.tmfilemanager.data.CurrentItem;
import zenrarex.com.tmfilemanager.data.FileItem;
import zenrarex.com.tmfilemanager.data.StorageListItem;
import zenrarex.com.tmfilemanager.data.TeamItem;
import zenrarex.com.tmfilemanager.fagment.StorageFragment;
import zenrarex.com.tmfilemanager.network.JMF_RestfulAdapter;
import zenrarex.com.tmfilemanager.network.JMF_network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The e-album from the team storage screen: "display this folder" downloads the folder's
 * pictures and movies from the server and plays them as a slide show.
 */
@RunWith(RobolectricTestRunner.class)
public class OfficeDisplaySlideShowTest {

    /**
     * Started fresh in each setUp on a temporary folder and stopped last in tearDown.
     */
    private JmfServer server;
    private String teamId;
    private String rootId;
    /**
     * MainActivity is only built by openDisplay; tearDown destroys whichever controllers are set.
     */
    private ActivityController<MainActivity> main;
    private ActivityController<ChapterActivity> chapter;
    /**
     * The one live DownloadService instance; runServices replaces it after it stops itself, and
     * the third test waits for it to become non-null.
     */
    private ServiceController<DownloadService> service;
    /**
     * Rises with every delivered command, so each startCommand gets a new start id, as the
     * platform gives.
     */
    private int startId;
    /**
     * Keeps playMovieToEnd from completing the same VideoView twice while it stays on screen.
     */
    private final Set<VideoView> playedMovies = new HashSet<>();

    @Before
    public void setUp() throws Exception {
        // Fresco's native loader cannot run on the JVM (the host's part, see the build notes).
        SoLoader.setInTestMode();
        // a picture stays on screen for one second
        PreferenceHelper.putString(RuntimeEnvironment.getApplication().getString(R.string.preference_page_change_time_key), "1");
        // The download database belongs to the previous test's application.
        Field helper = ApplicationSQLiteOpenHelper.class.getDeclaredField("sInstance");
        // The setAccessible call is needed because the static field is private; setting it to null
        // makes the next database use build a new helper.
        helper.setAccessible(true);
        helper.set(null, null);

        // The app reads the server address from JMF_SERVER and the token from mLoginToken, so both
        // must be set before any network call.
        server = JmfServer.start(Files.createTempDirectory("jmf-officedisplay").toFile());
        JMF_RestfulAdapter.JMF_SERVER = server.url();
        String token = server.addUser("display@example.com", "secret1", "Display");
        LoginActivity.mLoginToken = "Bearer " + token;
        // The team is public, and rootId is its top folder, the one that uploads go to and that
        // openDisplay shows.
        teamId = server.addTeam(token, "Lobby", "public");
        rootId = server.rootId(teamId);
    }

    @After
    public void tearDown() {
        // The controllers and the service are torn down before the server they talk to is stopped.
        if (chapter != null) chapter.pause().stop().destroy();
        if (service != null) service.destroy();
        if (main != null) main.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void displayFolder_downloadsPicturesAndMoviesIntoLoopingSlideShow() throws Exception {
        // The bytes are only markers for comparing the downloaded copies, not real images or
        // video.
        byte[] red = "picture one".getBytes();
        byte[] blue = "picture two".getBytes();
        byte[] movie = "movie".getBytes();
        String redId = upload("red.png", red);
        String blueId = upload("blue.jpg", blue);
        String movieId = upload("clip.mp4", movie);
        // Text files are not shown, so this upload is missing from the names that waitForShown
        // expects.
        upload("notes.txt", "not shown".getBytes());

        ChapterActivity activity = openDisplay();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // Before the files are fetched: the folder's name and no empty message
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The toolbar may appear only after background work, so the test polls for up to 10 s.
        waitFor(() -> toolbar.getVisibility() == View.VISIBLE, 10000);
        assertEquals("Lobby", toolbar.getTitle().toString());
        // While nothing has been fetched yet, the empty text reads "downloading" and not "no
        // files".
        assertEquals(activity.getString(R.string.officedisplay_downloading),
                ((TextView) activity.findViewById(R.id.emptyText)).getText().toString());
        // Downloaded files are named by their server object id plus the uploaded extension, for
        // example redId + ".png".
        waitForShown(pager, redId + ".png", blueId + ".jpg", movieId + ".mp4");

        PagesAdapter adapter = (PagesAdapter) pager.getAdapter();
        int movies = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            File file = fileOf(adapter, i);
            // The id prefix tells which bytes a page should hold; any page that is neither picture
            // must be the movie.
            byte[] expected = file.getName().startsWith(redId) ? red : file.getName().startsWith(blueId) ? blue : movie;
            assertArrayEquals(expected, Files.readAllBytes(file.toPath()));
            // getItem gives the page type per position, which is how the movie count is taken.
            if (adapter.getItem(i) instanceof MoviePageFragment) movies++;
        }
        assertEquals(1, movies);
        assertTrue(activity.IsFullScreen());
    }

    @Test
    public void screenOn_showsNewServerFiles_andDeletesRemovedOnesAtTheEndOfTheLoop() throws Exception {
        String oldId = upload("old.png", "old".getBytes());
        String keptId = upload("kept.png", "kept".getBytes());
        // The kept file is registered one minute after the old one, so the newest-first order
        // below does not depend on upload timing.
        server.setRegdate(oldId, "2020-01-02 03:04:05");
        server.setRegdate(keptId, "2020-01-02 03:05:05");
        ChapterActivity activity = openDisplay();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        waitForShown(pager, oldId + ".png", keptId + ".png");
        // The old page's file is found now, because once the server drops it the page is gone and
        // only the file on disk is left to check.
        File oldFile = fileOf((PagesAdapter) pager.getAdapter(), shownFiles(pager).indexOf(oldId + ".png"));

        // screen off; meanwhile a file is added to the folder and one is deleted; screen on
        chapter.pause().stop();
        // Downloads requested while the screen was off are delivered here, before the server
        // changes.
        runServices();
        String newId = upload("new.png", "new".getBytes());
        // deleteFile's first value is true when the server accepted the delete.
        assertTrue(JMF_network.deleteFile(teamId, oldId).toBlocking().single().first);
        chapter.restart().resume();

        // After resume the slide show must list the new file and drop the deleted one.
        waitForShown(pager, keptId + ".png", newId + ".png");
        // The deleted file is removed from disk only at the end of a loop through the pages, so
        // this poll keeps delivering services for up to 20 s.
        waitFor(() -> {
            runServices();
            return !oldFile.exists();
        }, 20000);
        // newest first
        assertEquals(Arrays.asList(newId + ".png", keptId + ".png"), shownFiles(pager));
    }

    /** The storage screen on the team's root folder, then its menu item "display this folder". */
    private ChapterActivity openDisplay() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // The team info is fetched from the server and its "result" object is parsed into the
        // TeamItem that openStorage needs.
        android.support.v4.util.Pair<Boolean, Object> info = JMF_network.getTeamInfo(teamId).toBlocking().single();
        TeamItem team = new com.google.gson.Gson().fromJson(
                ((com.google.gson.JsonObject) info.second).get("result"), TeamItem.class);
        // The root folder is passed with an empty file list; the storage screen shows it under the
        // name "Lobby".
        CurrentItem root = new CurrentItem();
        root.setObjectId(rootId);
        root.setName("Lobby");
        main.get().openStorage(team, new StorageListItem(root, new ArrayList<FileItem>()));
        idle();
        // performIdentifierAction returns true only when the menu has the display item and handled
        // it.
        assertTrue(main.get().toolbar.getMenu().performIdentifierAction(R.id.action_display, 0));

        Application app = RuntimeEnvironment.getApplication();
        waitFor(() -> {
            runServices();
            // peek does not remove the intent, so getNextStartedActivity at 488 can still take it
            // to build the activity.
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && ChapterActivity.class.getName().equals(next.getComponent().getClassName());
        }, 10000);
        chapter = Robolectric.buildActivity(ChapterActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        return chapter.get();
    }

    /** Runs the app (and its downloads) until the slide show holds just these files. */
    @Test
    public void morePendingFoldersThanPoolThreads_allGetDownloaded() throws Exception {
        ArrayList<DirectFolderRequestWrapper> requests = new ArrayList<>();
        // Runs availableProcessors() + 1 times: with 4 processors, 5 folders with one file each
        // are queued.
        for (int i = 0; i <= Runtime.getRuntime().availableProcessors(); i++) {
            // The new folder's id is read from result.object_id in createFolder's reply.
            String id = ((JsonObject) JMF_network.createFolder(teamId, rootId, "f" + i).toBlocking().single().second)
                    .getAsJsonObject("result").get("object_id").getAsString();
            MultipartBody.Part part = MultipartBody.Part.createFormData("filedata", "p" + i + ".png",
                    RequestBody.create(MediaType.parse("application/octet-stream"), ("p" + i).getBytes()));
            assertTrue(JMF_network.fileUpload(teamId, id, Collections.singletonList(part)).toBlocking().single().first);
            requests.add(new DirectFolderRequestWrapper(OFFICEBOX.BASE_URL, id, "f" + i));
        }
        TeamItem team = new TeamItem();
        team.setId(teamId);
        // The download service takes its team from this static field, since no storage screen is
        // open here.
        StorageFragment.mTeam = team;
        Application app = RuntimeEnvironment.getApplication();
        // The first intent only queues the folders; the service then stops itself, which the next
        // wait checks for.
        app.startService(new Intent(app, DownloadService.class).putParcelableArrayListExtra(DownloadService.INTENT_QUEUE_DOWNLOAD, requests));
        runServices();
        waitFor(() -> service != null && shadowOf(service.get()).isStoppedBySelf(), 10000);
        // A second intent starts the downloads; runServices destroys the stopped instance and
        // creates a new one to handle it.
        app.startService(new Intent(app, DownloadService.class).putExtra(DownloadService.INTENT_START_DOWNLOAD, DownloadService.INTENT_START_DOWNLOAD));
        waitFor(() -> {
            runServices();
            // The cursor is closed on every poll, so repeated queries do not leave cursors open.
            Cursor running = QueryManager.queryRunningDownloadChapters().toBlocking().single();
            int count = running.getCount();
            running.close();
            // Both are needed: no running download chapters, and the service's own test for
            // stopping reports true.
            return count == 0 && QueryManager.queryShouldDownloadServiceStop().toBlocking().single();
        }, 30000);
    }

    private void waitForShown(ViewPager pager, String... names) {
        // Sorted on both sides, so only which files are shown matters, not their page order.
        List<String> expected = sorted(Arrays.asList(names));
        waitFor(() -> {
            runServices();
            // Completing the movie lets the show move past it, which a movie page would not do on
            // its own.
            playMovieToEnd(pager);
            return expected.equals(sorted(shownFiles(pager)));
        }, 40000);
    }

    /** The names of the files the slide show's pages show, in page order. */
    private static List<String> shownFiles(ViewPager pager) {
        List<String> names = new ArrayList<>();
        // The pager may have no PagesAdapter before the first download, which gives an empty list.
        if (pager.getAdapter() instanceof PagesAdapter) {
            PagesAdapter adapter = (PagesAdapter) pager.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                names.add(fileOf(adapter, i).getName());
            }
        }
        return names;
    }

    private static File fileOf(PagesAdapter adapter, int position) {
        Fragment page = adapter.getItem(position);
        // Movie and picture pages store their ImageModel under different argument keys, so the key
        // is chosen by the page type.
        ImageModel model = page.getArguments().getParcelable(page instanceof MoviePageFragment
                ? MoviePageFragment.IMAGE_ARGUMENT_KEY : PageFragment.IMAGE_ARGUMENT_KEY);
        assertTrue(model.getFile_id().startsWith("file://"));
        return new File(model.getFile_id().substring("file://".length()));
    }

    private static List<String> sorted(List<String> list) {
        // Sorts a copy, so the caller's list keeps its order.
        List<String> copy = new ArrayList<>(list);
        Collections.sort(copy);
        return copy;
    }

    /** A movie on screen that was started plays to its end (the media player's part). */
    private void playMovieToEnd(ViewPager pager) {
        if (!(pager.getAdapter() instanceof PagesAdapter)) return;
        // The fragment on screen is taken at the pager's current position; it has no view until it
        // is attached.
        Fragment page = ((PagesAdapter) pager.getAdapter()).getmCurrentItem(pager.getCurrentItem());
        if (page instanceof MoviePageFragment && page.getView() != null) {
            VideoView video = page.getView().findViewById(R.id.videoView);
            // Only a video that was started counts, and Set.add is false for one already
            // completed, so each VideoView is completed once.
            if (shadowOf(video).getCurrentVideoState() == ShadowVideoView.START && playedMovies.add(video)) {
                shadowOf(video).getOnCompletionListener().onCompletion(null);
            }
        }
    }

    /**
     * Delivers the intents the app sent to DownloadService, one service instance at a time, as
     * Android does: a service that stopped itself is destroyed and the next intent creates a new
     * one.
     */
    private void runServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Drains every start intent queued so far, including ones the service itself sends while
        // handling the previous intent.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                service = null;
            }
            if (service == null) {
                service = Robolectric.buildService(DownloadService.class).create();
            }
            // The intent is copied before it is delivered, so the service works on its own copy of
            // the queued intent.
            service.withIntent(new Intent(intent)).startCommand(0, ++startId);
        }
    }

    private String upload(String name, byte[] data) throws Exception {
        MultipartBody.Part part = MultipartBody.Part.createFormData("filedata", name,
                RequestBody.create(MediaType.parse("application/octet-stream"), data));
        android.support.v4.util.Pair<Boolean, Object> result =
                JMF_network.fileUpload(teamId, rootId, Collections.singletonList(part)).toBlocking().single();
        assertTrue(result.first);
        com.google.gson.JsonObject json = (com.google.gson.JsonObject) result.second;
        // The uploaded file's id is object_id of the first row in the reply.
        return json.getAsJsonObject("result").getAsJsonArray("rows").get(0).getAsJsonObject().get("object_id").getAsString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier cond, long timeoutMs) {
        // Measured on the real clock, because the downloads run on real threads against the
        // server.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idleFor moves the looper clock 50 ms forward, so delayed tasks such as the
            // one-second page change run without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // The real sleep gives the download and network threads time to advance between
                // checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A last idle runs what the final check's work posted before the caller looks at the
        // views.
        idle();
    }
}
