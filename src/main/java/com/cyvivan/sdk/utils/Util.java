/*
 * Static helpers convert between a 15-digit identifier and a colon-separated address, join byte
 * arrays, pull the manufacturer-specific field of a scan record out as hex, and run a
 * one-dimensional Kalman filter.
 */
package com.cyvivan.sdk.utils;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Util {
    /**
     * Takes digit pairs from the end toward the front and drops the first three digits. For
     * example, "123456789012345" becomes "45:23:01:89:67:45". Any other length gives "".
     */
    public static String convertImeiToAddr(String imei) {
        if (TextUtils.isEmpty(imei) || 15 != imei.length()) {
            return "";
        }
        String addr = "";
        for (int i = imei.length(); i > 0; i -= 2) {
            if (i > 5) {
                addr = addr + imei.subSequence(i - 2, i) + ":";
            } else if (i > 3) {
                addr = addr + imei.subSequence(i - 2, i);
            } else {
                break;
            }
        }
        return addr;
    }

    /**
     * Reverses the colon-separated groups and joins them, so "45:23:01:89:67:45" gives
     * "456789012345". The three digits dropped by convertImeiToAddr are not restored.
     */
    public static String convertAddrToImei(String addr) {
        if (TextUtils.isEmpty(addr)) {
            return "";
        }
        List<String> items = Arrays.asList(addr.split(":"));
        Collections.reverse(items);
        StringBuilder imeiBuilder = new StringBuilder();
        for (String item : items) {
            imeiBuilder.append(item);
        }

        return imeiBuilder.toString();
    }

    /**
     * Sizes the result first, then copies each array in argument order.
     */
    public static byte[] concatBytes(byte[]... data) {
        int total = 0;
        for (byte[] d : data) {
            total += d.length;
        }

        int currTotal = 0;
        byte[] result = new byte[total];
        for (byte[] d : data) {
            System.arraycopy(d, 0, result, currTotal, d.length);
            currTotal += d.length;
        }
        return result;
    }


    /**
     * Returns the manufacturer specific data (field type 0xFF) of a scan record as a hex string.
     */
    public static String parseFromBytes(byte[] scanRecord, String ignored) {
        if (scanRecord == null) {
            return null;
        }

        int currentPos = 0;
        try {
            while (currentPos < scanRecord.length) {
                // length is unsigned int.
                int length = scanRecord[currentPos++] & 0xFF;
                if (length == 0) {
                    break;
                }
                // Note the length includes the length of the field type itself.
                int dataLength = length - 1;
                // fieldType is unsigned int.
                int fieldType = scanRecord[currentPos++] & 0xFF;
                if(fieldType == 0xff)
                {
                    // A length byte that runs past the end of the record makes arraycopy throw,
                    // and the catch below then returns null.
                    byte[] manData = extractBytes( scanRecord, currentPos, dataLength);
                    return convertBytes(manData);
                }
                currentPos += dataLength;
            }

        } catch (Exception e) {
            // The record is invalid; ignore it.
            e.printStackTrace();
        }

        return null;
    }

    private static byte[] extractBytes(byte[] scanRecord, int startIndex, int length) {
        byte[] bytes = new byte[length];
        System.arraycopy(scanRecord, startIndex,  bytes, 0, length);
        return bytes;
    }

    /**
     * toHexString sign-extends negative bytes, so (byte) 0x9C gives "ffffff9c", which is cut to
     * "9c". A single digit such as "5" is padded to "05".
     */
    private static String convertBytes(byte[] manData){
        String imie = "";
        String s = "";
        for (int i = 0; i < manData.length; i++) {
            s = Integer.toHexString(manData[i]);
            if(s.length() == 1){
                s = "0" + s;
            }
            if(s.length() > 2){
                s = s.substring(s.length()- 2);
            }
            imie += s;
        }
        return imie;
    }

    /**
     * Scalar filter with A = H = 1. The two-argument constructor uses Q = 9 and R = 100, and the
     * three-argument one starts P at 10.
     */
    public static class Kalman {
        private double A = 1;
        private double H = 1;
        private double P;
        private double Q;
        private double R;
        private double startValue;
        private double kalmanGain;

        public Kalman(double Q, double R, double startValue) {
            this(10, Q, R, startValue);
        }

        public Kalman(double P, double Q, double R, double startValue) {
            this.P = P;
            this.Q = Q;
            this.R = R;
            this.startValue = startValue;
        }

        public Kalman(double P, double startValue) {
            this(P, 9, 100, startValue);
        }

        public double getP() {
            return P;
        }

        /**
         * Predict: P grows by Q. Update: the gain is P / (P + R), and the estimate moves that
         * fraction toward Z. For example, P = 10, Q = 9, R = 100, estimate 0 and Z = 50 give P 19,
         * gain ≈ 0.16, estimate ≈ 7.98 and new P ≈ 15.97.
         */
        public double KalmanFilter(double Z) {
            double U = A * startValue;
            P = A * A * P + Q;
            kalmanGain = P * H / (P * H * H + R);
            startValue = U + (Z - U) * kalmanGain;
            P = (1 - kalmanGain * H) * P;
            return startValue;
        }
    }
}
