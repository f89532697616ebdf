/*
 * Encodes its two values as two bytes, tone first.
 */
package com.cyvivan.sdk.ble.model;

/**
 * The sound that goes with a command: its tone and how many seconds it plays, sent after the
 * command's payload as playSound sends its duration.
 */
public class VoiceConfig {
    private final int type;
    private final int durationS;

    public VoiceConfig(int type, int durationS) {
        this.type = type;
        this.durationS = durationS;
    }

    public byte[] toByteArray() {
        // Each cast keeps only the low 8 bits, so a duration of 256 seconds sends 0;
        // VoiceConfig(2, 3) gives {2, 3}.
        return new byte[]{(byte) type, (byte) durationS};
    }
}
