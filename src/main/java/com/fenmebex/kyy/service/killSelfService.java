package com.fenmebex.kyy.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

/**
 * Restarts the app after the theme switch. SettingActivity starts it with the package name under
 * "com.fenmebex.kyy" and kills its own process; this service runs in a process of its own
 * (android:process in the manifest), waits for the old one to be gone and opens the launcher screen.
 */
public class killSelfService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String packageName = intent.getStringExtra("com.fenmebex.kyy");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(launchIntent);
                stopSelf();
            }
        }, 1500);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
