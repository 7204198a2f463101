// Stand-in for ShareSDK (cn.sharesdk, Mob), which no registry serves: only the members this app calls.
package cn.sharesdk.framework;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/** Hands out one Platform object per platform name. */
public class ShareSDK {

    private static final Map<String, Platform> PLATFORMS = new HashMap<>();

    public static synchronized Platform getPlatform(String name) {
        return PLATFORMS.computeIfAbsent(name, Platform::new);
    }

    /** The activity that authorisation would start from; there is no authorisation screen. */
    public static void setActivity(Activity activity) {
    }
}
