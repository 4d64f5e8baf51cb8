/*
 * Fixture for team tests. Each test gets a fresh server in a temporary folder. The leader and one
 * member are added directly on the server, then the leader signs in and invites a third address
 * through the app's network call. Subclasses use s, the two user tokens and teamId.
 */
package zenrarex.com.tmfilemanager.activity.team;

import static zenrarex.com.tmfilemanager.activity.team.TeamTestSupport.call;
import static zenrarex.com.tmfilemanager.activity.team.TeamTestSupport.login;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import zenrarex.com.tmfilemanager.network.JMF_network;

/** Team "Alpha" on the replacement server: leader Lead (logged in), member Bob, and new@else.com invited but not signed up. */
public abstract class TeamAlphaTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    TeamTestSupport s;
    /**
     * leader and bob hold the tokens that addUser returns, and teamId holds the id that addTeam
     * returns.
     */
    String leader, bob, teamId;

    @Before
    public void setUp() throws Exception {
        s = new TeamTestSupport(tmp.newFolder());
        leader = s.server.addUser("lead@team.com", "secret1", "Lead");
        bob = s.server.addUser("bob@team.com", "secret1", "Bob");
        teamId = s.server.addTeam(leader, "Alpha", "public");
        s.server.addMember(teamId, bob);
        login(leader, "lead@team.com");
        // The invitation goes through JMF_network after login, so it is sent with the leader's
        // token.
        call(JMF_network.addTeamMember(teamId, "new@else.com"));
    }

    @After
    public void tearDown() {
        s.server.stop();
    }
}
