package jmfserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the replacement for the app's REST server (see JmfServer): its state. Accounts with
 * e-mailed sign-up codes and bearer tokens, teams with members, a folder tree per team whose file
 * bytes live in dataDir/files, and the trash. The whole state is saved to dataDir/state.bin after
 * every answered request and read back at start; mail goes to dataDir/mail.txt and the log.
 */
final class Db implements Serializable {
    private static final long serialVersionUID = 1L;
    static final SecureRandom RANDOM = new SecureRandom();

    static final class User implements Serializable {
        private static final long serialVersionUID = 1L;
        String id, email, pwHash = "", name, grade = "basic", regdate;
    }

    static final class Signup implements Serializable {
        private static final long serialVersionUID = 1L;
        String code;
        boolean verified;
    }

    static final class Team implements Serializable {
        private static final long serialVersionUID = 1L;
        String id, name, ownerId, rootId, joinRule = "private", domain = "", flagPush = "Y", regdate, modified;
        long volume = 1024;
        int trashOption = 30;
    }

    static final class Member implements Serializable {
        private static final long serialVersionUID = 1L;
        String id, teamId, userId = "", email, role, memo = "", regdate;
        boolean wait;
    }

    static final class Obj implements Serializable {
        private static final long serialVersionUID = 1L;
        String id, teamId, parentId, type, name, extension = "", creator, creatorName, regdate, modified;
        String blob = "";
        long size, trashedAt;
        boolean trashed;
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Signup> signups = new HashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, Team> teams = new LinkedHashMap<>();
    final Map<String, Member> members = new LinkedHashMap<>();
    final Map<String, Obj> objects = new LinkedHashMap<>();
    private long nextId = 1;

    transient File dir;
    transient Map<String, String> lastMail;

