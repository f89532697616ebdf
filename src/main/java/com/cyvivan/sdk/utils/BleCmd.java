/*
 * Holds the one-byte command codes and a token, and frames a command by appending up to two
 * sequence bytes to the payload, then passing the command, the combined bytes and a copy of the
 * token to BleUtil.buildCmd. BleResponse compares the first byte of a reply with GET_STATUS, GPS
 * and DETAIL_INFO to choose a parser.
 */
package com.cyvivan.sdk.utils;

import java.util.Arrays;

public class BleCmd {
    public static final byte GET_STATUS = 0x21;
    public static final byte SET_SERVER = 0x22;
    public static final byte SET_SADDLE = 0x24;
    public static final byte SET_BACK_WHEEL = 0x25;
    public static final byte SET_ACC = 0x27;
    public static final byte REBOOT = 0x26;
    public static final byte SET_VOICE = 0x28;
    public static final byte SET_APN = 0x3E;
    public static final byte SHUTDOWN = 0x30;
    public static final byte GPS = 0x32;
    public static final byte STALLED = 0x2D;
    public static final byte DETAIL_INFO = 0x41;
    public static final byte SET_STORE = 0x40;

    public static final byte SET_DEFEND = 0x20;

    private static final int PROTOCOL_LEN_LENGTH = 1;
    private static final int CMD_LENGTH = 1;
    private static final int CRC_LENGTH = 1;

    private byte[] token;

    /**
     * The caller's array is stored as is, so later changes to it show up in every command built
     * afterwards.
     */
    public BleCmd(byte[] token) {
        this.token = token;
    }

    public byte[] buildCmd(byte cmd, byte[] data, byte... msgSNs) {
        byte[] sns;
        // A null varargs array gives no sequence bytes, and more than two keeps only the first
        // two. For example, buildCmd(c, d, 1, 2, 3) appends 1 and 2 after d.
        if (msgSNs != null) {
            sns = msgSNs;
        } else {
            sns = new byte[0];
        }
        if (msgSNs != null) {
            if (msgSNs.length > 2) {
                sns = new byte[2];
                System.arraycopy(msgSNs, 0, sns, 0, 2);
            }
        }
        // Arrays.copyOf makes a new token array on every call, so the array handed on is never the
        // stored field itself.
        return buildCmdInner(cmd, Util.concatBytes(data, sns), Arrays.copyOf(token, token.length));
    }

    private byte[] buildCmdInner(byte cmd, byte[] data, byte[] appToken) {
        return BleUtil.buildCmd(cmd, data, appToken);
    }
}
