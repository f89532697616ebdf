/*
 * Checks the byte layout of command frames and how BleResponse turns reply frames into BleError
 * results. Frames come from BleCmd.buildCmd or BleUtil.buildCmd and go straight back into
 * resolveResult, so each test covers building and parsing together. The cases cover status fields,
 * result codes, and frames that are altered, padded or cut short.
 */
package com.cyvivan.sdk.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.cyvivan.sdk.ble.model.BleError;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Frames built by BleCmd and BleUtil, read back through BleResponse. */
@RunWith(RobolectricTestRunner.class)
public class BleFrameTest {

    /**
     * JUnit creates a new test object for each test, so every test reads through its own
     * BleResponse.
     */
    private final BleResponse response = new BleResponse();

    @Test
    public void aCommandFrameCarriesDataSequenceBytesAndTokenUnderItsChecksum() {
        byte[] frame = new BleCmd(new byte[]{0x0A, 0x0B}).buildCmd(BleCmd.SET_VOICE, new byte[]{5}, (byte) 1, (byte) 2, (byte) 3);
        // The length byte 5 counts the data byte, the two sequence bytes that appear and the two
        // token bytes; the third byte argument, 3, is not in the frame. The last byte is the low
        // byte of the sum of all bytes before it: 0x28+5+5+1+2+0x0A+0x0B = 74 = 0x4A.
        assertArrayEquals(new byte[]{0x28, 5, 5, 1, 2, 0x0A, 0x0B, 0x4A}, frame);
        // With no data and no token, the frame is the code, a zero length and a checksum equal to
        // the code.
        assertArrayEquals(new byte[]{0x21, 0, 0x21}, BleUtil.buildCmd(BleCmd.GET_STATUS, new byte[0], new byte[0]));
    }

    @Test
    public void aStatusFrameReadsBackAsItsFields() throws Exception {
        // 0x0D is binary 1101, read from the low bit as defend 1, acc 0, wheelLock 1 and seatLock
        // 1. 0xBC 0x7A read big-endian is 188*256+122 = 48250 millivolts.
        byte[] frame = BleUtil.buildCmd(BleCmd.GET_STATUS, new byte[]{0, 23, 0x0D, 0, 0, (byte) 0xBC, 0x7A}, new byte[0]);
        BleError result = response.resolveResult(frame);
        assertEquals(0, result.code);
        JSONObject status = new JSONObject(result.status);
        assertEquals(23, status.getInt("gsm"));
        assertEquals(1, status.getInt("defend"));
        assertEquals(0, status.getInt("acc"));
        assertEquals(1, status.getInt("wheelLock"));
        assertEquals(1, status.getInt("seatLock"));
        assertEquals(48250, status.getInt("voltageMv"));
    }

    @Test
    public void resultCodesAndBrokenFrames() {
        assertSame(BleError.ERR_OK, response.resolveResult(BleUtil.buildCmd(BleCmd.SET_DEFEND, new byte[]{0}, new byte[0])));
        assertEquals(0x83, response.resolveResult(BleUtil.buildCmd(BleCmd.SET_DEFEND, new byte[]{(byte) 0x83}, new byte[0])).code);

        byte[] frame = BleUtil.buildCmd(BleCmd.STALLED, new byte[]{0}, new byte[0]);
        // Two extra bytes after the checksum are ignored.
        byte[] trailing = Arrays.copyOf(frame, frame.length + 2);
        assertSame(BleError.ERR_OK, response.resolveResult(trailing));
        // Byte 2 is the first data byte, so changing it makes the stored checksum wrong.
        frame[2] = 1;
        assertSame(BleError.ERR_RSP_CHECK_FAILED, response.resolveResult(frame));
        // Three bytes keep the code, the length and the data but drop the checksum.
        assertSame(BleError.ERR_RSP_CHECK_FAILED, response.resolveResult(Arrays.copyOf(trailing, 3)));
        // A GPS frame with ten zero data bytes is rejected with the same error, even though its
        // checksum is right.
        assertSame(BleError.ERR_RSP_CHECK_FAILED, response.resolveResult(BleUtil.buildCmd(BleCmd.GPS, new byte[10], new byte[0])));
    }
}
