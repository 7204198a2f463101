// Stand-in for ShareSDK (cn.sharesdk, Mob), which no registry serves: only the members this app calls.
package cn.sharesdk.framework;

import java.util.HashMap;

/** Outcome of a platform action; action is Platform.ACTION_USER_INFOR for showUser. */
public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> result);

    void onError(Platform platform, int action, Throwable error);

    void onCancel(Platform platform, int action);
}
