/*
 * Drives the member screen, MemberManageActivity, through the member-management flows against the
 * local test server. Each test covers one path: a leader removing a member, a member leaving, a
 * leader deleting the team, resending an invitation, a member viewing someone else, a failed
 * removal, and the user's own info. The fields teamId, bob and s, and the starting log-in, come
 * from TeamAlphaTestBase. Most tests check the result twice: once in the cached list
 * MultiFragment.teamItams, and once on the server through serverTeam or loadTeams.
 */
package zenrarex.com.tmfilemanager.activity.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zenrarex.com.tmfilemanager.activity.team.TeamTestSupport.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import zenrarex.com.tmfilemanager.R;
import zenrarex.com.tmfilemanager.activity.LoginActivity;
import zenrarex.com.tmfilemanager.data.TeamItem;
import zenrarex.com.tmfilemanager.data.UserItem;
import zenrarex.com.tmfilemanager.fagment.MultiFragment;
import zenrarex.com.tmfilemanager.network.JMF_network;

/** Member info opened from TeamManagentActivity: remove a member, delete or leave the team, resend an invitation. */
@RunWith(RobolectricTestRunner.class)
public class TeamMemberManageActivityTest extends TeamAlphaTestBase {

    /** Opens the member screen for email the way TeamManagentActivity does, with the cached team. */
    MemberManageActivity open(String email) throws Exception {
        // cachedTeam reloads the team list from the server and also replaces
        // MultiFragment.teamItams. The activity and the later teamItams.get(0) checks therefore
        // work on the same objects.
        TeamItem team = cachedTeam(teamId);
        UserItem user = member(team, email);
        // The user, the team and the team's leader go in as extras under the keys "UserItem",
        // "TeamItem" and "Leader".
        Intent intent = new Intent().putExtra("UserItem", user).putExtra("TeamItem", team).putExtra("Leader", team.getTeamLeader());
        // setup() runs create, start and resume, so the views are laid out before any test reads
        // them.
        return Robolectric.buildActivity(MemberManageActivity.class, intent).setup().get();
    }

    /**
     * Looks for the user by exact email in a linear scan and returns null when none matches. The
     * removal tests rely on that null.
     */
    static UserItem member(TeamItem team, String email) {
        for (UserItem user : team.getUserList()) {
            if (user.getEmail().equals(email)) return user;
        }
        return null;
    }

    /**
     * Casts the view to TextView, so the id must name a TextView or the cast fails.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks the remove/leave button, confirms, and confirms the completion notice. */
    static void removeAndConfirm(MemberManageActivity activity) {
        // click idles the main looper, so the confirmation dialog is already showing when
        // getLatestDialog reads it.
        click(activity.findViewById(R.id.member_remove_btn));
        Dialog confirm = ShadowDialog.getLatestDialog();
        clickOk(confirm);
        // The completion notice comes after the asynchronous server call. waitForDialog(confirm)
        // therefore waits until a dialog other than the confirmation is showing with an OK button.
        clickOk(waitForDialog(confirm));
    }

    @Test
    public void leaderRemovesMember() throws Exception {
        // No login call is made here, so the base class's session is used; the "Remove member"
        // label confirms the viewer is treated as leader.
        MemberManageActivity activity = open("bob@team.com");
        assertEquals("Bob", text(activity, R.id.member_name_tv));
        assertEquals("Remove member", text(activity, R.id.member_remove_tv));
        // Bob has signed up, so the resend-invitation button stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.resend_join_email_btn).getVisibility());

        removeAndConfirm(activity);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Checks both the local cache and the server, so the screen has to update both.
        assertNull(member(MultiFragment.teamItams.get(0), "bob@team.com"));
        assertNull(member(serverTeam(teamId), "bob@team.com"));
    }

    @Test
    public void memberLeavesTeam() throws Exception {
        // Replacing the log-in statics before opening turns the same button into "Leave team".
        login(bob, "bob@team.com");
        MemberManageActivity activity = open("bob@team.com");
        assertEquals("Leave team", text(activity, R.id.member_remove_tv));

        removeAndConfirm(activity);

        assertTrue(activity.isFinishing());
        // loadTeams overwrites teamItams, so the isEmpty check must run before it. Otherwise it
        // would only test the reloaded list.
        assertTrue(MultiFragment.teamItams.isEmpty());
        assertEquals(0, loadTeams().size());
    }

