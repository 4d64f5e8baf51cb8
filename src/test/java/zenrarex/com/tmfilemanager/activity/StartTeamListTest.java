/*
 * Tests the team screen in MainActivity against the test server. Signed out, it shows the login
 * layout. After a user and a team are added on the server and the statics are set, it reloads and
 * lists the team. A team created through the dialog appears in the list and opens its storage. A
 * team-management result then returns the app to the list.
 */
package zenrarex.com.tmfilemanager.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import zenrarex.com.tmfilemanager.R;
import zenrarex.com.tmfilemanager.fagment.MultiFragment;
import zenrarex.com.tmfilemanager.fagment.StorageFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The team list: signed out it offers log in; signed in, a created team shows and opens its storage. */
@RunWith(RobolectricTestRunner.class)
public class StartTeamListTest extends StartTestBase {

    @Test
    public void createTeamShowsInListAndOpensStorage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.findViewById(R.id.left_menu_team).performClick();
        waitFor(() -> main.mFragment instanceof MultiFragment && main.mFragment.isResumed(), 5000);
        // With an empty token, the team screen shows the login layout instead of a list.
        assertTrue(main.findViewById(R.id.login_layout).isShown());

        String token = server.addUser("lead@example.com", "secret1", "Lead");
        server.addTeam(token, "Existing", "public");
        // The token is stored with the Bearer prefix. initFragment then rebuilds the team screen,
        // which loads the teams with this sign-in.
        LoginActivity.mLoginToken = "Bearer " + token;
        LoginActivity.mUserEmail = "lead@example.com";
        main.initFragment();
        // The list view is looked up again on each check because the rebuilt fragment has a new
        // view.
        waitFor(() -> list(main).getCount() == 1, 15000);
        ListView list = list(main);

        main.findViewById(R.id.team_create_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt)).setText("Rocket");
        dialog.findViewById(R.id.create).performClick();
        // The new team is added after the existing one, at position 1, and also to the shared
        // static team list.
        waitFor(() -> list.getCount() == 2, 15000);
        assertEquals(2, MultiFragment.teamItams.size());
        assertEquals("Rocket", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.team_name_tv)).getText().toString());

        // Clicking position 1 opens the storage fragment for that team, which it keeps in
        // StorageFragment.mTeam.
        list.performItemClick(null, 1, 1);
        waitFor(() -> main.mFragment instanceof StorageFragment, 15000);
        assertEquals("Rocket", StorageFragment.mTeam.getTeamName());

        // team management deleted the team: its storage closes, back to the team list
        MultiFragment.teamItams.remove(1);
        // 1005 is the team-management request code. Starting LoginActivity only records the
        // request so that receiveResult can hand RESULT_OK to MainActivity. Because the team was
        // removed from the shared list first, the handler goes back to the team list, which now
        // has one row.
        main.startActivityForResult(new Intent(main, LoginActivity.class), 1005);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        waitFor(() -> main.mFragment instanceof MultiFragment && main.mFragment.isResumed(), 5000);
        assertEquals(1, list(main).getCount());
    }

    static ListView list(MainActivity main) {
        // Returns null when the current fragment shows no team list.
        return main.findViewById(R.id.team_listview);
    }
}
