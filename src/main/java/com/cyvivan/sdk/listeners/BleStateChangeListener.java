/*
 * Lets the app follow the adapter, the tracker link and its readiness; set through
 * DrataliaBleApiClient.Builder.
 */
package com.cyvivan.sdk.listeners;

import android.bluetooth.BluetoothDevice;

public interface BleStateChangeListener {
    void onBleAdapterStateChanged(int state);

    void onConnect(BluetoothDevice device);

    void onDisConnect(BluetoothDevice device);

    void onError(BluetoothDevice device, String message, int errorCode);

    void onDeviceReady(BluetoothDevice device);

    void onReadRemoteRssi(int rssi);
}
