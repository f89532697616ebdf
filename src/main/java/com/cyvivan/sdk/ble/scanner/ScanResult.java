/*
 * Pairs the advertising device with the signal strength of that advertisement, in dBm, as the
 * scanner reported it.
 */
package com.cyvivan.sdk.ble.scanner;

import android.bluetooth.BluetoothDevice;

/**
 * A tracker seen while scanning.
 */
public class ScanResult {
    private final BluetoothDevice device;
    private final int rssi;

    public ScanResult(BluetoothDevice device, int rssi) {
        this.device = device;
        this.rssi = rssi;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public int getRssi() {
        return rssi;
    }
}
