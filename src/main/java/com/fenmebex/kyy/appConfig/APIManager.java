/*
 * Sends the app's HTTP requests and turns each reply into a parsed JSON object or an error message
 * for the caller. The get, post and sendJsonRequest methods go through OkHttpUtils to
 * APIConst.mainUrl plus an action segment. UploadFile instead builds its own OkHttp client and
 * posts a multipart file to a full URL. Every reply follows the same path: a transport error, a
 * body that is not JSON, or a JSON reply with a "code" field. A code of "401" or "403" first sends
 * a logged-in user to the login screen and then still reports the reply to the caller.
 */
package com.fenmebex.kyy.appConfig;

import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenmebex.kyy.activity.mine.LoginActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class APIManager {

    private static String url;
    private static Map<String, String> map;
    private static RequestCallBack callback;
    private static RequestFileCallBack filecallback;
    public static final MediaType JSON_2 = MediaType
            .parse("application/json; charset=utf-8");

    /**
     * On a transport error or a non-JSON body, data is null and message holds the error text. On a
     * JSON reply, message is "" or, for codes 401 and 403, the code itself.
     */
    public interface RequestCallBack {
        void onCompelte(JSONObject data, String message);
    }

    public interface RequestFileCallBack {
        void onCompelte(File file, String message);
    }

    private static final String TAG = "APIManager";

    /**
     * Does nothing when the user is not logged in. Otherwise it clears the stored session and
     * opens LoginActivity on top of whatever activity AppManager reports as current.
     */
    public static void goToLogin() {
        if (UserInfo.sharedUserInfo().isLogin()) {
            UserInfo.sharedUserInfo().clearUserSession();
            Intent intent = new Intent(AppManager.getAppManager()
                    .currentActivity(), LoginActivity.class);
            AppManager.getAppManager().currentActivity().startActivity(intent);
        }
    }

    // 发送
    public static void get(String act, Map<String, String> map, final RequestCallBack callback) {
        // The jwt header is sent as an empty string when no user is logged in. The map entries are
        // added as URL query parameters, so get("user", m, cb) requests mainUrl + "user" with m
        // appended.
        OkHttpUtils.get().addHeader("jwt", UserInfo.sharedUserInfo().isLogin() ? UserInfo.sharedUserInfo().user_jwt : "").url(APIConst.mainUrl + act).params(map).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                callback.onCompelte(null, e.toString());
            }

            @Override
            public void onResponse(String data, int id) {
                Log.e("get-result", data);
                // A body that is not JSON gets the same null data as a network failure, and only
                // the fixed message tells the two apart.
                if (!UtilsManager.isJsonString(data)) {
                    callback.onCompelte(null, "请求失败");
                    return;
                }
                JSONObject json = JSON.parseObject(data);
                String code = json.getString("code");
                // The callback still fires after goToLogin, so callers see the JSON reply with
                // message "401" or "403" and can stop their own work.
                if (code.equals("401") || code.equals("403")) {
                    goToLogin();
                    callback.onCompelte(json, code);
                } else {
                    callback.onCompelte(json, "");
                }
            }
        });
    }

    // 发送
    public static void post(String act, Map<String, String> map, final RequestCallBack callback) {
        // Same handling as get, except the map entries are sent as a form-encoded POST body
        // instead of query parameters.
        OkHttpUtils.post().addHeader("jwt", UserInfo.sharedUserInfo().isLogin() ? UserInfo.sharedUserInfo().user_jwt : "").url(APIConst.mainUrl + act).params(map).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                callback.onCompelte(null, e.toString());
            }

            @Override
            public void onResponse(String data, int id) {
                Log.e("post-result", data);
                if (!UtilsManager.isJsonString(data)) {
                    callback.onCompelte(null, "请求失败");
                    return;
                }
                JSONObject json = JSON.parseObject(data);
                String code = json.getString("code");
                if (code.equals("401") || code.equals("403")) {
                    goToLogin();
                    callback.onCompelte(json, code);
                } else {
                    callback.onCompelte(json, "");
                }
            }
        });
    }

    // 发送
    public static void sendJsonRequest(String act, String data, String method, final RequestCallBack callback) {
        // The method must be exactly "post", "put" or "del" in lower case. Any other value sends
        // nothing, and the callback is never called.
        if ("post".equals(method)) {
            // The data string goes out unchanged as the raw request body with content type
            // application/json. The caller must therefore pass already-serialized JSON.
            OkHttpUtils.postString().addHeader("jwt", UserInfo.sharedUserInfo().isLogin() ? UserInfo.sharedUserInfo().user_jwt : "").url(APIConst.mainUrl + act).content(data).mediaType(MediaType.parse("application/json")).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    callback.onCompelte(null, e.toString());
                }

                @Override
                public void onResponse(String data, int id) {
                    Log.e("post-result", data);
                    if (!UtilsManager.isJsonString(data)) {
                        callback.onCompelte(null, "请求失败");
                        return;
                    }
                    JSONObject json = JSON.parseObject(data);
                    String code = json.getString("code");
                    if (code.equals("401") || code.equals("403")) {
                        goToLogin();
                        callback.onCompelte(json, code);
                    } else {
                        callback.onCompelte(json, "");
                    }
                }
            });
        } else if ("put".equals(method)) {
            // PUT and DELETE wrap the same JSON string in an OkHttp RequestBody, since these
            // builders take a body object rather than content().
            OkHttpUtils.put().addHeader("jwt", UserInfo.sharedUserInfo().isLogin() ? UserInfo.sharedUserInfo().user_jwt : "").url(APIConst.mainUrl + act).requestBody(RequestBody.create(MediaType.parse("application/json"), data)).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    callback.onCompelte(null, e.toString());
                }

                @Override
                public void onResponse(String data, int id) {
                    Log.e("post-result", data);
                    if (!UtilsManager.isJsonString(data)) {
                        callback.onCompelte(null, "请求失败");
                        return;
                    }
                    JSONObject json = JSON.parseObject(data);
                    String code = json.getString("code");
                    if (code.equals("401") || code.equals("403")) {
                        goToLogin();
                        callback.onCompelte(json, code);
                    } else {
                        callback.onCompelte(json, "");
                    }
                }
            });
        } else if ("del".equals(method)) {
            OkHttpUtils.delete().addHeader("jwt", UserInfo.sharedUserInfo().isLogin() ? UserInfo.sharedUserInfo().user_jwt : "").url(APIConst.mainUrl + act).requestBody(RequestBody.create(MediaType.parse("application/json"), data)).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    callback.onCompelte(null, e.toString());
                }

                @Override
                public void onResponse(String data, int id) {
                    Log.e("post-result", data);
                    if (!UtilsManager.isJsonString(data)) {
                        callback.onCompelte(null, "请求失败");
                        return;
                    }
                    JSONObject json = JSON.parseObject(data);
                    String code = json.getString("code");
                    if (code.equals("401") || code.equals("403")) {
                        goToLogin();
                        callback.onCompelte(json, code);
                    } else {
                        callback.onCompelte(json, "");
                    }
                }
            });
        }


    }

    /**
     * Unlike the other methods, url is used as given and is not prefixed with APIConst.mainUrl.
     * The file is sent as form part "pic" under the filename "a.jpg", whatever its real name is.
     */
    public static void UploadFile(String url, File img, Map<String, String> map, final RequestCallBack callback) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), img);

        MultipartBody mBody = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("pic", "a.jpg", requestBody).build();


        // Builds a separate client per upload, so the 10-second read, connect and write timeouts
        // apply only here and not to OkHttpUtils requests.
        OkHttpClient client = new OkHttpClient.Builder()
                // 设置读取超时时间
            .readTimeout(10, TimeUnit.SECONDS)
                // 设置连接超时时间
            .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10,TimeUnit.SECONDS)
            .build();
        // The jwt header is taken from user_jwt without the isLogin check that the other methods
        // make.
        Request request = new Request.Builder().url(url).addHeader("jwt", UserInfo.sharedUserInfo().user_jwt).addHeader("Content-Type", "multipart/form-data").post(mBody).build();
        Call call = client.newCall(request);
        // OkHttp runs these callbacks on its own worker thread, so a RequestCallBack passed here
        // must switch threads before touching views.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onCompelte(null, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // The response body can be read only once. The text is kept in body and then used
                // for both the JSON check and the parse.
                String body = response.body().string();
                if (!UtilsManager.isJsonString(body)) {
                    callback.onCompelte(null, "请求失败");
                    return;
                }
                JSONObject json = JSON.parseObject(body);
                String code = json.getString("code");
                if (code.equals("401") || code.equals("403")) {
                    goToLogin();
                    callback.onCompelte(json, code);
                } else {
                    callback.onCompelte(json, "");
                }

            }
        });
    }
}
