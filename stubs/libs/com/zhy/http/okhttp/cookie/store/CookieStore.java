// Stand-in for okhttputils (com.zhy:okhttputils), which no registry serves: only the members this app calls.
package com.zhy.http.okhttp.cookie.store;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/** Where CookieJarImpl keeps cookies. */
public interface CookieStore {

    /** Stores the cookies a response from url set, replacing same-named ones. */
    void add(HttpUrl url, List<Cookie> cookies);

    /** The unexpired cookies that a request to url should send. */
    List<Cookie> get(HttpUrl url);
}
