// Stand-in for ShareSDK (cn.sharesdk, Mob), which no registry serves: only the members this app calls.
package cn.sharesdk.framework;

/** What a platform remembers of the authorised account. */
public class PlatformDb {

    String userId;

    /** The authorised user's id (the WeChat openid), or null when there is none. */
    public String getUserId() {
        return userId;
    }
}
