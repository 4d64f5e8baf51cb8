/*
 * Checks that a TeamItem reorders the member list it is given: input order other, me, leader comes
 * back as leader, then the static LoginActivity.mUserItem, then the others.
 */
package zenrarex.com.tmfilemanager.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;

import zenrarex.com.tmfilemanager.activity.LoginActivity;

/** A team's member list shows the leader first, then the signed-in user, then the others. */
public class CoreTeamMemberOrderTest {

    private static UserItem user(String email, boolean leader) {
        UserItem user = new UserItem();
        user.setEmail(email);
        user.setLeader(leader);
        return user;
    }

    @Test
    public void leaderThenMeThenOthers() {
        // The signed-in user is set before setUserList and is a different UserItem object from the
        // listed "me". The test therefore expects a match that does not rely on object identity.
        LoginActivity.mUserItem = user("me@x.com", false);
        ArrayList<UserItem> members = new ArrayList<>();
        members.add(user("other@x.com", false));
        members.add(user("me@x.com", false));
        members.add(user("boss@x.com", true));

        TeamItem team = new TeamItem();
        team.setUserList(members);

        assertEquals("boss@x.com", team.getUserList().get(0).getEmail());
        assertEquals("me@x.com", team.getUserList().get(1).getEmail());
        assertEquals("other@x.com", team.getUserList().get(2).getEmail());
    }
}
