// Stand-in for okhttputils (com.zhy:okhttputils), which no registry serves: only the members this app calls.
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A built request. execute runs it asynchronously on the client given to OkHttpUtils.initClient
 * and delivers the outcome on the main looper.
 */
public class RequestCall {

    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    public Request getRequest() {
        return request;
    }

    /** A non-2xx status is an error, as is any failure to connect or to read the body. */
    public void execute(final StringCallback callback) {
        final int id = 0;
        OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(callback, call, e, id);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        deliverError(callback, call,
                                new IOException("request failed , reponse's code is : " + response.code()), id);
                        return;
                    }
                    final String text = body == null ? "" : body.string();
                    onMain(() -> {
                        if (callback != null) {
                            callback.onResponse(text, id);
                        }
                    });
                } catch (Exception e) {
                    deliverError(callback, call, e, id);
                }
            }
        });
    }

    private static void onMain(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    private static void deliverError(final StringCallback callback, final Call call, final Exception e, final int id) {
        onMain(() -> {
            if (callback != null) {
                callback.onError(call, e, id);
            }
        });
    }
}
