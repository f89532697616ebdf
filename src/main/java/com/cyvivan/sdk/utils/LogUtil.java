/*
 * Writes a debug log line only after init has supplied a client whose isLogEnable returns true.
 * Empty messages are dropped, and an empty tag falls back to "ble".
 */
package com.cyvivan.sdk.utils;

import android.text.TextUtils;
import android.util.Log;

import com.cyvivan.sdk.DrataliaBleApiClient;

class LogUtil {
    private static DrataliaBleApiClient mClient;

    public static void init(DrataliaBleApiClient client) {
        LogUtil.mClient = client;
    }

    public static void LogD(String tag,String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (mClient == null) {
            return;
        }
        if (mClient.isLogEnable()) {
            Log.d(TextUtils.isEmpty(tag) ?"ble":tag, msg);
        }
    }
}
