/*
 * Builds the byte frame for one tracker command.
 */
package com.cyvivan.sdk.utils;

public class BleUtil {

    /**
     * A request frame: [cmd][length][data, then token][checksum], the checksum being the sum of
     * the bytes before it, mod 256, as BleResponse checks a reply.
     */
    public static byte[] buildCmd(byte cmd, byte[] data, byte[] token) {
        byte[] payload = Util.concatBytes(data, token);
        byte[] frame = new byte[payload.length + 3];
        frame[0] = cmd;
        frame[1] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 2, payload.length);
        byte sum = 0;
        // E.g. for a frame of 0x28, 2, 3, 5, the last byte is 0x28+2+3+5 = 50; the byte sum wraps
        // past 127, which keeps the result mod 256.
        for (int i = 0; i < frame.length - 1; i++) {
            sum += frame[i];
        }
        frame[frame.length - 1] = sum;
        return frame;
    }
}
