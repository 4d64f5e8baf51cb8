package jmfserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replacement for the app's own REST server (JMF_RestfulAdapter.JMF_SERVER, API under /v08/ and
 * /v10/), which cannot be had. Written from what the client sends and reads: the envelope
 * {"success": true, "result": {...}} or an HTTP error with {"success": false, "all": message},
 * bearer tokens, accounts with e-mailed sign-up codes, teams with join rules and members, a folder
 * tree per team with uploaded files, copy/move, trash, streamed download and unauthenticated
 * thumbnail/original URLs. Runs on the JDK's com.sun.net.httpserver and Gson on 127.0.0.1.
 *
 * From Java: JmfServer s = JmfServer.start(dataDir); JMF_RestfulAdapter.JMF_SERVER = s.url();
 * Standalone: java -cp target/classes:<gson jar> jmfserver.JmfServer [port] [dataDir]
 * Mail it would send is appended to dataDir/mail.txt and printed to its log.
 */
public final class JmfServer {

    private final HttpServer http;
    private final Db db;

    private JmfServer(HttpServer http, Db db) {
        this.http = http;
        this.db = db;
    }

    /** Starts on 127.0.0.1 and a free port, keeping its state and files in dataDir. */
    public static JmfServer start(File dataDir) throws IOException {
        return start(0, dataDir);
    }

