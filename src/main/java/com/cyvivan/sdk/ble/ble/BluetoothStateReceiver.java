/*
 * Registered for ACTION_STATE_CHANGED, it passes only the new state on, not the previous one.
 */
package com.cyvivan.sdk.ble.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyvivan.sdk.DrataliaBleApiClient;

/**
 * Hands each adapter state broadcast to the client.
 */
public class BluetoothStateReceiver extends BroadcastReceiver {

    private final DrataliaBleApiClient client;

    public BluetoothStateReceiver(DrataliaBleApiClient client) {
        this.client = client;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            // The state is one of the adapter's STATE_OFF, STATE_TURNING_ON, STATE_ON or
            // STATE_TURNING_OFF, or ERROR when the extra is missing.
            client.onBleAdapterStateChanged(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR));
        }
    }
}
