// Stand-in for okhttputils (com.zhy:okhttputils), which no registry serves: only the members this app calls.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.FormBody;

/** A POST whose params are sent as a url-encoded form body (a null value as empty). */
public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {

    @Override
    public RequestCall build() {
        FormBody.Builder form = new FormBody.Builder();
        params.forEach((name, value) -> form.add(name, value == null ? "" : value));
        return new RequestCall(baseRequest(url).post(form.build()).build());
    }
}