    static Db open(File dir) throws IOException {
        new File(dir, "files").mkdirs();
        File state = new File(dir, "state.bin");
        Db db = new Db();
        if (state.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(state))) {
                db = (Db) in.readObject();
            } catch (ClassNotFoundException e) {
                throw new IOException(e);
            }
        }
        db.dir = dir;
        db.lastMail = new HashMap<>();
        return db;
    }

    void save() throws IOException {
        File tmp = new File(dir, "state.tmp");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp))) {
            out.writeObject(this);
        }
        if (!tmp.renameTo(new File(dir, "state.bin"))) {
            new File(dir, "state.bin").delete();
            tmp.renameTo(new File(dir, "state.bin"));
        }
    }

    String newId() {
        return String.valueOf(nextId++);
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String hash(String salt, String password) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    File blobFile(String blob) {
        return new File(new File(dir, "files"), blob);
    }

    // ---- mail ----

    void mail(String to, String subject, String body) throws IOException {
        String text = "To: " + to + "\nSubject: " + subject + "\nDate: " + now() + "\n\n" + body + "\n----\n";
        try (Writer w = new OutputStreamWriter(new FileOutputStream(new File(dir, "mail.txt"), true), StandardCharsets.UTF_8)) {
            w.write(text);
        }
        System.out.print("[jmfserver] mail\n" + text);
        lastMail.put(to.toLowerCase(), body);
    }

    // ---- users ----

    User userByEmail(String email) {
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(email)) return u;
        }
        return null;
    }

    User createUser(String email, String password, String name) {
        User u = new User();
        u.id = newId();
        u.email = email;
        u.name = name;
        u.regdate = now();
        if (password != null) u.pwHash = hash(u.id, password);
        users.put(u.id, u);
        // Invitations sent to this address before it had an account now belong to it
        for (Member m : members.values()) {
            if (m.userId.isEmpty() && m.email.equalsIgnoreCase(email)) m.userId = u.id;
        }
        return u;
    }

    String newToken(User u) {
        String token = randomHex(24);
        tokens.put(token, u.id);
        return token;
    }

    // ---- teams and members ----

    Member member(Team t, User u) {
        for (Member m : members.values()) {
            if (m.teamId.equals(t.id) && m.userId.equals(u.id)) return m;
        }
        return null;
    }

    Member memberByEmail(Team t, String email) {
        for (Member m : members.values()) {
            if (m.teamId.equals(t.id) && m.email.equalsIgnoreCase(email)) return m;
        }
        return null;
    }

    List<Member> members(Team t) {
        List<Member> l = new ArrayList<>();
        for (Member m : members.values()) {
            if (m.teamId.equals(t.id)) l.add(m);
        }
        return l;
    }

    Member addMember(Team t, String email, String userId, String role, boolean wait) {
        Member m = new Member();
        m.id = newId();
        m.teamId = t.id;
        m.email = email;
        m.userId = userId;
        m.role = role;
        m.wait = wait;
        m.regdate = now();
        members.put(m.id, m);
        return m;
    }

    Team createTeam(User owner, String name) {
        Team t = new Team();
        t.id = newId();
        t.name = name;
        t.ownerId = owner.id;
        t.regdate = t.modified = now();
        Obj root = newObj(t.id, "", "D", name, owner);
        t.rootId = root.id;
        teams.put(t.id, t);
        addMember(t, owner.email, owner.id, "owner", false);
        return t;
    }

    void deleteTeam(Team t) {
        for (Obj o : new ArrayList<>(objects.values())) {
            if (!o.teamId.equals(t.id)) continue;
            if (!o.blob.isEmpty()) blobFile(o.blob).delete();
            objects.remove(o.id);
        }
        members.values().removeIf(m -> m.teamId.equals(t.id));
        teams.remove(t.id);
    }

    long usage(Team t) {
        long bytes = 0;
        for (Obj o : objects.values()) {
            if (o.teamId.equals(t.id)) bytes += o.size;
        }
        return bytes;
    }

    // ---- objects ----

    Obj newObj(String teamId, String parentId, String type, String name, User creator) {
        Obj o = new Obj();
        o.id = randomHex(8);
        o.teamId = teamId;
        o.parentId = parentId;
        o.type = type;
        o.name = name;
        o.extension = "D".equals(type) ? "" : extension(name);
        o.creator = creator.email;
        o.creatorName = creator.name;
        o.regdate = o.modified = now();
        objects.put(o.id, o);
        return o;
    }

    static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }

    List<Obj> children(Obj folder) {
        List<Obj> l = new ArrayList<>();
        for (Obj o : objects.values()) {
            if (folder.id.equals(o.parentId)) l.add(o);
        }
        return l;
    }

    /** Children that are not in the trash. */
    List<Obj> liveChildren(Obj folder) {
        List<Obj> l = children(folder);
        l.removeIf(o -> o.trashed);
        return l;
    }

    /** True when o is in the trash itself or below a trashed folder. */
    boolean inTrash(Obj o) {
        for (Obj p = o; p != null; p = objects.get(p.parentId)) {
            if (p.trashed) return true;
        }
        return false;
    }

    boolean isWithin(Obj o, Obj folder) {
        for (Obj p = o; p != null; p = objects.get(p.parentId)) {
            if (p == folder) return true;
        }
        return false;
    }

    /** "a/b/c" path of names from the team root down to o. */
    String node(Obj o) {
        StringBuilder sb = new StringBuilder();
        for (Obj p = o; p != null && !p.parentId.isEmpty(); p = objects.get(p.parentId)) {
            sb.insert(0, "/" + p.name);
        }
        return sb.length() == 0 ? "/" : sb.toString();
    }

    /** name, or "name (n).ext" when a live sibling in folder already has it. */
    String freeName(Obj folder, String name, Obj self) {
        String base = name, ext = "";
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            base = name.substring(0, dot);
            ext = name.substring(dot);
        }
        String candidate = name;
        for (int n = 1; nameTaken(folder, candidate, self); n++) {
            candidate = base + " (" + n + ")" + ext;
        }
        return candidate;
    }

    boolean nameTaken(Obj folder, String name, Obj self) {
        for (Obj o : liveChildren(folder)) {
            if (o != self && o.name.equalsIgnoreCase(name)) return true;
        }
        return false;
    }

    Obj copy(Obj src, Team target, Obj into, User by) throws IOException {
        Obj c = newObj(target.id, into.id, src.type, freeName(into, src.name, null), by);
        c.size = src.size;
        if (!src.blob.isEmpty()) {
            c.blob = randomHex(16);
            java.nio.file.Files.copy(blobFile(src.blob).toPath(), blobFile(c.blob).toPath());
        }
        for (Obj child : liveChildren(src)) copy(child, target, c, by);
        return c;
    }

    void move(Obj o, Team target, Obj into) {
        o.name = freeName(into, o.name, o);
        o.parentId = into.id;
        o.modified = now();
        setTeam(o, target.id);
    }

    private void setTeam(Obj o, String teamId) {
        o.teamId = teamId;
        for (Obj child : children(o)) setTeam(child, teamId);
    }

    /** Removes o, everything below it and their bytes for good; items trashed on their own stay in the trash. */
    void purge(Obj o) {
        for (Obj child : children(o)) {
            if (child.trashed) child.parentId = teams.get(child.teamId).rootId;
            else purge(child);
        }
        if (!o.blob.isEmpty()) blobFile(o.blob).delete();
        objects.remove(o.id);
    }
}
