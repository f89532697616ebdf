/*
 * Checks a Bluetooth reply frame laid out as command byte, length byte, that many payload bytes
 * and a check byte, and turns it into a BleError. A frame that fails the length or check-byte test
 * gives ERR_RSP_CHECK_FAILED, and a four-byte frame with a nonzero code becomes that error.
 * Status, GPS and detail replies are decoded into JSON strings that are passed to
 * BleError.buildStatus, and any other command gives ERR_OK. The static helpers read multi-byte
 * fields at fixed offsets for the three decoders.
 */
package com.cyvivan.sdk.utils;

import android.util.Log;

import com.cyvivan.sdk.ble.model.BleError;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class BleResponse {

    public BleError resolveResult(byte[] rsp) {
        if (rsp == null || rsp.length < 3) {
            return BleError.ERR_RSP_CHECK_FAILED;
        }
        // Frame size is the command and length bytes, plus the payload length read as unsigned,
        // plus the check byte. For example, rsp[1] = 1 gives 4, and any bytes after that are
        // dropped by the copy below.
        int enclosedLength = 2 + (rsp[1] & 0xFF) + 1;
        if (enclosedLength > rsp.length) {
            return BleError.ERR_RSP_CHECK_FAILED;
        }
        byte[] enclosedRsp = Arrays.copyOfRange(rsp, 0, enclosedLength);
        if (!checkCRC(enclosedRsp)) {
            return BleError.ERR_RSP_CHECK_FAILED;
        }
        // Only a one-byte payload is treated as a result code, and a zero code falls through to
        // the command checks below.
        if (enclosedRsp.length == 4) {
            if (enclosedRsp[2] != 0) {
                return BleError.fromErrCode(enclosedRsp[2]);
            }
        }
        // Each minimum length covers the highest offset its decoder reads, so the reads stay
        // inside the array.
        if (enclosedRsp[0] == BleCmd.GET_STATUS) {
            if (enclosedRsp.length < 9) {
                return BleError.ERR_RSP_CHECK_FAILED;
            }
            return BleError.buildStatus(0, resolveStatusResult(enclosedRsp));
        }else  if (enclosedRsp[0] == BleCmd.GPS) {
            if (enclosedRsp.length < 17) {
                return BleError.ERR_RSP_CHECK_FAILED;
            }
            return BleError.buildStatus(0, resolveGpsResult(enclosedRsp));
        }else  if (enclosedRsp[0] == BleCmd.DETAIL_INFO) {
            if (enclosedRsp.length < 36) {
                return BleError.ERR_RSP_CHECK_FAILED;
            }
            return BleError.buildStatus(0, resolveDetailInfoResult(enclosedRsp));
        }

        // Commands with no decoder, and error frames whose code is zero, report success with no
        // data.
        return BleError.ERR_OK;
    }

    /**
     * The sum of every byte except the last, truncated to a byte, must equal the last byte. Adding
     * the last byte to both sides gives the comparison below. For example, 21 01 00 22 sums to
     * 0x44, and 0x22 + 0x22 = 0x44, so it passes.
     */
    private boolean checkCRC(byte[] rsp) {
        if (rsp == null || rsp.length == 0) {
            return false;
        }
        byte lastByte = rsp[rsp.length - 1];
        byte sum = 0;
        for (byte b : rsp) {
            sum += b;
        }
        if (sum != (byte) (lastByte + lastByte)) {
            return false;
        }
        return true;
    }

    /**
     * Payload offsets: event 2, status flags 3–6, gsm 7, voltage 8–9, GPS version 10–12, BLE
     * version 13–15, timestamp 16–19, longitude 20–23, latitude 24–27, speed 28, course 29–30,
     * hdop 31–32, satellite 33, total miles 34–35. Multi-byte fields are big-endian.
     */
    private String resolveDetailInfoResult(byte[] rsp) {
        byte event;
        float gsm;
        short voltage;
        boolean defend;
        float gPSMajorVsn;
        float gPSManorVsn;
        float gPSMicroVsn;
        float bLEMajorVsn;
        float bLEManorVsn;
        float bLEMicroVsn;
        int timestamp;
        float longitude;
        float latitude;
        float speed;
        short course;
        short  hdop;
        float satellite;
        short totalMiles;

        boolean acc;
        boolean wheelLock;
        boolean seatLock;
        boolean powerExist;
        boolean fastGPS;
        boolean moving;
        boolean wheelSpin;
        boolean ecoMode;
        boolean sleepMode;
        boolean moveAlarmOn;
        boolean overSpeedOn;
        boolean gpsUnFixed;
        boolean gyroFixed;
        boolean fenceEnable;
        boolean outofServAera;
        event = rsp[2];
        int status = bytesToInt(rsp, 3);
        gsm = rsp[7];
        voltage = bytesToShort(rsp,8);
        gPSMajorVsn = rsp[10];
        gPSManorVsn = rsp[11];
        gPSMicroVsn = rsp[12];
        bLEMajorVsn = rsp[13];
        bLEManorVsn = rsp[14];
        bLEMicroVsn = rsp[15];
        timestamp = bytesToInt(rsp, 16);
        // Coordinates arrive as big-endian integers in millionths of a degree. For example,
        // 116397128 becomes about 116.397128.
        longitude = (float) bytesToInt(rsp, 20) / 1000000;
        latitude = (float) bytesToInt(rsp, 24) / 1000000;
        speed = rsp[28];
        course = bytesToShort(rsp, 29);
        hdop = bytesToShort(rsp, 31);
        satellite = rsp[33];
        totalMiles = bytesToShort(rsp, 34);
        // Only the low 16 bits of the status word are mapped, one flag per bit from 0x01 up to
        // 0x8000.
        acc = (status & 0x02) > 0;
        wheelLock = (status & 0x04) > 0;
        seatLock = (status & 0x08) > 0;
        powerExist = (status & 0x10) > 0;
        fastGPS = (status & 0x20) > 0;
        moving = (status & 0x40) > 0;
        defend = (status & 0x01) > 0;
        wheelSpin = (status & 0x80) > 0;
        ecoMode = (status & 0x100) > 0;
        sleepMode = (status & 0x200) > 0;
        moveAlarmOn = (status & 0x400) > 0;
        overSpeedOn = (status & 0x800) > 0;
        gpsUnFixed = (status & 0x1000) > 0;
        gyroFixed = (status & 0x2000) > 0;
        fenceEnable = (status & 0x4000) > 0;
        outofServAera = (status & 0x8000) > 0;

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event", event);
            jsonObject.put("gsm", gsm);
            jsonObject.put("voltage", voltage);
            jsonObject.put("GPSMajorVsn", gPSMajorVsn);
            jsonObject.put("GPSManorVsn", gPSManorVsn);
            jsonObject.put("GPSMicroVsn", gPSMicroVsn);
            jsonObject.put("BLEMajorVsn", bLEMajorVsn);
            jsonObject.put("BLEManorVsn", bLEManorVsn);
            jsonObject.put("BLEMicroVsn", bLEMicroVsn);
            jsonObject.put("timestamp", timestamp);
            jsonObject.put("longitude", longitude);
            jsonObject.put("latitude", latitude);
            jsonObject.put("speed", speed);
            jsonObject.put("course", course);
            jsonObject.put("hdop", hdop);
            jsonObject.put("satellite", satellite);
            jsonObject.put("totalMiles", totalMiles);

            jsonObject.put("defend", defend);
            jsonObject.put("acc", acc);
            jsonObject.put("wheelLock", wheelLock);
            jsonObject.put("seatLock", seatLock);
            jsonObject.put("powerExist", powerExist);
            jsonObject.put("fastGPS", fastGPS);
            jsonObject.put("moving", moving);
            jsonObject.put("wheelSpin", wheelSpin);
            jsonObject.put("ecoMode", ecoMode);
            jsonObject.put("sleepMode", sleepMode);
            jsonObject.put("moveAlarmOn", moveAlarmOn);
            jsonObject.put("overSpeedOn", overSpeedOn);
            jsonObject.put("gpsUnFixed", gpsUnFixed);
            jsonObject.put("gyroFixed", gyroFixed);
            jsonObject.put("fenceEnable", fenceEnable);
            jsonObject.put("outofServAera", outofServAera);
            // If JSONObject.put throws, null is returned, and resolveResult passes that null to
            // buildStatus.
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Logs the raw frame and each field, then returns timestamp (big-endian int at 2), longitude
     * and latitude (little-endian floats at 6 and 10), speed (byte 14) and course (big-endian
     * short at 15) as JSON.
     */
    private String resolveGpsResult(byte[] rsp) {
        Log.d("LXT", "gps：" + Arrays.toString(rsp));
        int timestamp;
        float longitude;
        float latitude;
        float speed;
        float course;
        timestamp = bytesToInt(rsp, 2);
        // These coordinates are raw IEEE floats in little-endian order, not the scaled integers
        // the detail reply uses.
        longitude = bytesToFloat(rsp, 6);
        latitude = bytesToFloat(rsp, 10);
        speed = rsp[14];
        course = bytesToShort(rsp, 15);
        Log.d("LXT", "timestamp：" + timestamp);
        Log.d("LXT", "longitude：" + longitude);
        Log.d("LXT", "latitude：" + latitude);
        Log.d("LXT", "speed：" + speed);
        Log.d("LXT", "course：" + course);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("timestamp", timestamp);
            jsonObject.put("longitude", longitude);
            jsonObject.put("latitude", latitude);
            jsonObject.put("speed", speed);
            jsonObject.put("course", course);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads event at 2, gsm at 3, a one-byte status at 4 and a big-endian int voltage at 5–8.
     * Flags are written as 1 or 0, not as the JSON booleans the detail decoder writes, and event
     * is not included in the output.
     */
    private String resolveStatusResult(byte[] rsp) {
        Log.d("LXT", "status：" + Arrays.toString(rsp));
        byte event;
        byte gsm;
        byte status;
        int voltageMv;
        boolean defend;
        boolean acc;
        boolean wheelLock;
        boolean seatLock;

        event = rsp[2];
        gsm = rsp[3];
        status = rsp[4];
        voltageMv = bytesToInt(rsp, 5);
        // status bits: 0x01 defend, 0x02 acc, 0x04 wheel lock, 0x08 seat lock
        defend = (status & 0x01) > 0;
        acc = (status & 0x02) > 0;
        wheelLock = (status & 0x04) > 0;
        seatLock = (status & 0x08) > 0;

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("gsm", gsm);
            jsonObject.put("defend", defend ? 1 : 0);
            jsonObject.put("wheelLock", wheelLock ? 1 : 0);
            jsonObject.put("acc", acc ? 1 : 0);
            jsonObject.put("seatLock", seatLock ? 1 : 0);
            jsonObject.put("voltageMv", voltageMv);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * ByteBuffer defaults to big-endian. position is called through Buffer, which returns Buffer,
     * so the result is cast back to ByteBuffer. Throws if start is past the end or fewer than four
     * bytes remain.
     */
    public static int bytesToInt(byte[] bytes, int start) {
        ByteBuffer bb = ByteBuffer.wrap(bytes);
        return ((ByteBuffer) ((Buffer) bb).position(start)).getInt();
    }

    /**
     * Uses little-endian order, unlike the int and short readers.
     */
    public static float bytesToFloat(byte[] bytes, int start) {
        ByteBuffer bb = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        return ((ByteBuffer) ((Buffer) bb).position(start)).getFloat();
    }

    /**
     * Reads two bytes big-endian as a signed short, so values above 0x7FFF come out negative.
     */
    public static short bytesToShort(byte[] bytes, int start) {
        ByteBuffer bb = ByteBuffer.wrap(bytes).order(ByteOrder.BIG_ENDIAN);
        return ((ByteBuffer) ((Buffer) bb).position(start)).getShort();
    }

}
