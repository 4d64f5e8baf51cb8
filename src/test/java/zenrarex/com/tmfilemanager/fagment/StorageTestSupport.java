package zenrarex.com.tmfilemanager.fagment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import jmfserver.JmfServer;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import rx.Observable;
import zenrarex.com.tmfilemanager.MyApplication;
import zenrarex.com.tmfilemanager.R;
import zenrarex.com.tmfilemanager.activity.LoginActivity;
import zenrarex.com.tmfilemanager.activity.MainActivity;
import zenrarex.com.tmfilemanager.activity.StartTestBase;
import zenrarex.com.tmfilemanager.adapter.StorageAdapter;
import zenrarex.com.tmfilemanager.common.ClipBoard;
import zenrarex.com.tmfilemanager.common.FolderSelectTotalDialog;
import zenrarex.com.tmfilemanager.data.FileItem;
import zenrarex.com.tmfilemanager.data.TeamItem;
import zenrarex.com.tmfilemanager.data.UserItem;
import zenrarex.com.tmfilemanager.network.JMF_RestfulAdapter;
import zenrarex.com.tmfilemanager.network.JMF_network;

/** Storage tests' set-up: the replacement server with one signed-in user and team, and waiting for async work. */
public class StorageTestSupport {
    public final JmfServer server;
    /**
     * token comes from adding the user. teamId is team Alpha, and rootId is that team's root
     * folder.
     */
    public final String token, teamId, rootId;
    final File dir;

    public StorageTestSupport(File dir) throws Exception {
        this.dir = dir;
        server = JmfServer.start(dir);
        // Must be set before any JMF_network call, so requests reach this server.
        JMF_RestfulAdapter.JMF_SERVER = server.url();
        token = server.addUser("ann@store.com", "secret1", "Ann");
        // The app sends this value as its authorization, so it needs the "Bearer " prefix.
        LoginActivity.mLoginToken = "Bearer " + token;
        LoginActivity.mUserEmail = "ann@store.com";
        LoginActivity.mUserItem = new UserItem();
        LoginActivity.mUserItem.setEmail("ann@store.com");
        teamId = server.addTeam(token, "Alpha", "public");
        rootId = server.rootId(teamId);
        // teamItams starts as null so teamTab can tell when the team list has loaded. The other
        // statics are reset so that one test's selection, page size or picker team does not leak
        // into the next test.
        MultiFragment.teamItams = null;
        StorageFragment.mActionMode = false;
        StorageFragment.LIST_LIMIT = "100";
        FolderSelectTotalDialog.SELECT_TEAM = null;
    }

    /** Stops the server and puts back the shared statics these tests change. */
    public void stop() {
        // Tests that already stopped the server make a second stop throw IllegalStateException,
        // which is ignored here.
        try {
            server.stop();
        } catch (IllegalStateException stoppedAlready) {
        }
        MyApplication.MAIN_TAB_CURRENT_MODE = -1;
        MultiFragment.teamItams = null;
        LoginActivity.mLoginToken = "";
        ClipBoard.clear();
        FolderSelectTotalDialog.ORI_FILE_TYPE = FolderSelectTotalDialog.LOCAL_MEMORY;
        FolderSelectTotalDialog.SELECT_TEAM = null;
        StorageFragment.mActionMode = false;
        StorageFragment.LIST_LIMIT = "100";
    }

    public static JsonObject call(Observable<Pair<Boolean, Object>> call) {
        // Blocks for the first result, waiting up to 30 s. The call fails the test unless the
        // result's flag is true, with the second part as the message. On success it returns the
        // "result" object of the JSON reply.
        Pair<Boolean, Object> answer = call.timeout(30, TimeUnit.SECONDS).toBlocking().first();
        assertTrue(String.valueOf(answer.second), answer.first);
        return ((JsonObject) answer.second).getAsJsonObject("result");
    }

    public String folder(String team, String parent, String name) throws Exception {
        return call(JMF_network.createFolder(team, parent, name)).get("object_id").getAsString();
    }

    public String upload(String team, String parent, String name, String text) throws Exception {
        // The text is first written to a file named name in dir, so a later upload of the same
        // name overwrites it. The file is sent as multipart part "filedata", and the object id of
        // the first returned row is returned.
        File file = new File(dir, name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        RequestBody body = RequestBody.create(MediaType.parse("*/*"), file);
        JsonObject result = call(JMF_network.fileUpload(team, parent,
                Collections.singletonList(MultipartBody.Part.createFormData("filedata", name, body))));
        return result.getAsJsonArray("rows").get(0).getAsJsonObject().get("object_id").getAsString();
    }

    /** Names in a team folder, as the server holds them now. */
    public List<String> names(String team, String folder) throws Exception {
        List<String> names = new ArrayList<>();
        // Sorted by "+name" with a limit of 1000, so the names come back in ascending name order
        // in one page.
        for (JsonElement row : call(JMF_network.getFolderList(team, folder, "+name", "1000", "", ""))
                .getAsJsonObject("lists").getAsJsonArray("rows")) {
            names.add(row.getAsJsonObject().get("name").getAsString());
        }
        return names;
    }

    /** Starts the app's main screen and opens the team from the team list, as a user does. */
    public static StorageFragment openTeam(String teamName) {
        MainActivity main = teamTab();
        ListView teams = current(main).getView().findViewById(R.id.team_listview);
        // Clicking the team row opens its storage. The wait lasts until that fragment is current
        // and its view exists.
        clickRow(teams, rowOf(teams.getAdapter(), teamName));
        waitFor(() -> current(main) instanceof StorageFragment && current(main).getView() != null);
        return (StorageFragment) current(main);
    }

    /** The main screen on the team tab (left menu), with the team list loaded. */
    public static MainActivity teamTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // left_menu_team opens the team list, which is ready once MultiFragment has filled
        // teamItams.
        click(main.findViewById(R.id.left_menu_team));
        waitFor(() -> current(main) instanceof MultiFragment && MultiFragment.teamItams != null);
        return main;
    }

    /** The fragment shown in the main screen's content area. */
    public static android.support.v4.app.Fragment current(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    public static ListView list(StorageFragment f) {
        return f.getView().findViewById(R.id.folder_listview);
    }

    public static StorageAdapter adapter(StorageFragment f) {
        return (StorageAdapter) list(f).getAdapter();
    }

    public static List<String> shown(StorageFragment f) {
        List<String> names = new ArrayList<>();
        for (FileItem item : adapter(f).getList()) names.add(item.getName());
        return names;
    }

    /** Position of the row whose item (FileItem or team) is named name, -1 when absent. */
    public static int rowOf(ListAdapter adapter, String name) {
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Team rows compare by team name, and any other item compares by its string form.
            String itemName = item instanceof FileItem ? ((FileItem) item).getName()
                    : item instanceof TeamItem ? ((TeamItem) item).getTeamName() : String.valueOf(item);
            if (name.equals(itemName)) return i;
        }
        return -1;
    }

    public static void clickRow(AdapterView<?> view, int position) {
        assertTrue("row missing", position >= 0);
        // A row view from the adapter is passed so click listeners get a real view, then the
        // looper is idled.
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
        idle();
    }

    public static void longClickRow(AdapterView<?> view, int position) {
        assertTrue("row missing", position >= 0);
        // Calls the long-click listener directly with no row view.
        view.getOnItemLongClickListener().onItemLongClick(view, null, position, position);
        idle();
    }

    public static void click(View view) {
        view.performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(BooleanSupplier condition) {
        StartTestBase.waitFor(condition, 20000);
    }
}
