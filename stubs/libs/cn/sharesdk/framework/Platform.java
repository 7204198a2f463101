// Stand-in for ShareSDK (cn.sharesdk, Mob), which no registry serves: only the members this app calls.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * A sign-in platform. There is no WeChat app or Mob service here: the authorised user is whatever
 * the system property "sharesdk.wechat.openid" names. When it is empty, showUser fails as it
 * does on a phone without WeChat.
 */
public class Platform {

    /** The action code passed to the listener for showUser. */
    private static final int ACTION_USER_INFOR = 8;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public PlatformDb getDb() {
        return db;
    }

    /** Forgets the authorised account. */
    public void removeAccount(boolean removeCookie) {
        db.userId = null;
    }

    /** Whether to skip the client app; there is none. */
    public void SSOSetting(boolean disabled) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Authorises and reads the user. Completes on the main looper: onComplete with the user id
     * stored in getDb(), or onError when no openid is set.
     */
    public void showUser(String account) {
        final String openid = System.getProperty("sharesdk.wechat.openid", "").trim();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (openid.isEmpty()) {
                listener.onError(this, ACTION_USER_INFOR, new IllegalStateException(name + " client is not installed"));
                return;
            }
            db.userId = openid;
            HashMap<String, Object> user = new HashMap<>();
            user.put("openid", openid);
            listener.onComplete(this, ACTION_USER_INFOR, user);
        });
    }
}
