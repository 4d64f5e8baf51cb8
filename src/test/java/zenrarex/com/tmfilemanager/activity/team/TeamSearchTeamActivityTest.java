/*
 * Exercises SearchTeamActivity, where a logged-in user searches for a team by name and joins it or
 * asks to join it. A fresh local server is started per test with a leader and bob, and bob is
 * logged in. search types a name, clicks search and waits for the single result row. The tests
 * then check the row's text or press its join button. The team's join type ("protect", "public",
 * "private") decides whether joining is direct, a request, or refused, and the tests check both
 * the screen and the server.
 */
package zenrarex.com.tmfilemanager.activity.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zenrarex.com.tmfilemanager.activity.team.TeamTestSupport.*;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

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

import zenrarex.com.tmfilemanager.R;
import zenrarex.com.tmfilemanager.data.TeamItem;
import zenrarex.com.tmfilemanager.data.UserItem;
import zenrarex.com.tmfilemanager.network.JMF_network;

/** Search a team by name, then join it or ask to join it. */
@RunWith(RobolectricTestRunner.class)
public class TeamSearchTeamActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Holds the temp-folder server and the mail log for the current test.
     */
    TeamTestSupport s;
    /**
     * Both are tokens returned by addUser, later passed to login.
     */
    String leader, user;

    @Before
    public void setUp() throws Exception {
        // A new folder and server per test keep teams and mail from leaking between tests.
        s = new TeamTestSupport(tmp.newFolder());
        leader = s.server.addUser("lead@team.com", "secret1", "Lead");
        user = s.server.addUser("bob@team.com", "secret1", "Bob");
        // Bob does all the searching unless a test switches log-in.
        login(user, "bob@team.com");
    }

    @After
    public void tearDown() {
        // Stops the server after each test.
        s.server.stop();
    }

    /**
     * Every outcome (team row, private notice, not found) yields exactly one child. A search that
     * produced none would only end when waitFor's 20-second limit runs out.
     */
    SearchTeamActivity search(String name) {
        SearchTeamActivity activity = Robolectric.buildActivity(SearchTeamActivity.class).setup().get();
        LinearLayout list = activity.findViewById(R.id.team_contents_list);
        ((EditText) activity.findViewById(R.id.team_edt)).setText(name);
        click(activity.findViewById(R.id.team_add));
        // The list variable is captured once, so the lambda polls the same layout after each
        // main-looper idle.
        waitFor(() -> list.getChildCount() == 1);
        return activity;
    }

    /**
     * Returns the first and only result row, which may be a full team row or a bare TextView.
     */
    static View row(Activity activity) {
        return ((LinearLayout) activity.findViewById(R.id.team_contents_list)).getChildAt(0);
    }

    static TextView text(View row, int id) {
        return (TextView) row.findViewById(id);
    }

    @Test
    public void joinsProtectTeamDirectly() throws Exception {
        String teamId = s.server.addTeam(leader, "Alpha", "protect");
        SearchTeamActivity activity = search("Alpha");

        View row = row(activity);
        assertEquals("Alpha team", text(row, R.id.team_name_tv).getText().toString());
        // "1 persons" counts only the leader before the join.
        assertEquals("Lead(lead@team.com) 1 persons", text(row, R.id.team_user_info_tv).getText().toString());
        assertEquals("Join", text(row, R.id.request_join_team_btn).getText().toString());

        click(row.findViewById(R.id.request_join_team_btn));
        // Joining a "protect" team shows a completion dialog rather than a request form.
        Dialog done = waitForDialog(null);
        assertEquals("Alpha: you joined the team.", ((TextView) done.findViewById(R.id.content)).getText().toString());
        clickOk(done);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The server now has two members: the leader and bob.
        assertEquals(2, serverTeam(teamId).getUserList().size());
    }

    @Test
    public void asksToJoinPublicTeamWithMessage() throws Exception {
        String teamId = s.server.addTeam(leader, "Beta", "public");
        SearchTeamActivity activity = search("Beta");
        // A "public" team asks for a request instead of joining at once.
        assertEquals("Ask to join", text(row(activity), R.id.request_join_team_btn).getText().toString());

        click(row(activity).findViewById(R.id.request_join_team_btn));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("bob@team.com", ((TextView) dialog.findViewById(R.id.sender_email_tv)).getText().toString());
        ((EditText) dialog.findViewById(R.id.sender_message_edt)).setText("Please let me in");
        click(dialog.findViewById(R.id.ok));
        // The activity finishes itself once the request is sent, so the test waits on that.
        waitFor(activity::isFinishing);

        assertEquals("Your request to join was sent.", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // serverTeam reads as the logged-in user, so the test switches to the leader to see the
        // waiting list.
        login(leader, "lead@team.com");
        TeamItem team = serverTeam(teamId);
        // Bob is still not a member; he sits in the wait list only.
        assertEquals(1, team.getUserList().size());
        UserItem waiting = team.getWaitList().get(0);
        assertEquals("bob@team.com", waiting.getEmail());
        // The request message is delivered by mail to the leader.
        assertEquals(1, s.mails("Please let me in"));
    }

    @Test
    public void rowsForPrivateUnknownMemberAndWaitingTeams() throws Exception {
        s.server.addTeam(leader, "Secret", "private");
        // For a private team, and for no match, the row is a plain TextView holding the notice.
        assertEquals("This team is private.", ((TextView) row(search("Secret"))).getText().toString());
        assertEquals("No team found.", ((TextView) row(search("Nothing"))).getText().toString());

        // Despite its name, member holds the team id of "Gamma".
        String member = s.server.addTeam(leader, "Gamma", "protect");
        s.server.addMember(member, user);
        View row = row(search("Gamma"));
        assertEquals(View.GONE, row.findViewById(R.id.request_join_team_btn).getVisibility());
        assertEquals("Member", text(row, R.id.signed_up_tv).getText().toString());
        // Bob is already a member, so the button is hidden and the count shows 2 persons.
        assertEquals("Lead(lead@team.com) 2 persons", text(row, R.id.team_user_info_tv).getText().toString());

        // A join request already sent leaves the team waiting for the leader.
        String waiting = s.server.addTeam(leader, "Delta", "public");
        // The request is sent straight through the network layer as bob, before the search runs.
        call(JMF_network.joinTeamSendEmail(waiting, "hi"));
        row = row(search("Delta"));
        assertEquals("Waiting", text(row, R.id.signed_up_tv).getText().toString());
    }

    @Test
    public void emptyNameAsksForOneAndFailedJoinKeepsScreen() throws Exception {
        SearchTeamActivity activity = Robolectric.buildActivity(SearchTeamActivity.class).setup().get();
        // Clicking search with the name field empty only shows a toast and adds no rows.
        click(activity.findViewById(R.id.team_add));
        assertEquals("Enter a team name", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.team_contents_list)).getChildCount());

        // The team turns private between the search and the click: the server's message shows.
        String teamId = s.server.addTeam(leader, "Epsilon", "protect");
        activity = search("Epsilon");
        // Only the leader may change the team, so the test switches log-in around the change and
        // back.
        login(leader, "lead@team.com");
        call(JMF_network.ModifyTeamInfo(teamId, -1, "private", null, null, 0));
        login(user, "bob@team.com");
        // Clears the earlier "Enter a team name" toast, so the waitFor below only matches the new
        // one.
        ShadowToast.reset();
        click(row(activity).findViewById(R.id.request_join_team_btn));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("This team cannot be joined this way.", ShadowToast.getTextOfLatestToast());
        // A refused join keeps the search screen open.
        assertFalse(activity.isFinishing());
    }
}
