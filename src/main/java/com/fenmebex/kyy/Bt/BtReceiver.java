package com.fenmebex.kyy.Bt;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Receives the devices found by classic Bluetooth discovery (BluetoothAdapter.startDiscovery)
 * and hands each one to the listener. It registers itself when created; call unregister() when
 * the screen that made it goes away.
 */
public class BtReceiver extends BroadcastReceiver {

    /**
     * Told about every device that discovery finds; the same device may be reported more than
     * once.
     */
    public interface Listener {
        void foundDev(BluetoothDevice device);
    }

    private final Context mContext;
    private Listener mListener;
    private boolean mRegistered;

    public BtReceiver(Context context, Listener listener) {
        mContext = context;
        mListener = listener;
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        mContext.registerReceiver(this, filter);
        mRegistered = true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
            return;
        }
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        if (device != null && mListener != null) {
            mListener.foundDev(device);
        }
    }

    /**
     * Stops receiving and drops the listener. Calling it again does nothing.
     */
    public void unregister() {
        if (!mRegistered) {
            return;
        }
        mRegistered = false;
        mListener = null;
        try {
            mContext.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            // Already unregistered by the system (e.g. the registering activity was destroyed).
        }
    }

    public boolean isRegistered() {
        return mRegistered;
    }
}