    @Test
    public void leaderDeletesTeam() throws Exception {
        MemberManageActivity activity = open("lead@team.com");
        assertEquals("Delete team", text(activity, R.id.member_remove_tv));

        removeAndConfirm(activity);

        assertTrue(activity.isFinishing());
        assertTrue(MultiFragment.teamItams.isEmpty());
        assertEquals(0, loadTeams().size());
    }

    @Test
    public void leaderResendsInvitationToMemberNotSignedUp() throws Exception {
        MemberManageActivity activity = open("new@else.com");
        // An invited address with no account shows "Not signed up" in place of a name.
        assertEquals("Not signed up", text(activity, R.id.member_name_tv));
        // One invitation mail already exists from setup. s.mails counts every occurrence of the
        // subject, so after a resend the count is 2.
        assertEquals(1, s.mails("Invitation to Alpha"));

        click(activity.findViewById(R.id.resend_join_email_btn));
        // Passing null makes any showing dialog with an OK button qualify.
        Dialog done = waitForDialog(null);

        assertEquals("The invitation mail was sent again.", ((TextView) done.findViewById(R.id.content)).getText().toString());
        assertEquals(2, s.mails("Invitation to Alpha"));
        // A resend only shows a notice; unlike a removal, it leaves the screen open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void memberSeesNoActionOnOthersButTheLeaderBadge() throws Exception {
        login(bob, "bob@team.com");
        MemberManageActivity activity = open("lead@team.com");
        // A plain member viewing another person gets no remove button, but still sees the leader
        // badge.
        assertEquals(View.GONE, activity.findViewById(R.id.member_remove_btn).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.team_leader_layout).getVisibility());
    }

    @Test
    public void failedRemovalShowsServerMessageAndKeepsMember() throws Exception {
        MemberManageActivity activity = open("bob@team.com");
        // Bob is deleted on the server first, so the screen's own removal request fails. call
        // asserts that this setup deletion itself succeeded.
        call(JMF_network.deleteTeamMember(teamId, member(serverTeam(teamId), "bob@team.com").getMemberID()));

        click(activity.findViewById(R.id.member_remove_btn));
        // Only the confirmation is accepted; a failure shows a toast instead of a completion
        // dialog.
        clickOk(ShadowDialog.getLatestDialog());
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("No such member.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(3, MultiFragment.teamItams.get(0).getUserList().size());
    }

    @Test
    public void myInfoShowsAndChangesTheNameOnTheServer() throws Exception {
        // With no extras, the same activity shows the logged-in user's own info instead of a
        // member's.
        MemberManageActivity activity = Robolectric.buildActivity(MemberManageActivity.class).setup().get();
        // The info loads asynchronously, so the test waits until the name field is filled.
        waitFor(() -> text(activity, R.id.user_name_tv).length() > 0);
        assertEquals("lead@team.com", text(activity, R.id.user_email_tv));
        assertEquals("Lead", text(activity, R.id.user_name_tv));
        assertEquals("basic", text(activity, R.id.user_level_tv));

        // Tapping the name changes it; an empty name is refused.
        click(activity.findViewById(R.id.user_name_tv));
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText edt = dialog.findViewById(R.id.edt);
        assertEquals("Lead", edt.getText().toString());
        // A name of only a space is refused just like an empty one.
        edt.setText(" ");
        click(dialog.findViewById(R.id.create));
        assertEquals("Enter your name.", ShadowToast.getTextOfLatestToast());
        edt.setText("Leah");
        click(dialog.findViewById(R.id.create));
        // The change is complete once LoginActivity.mUserName holds the new name.
        waitFor(() -> "Leah".equals(LoginActivity.mUserName));
        assertEquals("Leah", text(activity, R.id.user_name_tv));
        // Reads the user info back from the server to confirm the name was saved there, not only
        // on screen.
        assertEquals("Leah", call(JMF_network.getUserInfo()).get("name").getAsString());
    }
}