    public static JmfServer start(int port, File dataDir) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        JmfServer server = new JmfServer(http, Db.open(dataDir));
        http.createContext("/", server::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "jmfserver");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dir = new File(args.length > 1 ? args[1] : "jmf-data");
        JmfServer s = start(port, dir);
        System.out.println("[jmfserver] listening on " + s.url() + ", data in " + dir.getAbsolutePath()
                + ", mail in " + new File(dir, "mail.txt").getAbsolutePath());
    }

    /** "http://127.0.0.1:port", the value for JMF_RestfulAdapter.JMF_SERVER. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Body of the last mail sent to this address, or null. */
    public String lastMailTo(String email) {
        synchronized (db) {
            return db.lastMail.get(email.toLowerCase());
        }
    }

    /** The sign-up code last mailed to this address, or null. */
    public String lastCode(String email) {
        synchronized (db) {
            Db.Signup s = db.signups.get(email.toLowerCase());
            return s == null ? null : s.code;
        }
    }

    /** Creates an account at once (for tests) and returns its access token, without "Bearer ". */
    public String addUser(String email, String password, String name) throws IOException {
        synchronized (db) {
            String token = db.newToken(db.createUser(email, password, name));
            db.save();
            return token;
        }
    }

    /** Creates a team owned by the token's user (for tests); joinRule public, protect or private. */
    public String addTeam(String token, String name, String joinRule) throws IOException {
        synchronized (db) {
            Db.Team t = db.createTeam(db.users.get(db.tokens.get(token)), name);
            t.joinRule = joinRule;
            db.save();
            return t.id;
        }
    }

    /** Makes the token's user an active member of the team (for tests). */
    public void addMember(String teamId, String token) throws IOException {
        synchronized (db) {
            Db.User u = db.users.get(db.tokens.get(token));
            db.addMember(db.teams.get(teamId), u.email, u.id, "editor", false);
            db.save();
        }
    }

    /** Back-dates an object (for tests); date as "yyyy-MM-dd HH:mm:ss", sets regdate and modified. */
    public void setRegdate(String objectId, String date) throws IOException {
        synchronized (db) {
            Db.Obj o = db.objects.get(objectId);
            o.regdate = o.modified = date;
            db.save();
        }
    }

    public String rootId(String teamId) {
        synchronized (db) {
            return db.teams.get(teamId).rootId;
        }
    }

    // ---------------------------------------------------------------- HTTP plumbing

    /** An error answer: HTTP status plus the message the app shows. */
    static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** A file body to stream once the state lock is released. */
    static final class Download {
        final File file;
        final String name;

        Download(File file, String name) {
            this.file = file;
            this.name = name;
        }
    }

    static final class Part {
        String name = "", filename = "";
        File file;
    }

    final class Req {
        String method;
        String[] seg;
        String base;
        Map<String, String> query = new HashMap<>();
        Map<String, String> form = new HashMap<>();
        List<Part> parts = new ArrayList<>();
        Object json;
        String auth = "";

        boolean is(String m, String pattern) {
            String[] p = pattern.split("/");
            if (!method.equals(m) || p.length != seg.length) return false;
            for (int i = 0; i < p.length; i++) {
                if (!p[i].equals("*") && !p[i].equals(seg[i])) return false;
            }
            return true;
        }

        String form(String key) {
            String v = form.get(key);
            return v == null ? "" : v.trim();
        }

        String query(String key) {
            String v = query.get(key);
            return v == null ? "" : v;
        }

        String token() {
            return auth.startsWith("Bearer ") ? auth.substring(7).trim() : auth.trim();
        }

        Db.User me() {
            String id = db.tokens.get(token());
            if (id == null || !db.users.containsKey(id)) throw new Fail(401, "Please log in again.");
            return db.users.get(id);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Req req = new Req();
        Object result;
        int status = 200;
        try {
            try {
                read(ex, req);
                synchronized (db) {
                    result = route(req);
                    db.save();
                }
            } catch (Fail f) {
                status = f.status;
                result = Json.obj("success", false, "all", f.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                status = 500;
                result = Json.obj("success", false, "all", "Server error: " + e);
            }
            System.out.println("[jmfserver] " + ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath() + " -> " + status);
            if (result instanceof Download) {
                sendFile(ex, (Download) result);
            } else {
                if (status == 200) result = Json.obj("success", true, "result", result);
                byte[] body = Json.write(result).getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                ex.sendResponseHeaders(status, body.length);
                ex.getResponseBody().write(body);
            }
        } finally {
            for (Part p : req.parts) {
                if (p.file != null) p.file.delete();
            }
            ex.close();
        }
    }

    private void read(HttpExchange ex, Req req) throws IOException {
        req.method = ex.getRequestMethod().toUpperCase();
        List<String> segs = new ArrayList<>();
        for (String s : ex.getRequestURI().getRawPath().split("/")) {
            if (!s.isEmpty()) segs.add(decode(s.replace("+", "%2B")));
        }
        // The version segment (v08 / v10) comes first; every path is unique across both versions
        if (!segs.isEmpty() && segs.get(0).matches("v\\d+")) segs.remove(0);
        req.seg = segs.toArray(new String[0]);
        String host = ex.getRequestHeaders().getFirst("Host");
        req.base = host == null ? url() : "http://" + host;
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        req.auth = auth == null ? "" : auth;
        parseForm(ex.getRequestURI().getRawQuery(), req.query);

        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        InputStream in = ex.getRequestBody();
        if (type.startsWith("multipart/form-data")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (!m.find()) throw new Fail(400, "Bad upload.");
            readMultipart(new BufferedInputStream(in), m.group(1), req.parts);
        } else {
            String body = new String(readAll(in), StandardCharsets.UTF_8);
            if (type.startsWith("application/json")) {
                try {
                    req.json = Json.parse(body);
                } catch (RuntimeException e) {
                    throw new Fail(400, "Bad JSON.");
                }
            } else {
                parseForm(body, req.form);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            throw new Fail(400, "Bad request.");
        }
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) into.put(decode(pair), "");
            else into.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
    }

    /** Streams each part of a multipart body to its own file under dataDir/files. */
    private void readMultipart(InputStream in, String boundary, List<Part> parts) throws IOException {
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        // The preamble up to the first boundary line
        String line;
        while (!(line = readLine(in)).equals("--" + boundary)) {
            if (line.startsWith("--" + boundary + "--")) return;
        }
        while (true) {
            Part part = new Part();
            while (!(line = readLine(in)).isEmpty()) {
                if (line.toLowerCase().startsWith("content-disposition:")) {
                    Matcher n = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(line);
                    if (n.find()) part.name = n.group(1);
                    Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(line);
                    if (f.find()) part.filename = f.group(1).replace("%22", "\"").replace("%0A", "\n").replace("%0D", "\r");
                }
            }
            part.file = db.blobFile("upload-" + Db.randomHex(8));
            parts.add(part);
            try (OutputStream out = new java.io.BufferedOutputStream(new FileOutputStream(part.file))) {
                int matched = 0;
                while (matched < delim.length) {
                    int b = in.read();
                    if (b < 0) throw new Fail(400, "Upload cut short.");
                    if (b == (delim[matched] & 0xff)) {
                        matched++;
                    } else {
                        // "\r" occurs only at the start of the delimiter, so a match can restart
                        // only on this byte
                        out.write(delim, 0, matched);
                        if (b == delim[0]) {
                            matched = 1;
                        } else {
                            out.write(b);
                            matched = 0;
                        }
                    }
                }
            }
            if (readLine(in).startsWith("--")) return;
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0 && b != '\n') {
            if (b != '\r') out.write(b);
        }
        if (b < 0 && out.size() == 0) throw new Fail(400, "Upload cut short.");
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void sendFile(HttpExchange ex, Download d) throws IOException {
        String type = URLConnection.guessContentTypeFromName(d.name);
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        ex.getResponseHeaders().set("Content-Disposition",
                "attachment; filename*=UTF-8''" + URLEncoder.encode(d.name, "UTF-8").replace("+", "%20"));
        // A length of 0 would mean a chunked body here; -1 sends an empty one
        ex.sendResponseHeaders(200, d.file.length() == 0 ? -1 : d.file.length());
        try (InputStream in = new FileInputStream(d.file); OutputStream out = ex.getResponseBody()) {
            byte[] buf = new byte[65536];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
    }

    // ---------------------------------------------------------------- routes

    private Object route(Req r) throws IOException {
        // Accounts (v10)
        if (r.is("POST", "user/join")) return joinStart(r);
        if (r.is("POST", "user/join/resend")) return joinResend(r);
        if (r.is("PUT", "user/join")) return joinFinish(r);
        if (r.is("POST", "auth/token")) return tokenLogin(r);
        if (r.is("POST", "oauth")) return oauth(r);
        if (r.is("GET", "user")) return userJson(r.me());
        if (r.is("PUT", "user")) return modifyUser(r);
        if (r.is("GET", "auth/logout")) return logout(r);
        // Teams and members (v08)
        if (r.is("GET", "team")) return teamList(r);
        if (r.is("POST", "team")) return createTeam(r);
        if (r.is("GET", "team/*")) return teamJson(team(r, r.seg[1], false), r.me());
        if (r.is("PUT", "team/*")) return modifyTeam(r);
        if (r.is("DELETE", "team/*")) return deleteTeam(r);
        if (r.is("POST", "team/join")) return findTeam(r);
        if (r.is("POST", "team/join/*")) return joinTeam(r);
        if (r.is("POST", "team/join/*/request")) return requestJoin(r);
        if (r.is("GET", "team/member/*")) return memberList(r);
        if (r.is("PUT", "team/member/*")) return confirmMember(r);
        if (r.is("POST", "team/member/*")) return addMember(r);
        if (r.is("DELETE", "team/member/*")) return leaveTeam(r);
        if (r.is("POST", "team/member/*/*")) return resendInvite(r);
        if (r.is("DELETE", "team/member/*/*")) return removeMember(r);
        // Folders and files (v08)
        if (r.is("GET", "object/*")) return listing(r, r.seg[1], null);
        if (r.is("GET", "object/*/*")) return listing(r, r.seg[1], r.seg[2]);
        if (r.is("POST", "object/*/*")) return createFolder(r);
        if (r.is("POST", "object/*/*/upload")) return upload(r);
        if (r.is("PUT", "object_detail/*/*")) return rename(r);
        if (r.is("GET", "object_detail/*/*/download")) return download(r);
        if (r.is("DELETE", "object_task/*")) return toTrash(r);
        if (r.is("POST", "object_task/*") || r.is("PUT", "object_task/*")) {
            Db.Team t = team(r, r.seg[1], false);
            return copyOrMove(r, t, r.form("object_id"), t, r.form("target_id"));
        }
        if (r.is("POST", "object_task") || r.is("PUT", "object_task")) {
            return copyOrMove(r, team(r, r.form("source_team_id"), false), r.form("source_id"),
                    team(r, r.form("target_team_id"), false), r.form("target_id"));
        }
        // Trash (v08)
        if (r.is("GET", "trash/*")) return trashList(r);
        if (r.is("PUT", "trash/*")) return trashRestore(r);
        if (r.is("DELETE", "trash/*")) return trashPurge(r);
        // Thumbnail and original URLs, fetched by image loaders without the token
        if (r.is("GET", "app/item/download/*") || r.is("GET", "app/item/image/*/*")) {
            Db.Obj o = db.objects.get(r.seg[3]);
            if (o == null || o.blob.isEmpty()) throw new Fail(404, "No such file.");
            return new Download(db.blobFile(o.blob), o.name);
        }
        throw new Fail(404, "Unknown request " + r.method + " " + String.join("/", r.seg));
    }

    // ---------------------------------------------------------------- accounts

    private Object joinStart(Req r) throws IOException {
        String email = r.form("email"), code = r.form("email_code");
        if (!email.contains("@")) throw new Fail(400, "Please enter a valid email address.");
        if (db.userByEmail(email) != null) throw new Fail(409, "This email is already registered.");
        Db.Signup s = db.signups.get(email.toLowerCase());
        if (code.isEmpty()) {
            s = new Db.Signup();
            s.code = String.format("%06d", Db.RANDOM.nextInt(1000000));
            db.signups.put(email.toLowerCase(), s);
            mailCode(email, s);
        } else {
            if (s == null) throw new Fail(400, "Please request a code first.");
            if (!s.code.equals(code)) throw new Fail(400, "The code is not correct.");
            s.verified = true;
        }
        return code.isEmpty() ? "A code was sent to " + email + "." : "Your email is confirmed.";
    }

    private void mailCode(String email, Db.Signup s) throws IOException {
        db.mail(email, "Your sign-up code", "Enter this code in the app to confirm your email.\ncode: " + s.code);
    }

    private Object joinResend(Req r) throws IOException {
        String email = r.form("email");
        Db.Signup s = db.signups.get(email.toLowerCase());
        if (s == null || db.userByEmail(email) != null) throw new Fail(400, "Please request a code first.");
        mailCode(email, s);
        return "A code was sent to " + email + ".";
    }

    private Object joinFinish(Req r) {
        String email = r.form("email"), password = r.form("password"), name = r.form("name");
        Db.Signup s = db.signups.get(email.toLowerCase());
        if (s == null || !s.verified || !s.code.equals(r.form("email_code"))) throw new Fail(400, "Please confirm your email first.");
        if (db.userByEmail(email) != null) throw new Fail(409, "This email is already registered.");
        if (!password.equals(r.form("repassword"))) throw new Fail(400, "The passwords do not match.");
        if (password.length() < 6) throw new Fail(400, "The password must have at least 6 characters.");
        if (name.isEmpty()) throw new Fail(400, "Please enter your name.");
        db.signups.remove(email.toLowerCase());
        return userJson(db.createUser(email, password, name));
    }

    private Object tokenLogin(Req r) {
        Db.User u = db.userByEmail(r.form("email"));
        if (u == null || u.pwHash.isEmpty() || !u.pwHash.equals(Db.hash(u.id, r.form("password")))) {
            throw new Fail(401, "Wrong email or password.");
        }
        return Json.obj("access_token", db.newToken(u), "token_type", "bearer");
    }

    private Object oauth(Req r) {
        if (!(r.json instanceof Map) || !(((Map<?, ?>) r.json).get("data") instanceof Map)) throw new Fail(400, "Bad sign-in data.");
        Map<?, ?> d = (Map<?, ?>) ((Map<?, ?>) r.json).get("data");
        String email = str(d, "email"), name = str(d, "name");
        if (!email.contains("@")) throw new Fail(400, "The sign-in did not give an email address.");
        Db.User u = db.userByEmail(email);
        if (u == null) {
            u = db.createUser(email, null, name.isEmpty() ? email.substring(0, email.indexOf('@')) : name);
        }
        return Json.obj("access_token", db.newToken(u), "token_type", "bearer");
    }

    private static String str(Map<?, ?> m, String key) {
        Object v = m.get(key);
        return v instanceof String ? ((String) v).trim() : "";
    }

    private Object modifyUser(Req r) {
        Db.User u = r.me();
        if (r.form("name").isEmpty()) throw new Fail(400, "Please enter your name.");
        u.name = r.form("name");
        return userJson(u);
    }

    private Object logout(Req r) {
        r.me();
        db.tokens.remove(r.token());
        return Json.obj();
    }

    private static Map<String, Object> userJson(Db.User u) {
        return Json.obj("user_id", u.id, "email", u.email, "name", u.name, "profile", "", "profile_thumb", "",
                "grade", u.grade, "status", 1, "regdate", u.regdate);
    }

    // ---------------------------------------------------------------- teams and members

    /** The team; the caller must be an active member of it (the leader when leader is true). */
    private Db.Team team(Req r, String id, boolean leader) {
        Db.User me = r.me();
        Db.Team t = db.teams.get(id);
        if (t == null) throw new Fail(404, "The team no longer exists.");
        Db.Member m = db.member(t, me);
        if (m == null || m.wait) throw new Fail(403, "You are not a member of this team.");
        if (leader && !t.ownerId.equals(me.id)) throw new Fail(403, "Only the team leader can do this.");
        return t;
    }

    private Map<String, Object> teamJson(Db.Team t, Db.User me) {
        Db.Member mine = db.member(t, me);
        String role = mine == null ? "" : mine.role;
        List<Object> users = new ArrayList<>(), waits = new ArrayList<>();
        for (Db.Member m : db.members(t)) (m.wait ? waits : users).add(memberJson(m));
        long usageMb = (db.usage(t) + 1048575) / 1048576;
        return Json.obj("team_id", t.id, "user_id", t.ownerId, "drive_id", t.rootId, "name", t.name,
                "my_role", role, "team_role", role, "leader", t.ownerId.equals(me.id), "volume", t.volume,
                "volume_usage", usageMb, "join_rule", t.joinRule, "join_protect_domain", t.domain,
                "flag_push", t.flagPush, "trash_option", t.trashOption, "status", 1, "regdate", t.regdate,
                "modified", t.modified, "member_count", users.size(), "user", users, "wait", waits);
    }

    private Map<String, Object> memberJson(Db.Member m) {
        Db.User u = db.users.get(m.userId);
        return Json.obj("team_member_id", m.id, "team_id", m.teamId, "user_id", m.userId, "email", m.email,
                "name", u == null ? "" : u.name, "profile", "", "profile_thumb", "", "grade", u == null ? "" : u.grade,
                "role", m.role, "leader", "owner".equals(m.role), "status", u == null ? 0 : 1, "wait", m.wait,
                "memo", m.memo, "regdate", m.regdate);
    }

    private Db.Member member(Db.Team t, String memberId) {
        Db.Member m = db.members.get(memberId);
        if (m == null || !m.teamId.equals(t.id)) throw new Fail(404, "No such member.");
        return m;
    }

    private Object teamList(Req r) {
        Db.User me = r.me();
        List<Object> rows = new ArrayList<>();
        for (Db.Team t : db.teams.values()) {
            Db.Member m = db.member(t, me);
            if (m != null && !m.wait) rows.add(teamJson(t, me));
        }
        return Json.obj("rows", rows);
    }

    private Db.Team teamByName(String name) {
        for (Db.Team t : db.teams.values()) {
            if (t.name.equalsIgnoreCase(name)) return t;
        }
        return null;
    }

    private Object createTeam(Req r) {
        Db.User me = r.me();
        String name = r.form("name");
        if (name.isEmpty()) throw new Fail(400, "Please enter a team name.");
        if (teamByName(name) != null) throw new Fail(409, "A team with this name already exists.");
        return teamJson(db.createTeam(me, name), me);
    }

    private Object modifyTeam(Req r) {
        Db.Team t = team(r, r.seg[1], true);
        try {
            if (r.form.containsKey("volume")) t.volume = Long.parseLong(r.form("volume"));
            if (r.form.containsKey("trash_option")) t.trashOption = Integer.parseInt(r.form("trash_option"));
        } catch (NumberFormatException e) {
            throw new Fail(400, "Please enter a number.");
        }
        if (r.form.containsKey("join_rule")) t.joinRule = r.form("join_rule");
        if (r.form.containsKey("join_protect_domain")) t.domain = r.form("join_protect_domain");
        if (r.form.containsKey("flag_push")) t.flagPush = r.form("flag_push");
        t.modified = Db.now();
        return teamJson(t, r.me());
    }

    private Object deleteTeam(Req r) {
        db.deleteTeam(team(r, r.seg[1], true));
        return Json.obj();
    }

    private boolean domainAllowed(Db.Team t, Db.User u) {
        if (t.domain.trim().isEmpty()) return true;
        String mine = u.email.substring(u.email.indexOf('@') + 1);
        for (String d : t.domain.split(",")) {
            if (d.trim().replaceFirst("^@", "").equalsIgnoreCase(mine)) return true;
        }
        return false;
    }

    private Object findTeam(Req r) {
        Db.User me = r.me();
        Db.Team t = teamByName(r.form("name"));
        if (t == null) throw new Fail(404, "No team has this name.");
        if (!t.joinRule.equals("public") && !t.joinRule.equals("protect")) throw new Fail(403, "This team is private.");
        Db.Member mine = db.member(t, me);
        boolean isMember = mine != null && !mine.wait;
        boolean joinable = mine == null && (t.joinRule.equals("public") || domainAllowed(t, me));
        Db.User owner = db.users.get(t.ownerId);
        Map<String, Object> team = teamJson(t, me);
        return Json.obj("joinable", joinable, "team", team, "leader",
                Json.obj("role", "owner", "User", Json.obj("email", owner.email, "name", owner.name)),
                "count", team.get("member_count"), "is_member", isMember);
    }

    private Db.Team joinableTeam(Req r, String rule) {
        Db.User me = r.me();
        Db.Team t = db.teams.get(r.seg[2]);
        if (t == null) throw new Fail(404, "The team no longer exists.");
        if (!t.joinRule.equals(rule)) throw new Fail(403, "This team cannot be joined this way.");
        Db.Member m = db.member(t, me);
        if (m != null) throw new Fail(409, m.wait ? "Your request is already waiting." : "You are already a member.");
        return t;
    }

    private Object joinTeam(Req r) {
        Db.Team t = joinableTeam(r, "protect");
        Db.User me = r.me();
        if (!domainAllowed(t, me)) throw new Fail(403, "Only addresses of " + t.domain + " can join this team.");
        db.addMember(t, me.email, me.id, "editor", false);
        return teamJson(t, me);
    }

    private Object requestJoin(Req r) throws IOException {
        Db.Team t = joinableTeam(r, "public");
        Db.User me = r.me();
        Db.Member m = db.addMember(t, me.email, me.id, "editor", true);
        m.memo = r.form("memo");
        db.mail(db.users.get(t.ownerId).email, "Request to join " + t.name,
                me.name + " (" + me.email + ") asks to join your team " + t.name + ".\n" + m.memo);
        return memberJson(m);
    }

    private Object memberList(Req r) {
        // Members and invited addresses; waiting join requests are in the team's "wait"
        return Json.obj("rows", teamJson(team(r, r.seg[2], false), r.me()).get("user"));
    }

    private Object confirmMember(Req r) throws IOException {
        Db.Team t = team(r, r.seg[2], true);
        Db.Member m = member(t, r.form("team_member_id"));
        if (!m.wait) throw new Fail(400, "This member is not waiting.");
        m.wait = false;
        db.mail(m.email, "Welcome to " + t.name, "Your request to join the team " + t.name + " was accepted.");
        return memberJson(m);
    }

    private Object addMember(Req r) throws IOException {
        Db.Team t = team(r, r.seg[2], false);
        String email = r.form("email");
        if (!email.contains("@")) throw new Fail(400, "Please enter a valid email address.");
        if (db.memberByEmail(t, email) != null) throw new Fail(409, email + " is already in this team.");
        Db.User u = db.userByEmail(email);
        Db.Member m = db.addMember(t, email, u == null ? "" : u.id, "editor", false);
        mailInvite(t, m, r.me());
        return memberJson(m);
    }

    private void mailInvite(Db.Team t, Db.Member m, Db.User by) throws IOException {
        db.mail(m.email, "Invitation to " + t.name, by.name + " (" + by.email + ") added you to the team " + t.name + "."
                + (m.userId.isEmpty() ? "\nSign up in the app with this email address to open the team." : ""));
    }

    private Object resendInvite(Req r) throws IOException {
        Db.Team t = team(r, r.seg[2], true);
        Db.Member m = member(t, r.seg[3]);
        if (!m.userId.isEmpty()) throw new Fail(400, "This member has already signed up.");
        mailInvite(t, m, r.me());
        return memberJson(m);
    }

    private Object removeMember(Req r) {
        Db.Team t = team(r, r.seg[2], true);
        Db.Member m = member(t, r.seg[3]);
        if (m.userId.equals(t.ownerId)) throw new Fail(400, "The leader cannot be removed; delete the team instead.");
        db.members.remove(m.id);
        return Json.obj();
    }

    private Object leaveTeam(Req r) {
        Db.Team t = team(r, r.seg[2], false);
        Db.Member m = member(t, r.form("team_member_id"));
        if (!m.userId.equals(r.me().id)) throw new Fail(403, "You can only leave for yourself.");
        if (m.userId.equals(t.ownerId)) throw new Fail(400, "The leader cannot leave; delete the team instead.");
        db.members.remove(m.id);
        return Json.obj();
    }

    // ---------------------------------------------------------------- folders and files

    private static final Map<String, List<String>> CATEGORIES = new HashMap<>();

    static {
        CATEGORIES.put("picture", Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp"));
        CATEGORIES.put("movie", Arrays.asList("mp4", "avi", "mkv", "mov", "wmv", "3gp", "webm", "m4v"));
        CATEGORIES.put("music", Arrays.asList("mp3", "wav", "ogg", "m4a", "flac", "aac", "wma", "mid"));
        CATEGORIES.put("document", Arrays.asList("pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "hwp", "rtf", "csv"));
        CATEGORIES.put("archive", Arrays.asList("zip", "rar", "7z", "tar", "gz", "bz2", "alz"));
        CATEGORIES.put("application", Arrays.asList("apk"));
    }

    /** A live object of team t; folder true requires a folder. */
    private Db.Obj object(Db.Team t, String id, boolean folder) {
        Db.Obj o = db.objects.get(id);
        if (o == null || !o.teamId.equals(t.id) || db.inTrash(o)) throw new Fail(404, "The file or folder no longer exists.");
        if (folder && !"D".equals(o.type)) throw new Fail(400, "This is not a folder.");
        return o;
    }

    private Map<String, Object> row(Req r, Db.Obj o) {
        boolean file = !"D".equals(o.type);
        String v = "/v08/app/item/";
        return Json.obj("object_id", o.id, "object_type", o.type, "parent_id", o.parentId, "node", db.node(o),
                "name", o.name, "creator", o.creator, "creator_name", o.creatorName, "memo", "",
                "size", o.size, "extension", o.extension,
                "thumbnail", file && CATEGORIES.get("picture").contains(o.extension) ? r.base + v + "image/" + o.id + "/300" : "",
                "url_path", file ? r.base + v + "download/" + o.id : "",
                "regdate", o.regdate, "modified", o.modified);
    }

    /**
     * Sorts as the app's own SortFileUtils does for the field after the sign, folders among files:
     * "+" is the app's reversed setting and "-" (its default) the other way, so "-name" is Z to A.
     */
    private static void sort(List<Db.Obj> list, String sort) {
        String s = sort.trim();
        boolean reverse = sort.startsWith("+") || sort.startsWith(" ");
        String field = s.replaceFirst("^[-+]", "");
        Comparator<Db.Obj> name = Comparator.comparing(o -> o.name.replaceFirst("^\\.", "").toLowerCase());
        Comparator<Db.Obj> c;
        switch (field) {
            case "extension": c = Comparator.<Db.Obj, Boolean>comparing(o -> !sortExt(o).isEmpty()).thenComparing(JmfServer::sortExt)
                    .thenComparing((a, b) -> sortExt(a).isEmpty() ? name.compare(b, a) : name.compare(a, b)); break;
            case "size": c = Comparator.<Db.Obj>comparingLong(o -> o.size).thenComparing(name.reversed()); break;
            case "regdate": c = Comparator.<Db.Obj, String>comparing(o -> o.modified).reversed(); break;
            default: c = name;
        }
        list.sort(reverse ? c : c.reversed());
    }

    /** The extension as the app's sort reads it from the name, case kept. */
    private static String sortExt(Db.Obj o) {
        int dot = o.name.lastIndexOf('.');
        return dot < 0 ? "" : o.name.substring(dot + 1);
    }

    private static int number(String s, int dflt) {
        try {
            return s.isEmpty() ? dflt : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private Map<String, Object> page(Req r, List<Db.Obj> list) {
        sort(list, r.query("sort"));
        int offset = Math.max(0, number(r.query("offset"), 0));
        int limit = number(r.query("limit"), Integer.MAX_VALUE);
        List<Object> rows = new ArrayList<>();
        for (int i = offset; i < list.size() && rows.size() < limit; i++) rows.add(row(r, list.get(i)));
        return Json.obj("lastpage", offset + rows.size() >= list.size(), "total", list.size(), "rows", rows);
    }

    private void collect(Db.Obj folder, List<Db.Obj> into) {
        for (Db.Obj o : db.liveChildren(folder)) {
            into.add(o);
            if ("D".equals(o.type)) collect(o, into);
        }
    }

    private Object listing(Req r, String teamId, String folderId) {
        Db.Team t = team(r, teamId, false);
        Db.Obj folder = object(t, folderId == null ? t.rootId : folderId, true);
        String keyword = r.query("keyword").trim().toLowerCase(), assort = r.query("assort");
        List<Db.Obj> list;
        if (keyword.isEmpty() && assort.isEmpty()) {
            list = db.liveChildren(folder);
        } else {
            // A search or a category looks through the whole tree below the folder
            list = new ArrayList<>();
            collect(folder, list);
            List<String> exts = CATEGORIES.get(assort);
            list.removeIf(o -> !o.name.toLowerCase().contains(keyword)
                    || (!assort.isEmpty() && ("D".equals(o.type) || exts == null || !exts.contains(o.extension))));
        }
        return Json.obj("current", row(r, folder), "lists", page(r, list));
    }

    private static String validName(String name) {
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.equals(".") || name.equals("..")) {
            throw new Fail(400, "Please enter a valid name.");
        }
        return name;
    }

    private Object createFolder(Req r) {
        Db.Team t = team(r, r.seg[1], false);
        Db.Obj parent = object(t, r.seg[2], true);
        String name = validName(r.form("name"));
        if (db.nameTaken(parent, name, null)) throw new Fail(409, "\"" + name + "\" already exists here.");
        return row(r, db.newObj(t.id, parent.id, "D", name, r.me()));
    }

    private Object rename(Req r) {
        Db.Team t = team(r, r.seg[1], false);
        Db.Obj o = object(t, r.seg[2], false);
        String name = validName(r.form("name"));
        if (o.parentId.isEmpty()) throw new Fail(400, "The team folder cannot be renamed.");
        if (db.nameTaken(db.objects.get(o.parentId), name, o)) throw new Fail(409, "\"" + name + "\" already exists here.");
        o.name = name;
        if (!"D".equals(o.type)) o.extension = Db.extension(name);
        o.modified = Db.now();
        return row(r, o);
    }

    private Object upload(Req r) {
        Db.Team t = team(r, r.seg[1], false);
        Db.Obj folder = object(t, r.seg[2], true);
        Db.User me = r.me();
        List<Object> rows = new ArrayList<>();
        for (Part p : r.parts) {
            if (!p.name.equals("filedata") || p.filename.isEmpty()) continue;
            String name = p.filename.substring(Math.max(p.filename.lastIndexOf('/'), p.filename.lastIndexOf('\\')) + 1);
            Db.Obj o = db.newObj(t.id, folder.id, "F", db.freeName(folder, validName(name), null), me);
            o.blob = Db.randomHex(16);
            o.size = p.file.length();
            if (!p.file.renameTo(db.blobFile(o.blob))) throw new IllegalStateException("cannot store " + name);
            rows.add(row(r, o));
        }
        if (rows.isEmpty()) throw new Fail(400, "No file was sent.");
        return Json.obj("rows", rows);
    }

    private Object download(Req r) {
        Db.Obj o = object(team(r, r.seg[1], false), r.seg[2], false);
        if ("D".equals(o.type)) throw new Fail(400, "A folder cannot be downloaded.");
        return new Download(db.blobFile(o.blob), o.name);
    }

    private List<Db.Obj> objects(Db.Team t, String ids) {
        List<Db.Obj> list = new ArrayList<>();
        for (String id : ids.split(",")) {
            if (id.trim().isEmpty()) continue;
            Db.Obj o = object(t, id.trim(), false);
            if (o.parentId.isEmpty()) throw new Fail(400, "The team folder itself cannot be moved, copied or deleted.");
            list.add(o);
        }
        if (list.isEmpty()) throw new Fail(400, "Nothing was selected.");
        return list;
    }

    private Object copyOrMove(Req r, Db.Team from, String ids, Db.Team to, String targetId) throws IOException {
        Db.Obj target = object(to, targetId, true);
        List<Db.Obj> sources = objects(from, ids);
        for (Db.Obj o : sources) {
            if (db.isWithin(target, o)) throw new Fail(400, "A folder cannot go into itself.");
        }
        List<Object> rows = new ArrayList<>();
        for (Db.Obj o : sources) {
            if (r.method.equals("POST")) {
                rows.add(row(r, db.copy(o, to, target, r.me())));
            } else {
                if (!o.parentId.equals(target.id)) db.move(o, to, target);
                rows.add(row(r, o));
            }
        }
        return Json.obj("rows", rows);
    }

    private Object toTrash(Req r) {
        List<Db.Obj> list = objects(team(r, r.seg[1], false), r.form("object_id"));
        for (Db.Obj o : list) {
            o.trashed = true;
            o.trashedAt = System.currentTimeMillis();
        }
        return Json.obj("count", list.size());
    }

    // ---------------------------------------------------------------- trash

    private List<Db.Obj> trash(Db.Team t) {
        List<Db.Obj> list = new ArrayList<>();
        for (Db.Obj o : db.objects.values()) {
            if (o.teamId.equals(t.id) && o.trashed) list.add(o);
        }
        return list;
    }

    private List<Db.Obj> trashed(Db.Team t, String ids) {
        List<Db.Obj> list = new ArrayList<>();
        for (String id : ids.split(",")) {
            Db.Obj o = db.objects.get(id.trim());
            if (id.trim().isEmpty()) continue;
            if (o == null || !o.teamId.equals(t.id) || !o.trashed) throw new Fail(404, "It is no longer in the trash.");
            list.add(o);
        }
        return list;
    }

    private Object trashList(Req r) {
        Db.Team t = team(r, r.seg[1], false);
        // Items older than the team's trash period are removed for good
        long keep = t.trashOption * 86400000L;
        for (Db.Obj o : trash(t)) {
            if (t.trashOption > 0 && System.currentTimeMillis() - o.trashedAt > keep) {
                db.purge(o);
            }
        }
        return Json.obj("current", row(r, db.objects.get(t.rootId)), "lists", page(r, trash(t)));
    }

    private Object trashRestore(Req r) {
        Db.Team t = team(r, r.seg[1], false);
        List<Db.Obj> list = trashed(t, r.form("objects"));
        if (list.isEmpty()) throw new Fail(400, "Nothing was selected.");
        for (Db.Obj o : list) {
            o.trashed = false;
            Db.Obj parent = db.objects.get(o.parentId);
            if (parent == null || db.inTrash(parent)) parent = db.objects.get(t.rootId);
            o.parentId = parent.id;
            o.name = db.freeName(parent, o.name, o);
        }
        return Json.obj("count", list.size());
    }

    private Object trashPurge(Req r) {
        Db.Team t = team(r, r.seg[1], false);
        String ids = r.form("objects");
        // An empty list empties the whole trash
        List<Db.Obj> list = ids.isEmpty() ? trash(t) : trashed(t, ids);
        for (Db.Obj o : list) {
            if (db.objects.containsKey(o.id)) db.purge(o);
        }
        return Json.obj("count", list.size());
    }
}
