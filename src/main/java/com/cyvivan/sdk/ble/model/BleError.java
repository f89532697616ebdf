/*
 * Carries the result of parsing one tracker reply as a code plus optional status text;
 * DrataliaBleManager copies both into a Response.
 */
package com.cyvivan.sdk.ble.model;

/**
 * The outcome of one reply: its result code and, for the commands that return data, the parsed
 * status.
 */
public class BleError {
    public static final BleError ERR_OK = new BleError(0, null);
    /**
     * The reply was too short, cut off or failed its checksum.
     */
    public static final BleError ERR_RSP_CHECK_FAILED = new BleError(-1, null);

    public final int code;
    public final String status;

    private BleError(int code, String status) {
        this.code = code;
        this.status = status;
    }

    /**
     * The tracker's result byte, read unsigned.
     */
    public static BleError fromErrCode(byte errCode) {
        // E.g. byte 0xFF becomes 255, not -1, so a tracker code never equals the -1 of
        // ERR_RSP_CHECK_FAILED.
        return new BleError(errCode & 0xFF, null);
    }

    public static BleError buildStatus(int code, String status) {
        return new BleError(code, status);
    }
}
