/*
 * Receives each tracker the scan matches, once for every matching advertisement seen.
 */
package com.cyvivan.sdk.listeners;

import com.cyvivan.sdk.ble.scanner.ScanResult;

public interface ScanResultCallback {
    void onResult(ScanResult scanResult);
}
