/*
 * A java.net.CookieStore that keeps cookies in memory, grouped by host and keyed by name@domain,
 * and mirrors every change into the private SharedPreferences file CookiePrefsFile. The
 * constructor reloads that file, so cookies survive a restart of the app. Each preference entry is
 * keyed "host|name@domain" and holds a SerializableHttpCookie written with Java serialization and
 * converted to text by UnitTransfer. Expired cookies are dropped both when added and when read,
 * and every public method is synchronized on the store.
 */
package zenrarex.com.tmfilemanager.network;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zenrarex.com.flyingfile.util.UnitTransfer;

/**
 * A CookieStore that keeps the cookies of each host in SharedPreferences, written through
 * SerializableHttpCookie, so they survive a restart of the app.
 */
public class PersistentCookieStore implements CookieStore {

    private static final String PREFS_NAME = "CookiePrefsFile";

    private final SharedPreferences prefs;
    /**
     * Map of host to (name@domain to cookie); this in-memory copy is what get answers from.
     */
    private final Map<String, Map<String, HttpCookie>> cookies = new HashMap<>();

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            // The host is the text before the first '|'. Entries with no '|', an empty host, or a
            // value that fails to decode are skipped.
            int split = entry.getKey().indexOf('|');
            HttpCookie cookie = decodeCookie((String) entry.getValue());
            if (split > 0 && cookie != null) {
                hostCookies(entry.getKey().substring(0, split)).put(entry.getKey().substring(split + 1), cookie);
            }
        }
    }

    /**
     * Creates the host's map on first use, so callers can put into the result directly.
     */
    private Map<String, HttpCookie> hostCookies(String host) {
        Map<String, HttpCookie> map = cookies.get(host);
        if (map == null) {
            map = new HashMap<>();
            cookies.put(host, map);
        }
        return map;
    }

    private static String cookieKey(HttpCookie cookie) {
        // Same-named cookies from different domains stay apart; a null domain gives the text
        // "name@null".
        return cookie.getName() + "@" + cookie.getDomain();
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        String host = uri.getHost();
        String key = cookieKey(cookie);
        // Adding an expired cookie, such as one sent with max-age 0, works as a deletion in memory
        // and in the file.
        if (cookie.hasExpired()) {
            hostCookies(host).remove(key);
            prefs.edit().remove(host + "|" + key).apply();
        } else {
            hostCookies(host).put(key, cookie);
            // apply writes the file in the background; the in-memory map is already updated.
            prefs.edit().putString(host + "|" + key, encodeCookie(new SerializableHttpCookie(cookie))).apply();
        }
    }

    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        List<HttpCookie> list = new ArrayList<>();
        Map<String, HttpCookie> map = cookies.get(uri.getHost());
        if (map != null) {
            // Iterates over a copy because remove changes the map, which would break a live
            // iteration.
            for (HttpCookie cookie : new ArrayList<>(map.values())) {
                if (cookie.hasExpired()) {
                    remove(uri, cookie);
                } else {
                    list.add(cookie);
                }
            }
        }
        return list;
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        List<HttpCookie> list = new ArrayList<>();
        for (Map<String, HttpCookie> map : cookies.values()) {
            list.addAll(map.values());
        }
        return list;
    }

    @Override
    public synchronized List<URI> getURIs() {
        List<URI> list = new ArrayList<>();
        for (String host : cookies.keySet()) {
            // Only hosts are stored, so every URI is rebuilt with the http scheme and no path.
            list.add(URI.create("http://" + host));
        }
        return list;
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        Map<String, HttpCookie> map = cookies.get(uri.getHost());
        String key = cookieKey(cookie);
        // Returns false when the host or that name@domain key is not stored.
        if (map == null || map.remove(key) == null) {
            return false;
        }
        prefs.edit().remove(uri.getHost() + "|" + key).apply();
        return true;
    }

    @Override
    public synchronized boolean removeAll() {
        boolean had = !cookies.isEmpty();
        cookies.clear();
        // Clears the whole preference file, not just the entries this store wrote.
        prefs.edit().clear().apply();
        return had;
    }

    /**
     * Encoding: Java-serialize the wrapper, then turn the bytes into a string with UnitTransfer's
     * byteArrayToHex; a serialization error returns null.
     */
    private static String encodeCookie(SerializableHttpCookie cookie) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(cookie);
            out.close();
        } catch (Exception e) {
            return null;
        }
        return UnitTransfer.getInstance().byteArrayToHex(bytes.toByteArray());
    }

    /**
     * Decoding reverses encodeCookie; any failure gives null, which the constructor skips.
     */
    private static HttpCookie decodeCookie(String hex) {
        try {
            return ((SerializableHttpCookie) new ObjectInputStream(new ByteArrayInputStream(
                    UnitTransfer.getInstance().hexToByteArray(hex))).readObject()).getCookie();
        } catch (Exception e) {
            return null;
        }
    }
}
