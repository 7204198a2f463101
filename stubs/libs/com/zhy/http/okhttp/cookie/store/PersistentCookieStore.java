// Stand-in for okhttputils (com.zhy:okhttputils), which no registry serves: only the members this app calls.
package com.zhy.http.okhttp.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Keeps cookies in memory and in SharedPreferences, so they outlive the process. Each cookie is
 * saved as its Set-Cookie text together with the host it came from, and parsed back on load.
 */
public class PersistentCookieStore implements CookieStore {

    private static final String PREFS_NAME = "CookiePrefsFile";
    private static final String PREFS_KEY = "cookies";

    private final SharedPreferences prefs;
    /** Key "domain|path|name" to the cookie and the host it was set from. */
    private final Map<String, Saved> cookies = new LinkedHashMap<>();

    private static final class Saved {
        final String host;
        final Cookie cookie;

        Saved(String host, Cookie cookie) {
            this.host = host;
            this.cookie = cookie;
        }
    }

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        load();
    }

    @Override
    public synchronized void add(HttpUrl url, List<Cookie> newCookies) {
        for (Cookie cookie : newCookies) {
            String key = keyOf(cookie);
            if (isExpired(cookie)) {
                cookies.remove(key);
            } else {
                cookies.put(key, new Saved(url.host(), cookie));
            }
        }
        save();
    }

    @Override
    public synchronized List<Cookie> get(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        boolean removed = false;
        for (Iterator<Saved> it = cookies.values().iterator(); it.hasNext(); ) {
            Cookie cookie = it.next().cookie;
            if (isExpired(cookie)) {
                it.remove();
                removed = true;
            } else if (cookie.matches(url)) {
                result.add(cookie);
            }
        }
        if (removed) {
            save();
        }
        return result;
    }

    private static String keyOf(Cookie cookie) {
        return cookie.domain() + "|" + cookie.path() + "|" + cookie.name();
    }

    private static boolean isExpired(Cookie cookie) {
        return cookie.expiresAt() < System.currentTimeMillis();
    }

    /** Stored as a JSON array of [host, Set-Cookie text] pairs. */
    private void save() {
        JSONArray all = new JSONArray();
        for (Saved saved : cookies.values()) {
            JSONArray pair = new JSONArray();
            pair.put(saved.host);
            pair.put(saved.cookie.toString());
            all.put(pair);
        }
        prefs.edit().putString(PREFS_KEY, all.toString()).apply();
    }

    private void load() {
        String text = prefs.getString(PREFS_KEY, null);
        if (text == null) {
            return;
        }
        try {
            JSONArray all = new JSONArray(text);
            for (int i = 0; i < all.length(); i++) {
                JSONArray pair = all.getJSONArray(i);
                String host = pair.getString(0);
                HttpUrl origin = HttpUrl.parse("http://" + host + "/");
                Cookie cookie = origin == null ? null : Cookie.parse(origin, pair.getString(1));
                if (cookie != null && !isExpired(cookie)) {
                    cookies.put(keyOf(cookie), new Saved(host, cookie));
                }
            }
        } catch (JSONException e) {
            cookies.clear();
        }
    }
}
