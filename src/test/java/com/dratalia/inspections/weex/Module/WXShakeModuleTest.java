/*
 * Checks the shake module's accelerometer listening. startListen registers one listener, and
 * samples become XCShakeEvent global events that say whether the device is still. The listener is
 * removed by stopListen or when the page is destroyed. The sample helper advances the clock before
 * each event, so the spacing between samples is under the test's control.
 */
package com.dratalia.inspections.weex.Module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;

import com.dratalia.inspections.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WXShakeModuleTest {

    @Test
    public void samplesAtLeast100msApartTellStillFromShaken() throws Exception {
        Page page = new Page();
        ShadowSensorManager sensors = shadowOf((SensorManager) page.activity.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The sensor must exist before startListen, because the module registers on the
        // accelerometer it finds at that point.
        sensors.addSensor(accelerometer);
        page.call("shake", "startListen");
        assertTrue(sensors.hasListener(sensors.getListeners().get(0), accelerometer));
        assertEquals(1, sensors.getListeners().size());

        sample(sensors, 1000, 0, 0, 9.8f);
        // This sample comes only 50 ms after the previous one, so it gives no event.
        sample(sensors, 50, 5, 5, 5);
        sample(sensors, 100, 0, 0, 9.8f);
        sample(sensors, 100, 3, 4, 9.8f);
        // The first sample reports not still, its repeat 100 ms later reports still, and the next
        // sample, moved by 3 and 4, reports not still.
        assertEquals(Arrays.asList(Map.of("still", false), Map.of("still", true), Map.of("still", false)),
                page.events("XCShakeEvent"));

        page.call("shake", "stopListen");
        assertTrue(sensors.getListeners().isEmpty());
        // Starting to listen again and then closing checks that destroying the page removes the
        // listener too.
        page.call("shake", "startListen");
        page.close();
        assertTrue(sensors.getListeners().isEmpty());
    }

    private static void sample(ShadowSensorManager sensors, long afterMillis, float x, float y, float z) {
        SystemClock.sleep(afterMillis);
        Sensor accelerometer = sensors.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{x, y, z}).build());
    }
}
