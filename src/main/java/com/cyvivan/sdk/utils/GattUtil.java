/*
 * Expands a 16- or 32-bit Bluetooth short UUID into a full 128-bit UUID using the Bluetooth base
 * UUID.
 */
package com.cyvivan.sdk.utils;

import java.util.UUID;

public class GattUtil {

    // Uint to UUID
    private static final long leastSigBits = 0x800000805f9b34fbL;

    public static UUID toUuid(long shortUuid) {
        return new UUID(0x1000L | shortUuid << 32, leastSigBits);
    }
}
