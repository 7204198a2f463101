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
    public static final int ACTION_USER_INFOR = 8;

    /** The system property that holds the openid of the user who "authorises". */
    public static final String OPENID_PROPERTY = "sharesdk.wechat.openid";

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    private boolean ssoDisabled;

    Platform(String name) {
        this.name = name;
    }

    public PlatformDb getDb() {
        return db;
    }

    /** Forgets the authorised account, so the next showUser authorises again. */
    public void removeAccount(boolean removeCookie) {
        db.setUserId(null);
    }

    /** Whether to skip the client app (web authorisation instead); kept only. */
    public void SSOSetting(boolean disabled) {
        this.ssoDisabled = disabled;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Authorises and reads the user (account null means the authorised user). Completes on the
     * main looper: onComplete with the user id stored in getDb(), or onError when no openid is
     * set.
     */
    public void showUser(String account) {
        final String openid = System.getProperty(OPENID_PROPERTY, "").trim();
        new Handler(Looper.getMainLooper()).post(() -> {
            PlatformActionListener target = listener;
            if (openid.isEmpty()) {
                db.setUserId(null);
                if (target != null) {
                    target.onError(this, ACTION_USER_INFOR,
                            new IllegalStateException(name + " client is not installed"));
                }
                return;
            }
            db.setUserId(openid);
            HashMap<String, Object> user = new HashMap<>();
            user.put("openid", openid);
            if (target != null) {
                target.onComplete(this, ACTION_USER_INFOR, user);
            }
        });
    }
}
