package com.fenmebex.kyy.Bt;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Hands each device found by classic Bluetooth discovery to the listener. It registers itself
 * when created.
 */
public class BtReceiver extends BroadcastReceiver {

    public interface Listener {
        void foundDev(BluetoothDevice device);
    }

    private final Listener mListener;

    public BtReceiver(Context context, Listener listener) {
        mListener = listener;
        context.registerReceiver(this, new IntentFilter(BluetoothDevice.ACTION_FOUND));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mListener.foundDev((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
    }
}
