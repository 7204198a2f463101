package com.fenmebex.kyy.util;

import android.os.Handler;

/**
 * Sends one empty message a second to the given handler, from start until stop. It can be
 * started again after a stop.
 */
public class VerifyCodeTimer {

    private static final long INTERVAL = 1000;

    private final Handler handler;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, INTERVAL);
            handler.sendEmptyMessage(0);
        }
    };

    public VerifyCodeTimer(Handler handler) {
        this.handler = handler;
    }

    public void start() {
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, INTERVAL);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }
}
