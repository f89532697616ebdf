/*
 * Exercises the BLETool module end to end against a Tracker peripheral under Robolectric. It
 * covers adapter state, enabling Bluetooth, discovery, connecting by IMEI, disconnect and RSSI
 * events, status and control commands, and failures after teardown or an unanswered request. Each
 * test opens a Page and a Tracker at the address derived from a fixed IMEI, and closes the page
 * afterwards. Module methods answer through a Page.Callback appended as the last argument. Any
 * scan or connect first passes through Dexter's location permission activity, which the test
 * completes by granting the permission. Global events are read back under a fixed prefix plus the
 * listener name the page gave.
 */
package com.dratalia.inspections.weex.Module.bluetoothgatt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.cyvivan.sdk.utils.Util;
import com.dratalia.inspections.Page;
import com.karumi.dexter.DexterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import vehicle.Tracker;

@RunWith(RobolectricTestRunner.class)
public class WXBluetoothToolModuleTest {

    /**
     * Converts to the address 23:01:89:67:45:23 and the device id 234567890123.
     */
    private static final String IMEI = "861234567890123";
    /**
     * Differs from IMEI only in its last digits, so it maps to a different address and id.
     */
    private static final String OTHER_IMEI = "861234567098765";

    private Page page;
    private BluetoothAdapter adapter;
    private Tracker tracker;

    @Before
    public void openPage() throws Exception {
        adapter = BluetoothAdapter.getDefaultAdapter();
        page = new Page();
        // The tracker sits at the address derived from IMEI, so connecting by IMEI reaches it.
        tracker = new Tracker(Util.convertImeiToAddr(IMEI));
    }

    @After
    public void closePage() {
        page.close();
    }

    /**
     * Appends a fresh callback after the given arguments and returns its latest answer, or null if
     * the call never answered.
     */
    private Map<String, Object> ask(String method, Object... args) {
        Page.Callback callback = new Page.Callback();
        List<Object> all = new ArrayList<>(Arrays.asList(args));
        all.add(callback);
        page.call("BLETool", method, all.toArray());
        return callback.last();
    }

