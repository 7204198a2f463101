package com.fenmebex.kyy.activity.sleep;

import android.support.v4.app.FragmentActivity;

/**
 * Plain base for the alarm screens that show no title bar and fill no base_activity container
 * (BaseActivity's theme, portrait lock and AppManager entry are left out, so a screen with no
 * interface of its own can close at once).
 */
public class BaseActivitySimple extends FragmentActivity {
}
