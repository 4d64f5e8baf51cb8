/*
 * Tests TeamManagentActivity on the fixture team. Each test opens the activity with a team taken
 * from the cached list and waits until its member rows are loaded. It then checks the member and
 * join-request rows, the leader-only settings, and the activities started from the screen. Results
 * are checked both on the screen and read back from the server. onActivityResult is called
 * directly to check how the screen reloads or closes after a child screen returns.
 */
package zenrarex.com.tmfilemanager.activity.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zenrarex.com.tmfilemanager.activity.team.TeamTestSupport.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import zenrarex.com.tmfilemanager.R;
import zenrarex.com.tmfilemanager.activity.trash.TeamTrashListActivity;
import zenrarex.com.tmfilemanager.data.TeamItem;
import zenrarex.com.tmfilemanager.data.UserItem;
import zenrarex.com.tmfilemanager.fagment.MultiFragment;
import zenrarex.com.tmfilemanager.network.JMF_network;

/** Team management, as StorageFragment opens it (extra "TeamItem", request 1005). */
@RunWith(RobolectricTestRunner.class)
public class TeamManagentActivityTest extends TeamAlphaTestBase {

    /**
     * Loading is finished when the member list has the expected row count and the progress dialog
     * field has been cleared.
     */
    TeamManagentActivity open(TeamItem team, int members) {
        Intent intent = new Intent().putExtra("TeamItem", team);
        TeamManagentActivity activity = Robolectric.buildActivity(TeamManagentActivity.class, intent).setup().get();
        waitFor(() -> activity.member_list.getChildCount() == members && activity.progressDialog == null);
        return activity;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsMembersAndOpensOne() throws Exception {
        // The team is taken from the cache before the late invite, so four rows can only appear if
        // the screen reloads from the server.
        TeamItem team = cachedTeam(teamId);
        call(JMF_network.addTeamMember(teamId, "late@else.com"));  // joins after the team list was loaded
        // Four rows: the leader, the member and two invited addresses.
        TeamManagentActivity activity = open(team, 4);

        assertEquals("Alpha", ((TextView) activity.findViewById(R.id.title_tv)).getText().toString());
        LinearLayout list = activity.member_list;
        // The leader is the first row and the only one showing the leader badge.
        assertEquals("Lead", text(list.getChildAt(0), R.id.member_name_tv));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.member_leader_tv).getVisibility());
        View invited = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.member_email_tv).equals("new@else.com")) invited = list.getChildAt(i);
        }
        // A row for an address with no account shows "Not signed up" in place of a name.
        assertEquals("Not signed up", text(invited, R.id.member_name_tv));
        assertEquals(View.GONE, invited.findViewById(R.id.member_leader_tv).getVisibility());
        // The shared team list now holds the four members, so the storage screen and the team list show the new count.
        assertEquals(4, MultiFragment.teamItams.get(0).getUserList().size());
        assertEquals(4, MultiFragment.teamItams.get(0).getMemberCount());

        // Tapping a member row starts the member screen for a result, with both the user and the
        // team as extras.
        click(invited);
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MemberManageActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals("new@else.com", ((UserItem) next.intent.getSerializableExtra("UserItem")).getEmail());
        assertEquals(teamId, ((TeamItem) next.intent.getSerializableExtra("TeamItem")).getId());

        click(activity.findViewById(R.id.member_add_btn));
        next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MemberAddActivity.class.getName(), next.intent.getComponent().getClassName());
        // The add screen receives the reloaded team with all four users, for its duplicate checks.
        assertEquals(4, ((TeamItem) next.intent.getSerializableExtra("TeamItem")).getUserList().size());

        click(activity.findViewById(R.id.trash_btn));
        next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TeamTrashListActivity.class.getName(), next.intent.getComponent().getClassName());
        // A trash result is passed upward as RESULT_OK so that the caller reloads.
        activity.onActivityResult(TeamManagentActivity.REQUEST_TRASH, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void leaderAcceptsJoinRequest() throws Exception {
        // A third user sends a join request with a message. The leader then signs in again so that
        // the screen opens in leader mode.
        String carol = s.server.addUser("carol@team.com", "secret1", "Carol");
        login(carol, "carol@team.com");
        call(JMF_network.joinTeamSendEmail(teamId, "hello"));
        login(leader, "lead@team.com");
        // Three rows: a pending request is listed in the wait list, not among the members.
        TeamManagentActivity activity = open(cachedTeam(teamId), 3);

        assertEquals(View.VISIBLE, activity.wait_layout.getVisibility());
        // A wait row shows the name followed by the email in parentheses.
        assertEquals("Carol(carol@team.com)", text(activity.wait_list.getChildAt(0), R.id.wait_email_tv));
        click(activity.wait_list.getChildAt(0).findViewById(R.id.wait_confirm_btn));
        // Confirming moves the requester into the members, so the list grows to four rows.
        waitFor(() -> activity.member_list.getChildCount() == 4);

        // The wait section hides once no requests remain, and the screen reports RESULT_OK.
        assertEquals(View.GONE, activity.wait_layout.getVisibility());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // serverTeam reads the team back from the server, so these asserts check stored state.
        TeamItem team = serverTeam(teamId);
        assertEquals(0, team.getWaitList().size());
        assertEquals(4, team.getUserList().size());
    }

    @Test
    public void leaderSavesSettingsAndMemberSeesNone() throws Exception {
        TeamManagentActivity activity = open(cachedTeam(teamId), 3);
        // The settings are shown to the leader, with the radio button for the team's current join
        // rule checked.
        assertEquals(View.VISIBLE, activity.settings_layout.getVisibility());
        assertEquals(R.id.join_rule_public, activity.join_rule_group.getCheckedRadioButtonId());

        ((RadioGroup) activity.findViewById(R.id.join_rule_group)).check(R.id.join_rule_protect);
        ((EditText) activity.findViewById(R.id.join_domain_edt)).setText("team.com");
        ((EditText) activity.findViewById(R.id.trash_option_edt)).setText("");
        click(activity.findViewById(R.id.settings_save_btn));
        // Empty days are refused on the device with a toast, and no request is sent.
        assertEquals("Enter the number of days.", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.trash_option_edt)).setText("7");
        click(activity.findViewById(R.id.settings_save_btn));
        // Saving is asynchronous, so the test waits for the success toast before reading the
        // server.
        waitFor(() -> "The settings were saved.".equals(ShadowToast.getTextOfLatestToast()));
        TeamItem team = serverTeam(teamId);
        assertEquals("protect", team.getJoinRule());
        assertEquals("team.com", team.getJoinProtectDomain());
        assertEquals(7, team.getTrashOption());
        // The cached team list is updated as well.
        assertEquals("protect", MultiFragment.teamItams.get(0).getJoinRule());

        // 0 days is not sent: the screen shows the days the team keeps.
        ShadowToast.reset();
        ((EditText) activity.findViewById(R.id.trash_option_edt)).setText("0");
        // The toasts were reset above, so the wait only passes on the toast from this save.
        click(activity.findViewById(R.id.settings_save_btn));
        waitFor(() -> "The settings were saved.".equals(ShadowToast.getTextOfLatestToast()));
        // The field shows the seven days again and the server keeps seven.
        assertEquals("7", ((EditText) activity.findViewById(R.id.trash_option_edt)).getText().toString());
        assertEquals(7, serverTeam(teamId).getTrashOption());

        // Signed in as the member, the same team opens without the settings or wait sections.
        login(bob, "bob@team.com");
        TeamManagentActivity member = open(cachedTeam(teamId), 3);
        assertEquals(View.GONE, member.settings_layout.getVisibility());
        assertEquals(View.GONE, member.wait_layout.getVisibility());
    }

    @Test
    public void memberScreenResultReloadsOrClosesWhenTeamIsGone() throws Exception {
        TeamManagentActivity activity = open(cachedTeam(teamId), 3);
        // The member id is found by email in the server's list, then the member is removed through
        // the network call.
        for (UserItem user : serverTeam(teamId).getUserList()) {
            if (user.getEmail().equals("bob@team.com")) call(JMF_network.deleteTeamMember(teamId, user.getMemberID()));
        }
        // A member-screen result reloads the members: two rows remain, the screen stays open and
        // passes RESULT_OK upward.
        activity.onActivityResult(TeamManagentActivity.REQUEST_MEMBER_INFO, Activity.RESULT_OK, null);
        waitFor(() -> activity.member_list.getChildCount() == 2 && activity.progressDialog == null);
        assertFalse(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // With the shared list cleared the team cannot be found, so the next result finishes the
        // activity without loading.
        MultiFragment.teamItams.clear();
        activity.onActivityResult(TeamManagentActivity.REQUEST_MEMBER_INFO, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }
}