    /** The user allows location in the permission dialog that Dexter shows. */
    private void allowLocation() {
        // Scanning or connecting first starts Dexter's activity, so the next started activity must
        // be that one.
        Intent dexter = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), dexter.getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Running DexterActivity with the permission already granted delivers the grant back to
        // the module.
        Robolectric.buildActivity(DexterActivity.class, dexter).setup();
        Page.idle();
    }

    private Page.Callback connect() {
        // The adapter must be on, because the permission step and the connect follow directly.
        shadowOf(adapter).setEnabled(true);
        Page.Callback callback = new Page.Callback();
        page.call("BLETool", "connectToIMEI", IMEI, callback);
        allowLocation();
        Page.idle();
        return callback;
    }

    @Test
    public void bluetoothStateAndOpeningTheAdapter() {
        // Robolectric's default adapter starts disabled.
        assertEquals("off", ask("getBluetoothState").get("state"));

        Page.Callback opened = new Page.Callback();
        page.call("BLETool", "openBluetoothAdapter", opened);
        Intent request = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        shadowOf(adapter).setEnabled(true);
        // The module receives the activity result for its enable request. The adapter is switched
        // on first so that the state it reads then is on.
        shadowOf(page.activity).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals("open", opened.last().get("state"));
        assertEquals("on", ask("getBluetoothState").get("state"));

        Page.Callback connected = connect();
        assertEquals("success", connected.last().get("result"));
        // The open callback is kept alive and answers again with ready once a connection is made.
        assertEquals("ready", opened.last().get("state"));
    }

    @Test
    public void discoveryReportsTrackersWithTheFilterValueUntilStopped() {
        shadowOf(adapter).setEnabled(true);
        Tracker other = new Tracker(Util.convertImeiToAddr(OTHER_IMEI));
        Tracker stranger = new Tracker("11:22:33:44:55:66");
        // This advertiser is built from a plain address and given its own manufacturer data.
        stranger.manufacturerData = new byte[]{0x12, 0x34};
        Page.Callback scan = new Page.Callback();
        page.call("BLETool", "startDiscoverToPeripherals", scan);
        allowLocation();

        tracker.advertise(-60);
        other.advertise(-70);
        stranger.advertise(-50);
        tracker.advertise(-80);
        // Four advertisements give three answers because the stranger is never reported.
        assertEquals(3, scan.answers.size());
        // The first reading of each tracker passes through unchanged; deviceId is the twelve-digit
        // id taken from the address.
        assertEquals(Map.of("deviceId", "234567890123", "rssi", -60), data(scan.answers.get(0)));
        assertEquals(Map.of("deviceId", "234567098765", "rssi", -70), data(scan.answers.get(1)));
        Map<String, Object> filtered = data(scan.answers.get(2));
        assertEquals("234567890123", filtered.get("deviceId"));
        int rssi = (int) filtered.get("rssi");
        // The tracker's second reading is filtered, so it lands between the earlier -60 and the
        // raw -80.
        assertTrue("filtered between the readings: " + rssi, rssi < -60 && rssi > -80);

        page.call("BLETool", "stopScan");
        tracker.advertise(-60);
        // After stopScan, further advertisements are not reported.
        assertEquals(3, scan.answers.size());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> data(Object answer) {
        Map<String, Object> result = (Map<String, Object>) answer;
        assertEquals("success", result.get("result"));
        return (Map<String, Object>) result.get("data");
    }

    @Test
    public void connectingAndLosingTheLink() {
        page.call("BLETool", "setDisconnectListener", "car1");
        // Registering the same name twice still yields a single event on disconnect, as checked
        // below.
        page.call("BLETool", "setDisconnectListener", "car1");
        assertEquals("fail", ask("isBLEConnected").get("result"));

        assertEquals("success", connect().last().get("result"));
        assertEquals("success", ask("isBLEConnected").get("result"));

        tracker.dropLink();
        Page.idle();
        assertEquals("fail", ask("isBLEConnected").get("result"));
        // The event name is bluetoothDisconnect_ followed by the listener name.
        assertEquals(1, page.events("bluetoothDisconnect_car1").size());
        // Commands fail once the link is gone.
        assertEquals("fail", ask("setAcc", true).get("result"));
    }

    @Test
    public void aTrackerWithoutTheSerialPortServiceFailsTheConnect() {
        tracker.offersSerialPort = false;
        assertEquals("fail", connect().last().get("result"));
        // No listener name was set in this test, so the event name ends with the bare underscore.
        assertEquals(1, page.events("bluetoothDisconnect_").size());
    }

    @Test
    public void commandsChangeTheTrackerAndItsStatus() {
        connect();
        assertEquals("success", ask("lockOn").get("result"));
        // Status values arrive in the answer as strings.
        assertEquals("1", status().get("defend"));
        assertEquals("success", ask("lockOff").get("result"));
        assertEquals("0", status().get("defend"));
        assertEquals("success", ask("setDefend", false).get("result"));
        assertEquals("1", status().get("defend"));

        ask("setAcc", true);
        assertEquals("1", status().get("acc"));
        ask("setBackWheel", false);
        assertEquals("1", status().get("wheelLock"));
        ask("closeBatBox");
        assertEquals("1", status().get("seatLock"));
        ask("openBatBox");
        assertEquals("0", status().get("seatLock"));
        ask("setBackSeat", false);
        assertEquals("1", status().get("seatLock"));
        // gsm and voltage are the same values as in the status frame traced in BleFrameTest: 23
        // and 48250 mV.
        assertEquals("23", status().get("gsm"));
        assertEquals("48250", status().get("voltageMv"));

        assertEquals("success", ask("findCar").get("result"));
        assertEquals("success", ask("playSound", "0x10").get("result"));
        // Byte 2 of the last frame the tracker received is its first data byte, so the string
        // "0x10" was parsed as hexadecimal into 16.
        assertEquals(0x10, tracker.received.get(tracker.received.size() - 1)[2]);
        assertEquals("success", ask("stalled").get("result"));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> status() {
        Map<String, Object> answer = ask("getDeviceStatus");
        assertEquals("success", answer.get("result"));
        return (Map<String, Object>) answer.get("data");
    }

    @Test
    public void withTheClientDestroyedEveryCommandFails() {
        connect();
        // Destroying the instance tears down the module's client while the page stays open.
        page.instance.onActivityDestroy();
        for (String command : new String[]{"lockOn", "lockOff", "findCar", "stalled", "openBatBox", "closeBatBox", "getDeviceStatus"}) {
            assertEquals(command, "fail", ask(command).get("result"));
        }
        assertEquals("fail", ask("setDefend", true).get("result"));
        assertEquals("fail", ask("setAcc", true).get("result"));
        assertEquals("fail", ask("setBackWheel", true).get("result"));
        assertEquals("fail", ask("setBackSeat", true).get("result"));
        assertEquals("fail", ask("playSound", "1").get("result"));
    }

    @Test
    public void aStatusTheTrackerDoesNotAnswerFails() {
        connect();
        // The tracker stops replying, so the request can only end by timing out.
        tracker.answers = false;
        Page.Callback status = new Page.Callback();
        page.call("BLETool", "getDeviceStatus", status);
        // Ten seconds of idled time let the module's timeout answer fail with no data.
        Page.idleFor(10000);
        assertEquals("fail", status.last().get("result"));
        assertEquals(null, status.last().get("data"));
    }

    @Test
    public void rssiWhileConnectedAndAdapterStateEvents() throws Exception {
        // Only events under the second name, car1, are checked below.
        page.call("BLETool", "setBluetoothRSSI", "car0");
        page.call("BLETool", "setBluetoothRSSI", "car1");
        ask("getBluetoothState");
        page.call("BLETool", "setupdateStateListener", "car0");
        page.call("BLETool", "setupdateStateListener", "car1");
        connect();
        // Connecting produces one RSSI reading straight away.
        List<Map<String, Object>> rssi = page.events("bluetoothRSSI_car1");
        assertEquals(1, rssi.size());
        int first = (int) rssi.get(0).get("rssi");
        tracker.setRssi(first - 30);
        // A second reading is waited for in real time, with the main looper idled every 20 ms for
        // up to five seconds.
        Page.idleFor(1000);
        for (int waited = 0; page.events("bluetoothRSSI_car1").size() == 1 && waited < 5000; waited += 20) {
            Thread.sleep(20);
            Page.idle();
        }
        rssi = page.events("bluetoothRSSI_car1");
        assertEquals(2, rssi.size());
        int next = (int) rssi.get(1).get("rssi");
        // As in discovery, the reading is filtered, so it lies strictly between the two raw
        // values.
        assertTrue("filtered between the readings: " + next, next < first && next > first - 30);

        List<Map<String, String>> offThenOn = Arrays.asList(Map.of("state", "off"), Map.of("state", "on"));
        toggleAdapter();
        // Of the four broadcast states, only off and on are reported.
        assertEquals(offThenOn, page.events("bluetoothStateUpdate_car1"));
        // A host that starts the module's own receiver as well gets each state once.
        page.instance.onActivityCreate();
        toggleAdapter();
        List<Object> twice = new ArrayList<>(offThenOn);
        twice.addAll(offThenOn);
        // Events accumulate, so the second toggle adds one more off and on after the first pair.
        assertEquals(twice, page.events("bluetoothStateUpdate_car1"));
    }

    private void toggleAdapter() {
        for (int state : new int[]{BluetoothAdapter.STATE_TURNING_OFF, BluetoothAdapter.STATE_OFF,
                BluetoothAdapter.STATE_TURNING_ON, BluetoothAdapter.STATE_ON}) {
            // Each broadcast carries one state, and the single idle afterwards delivers them all
            // in order.
            page.activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        }
        Page.idle();
    }
}
