/*
 * Stores user settings in the private SharedPreferences file "user_preferences": locale, username,
 * password, auth token, and cookie sets keyed by URL. saveCookies also extracts the PHPSESSID
 * cookie and stores it as the auth token returned by getAuthToken. Every write uses apply, so it
 * returns before the value is on disk.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * User preferences manager
 */
public class UserPreferences {

    /**
     * Backing preferences store.
     */
    public final SharedPreferences prefs;

    public UserPreferences(Context context) {
        prefs = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
    }

    public void saveLocale(int locale) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("locale", locale);
        editor.apply();
    }

    public void saveUsername(String username) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("username", username);
        editor.apply();
    }

    public String getUsername() {
        return prefs.getString("username", null);
    }

    public int getLocale() {
        // Returns -1 when no locale has been saved.
        return prefs.getInt("locale", -1);
    }

    public String getAuthToken() {
        return prefs.getString("auth_token", null);
    }

    /**
     * For example, "PHPSESSID=abc; path=/" splits on ";" into "PHPSESSID=abc" and "path=/";
     * substring(10) of the first gives "abc".
     */
    public void saveCookies(String url, Set<String> cookies) {
        if (cookies != null) {
            for (String cookieString : cookies) {
                String[] split = cookieString.split(";");
                for (String string : split) {
                    String trim = string.trim();
                    if (trim.startsWith("PHPSESSID=")) {
                        String oldSessionId = getAuthToken();
                        String newSessionId = trim.substring(10, trim.length());
                        // The token is written only when it is new or different.
                        if (oldSessionId == null || !oldSessionId.equals(newSessionId)) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("auth_token", newSessionId);
                            editor.apply();
                        }
                    }
                }
            }
        }
        SharedPreferences.Editor editor = prefs.edit();
        // The set is stored under the URL itself; a null set is still written, which clears that
        // key.
        editor.putStringSet(url, cookies);
        editor.apply();
    }

    public void savePassword(String password) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("password", password);
        editor.apply();
    }
}
