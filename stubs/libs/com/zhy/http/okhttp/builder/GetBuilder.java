// Stand-in for okhttputils (com.zhy:okhttputils), which no registry serves: only the members this app calls.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.HttpUrl;

/** A GET request; its params go into the query string. */
public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {

    @Override
    public RequestCall build() {
        HttpUrl.Builder withQuery = HttpUrl.get(url).newBuilder();
        params.forEach(withQuery::addQueryParameter);
        return new RequestCall(baseRequest(withQuery.build().toString()).get().build());
    }
}
