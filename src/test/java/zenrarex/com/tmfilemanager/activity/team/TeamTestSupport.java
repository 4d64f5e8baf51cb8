/*
 * Gathers the helpers shared by the team and trash tests. The constructor starts a local JmfServer
 * in a given folder, points the app's REST adapter at it, and clears the cached team list. The
 * static helpers set the log-in statics the app reads, run network calls synchronously, load teams
 * as the app does, and wait on the main looper for asynchronous work or dialogs. mails counts text
 * in the server's mail log, so tests can check sent mail.
 */
package zenrarex.com.tmfilemanager.activity.team;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.util.Pair;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import jmfserver.JmfServer;
import rx.Observable;
import zenrarex.com.tmfilemanager.R;
import zenrarex.com.tmfilemanager.activity.LoginActivity;
import zenrarex.com.tmfilemanager.activity.StartTestBase;
import zenrarex.com.tmfilemanager.data.TeamItem;
import zenrarex.com.tmfilemanager.data.UserItem;
import zenrarex.com.tmfilemanager.fagment.MultiFragment;
import zenrarex.com.tmfilemanager.network.JMF_RestfulAdapter;
import zenrarex.com.tmfilemanager.network.JMF_network;

/** Shared set-up of the team tests: the replacement server, log-in state and waiting for async work. */
public class TeamTestSupport {
    /**
     * Holds the server's data; mails reads mail.txt from this folder.
     */
    public final File dir;
    public final JmfServer server;

    public TeamTestSupport(File dir) throws Exception {
        this.dir = dir;
        server = JmfServer.start(dir);
        // Every JMF_network call from here on goes to this test server.
        JMF_RestfulAdapter.JMF_SERVER = server.url();
        // Clears the cached team list so one test's teams are not seen by the next.
        MultiFragment.teamItams = null;
    }

    /** Logs the app in as this account, as LoginActivity leaves its statics after a log-in. */
    public static void login(String token, String email) {
        // The app sends the token with a "Bearer " prefix, so the stored value carries it.
        LoginActivity.mLoginToken = "Bearer " + token;
        LoginActivity.mUserEmail = email;
        // A fresh UserItem with only the email set; other profile fields stay at their defaults.
        LoginActivity.mUserItem = new UserItem();
        LoginActivity.mUserItem.setEmail(email);
    }

    public static JsonObject call(Observable<Pair<Boolean, Object>> call) {
        // Blocks for the first emission, up to 30 seconds. A false flag fails the test with the
        // payload as the message.
        Pair<Boolean, Object> answer = call.timeout(30, TimeUnit.SECONDS).toBlocking().first();
        assertTrue(String.valueOf(answer.second), answer.first);
        // Expects the payload to be a JsonObject and returns its "result" member.
        return ((JsonObject) answer.second).getAsJsonObject("result");
    }

    /** The logged-in user's teams, parsed and cached as MultiFragment does. */
    public static ArrayList<TeamItem> loadTeams() throws Exception {
        ArrayList<TeamItem> teams = new ArrayList<>();
        for (Object row : call(JMF_network.getTeamList()).getAsJsonArray("rows")) {
            teams.add(new Gson().fromJson((com.google.gson.JsonElement) row, TeamItem.class));
        }
        // Replaces MultiFragment.teamItams, so any cached team list the app holds is swapped for
        // this fresh one.
        MultiFragment.teamItams = teams;
        return teams;
    }

    /**
     * Returns null when the logged-in user is not in a team with that id.
     */
    public static TeamItem cachedTeam(String teamId) throws Exception {
        for (TeamItem team : loadTeams()) {
            if (team.getId().equals(teamId)) return team;
        }
        return null;
    }

    /** The team as the logged-in user sees it on the server now. */
    public static TeamItem serverTeam(String teamId) throws Exception {
        return new Gson().fromJson(call(JMF_network.getTeamInfo(teamId)), TeamItem.class);
    }

    public static void waitFor(BooleanSupplier condition) {
        // Waits up to 20000 ms for the condition.
        StartTestBase.waitFor(condition, 20000);
    }

    /** Waits until a new dialog with an OK button shows, and returns it. */
    public static Dialog waitForDialog(Dialog previous) {
        // Requires a different dialog from previous, showing, and with an OK button. A dialog
        // without R.id.ok, or the old one still on top, keeps it waiting.
        waitFor(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.ok) != null);
        return ShadowDialog.getLatestDialog();
    }

    public static void clickOk(Dialog dialog) {
        dialog.findViewById(R.id.ok).performClick();
        // Idles the main looper so work posted by the click runs before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public int mails(String text) throws Exception {
        File mail = new File(dir, "mail.txt");
        // No mail log yet means no mail was sent, so the count is 0.
        if (!mail.exists()) return 0;
        String all = new String(Files.readAllBytes(mail.toPath()), StandardCharsets.UTF_8);
        // Counts literal occurrences. Splitting "aXbX" on "X" with limit -1 keeps the trailing
        // empty piece, giving ["a","b",""], and 3 − 1 = 2.
        return all.split(java.util.regex.Pattern.quote(text), -1).length - 1;
    }
}
