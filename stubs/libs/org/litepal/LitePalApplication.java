// Stand-in for LitePal (org.litepal.guolindev:core), which no registry serves: only the members this app calls.
package org.litepal;

import android.content.Context;

/** The app only hands LitePal its context and never uses a LitePal database: nothing to do. */
public class LitePalApplication {

    public static void initialize(Context context) {
    }
}
