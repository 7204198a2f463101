// Stand-in for okhttputils (com.zhy:okhttputils), which no registry serves: only the members this app calls.
package com.zhy.http.okhttp.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Keeps cookies in memory and the persistent ones also in SharedPreferences, as their
 * Set-Cookie text, so that they outlive the process.
 */
public class PersistentCookieStore {

    /** Key "domain|path|name": a cookie of the same name replaces the earlier one. */
    private final Map<String, Cookie> cookies = new LinkedHashMap<>();
    private final SharedPreferences prefs;

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences("CookiePrefsFile", Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            String domain = entry.getKey().split("\\|")[0];
            Cookie cookie = Cookie.parse(new HttpUrl.Builder().scheme("http").host(domain).build(), (String) entry.getValue());
            if (cookie != null) {
                cookies.put(entry.getKey(), cookie);
            }
        }
    }

    public synchronized void add(List<Cookie> newCookies) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Cookie cookie : newCookies) {
            String key = cookie.domain() + "|" + cookie.path() + "|" + cookie.name();
            cookies.put(key, cookie);
            if (cookie.persistent()) {
                editor.putString(key, cookie.toString());
            } else {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    /** The unexpired cookies that a request to url should send. */
    public synchronized List<Cookie> get(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        for (Cookie cookie : cookies.values()) {
            if (cookie.expiresAt() > System.currentTimeMillis() && cookie.matches(url)) {
                result.add(cookie);
            }
        }
        return result;
    }
}
