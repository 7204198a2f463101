// Stand-in for okhttputils (com.zhy:okhttputils), which no registry serves: only the members this app calls.
package com.zhy.http.okhttp.cookie.store;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Keeps cookies for the process only, not on disk: the app's server sets none (it reads the
 * token from a header), so there is nothing to outlive the process.
 */
public class PersistentCookieStore {

    /** Key "domain|path|name": a cookie of the same name replaces the earlier one. */
    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    public PersistentCookieStore(Context context) {
    }

    public synchronized void add(List<Cookie> newCookies) {
        for (Cookie cookie : newCookies) {
            cookies.put(cookie.domain() + "|" + cookie.path() + "|" + cookie.name(), cookie);
        }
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
