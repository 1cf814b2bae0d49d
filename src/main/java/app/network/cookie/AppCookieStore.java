/*
 * Implements java.net.CookieStore over the preference store. Each method maps a URI to its host,
 * reads that host's string set and rebuilds HttpCookie objects from it. A change writes a whole
 * new set back. Only name and value are stored, so domain, path, expiry and flags are lost, and
 * cookies are told apart by name alone. All public methods are synchronized, so two
 * read-modify-write cycles on this instance never interleave.
 */
package app.network.cookie;

import android.content.Context;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.prefs.UserPreferences;

/**
 * Cookie store kept in the user preferences, one "name=value" set per host (the same sets that
 * UserPreferences.saveCookies writes and that logout clears). Every call reads the preferences
 * again, so a cleared host loses its cookies at once.
 */
public class AppCookieStore implements CookieStore {

    public final UserPreferences preferences;

    public AppCookieStore(Context context) {
        this.preferences = new UserPreferences(context);
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        // A null URI, a URI without a host or a null cookie is ignored.
        String host = hostOf(uri);
        if (host == null || cookie == null) return;
        Set<String> cookies = new HashSet<>();
        // The set is rebuilt without the cookie's name, then the new value is added. With a=1 and
        // b=2 stored, adding a=3 saves b=2 and a=3.
        for (HttpCookie stored : read(host)) {
            if (!stored.getName().equals(cookie.getName())) cookies.add(format(stored));
        }
        // A cookie sent with max-age 0 is the server's way to delete it.
        if (cookie.getMaxAge() != 0) cookies.add(format(cookie));
        preferences.saveCookies(host, cookies);
    }

    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        String host = hostOf(uri);
        // Every cookie of the host is returned whatever the URI's path or scheme. An unknown host
        // gives an empty list.
        return host == null ? new ArrayList<HttpCookie>() : read(host);
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        List<HttpCookie> result = new ArrayList<>();
        for (String host : hosts()) result.addAll(read(host));
        return result;
    }

    @Override
    public synchronized List<URI> getURIs() {
        List<URI> result = new ArrayList<>();
        // Only the host survives in storage, so each URI is rebuilt with the https scheme and no
        // path.
        for (String host : hosts()) result.add(URI.create("https://" + host));
        return result;
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        String host = hostOf(uri);
        if (host == null || cookie == null) return false;
        boolean removed = false;
        Set<String> cookies = new HashSet<>();
        for (HttpCookie stored : read(host)) {
            // Cookies match by name only, and the set is written back only when something was
            // removed.
            if (stored.getName().equals(cookie.getName())) removed = true;
            else cookies.add(format(stored));
        }
        if (removed) preferences.saveCookies(host, cookies);
        return removed;
    }

    @Override
    public synchronized boolean removeAll() {
        List<String> hosts = hosts();
        // Each host key found is handed to saveCookies with null. The result is true when at least
        // one host existed.
        for (String host : hosts) preferences.saveCookies(host, null);
        return !hosts.isEmpty();
    }

    private static String hostOf(URI uri) {
        return uri == null ? null : uri.getHost();
    }

    private static String format(HttpCookie cookie) {
        return cookie.getName() + "=" + cookie.getValue();
    }

    private List<HttpCookie> read(String host) {
        List<HttpCookie> result = new ArrayList<>();
        Set<String> stored = preferences.prefs.getStringSet(host, null);
        if (stored != null) {
            // Iterates over a copy of the stored set rather than the set itself.
            for (String value : new ArrayList<>(stored)) {
                int eq = value.indexOf('=');
                // An entry without '=' or with an empty name, such as "=x", is skipped. For "sid =
                // abc" the name becomes "sid" and the value "abc".
                if (eq <= 0) continue;
                HttpCookie cookie = new HttpCookie(value.substring(0, eq).trim(), value.substring(eq + 1).trim());
                // Stored cookies apply to the whole host.
                cookie.setPath("/");
                // Version 0 marks the rebuilt cookie as Netscape style.
                cookie.setVersion(0);
                result.add(cookie);
            }
        }
        return result;
    }

    // The hosts are the preference keys holding a string set; the other preferences are scalars.
    private List<String> hosts() {
        List<String> result = new ArrayList<>();
        for (Map.Entry<String, ?> entry : preferences.prefs.getAll().entrySet()) {
            if (entry.getValue() instanceof Set) result.add(entry.getKey());
        }
        return result;
    }
}
