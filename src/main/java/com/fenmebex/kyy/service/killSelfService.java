package com.fenmebex.kyy.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

/**
 * Restarts the app after the theme switch. SettingActivity starts it with the package name under
 * the "com.fenmebex.kyy" extra and then kills its own process; this service runs in a process of
 * its own (android:process in the manifest), so it outlives that, waits a moment for the old
 * process to be gone, opens the package's launcher screen in a new task and stops itself.
 */
public class killSelfService extends Service {

    public static final String EXTRA_PACKAGE_NAME = "com.fenmebex.kyy";
    /**
     * Delay before the relaunch, long enough for the killed process to be cleaned up.
     */
    private static final long RESTART_DELAY_MS = 1500;

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String packageName = intent == null ? null : intent.getStringExtra(EXTRA_PACKAGE_NAME);
        if (TextUtils.isEmpty(packageName)) {
            packageName = getPackageName();
        }
        final String finalPackageName = packageName;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                relaunch(finalPackageName);
                stopSelf();
            }
        }, RESTART_DELAY_MS);
        // Not restarted by the system if this process dies first; a second relaunch would be
        // unexpected.
        return START_NOT_STICKY;
    }

    private void relaunch(String packageName) {
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent == null) {
            Log.e("killSelfService", "no launch intent for " + packageName);
            return;
        }
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(launchIntent);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
