/*
 * Connects OkHttp's cookie handling to a java.net.CookieHandler: for each request, stored cookies
 * are read back as Cookie headers and parsed into OkHttp cookies, and response cookies are turned
 * into a Set-Cookie header and handed to the handler. Whether a response may store cookies depends
 * on the shared AppState logged flag and the request path.
 */
package app.net;

import java.io.IOException;
import java.net.CookieHandler;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

import app.common.AppConstants;
import app.doctor.data.AppState;

public class SessionCookieJar implements CookieJar {

    public static SessionCookieJar instance;

    public final CookieHandler cookieHandler;

    public SessionCookieJar(CookieHandler cookieHandler) {
        this.cookieHandler = cookieHandler;
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {

        Map<String, List<String>> headers;
        try {
            // The empty map means no existing request headers are passed to the handler. On an I/O
            // error the request goes out with no cookies.
            headers = cookieHandler.get(url.uri(), Collections.<String, List<String>>emptyMap());
            for (List<String> cookieByHost : headers.values()) {
                for (String cookie : cookieByHost) {
                }
            }
        } catch (IOException e) {
            return Collections.emptyList();
        }

        List<Cookie> cookies = new ArrayList<>();
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            String key = entry.getKey();
            // Only Cookie and Cookie2 entries are parsed; each such non-empty entry also appends a
            // timeZone cookie holding the client's UTC offset, so a request with no stored cookies
            // gets no timeZone cookie.
            if (("Cookie".equalsIgnoreCase(key) || "Cookie2".equalsIgnoreCase(key)) && !entry.getValue().isEmpty()) {
                for (String header : entry.getValue()) {
                    // Example: "sid=ab=c; lang=ru" gives sid with value "ab=c" and lang with "ru",
                    // names and values trimmed.
                    String[] cs = header.split(";");
                    for (String c : cs) {
                        // A pair without "=" is dropped. The value runs to the end of the pair, and the
                        // domain is always the request host.
                        String[] res = c.split("=", 2);
                        if (res.length >= 2) {
                            cookies.add(new Cookie.Builder()
                                    .name(res[0].trim())
                                    .value(res[1].trim())
                                    .domain(url.host())
                                    .build());
                        }
                    }
                }

                //add timeZone always before send any request
                cookies.add(new Cookie.Builder()
                        .name("timeZone")
                        .value(AppConstants.ClientInfo.formatUtcOffset())
                        .domain(url.host())
                        .build());
            }
        }
        return Collections.unmodifiableList(cookies);
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // These resolve to /mobile/lang/kk/ and /mobile/lang/ru/, so only those two locale paths
        // are exempt.
        String catchActivityPattern = "/mobile/lang/{locale}/".replace("{locale}", "kk");
        String catchLangPattern = "/mobile/lang/{locale}/".replace("{locale}", "ru");

        // while logged in, only cookies from these urls are stored
        if (!AppState.getInstance().logged || "/mobile/logout/".equals(url.encodedPath())
                || "/mobile/login/".equals(url.encodedPath())
                || "/mobile/user/password/change/".equals(url.encodedPath())
                || catchActivityPattern.equals(url.encodedPath())
                || catchLangPattern.equals(url.encodedPath())) {
            if (cookieHandler != null) {

                List<String> cookieStrings = new ArrayList<>();

                for (Cookie cookie : cookies) {
                    // Each cookie goes back to its Set-Cookie string form so the CookieHandler can
                    // parse it as a response header.
                    cookieStrings.add(cookie.toString());
                }

                Map<String, List<String>> headers = Collections.singletonMap("Set-Cookie", cookieStrings);
                try {
                    cookieHandler.put(url.uri(), headers);
                } catch (IOException e) {
                }
            }
        }
    }
}
