// Stand-in for LitePal (org.litepal.guolindev:core), which no registry serves: only the members this app calls.
package org.litepal;

import android.content.Context;

/** The app only hands LitePal its context; nothing is read from or stored in a database here. */
public class LitePalApplication {

    private static Context context;

    public static void initialize(Context context) {
        LitePalApplication.context = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
    }
}
