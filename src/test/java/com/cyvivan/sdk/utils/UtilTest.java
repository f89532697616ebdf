/*
 * Covers the helpers in Util and GattUtil: IMEI and address conversion, finding manufacturer data
 * in a scan record, one Kalman step and short Bluetooth UUIDs.
 */
package com.cyvivan.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void imeiAndAddressConvertBothWays() {
        // The first three digits are dropped, and the remaining twelve, 234567890123, are split
        // into pairs and written in reverse order.
        assertEquals("23:01:89:67:45:23", Util.convertImeiToAddr("861234567890123"));
        assertEquals("234567890123", Util.convertAddrToImei("23:01:89:67:45:23"));
        // Input of the wrong length, or null, gives an empty string instead of an exception.
        assertEquals("", Util.convertImeiToAddr("86123456789012"));
        assertEquals("", Util.convertAddrToImei(null));
    }

    @Test
    public void manufacturerDataIsFoundAmongTheScanRecordsFields() {
        byte[] record = {2, 0x01, 0x06, 4, (byte) 0xFF, 0x58, 0x41, (byte) 0x80, 0, 0};
        assertEquals("584180", Util.parseFromBytes(record, ""));
        // A zero-length field ends the search before the 0xFF field. A field length that runs past
        // the array also gives null.
        assertNull(Util.parseFromBytes(new byte[]{2, 0x01, 0x06, 0, 4, (byte) 0xFF, 1, 2, 3}, ""));
        assertNull(Util.parseFromBytes(new byte[]{9, 0x01, 0x06}, ""));
        assertNull(Util.parseFromBytes(new byte[]{5, (byte) 0xFF, 1}, ""));
    }

    @Test
    public void kalmanFilterMovesTheEstimateByItsGain() {
        Util.Kalman kalman = new Util.Kalman(10, 9, 100, -60);
        // Here 10 + 9 = 19 and 19 + 100 = 119, so the gain is 19/119, and the reading -80 pulls
        // the estimate from -60 to about -63.19.
        assertEquals(-60 + (-80 + 60) * 19.0 / 119, kalman.KalmanFilter(-80), 1e-9);
        assertEquals(19 * (1 - 19.0 / 119), kalman.getP(), 1e-9);
    }

    @Test
    public void shortIdsBecomeBluetoothBaseUuids() {
        assertEquals("00002902-0000-1000-8000-00805f9b34fb", GattUtil.toUuid(0x2902).toString());
    }
}
