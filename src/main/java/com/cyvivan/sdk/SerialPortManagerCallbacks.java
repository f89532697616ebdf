/*
 * Set through setGattCallbacks and called with link events from the manager's main-thread handler:
 * connected, services discovered and ready, in that order, then disconnected. onDeviceConnecting,
 * and onError for a bad IMEI, come instead on the thread that called connectToIMEI.
 */
package com.cyvivan.sdk;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

/**
 * What DrataliaBleManager reports of the link to a tracker and its serial-port service.
 */
public interface SerialPortManagerCallbacks {
    void onDeviceConnecting(BluetoothDevice device);

    void onDeviceConnected(BluetoothGatt bluetoothGatt, BluetoothDevice device);

    void onDeviceDisconnecting(BluetoothDevice device);

    void onDeviceDisconnected(BluetoothGatt bluetoothGatt, BluetoothDevice device);

    void onLinklossOccur(BluetoothDevice device);

    void onServicesDiscovered(BluetoothDevice device, boolean optionalServicesFound);

    void onDeviceReady(BluetoothDevice device);

    void onBondingRequired(BluetoothDevice device);

    void onBonded(BluetoothDevice device);

    /**
     * errorCode is ERROR_CONNECT_TIMEOUT or ERROR_INVALID_IMEI; device is null for the latter.
     */
    void onError(BluetoothDevice device, String message, int errorCode);

    void onDeviceNotSupported(BluetoothDevice device);

    boolean shouldEnableBatteryLevelNotifications(BluetoothDevice device);

    void onBatteryValueReceived(BluetoothDevice device, int value);

    void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status);
}
