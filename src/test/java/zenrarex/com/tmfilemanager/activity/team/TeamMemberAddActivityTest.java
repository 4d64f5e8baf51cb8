/*
 * Tests MemberAddActivity, opened with the cached fixture team. add types an address and taps add,
 * returning the text of any notice dialog that this raised. Valid addresses queue as rows. Sending
 * invites each queued address and shows a final dialog, and confirming it finishes the activity
 * with RESULT_OK. Results are checked against the server's team and its recorded mail.
 */
package zenrarex.com.tmfilemanager.activity.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zenrarex.com.tmfilemanager.activity.team.TeamTestSupport.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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

/** Invite members by email, as TeamManagentActivity opens it with the team's member list. */
@RunWith(RobolectricTestRunner.class)
public class TeamMemberAddActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    TeamTestSupport s;
    String teamId;
    /**
     * A fresh activity per test, built in setUp after the leader signs in.
     */
    MemberAddActivity activity;
    /**
     * The container that holds one row per queued address.
     */
    LinearLayout rows;

    @Before
    public void setUp() throws Exception {
        s = new TeamTestSupport(tmp.newFolder());
        String leader = s.server.addUser("lead@team.com", "secret1", "Lead");
        // Creates the team and adds the second user as a member in one statement, assigning teamId
        // along the way.
        s.server.addMember(teamId = s.server.addTeam(leader, "Alpha", "public"), s.server.addUser("bob@team.com", "secret1", "Bob"));
        login(leader, "lead@team.com");
        // The extra is the cached team, which gives the activity the current members for its
        // duplicate check.
        activity = Robolectric.buildActivity(MemberAddActivity.class, new Intent().putExtra("TeamItem", cachedTeam(teamId))).setup().get();
        rows = activity.findViewById(R.id.add_member_contents_list);
    }

    @After
    public void tearDown() {
        s.server.stop();
    }

    /** Types an address and taps "add"; returns the notice it raised, or null. */
    String add(String email) {
        // A different latest dialog after the tap means a notice was raised. The same one,
        // including null both times, means the address was queued silently.
        Dialog before = ShadowDialog.getLatestDialog();
        ((EditText) activity.findViewById(R.id.email_edt)).setText(email);
        click(activity.findViewById(R.id.member_add_btn));
        Dialog after = ShadowDialog.getLatestDialog();
        // The notice text is read from the dialog's content view.
        return after == before ? null : ((TextView) after.findViewById(R.id.content)).getText().toString();
    }

    String row(int i) {
        return ((TextView) rows.getChildAt(i).findViewById(R.id.email_tv)).getText().toString();
    }

    @Test
    public void invitesQueuedAddressesByEmail() throws Exception {
        assertEquals(null, add("one@else.com"));
        assertEquals(null, add("two@else.com"));
        assertEquals(null, add("three@else.com"));
        // New rows are inserted at the top: after three adds, row 0 holds the last address and row
        // 2 the first.
        assertEquals("three@else.com", row(0));
        assertEquals("one@else.com", row(2));
        // Deleting the middle row drops the second address, leaving two queued rows.
        click(rows.getChildAt(1).findViewById(R.id.delete_iv));
        assertEquals(2, rows.getChildCount());

        click(activity.findViewById(R.id.send_email_btn));
        // The test waits for the final dialog and checks its text.
        Dialog done = waitForDialog(ShadowDialog.getLatestDialog());
        assertEquals("The invitations were sent.", ((TextView) done.findViewById(R.id.content)).getText().toString());
        clickOk(done);

        // Confirming that dialog finishes the activity with RESULT_OK.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        TeamItem team = serverTeam(teamId);
        // Four users: the leader, the member and the two addresses still queued. The deleted
        // address got no mail.
        assertEquals(4, team.getUserList().size());
        assertNotNull(s.server.lastMailTo("one@else.com"));
        assertNotNull(s.server.lastMailTo("three@else.com"));
        assertEquals(null, s.server.lastMailTo("two@else.com"));
        for (UserItem user : team.getUserList()) {
            // Each invited address is stored with status 0.
            if (user.getEmail().endsWith("@else.com")) assertEquals(0, user.getStatus());
        }
    }

    @Test
    public void rejectsEmptyInvalidMemberAndQueuedAddresses() {
        // Each rejected address raises a notice and is not queued, so only the one valid address
        // remains in the list.
        assertEquals("Enter your email.", add(""));
        assertEquals("The email address is not valid.", add("not-an-email"));
        assertEquals("This address is already a member.", add("bob@team.com"));
        add("one@else.com");
        assertEquals("This address is already in the list.", add("one@else.com"));
        assertEquals(1, rows.getChildCount());

        // Emptying the rows directly leaves nothing to send, which is refused with a toast.
        rows.removeAllViews();
        click(activity.findViewById(R.id.send_email_btn));
        assertEquals("Add an email address first.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedInvitationIsSkippedAndTheRestAreSent() throws Exception {
        add("one@else.com");
        add("late@else.com");
        // Inviting this address on the server after it was queued makes its invitation fail on
        // send.
        call(JMF_network.addTeamMember(teamId, "late@else.com"));  // invited by someone else meanwhile

        click(activity.findViewById(R.id.send_email_btn));
        Dialog done = waitForDialog(ShadowDialog.getLatestDialog());
        clickOk(done);

        // A failed invitation is skipped, and the screen still reports RESULT_OK after the rest
        // are sent.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNotNull(s.server.lastMailTo("one@else.com"));
        // Exactly one mail reached the late address, the one from the direct invite.
        assertEquals(1, s.mails("To: late@else.com\n"));
        // Still four users: the failed invitation added no second entry for the same address.
        assertEquals(4, serverTeam(teamId).getUserList().size());
    }
}
