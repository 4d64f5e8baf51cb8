/*
 * Drives JMF_network's Rx calls against an in-process JmfServer that is started fresh for each
 * test in a temporary folder. JMF_RestfulAdapter is pointed at that server and the login token is
 * cleared before each test. Each call is blocked on with a 30-second timeout and answers with a
 * Pair of a success flag and a payload: on success a JSON object whose "result" member holds the
 * data, otherwise an error value. The helpers chain calls: upload posts a multipart part and then
 * finds the new id by listing the folder, and download reads back the path the call returns.
 */
package zenrarex.com.tmfilemanager.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.util.Pair;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jmfserver.JmfServer;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import rx.Observable;
import zenrarex.com.tmfilemanager.activity.LoginActivity;

/** The app's own network code (JMF_network) against the replacement server, one test per job. */
@RunWith(RobolectricTestRunner.class)
public class ServerJmfNetworkTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private JmfServer server;

    @Before
    public void startServer() throws Exception {
        // Each test gets its own server data folder under the rule's temporary folder, so
        // accounts, teams and files start over every time.
        server = JmfServer.start(tmp.newFolder("server"));
        // JMF_SERVER is static and must be set before any JMF_network call so that requests reach
        // this server.
        JMF_RestfulAdapter.JMF_SERVER = server.url();
        // Resetting the static token keeps a login from an earlier test from authenticating calls;
        // tests that need a user set one with useToken.
        LoginActivity.mLoginToken = "";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static Pair<Boolean, Object> run(Observable<Pair<Boolean, Object>> call) {
        // The timeout turns a call that never emits into a test failure after 30 seconds instead
        // of a hang; first() takes the single emitted pair.
        return call.timeout(30, TimeUnit.SECONDS).toBlocking().first();
    }

    private static JsonObject result(Pair<Boolean, Object> answer) {
        // A false flag fails the test with the payload as its message; otherwise the payload must
        // be a JsonObject, and its "result" member is returned.
        assertTrue(String.valueOf(answer.second), answer.first);
        return ((JsonObject) answer.second).getAsJsonObject("result");
    }

    private static void useToken(String token) {
        // The stored value carries the "Bearer " prefix, and every later call in the test runs as
        // this token's user until the next useToken.
        LoginActivity.mLoginToken = "Bearer " + token;
    }

    private static JsonArray list(String teamId, String folderId) throws Exception {
        // Sorting by "+name" gives name order, which the list assertions below depend on; the
        // remaining filter arguments are left empty.
        return result(run(JMF_network.getFolderList(teamId, folderId, "+name", "100", "", "")))
                .getAsJsonObject("lists").getAsJsonArray("rows");
    }

    private static List<String> names(JsonArray rows) {
        List<String> names = new ArrayList<>();
        for (JsonElement row : rows) {
            names.add(row.getAsJsonObject().get("name").getAsString());
        }
        return names;
    }

    private static String idOf(JsonArray rows, String name) {
        for (JsonElement row : rows) {
            if (row.getAsJsonObject().get("name").getAsString().equals(name)) {
                return row.getAsJsonObject().get("object_id").getAsString();
            }
        }
        // The message includes the whole rows array, so a missing name shows what the folder
        // actually held.
        throw new AssertionError(name + " not in " + rows);
    }

    private String upload(String teamId, String folderId, String name, byte[] bytes) throws Exception {
        // A new temporary folder for each upload lets the same file name be uploaded more than
        // once without overwriting an earlier local copy.
        File file = new File(tmp.newFolder(), name);
        Files.write(file.toPath(), bytes);
        MultipartBody.Part part = MultipartBody.Part.createFormData("filedata", file.getName(),
                RequestBody.create(MediaType.parse("*/*"), file));
        assertTrue(run(JMF_network.fileUpload(teamId, folderId, Collections.singletonList(part))).first);
        // The upload answer is not used for the id: the file is looked up by name in the folder
        // listing, so the name must be unique in that folder.
        return idOf(list(teamId, folderId), name);
    }

    private byte[] download(String teamId, String objectId) throws Exception {
        File dir = tmp.newFolder();
        // The progress callback is ignored; on success answer.second is the path of the file that
        // was written.
        Pair<Boolean, Object> answer = run(JMF_network.filedownload(teamId, objectId, dir.getPath(), "got.bin", (percent, status) -> { }));
        assertTrue(String.valueOf(answer.second), answer.first);
        return Files.readAllBytes(new File((String) answer.second).toPath());
    }

    @Test
    public void signUpWithTheMailedCodeThenLogIn() throws Exception {
        String email = "neo@example.com";
        assertTrue(run(JMF_network.joinAndSendEmailCode(email, "")).first);
        // The server keeps the mails it sends, and the verification code is the word that follows
        // "code: ".
        Matcher code = Pattern.compile("code: (\\w+)").matcher(server.lastMailTo(email));
        assertTrue(code.find());

        // With an empty code the call mails a code, and with a code it checks that code, so a
        // wrong one is refused.
        assertFalse(run(JMF_network.joinAndSendEmailCode(email, "not-the-code")).first);
        assertTrue(run(JMF_network.joinAndSendEmailCode(email, code.group(1))).first);
        // Joining takes the mailed code, the email, the password twice and a display name.
        assertTrue(run(JMF_network.join(code.group(1), email, "secret1", "secret1", "Neo")).first);
        // The address is taken now
        assertFalse(run(JMF_network.joinAndSendEmailCode(email, "")).first);

        useToken(result(run(JMF_network.tokenLogin(email, "secret1"))).get("access_token").getAsString());
        assertEquals("Neo", result(run(JMF_network.getUserInfo())).get("name").getAsString());
    }

    @Test
    public void tokenLoginThenUserInfoRenameAndLogout() throws Exception {
        // addUser seeds an account directly; here the test then logs in through tokenLogin to get
        // a token.
        server.addUser("amy@example.com", "secret1", "Amy");
        useToken(result(run(JMF_network.tokenLogin("amy@example.com", "secret1"))).get("access_token").getAsString());

        JsonObject user = result(run(JMF_network.getUserInfo()));
        assertEquals("amy@example.com", user.get("email").getAsString());
        // A new account has an empty profile_thumb and status 1.
        assertEquals("", user.get("profile_thumb").getAsString());
        assertEquals(1, user.get("status").getAsInt());

        assertTrue(run(JMF_network.modifyUserInfo("Amy B")).first);
        assertEquals("Amy B", result(run(JMF_network.getUserInfo())).get("name").getAsString());

        assertTrue(run(JMF_network.logout()).first);
        // After logout the same token is refused, so getUserInfo now answers false.
        assertFalse(run(JMF_network.getUserInfo()).first);
    }

    @Test
    public void teamSearchJoinRequestConfirmAndInvite() throws Exception {
        // addUser returns a token that useToken accepts, so these users skip the login call.
        String owner = server.addUser("olga@example.com", "secret1", "Olga");
        String bob = server.addUser("bob@corp.example", "secret1", "Bob");

        useToken(owner);
        String open = result(run(JMF_network.createTeam("Open Team"))).get("team_id").getAsString();
        // "public" lets anyone ask to join, and "protect" with "corp.example" lets addresses in
        // that domain join; Bob's address matches the second rule.
        assertTrue(run(JMF_network.ModifyTeamInfo(open, -1, "public", "0", "0", 0)).first);
        String staff = result(run(JMF_network.createTeam("Staff"))).get("team_id").getAsString();
        assertTrue(run(JMF_network.ModifyTeamInfo(staff, -1, "protect", "corp.example", "0", 0)).first);

        useToken(bob);
        // A lower-case query still finds "Open Team", so the name search ignores case.
        JsonObject found = result(run(JMF_network.findTeam("open team")));
        assertTrue(found.get("joinable").getAsBoolean());
        assertEquals("public", found.getAsJsonObject("team").get("join_rule").getAsString());
        assertEquals("olga@example.com", found.getAsJsonObject("leader").getAsJsonObject("User").get("email").getAsString());
        // For a public team, joining sends the leader a mail with the memo. Until the leader
        // confirms, the team is no longer joinable for Bob and he is not yet a member.
        assertTrue(run(JMF_network.joinTeamSendEmail(open, "let me in")).first);
        assertTrue(server.lastMailTo("olga@example.com").contains("let me in"));
        found = result(run(JMF_network.findTeam("Open Team")));
        assertFalse(found.get("joinable").getAsBoolean());
        assertFalse(found.get("is_member").getAsBoolean());

        assertTrue(result(run(JMF_network.findTeam("Staff"))).get("joinable").getAsBoolean());
        // The matching domain lets Bob join Staff at once, so his team list holds only Staff while
        // the Open Team request is still pending.
        assertTrue(run(JMF_network.joinTeam(staff)).first);
        JsonArray teams = result(run(JMF_network.getTeamList())).getAsJsonArray("rows");
        assertEquals(1, teams.size());
        assertEquals("Staff", teams.get(0).getAsJsonObject().get("name").getAsString());

        useToken(owner);
        // A pending request appears under "wait" with its memo and the team_member_id that the
        // confirm call takes.
        JsonArray wait = result(run(JMF_network.getTeamInfo(open))).getAsJsonArray("wait");
        assertEquals("let me in", wait.get(0).getAsJsonObject().get("memo").getAsString());
        assertTrue(run(JMF_network.waitMemberConfirm(open, wait.get(0).getAsJsonObject().get("team_member_id").getAsString())).first);
        // Inviting an address with no account mails it a message naming the team; the list then
        // has Olga, Bob and the invitation, which is third with status 0.
        assertTrue(run(JMF_network.addTeamMember(open, "carol@example.com")).first);
        assertTrue(server.lastMailTo("carol@example.com").contains("Open Team"));
        JsonArray members = result(run(JMF_network.getTeamMemberList(open))).getAsJsonArray("rows");
        assertEquals(3, members.size());
        assertEquals(0, members.get(2).getAsJsonObject().get("status").getAsInt());

        useToken(bob);
        // After confirmation Bob belongs to both teams.
        assertEquals(2, result(run(JMF_network.getTeamList())).getAsJsonArray("rows").size());
    }

    @Test
    public void folderCreateRenameAndDeleteToTrash() throws Exception {
        String owner = server.addUser("olga@example.com", "secret1", "Olga");
        // addTeam takes the owner's token, a name and a join rule, and returns the team id.
        String team = server.addTeam(owner, "Olga's", "private");
        useToken(owner);
        // The team's root folder id is read from result.current.
        String root = result(run(JMF_network.getRootPath(team))).getAsJsonObject("current").get("object_id").getAsString();

        assertTrue(run(JMF_network.createFolder(team, root, "Photos")).first);
        String photos = idOf(list(team, root), "Photos");
        assertTrue(run(JMF_network.modifyFileName(team, photos, "Pics")).first);
        assertEquals(Arrays.asList("Pics"), names(list(team, root)));
        // The name Pics is now taken in this folder, so creating another folder with it is
        // refused.
        assertFalse(run(JMF_network.createFolder(team, root, "Pics")).first);

        // Deleting moves the folder to the trash: the root becomes empty and the trash lists it
        // under its new name.
        assertTrue(run(JMF_network.deleteFile(team, photos)).first);
        assertEquals(0, list(team, root).size());
        JsonArray trash = result(run(JMF_network.getTrashList(team, "-name", "100", ""))).getAsJsonObject("lists").getAsJsonArray("rows");
        assertEquals(Arrays.asList("Pics"), names(trash));
    }

    @Test
    public void uploadThenDownloadTheSameBytes() throws Exception {
        String owner = server.addUser("olga@example.com", "secret1", "Olga");
        String team = server.addTeam(owner, "Olga's", "private");
        useToken(owner);
        // A fixed seed gives the same 300000 bytes on every run, and download must return them
        // unchanged.
        byte[] bytes = new byte[300000];
        new Random(7).nextBytes(bytes);

        String id = upload(team, server.rootId(team), "photo.jpg", bytes);
        JsonObject row = list(team, server.rootId(team)).get(0).getAsJsonObject();
        assertEquals(300000, row.get("size").getAsInt());
        // The extension in the listing comes from the uploaded name.
        assertEquals("jpg", row.get("extension").getAsString());
        assertArrayEquals(bytes, download(team, id));
    }

    @Test
    public void copyAndMoveWithinATeamAndToAnother() throws Exception {
        String owner = server.addUser("olga@example.com", "secret1", "Olga");
        String a = server.addTeam(owner, "A", "private");
        String b = server.addTeam(owner, "B", "private");
        useToken(owner);
        String rootA = server.rootId(a), rootB = server.rootId(b);
        String file = upload(a, rootA, "a.txt", "hello".getBytes());
        assertTrue(run(JMF_network.createFolder(a, rootA, "Dest")).first);
        String dest = idOf(list(a, rootA), "Dest");

        assertTrue(run(JMF_network.copyTeamFile(a, file, dest)).first);
        assertTrue(run(JMF_network.moveTeamFile(a, file, dest)).first);
        assertEquals(Arrays.asList("Dest"), names(list(a, rootA)));
        // The copy lands in Dest as a.txt, so the moved original meets that name and one of the
        // two gets " (1)" before the extension; "a (1).txt" sorts first because a space comes
        // before '.'.
        assertEquals(Arrays.asList("a (1).txt", "a.txt"), names(list(a, dest)));

        assertTrue(run(JMF_network.copyOtherTeamFile(a, dest, b, rootB)).first);
        assertTrue(run(JMF_network.moveOtherTeamFile(a, dest, b, rootB)).first);
        assertEquals(0, list(a, rootA).size());
        JsonArray inB = list(b, rootB);
        // Copying and then moving Dest into B's root gives the same kind of clash, which leaves
        // "Dest" and "Dest (1)" and an empty root in A.
        assertEquals(Arrays.asList("Dest", "Dest (1)"), names(inB));
        String copied = idOf(list(b, idOf(inB, "Dest")), "a.txt");
        // Reading the file back from team B proves that a cross-team copy carries the file
        // contents, not only the name.
        assertArrayEquals("hello".getBytes(), download(b, copied));
    }

    @Test
    public void trashRestoreAndPurge() throws Exception {
        String owner = server.addUser("olga@example.com", "secret1", "Olga");
        String team = server.addTeam(owner, "Olga's", "private");
        useToken(owner);
        String root = server.rootId(team);
        assertTrue(run(JMF_network.createFolder(team, root, "Keep")).first);
        assertTrue(run(JMF_network.createFolder(team, root, "Drop")).first);
        JsonArray rows = list(team, root);
        // deleteFile takes ids joined by commas, so both folders go to the trash in one call.
        assertTrue(run(JMF_network.deleteFile(team, idOf(rows, "Keep") + "," + idOf(rows, "Drop"))).first);

        // Restoring Keep puts it back in its original folder, the root.
        assertTrue(run(JMF_network.trashRecovery(team, idOf(rows, "Keep"))).first);
        assertEquals(Arrays.asList("Keep"), names(list(team, root)));
        // An empty id list purges the whole trash, as the empty trash listing below shows.
        assertTrue(run(JMF_network.trashDelete(team, "")).first);
        assertEquals(0, result(run(JMF_network.getTrashList(team, "-name", "100", ""))).getAsJsonObject("lists").getAsJsonArray("rows").size());
        // A purged item can no longer be restored.
        assertFalse(run(JMF_network.trashRecovery(team, idOf(rows, "Drop"))).first);
    }

    @Test
    public void wrongPasswordAndEmptyArgumentAreRefused() throws Exception {
        server.addUser("amy@example.com", "secret1", "Amy");
        Pair<Boolean, Object> answer = run(JMF_network.tokenLogin("amy@example.com", "wrong1"));
        assertFalse(answer.first);
        // A failed login answers with a message string as the payload, not a JSON object.
        assertEquals("Wrong email or password.", answer.second);

        answer = run(JMF_network.createFolder("1", "", "New"));
        assertFalse(answer.first);
        // An empty folder id is refused with an empty JsonObject rather than a message.
        assertEquals(0, ((JsonObject) answer.second).size());
    }

    @Test
    public void teamSearchAnswers403ForAPrivateTeamAnd404ForNone() throws Exception {
        String owner = server.addUser("olga@example.com", "secret1", "Olga");
        server.addTeam(owner, "Hidden", "private");
        useToken(server.addUser("bob@example.com", "secret1", "Bob"));

        // findTeam's failure payload is the HTTP status as a string: "403" for a private team that
        // exists and "404" when no team matches.
        assertEquals("403", run(JMF_network.findTeam("Hidden")).second);
        assertEquals("404", run(JMF_network.findTeam("Nobody")).second);
    }
}
