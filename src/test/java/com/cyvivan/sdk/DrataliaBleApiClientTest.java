/*
 * Runs DrataliaBleApiClient under Robolectric against a Tracker listening on the address derived
 * from IMEI. The tests steer the tracker through its fields and read back the frames it received
 * from tracker.received. The test class is itself the client's BleStateChangeListener and records
 * each event as a word in events, so tests can check which events came and in what order. Tests
 * that need a ready link call connect(), send commands through send(), and let queued main-thread
 * work and time-outs run with Page.idle and Page.idleFor.
 */
package com.cyvivan.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.cyvivan.sdk.ble.model.Response;
import com.cyvivan.sdk.ble.model.VoiceConfig;
import com.cyvivan.sdk.listeners.BleCallback;
import com.cyvivan.sdk.listeners.BleStateChangeListener;
import com.cyvivan.sdk.utils.Util;
import com.dratalia.inspections.Page;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import vehicle.Tracker;

/** The SDK alone, as any caller of DrataliaBleApiClient uses it. */
@RunWith(RobolectricTestRunner.class)
public class DrataliaBleApiClientTest implements BleStateChangeListener {

    private static final String IMEI = "861234567890123";

    private final List<String> events = new ArrayList<>();
    private Tracker tracker;
    private DrataliaBleApiClient client;

    @Before
    public void setUp() {
        // Built from the same Util.convertImeiToAddr the manager uses, so connectToIMEI(IMEI)
        // reaches this tracker.
        tracker = new Tracker(Util.convertImeiToAddr(IMEI));
        client = new DrataliaBleApiClient.Builder(RuntimeEnvironment.getApplication()).setBleStateChangeListener(this).build();
    }

    @After
    public void tearDown() {
        // client is null when a test has already destroyed it, so onDestroy runs only once.
        if (client != null) {
            client.onDestroy();
            Page.idle();
        }
    }

    private void connect() {
        // Enabled first; otherwise the connect is parked until onActivityResult and "ready" never
        // arrives.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        client.connectToIMEI(IMEI);
        Page.idle();
        assertTrue(events.contains("ready"));
    }

    private Response send(Consumer<BleCallback> command) {
        List<Response> answers = new ArrayList<>();
        command.accept(answers::add);
        Page.idle();
        // Exactly one answer per command, whether a reply or null.
        assertEquals(1, answers.size());
        return answers.get(0);
    }

    private byte[] lastFrame() {
        return tracker.received.get(tracker.received.size() - 1);
    }

    @Test
    public void gpsAndDetailInfoGiveTheTrackersValues() throws Exception {
        connect();
        // Set before getDetailInfo so that its "defend" field has to follow the tracker's state;
        // acc is left false.
        tracker.defend = true;
        JSONObject gps = new JSONObject(send(client::getGPSInfo).status);
        assertEquals(1765800000, gps.getInt("timestamp"));
        assertEquals(120.5, gps.getDouble("longitude"), 1e-6);
        assertEquals(30.25, gps.getDouble("latitude"), 1e-6);
        assertEquals(12, gps.getInt("speed"));
        assertEquals(270, gps.getInt("course"));

        JSONObject detail = new JSONObject(send(client::getDetailInfo).status);
        assertEquals(120.5, detail.getDouble("longitude"), 1e-6);
        assertEquals(30.25, detail.getDouble("latitude"), 1e-6);
        assertEquals(4825, detail.getInt("voltage"));
        assertEquals(7, detail.getInt("satellite"));
        assertEquals(1234, detail.getInt("totalMiles"));
        assertTrue(detail.getBoolean("defend"));
        assertFalse(detail.getBoolean("acc"));
    }

