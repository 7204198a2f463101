// Stand-in for MobSDK (com.mob:MobSDK), which no registry serves: only the members this app calls.
package com.mob;

import android.content.Context;

/** Keeps the application context for ShareSDK; there is no Mob service to register with. */
public class MobSDK {

    private static Context context;

    public static void init(Context context) {
        MobSDK.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
