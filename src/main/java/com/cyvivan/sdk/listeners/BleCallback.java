/*
 * Receives the single answer to a command sent through the client.
 */
package com.cyvivan.sdk.listeners;

import com.cyvivan.sdk.ble.model.Response;

public interface BleCallback {
    /**
     * The tracker's answer to one command; null when it was not connected or did not answer in
     * time.
     */
    void onResponse(Response response);
}
