package com.fenmebex.kyy;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenmebex.kyy.appConfig.APIConst;
import com.fenmebex.kyy.appConfig.AppLoginManager;
import com.fenmebex.kyy.appConfig.AppManager;
import com.fenmebex.kyy.appConfig.UserInfo;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import stubs.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tests that run the app against the server replacement: one server for the whole run, the app
 * pointed at it, and each test starting logged out with no screen open.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {

    protected static ApiServer server;

    @Before
    public void pointAppAtServer() {
        if (server == null) {
            server = ApiServer.start(0);
        }
        APIConst.mainUrl = server.baseUrl();
        UserInfo.sharedUserInfo().clearUserSession();
    }

    @After
    public void closeScreens() {
        AppManager.getAppManager().finishAllActivity();
        AppLoginManager.getAppManager().finishAllActivity();
    }

    /** Runs the main looper until the condition holds, as the server's answers come in. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until a toast with this text has been shown. */
    protected static void waitForToast(String text) {
        waitFor(() -> ShadowToast.showedToast(text));
    }

    /** Waits until the screen has started another one, and returns that intent. */
    protected static Intent waitForStarted(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Calls the server directly, as another phone would: a JSON body, or none for a GET. */
    protected static JSONObject call(String method, String action, String jwt, Object body) {
        try {
            Request.Builder request = new Request.Builder().url(server.baseUrl() + action).header("jwt", jwt == null ? "" : jwt);
            if (body != null) {
                request.method(method, RequestBody.create(MediaType.parse("application/json"), JSON.toJSONString(body)));
            }
            return JSON.parseObject(new OkHttpClient().newCall(request.build()).execute().body().string());
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Registers a new account on the server and logs the app into it, storing the session as
     * LoginActivity does. Returns the phone number.
     */
    protected static String logInNewUser() {
        String phone = "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
        call("POST", "telcode?telphone=" + phone, null, new JSONObject());
        JSONObject register = new JSONObject();
        register.put("telphone", phone);
        register.put("password", "secret1");
        register.put("code", server.lastCode(phone));
        register.put("terminal", "android");
        register.put("channelLogin", "");
        call("POST", "register", null, register);
        JSONObject login = new JSONObject();
        login.put("telphone", phone);
        login.put("password", "secret1");
        JSONObject reply = call("POST", "login", null, login);
        UserInfo user = UserInfo.sharedUserInfo();
        user.user_jwt = reply.getString("jwt");
        user.user_telphone = phone;
        user.user_userId = reply.getJSONObject("rspdata").getString("userId");
        user.saveUserInfo();
        return phone;
    }

    /** Points the app at a closed port of this machine, as when the network is down. */
    protected static void goOffline() {
        APIConst.mainUrl = "http://127.0.0.1:1/api/v1/";
    }

    /** With the network down, a pull-to-refresh and then a load-more each fail and end their spinner. */
    protected static void refreshAndLoadMoreOffline(RefreshLayout layout) {
        goOffline();
        ShadowToast.reset();
        layout.autoRefresh();
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(RefreshState.None, layout.getState());
        layout.autoLoadMore();
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(RefreshState.None, layout.getState());
    }

    protected static android.content.Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
