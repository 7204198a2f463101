// Stand-in for MobSDK (com.mob:MobSDK), which no registry serves: only the members this app calls.
package com.mob;

import android.content.Context;

/** There is no Mob service to register with: init does nothing. */
public class MobSDK {

    public static void init(Context context) {
    }
}