    @Test
    public void everyOtherCommandReachesTheTrackerAsItsFrame() {
        connect();
        VoiceConfig voice = new VoiceConfig(2, 3);
        // Each row pairs a command with the frame the tracker should receive, without the
        // checksum. E.g. setDefend(false, voice) gives 0x20, length 3, then 1 for false and the
        // voice's 2 and 3. setAcc(true) puts 0 in that place, and setBackWheel with a null voice
        // sends only the one byte.
        Object[][] commands = {
                {(Consumer<BleCallback>) client::restart, new byte[]{0x26, 0}},
                {(Consumer<BleCallback>) client::shutdown, new byte[]{0x30, 0}},
                {(Consumer<BleCallback>) cb -> client.setStoreModel(true, cb), new byte[]{0x40, 1, 0}},
                {(Consumer<BleCallback>) cb -> client.setStoreModel(false, cb), new byte[]{0x40, 1, 1}},
                {(Consumer<BleCallback>) cb -> client.setApn("cmnet", "u", "p", cb), new byte[]{0x3E, 9, 'c', 'm', 'n', 'e', 't', ',', 'u', ',', 'p'}},
                {(Consumer<BleCallback>) cb -> client.setDefend(false, voice, cb), new byte[]{0x20, 3, 1, 2, 3}},
                {(Consumer<BleCallback>) cb -> client.setAcc(true, voice, cb), new byte[]{0x27, 3, 0, 2, 3}},
                {(Consumer<BleCallback>) cb -> client.setSaddle(false, voice, cb), new byte[]{0x24, 3, 1, 2, 3}},
                {(Consumer<BleCallback>) cb -> client.setBackWheel(true, null, cb), new byte[]{0x25, 1, 0}},
                {(Consumer<BleCallback>) cb -> client.playSound(3, 5, cb), new byte[]{0x28, 2, 3, 5}},
                {(Consumer<BleCallback>) cb -> client.findCar(20, cb), new byte[]{0x28, 2, 5, 20}},
        };
        for (Object[] command : commands) {
            @SuppressWarnings("unchecked")
            Response response = send((Consumer<BleCallback>) command[0]);
            byte[] expected = (byte[]) command[1];
            assertEquals(0, response.code);
            byte[] frame = lastFrame();
            // The last byte, the checksum, is cut off before comparing.
            assertArrayEquals(expected, Arrays.copyOf(frame, frame.length - 1));
        }
        // Each flag holds the value left by the last command of its kind in the table.
        assertTrue(tracker.defend && tracker.acc && tracker.seatLock);
        assertFalse(tracker.wheelLock);
    }

    @Test
    public void aReplyWithABadChecksumGivesANonzeroCode() {
        connect();
        // The tracker's next reply fails its checksum, which must give a nonzero code; the test
        // does not fix which code.
        tracker.corruptNextReply = true;
        assertNotEquals(0, send(client::findCar).code);
    }

    @Test
    public void aCommandWithNoReplyGetsNullAfterTheReadTimeOut() {
        connect();
        tracker.answers = false;
        List<Response> answers = new ArrayList<>();
        client.getStatus(answers::add);
        // One millisecond short of READ_TIME_OUT seconds, nothing has been answered; the final
        // millisecond fires the time-out, which answers null.
        Page.idleFor(DrataliaBleApiClient.READ_TIME_OUT * 1000L - 1);
        assertTrue(answers.isEmpty());
        Page.idleFor(1);
        assertEquals(Arrays.asList((Response) null), answers);
    }

    @Test
    public void withBluetoothOffTheConnectWaitsForTheUserToSwitchItOn() {
        // Nothing has enabled the adapter yet, so this call is only parked.
        client.connectToIMEI(IMEI, true);
        Page.idle();
        assertFalse(tracker.isConnected());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // DrataliaBleManager.onActivityResult ignores requestCode; RESULT_OK runs the parked
        // connect.
        client.onActivityResult(1, Activity.RESULT_OK, null);
        Page.idle();
        assertTrue(tracker.isConnected());
        assertEquals(Arrays.asList("connect", "ready"), events.subList(0, 2));

        client.onDestroy();
        // Nulled so that tearDown does not destroy the client a second time.
        client = null;
        Page.idle();
        // The test expects destroy to end the link and to report the disconnect.
        assertFalse(tracker.isConnected());
        assertTrue(events.contains("disconnect"));
    }

    @Test
    public void aTrackerThatNeverAcceptsGivesAnErrorAfterTheConnectTimeOut() {
        tracker.acceptsConnections = false;
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        client.connectToIMEI(IMEI);
        // Exactly the connect time-out; the single event must be the error, with no connect before
        // it.
        Page.idleFor(DrataliaBleApiClient.CONN_TIME_OUT * 1000L);
        assertEquals(Arrays.asList("error"), events);
        // Without a link, the command is answered with null at once.
        assertNull(send(client::getStatus));
    }

    @Override
    public void onBleAdapterStateChanged(int state) {
    }

    @Override
    public void onConnect(BluetoothDevice device) {
        events.add("connect");
    }

    @Override
    public void onDisConnect(BluetoothDevice device) {
        events.add("disconnect");
    }

    @Override
    public void onError(BluetoothDevice device, String message, int errorCode) {
        events.add("error");
    }

    @Override
    public void onDeviceReady(BluetoothDevice device) {
        events.add("ready");
    }

    @Override
    public void onReadRemoteRssi(int rssi) {
    }
}
