/*
 * Turns accelerometer readings into a global "XCShakeEvent" sent to the Weex instance, whose
 * "still" flag tells whether motion fell below a set rate. startListen and stopListen each call
 * init first. init fetches the SensorManager from the instance's context and creates one
 * ShakeListener, and that listener is reused for every register and unregister. onActivityCreate
 * also runs init, and onActivityDestroy unregisters the listener. The listener keeps at most one
 * sample per 100 ms and fires an event for each sample it keeps.
 */
package com.dratalia.inspections.weex.Module;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.util.Log;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

public class WXShakeModule extends WXModule {

    private final static String EventXCShake = "XCShakeEvent";
    private int mShakeState = SHAKESTATE.INIT;
    private SensorManager mSensorManager;
    private ShakeListener mShakeListener;
    public static final int SHAKE_LEFT_THRESHOLD = 40;
    public static final int SHAKE_RIGHT_THRESHOLD = 2000;
    public static float SHAKE_ACCURACY = 0.5F;

    private static final class SHAKESTATE {
        public static final int INIT = 0;
        public static final int TRIGGER = 1;
    }

    @JSMethod
    public void startListen() {
        init();
        // init leaves the manager null when the context is null, so listening is skipped instead
        // of failing.
        if (mSensorManager == null) {
            return;
        }
        mSensorManager.registerListener(
                mShakeListener,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }


    @JSMethod
    public void stopListen() {
        init();
        if (mSensorManager == null) {
            return;
        }
        // Passes the same listener instance that startListen registered, which is what lets the
        // manager find and remove it.
        mSensorManager.unregisterListener(mShakeListener);
    }

    private void init() {
        Activity act = (Activity) (mWXSDKInstance.getContext());
        if (act == null) {
            return;
        }
        if (mSensorManager == null) {
            mSensorManager = (SensorManager) act.getSystemService(Context.SENSOR_SERVICE);
        }
        if (mShakeListener == null) {
            mShakeListener = new ShakeListener();
        }
    }

    @Override
    public void onActivityCreate() {
        super.onActivityCreate();
        init();
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(mShakeListener);
        }
    }

    /**
     * Keeps the previous sample between events, so one instance must live for the whole listening
     * period. stopListen does not reset this state.
     */
    public class ShakeListener implements SensorEventListener {

        // 上一次检测的时间，单位：毫秒
        private long mLastUpdateTime = 0;
        // 上一次的x方向加速度
        private float mLastX;
        // 上一次的y方向加速度
        private float mLastY;
        // 上一次的z方向加速度
        private float mLastZ;
        // 两次检测的时间间隔
        private static final int UPDATE_INTERVAL = 100;

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            long currentUpdateTime = SystemClock.elapsedRealtime();
            // 两次检测的时间间隔
            long timeInterval = currentUpdateTime - mLastUpdateTime;
            // 判断是否达到了检测时间间隔
            if (timeInterval < UPDATE_INTERVAL) {
                return;
            }

            // 更新检测时间
            mLastUpdateTime = currentUpdateTime;

            // 获取x y z 方向的加速度
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            // 计算x y z 方向加速度的变化
            float deltaX = x - mLastX;
            float deltaY = y - mLastY;
            float deltaZ = z - mLastZ;

            // 更新上一次的值
            mLastX = x;
            mLastY = y;
            mLastZ = z;

            // This is the change magnitude per millisecond, scaled by 10000. For example, deltas
            // (3, 4, 0) over 100 ms give 5 / 100 * 10000 = 500, far above the stillness cut of 10.
            // The first kept sample compares against zeros, and its interval runs from
            // mLastUpdateTime 0, which is the whole uptime since boot.
            float deltaFlex = (float)Math.sqrt(
                    deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) /
                    timeInterval * 10000;
            Log.e("delta", String.valueOf(deltaFlex));
            Map<String, Object> hashmap = new HashMap<String, Object>();
            // A fresh map is built per event. "still" is true only below 10, so any value of 10 or
            // more reports motion.
            hashmap.put("still", deltaFlex < 10);
            mWXSDKInstance.fireGlobalEventCallback(EventXCShake, hashmap);
        }

    }
}
