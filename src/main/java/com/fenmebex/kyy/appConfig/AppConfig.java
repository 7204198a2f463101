/*
 * Holds app-wide settings: a debug switch and the external storage root path, read once when the
 * class loads.
 */
package com.fenmebex.kyy.appConfig;

import android.content.Context;
import android.os.Environment;

public class AppConfig {
    public static final boolean D = true;//是否开启app调试模式

    private static Context context;

    public static String sdRoot = Environment.getExternalStorageDirectory()
            .getPath();

}
