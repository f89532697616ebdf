/*
 * Turns an IMEI into a Bluetooth address and opens a GATT link to it, or scans when the IMEI is
 * empty. On connect it discovers services, keeps TX and turns on RX notifications. When the
 * descriptor write completes it reports the device ready, and send is meant to be used only after
 * that. Only the head of the request queue is in flight, and it leaves the queue only through
 * answer: with the parsed RX reply, or with null from the read time-out or a dropped link.
 */
package com.cyvivan.sdk;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cyvivan.sdk.ble.model.BleError;
import com.cyvivan.sdk.ble.model.Response;
import com.cyvivan.sdk.ble.scanner.ScanResult;
import com.cyvivan.sdk.listeners.BleCallback;
import com.cyvivan.sdk.utils.BleResponse;
import com.cyvivan.sdk.utils.GattUtil;
import com.cyvivan.sdk.utils.Util;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.UUID;

/**
 * Scans for trackers, holds the link to one and its serial-port service, and sends it command
 * frames one at a time, each answered by a frame notified on RX. Everything the link reports is
 * handled on the main thread.
 */
class DrataliaBleManager {

    /**
     * Error codes handed to onError: 1 when connectTimeout fires, 2 when the IMEI gives no valid
     * address, in which case the device is null.
     */
    static final int ERROR_CONNECT_TIMEOUT = 1;
    static final int ERROR_INVALID_IMEI = 2;
    /**
     * The client characteristic configuration descriptor, 0x2902 in the Bluetooth standard; RX
     * must have it, or the tracker counts as unsupported.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = GattUtil.toUuid(0x2902);

    private final Context context;
    private final DrataliaBleApiClient client;
    private final BluetoothAdapter adapter;
    /**
     * GATT events, replies and all three time-outs run on this handler; the fields carry no
     * locking, so the public methods are expected on the main thread as well.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The head is the frame already written and waiting for its reply; the rest wait their turn.
     * Whenever the head is in flight, readTimeout is pending for it.
     */
    private final Queue<Request> requests = new ArrayDeque<>();
    private SerialPortManagerCallbacks callbacks;
    /**
     * Non-null from connectGatt until the attempt is closed or the link reports
     * STATE_DISCONNECTED; events from any other BluetoothGatt are ignored.
     */
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic tx;
    private boolean connected;
    private boolean scanning;
    /**
     * A connect asked for while Bluetooth was off, carried out once the user switches it on.
     */
    private Runnable waitingForBluetooth;

    private final Runnable scanTimeout = this::stopScan;

    /**
     * Runs CONN_TIME_OUT seconds after connectGatt unless STATE_CONNECTED or disconnect removed
     * it. The device is read before close, and gatt is cleared so that a late event from the
     * closed object fails the g != gatt check.
     */
    private final Runnable connectTimeout = () -> {
        if (gatt != null && !connected) {
            BluetoothDevice device = gatt.getDevice();
            gatt.close();
            gatt = null;
            callbacks.onError(device, "no connection within " + DrataliaBleApiClient.CONN_TIME_OUT + " s", ERROR_CONNECT_TIMEOUT);
        }
    };

    /**
     * Answers the head with null READ_TIME_OUT seconds after its write; answer then writes the
     * next frame.
     */
    private final Runnable readTimeout = () -> answer(null);

    DrataliaBleManager(Context context, DrataliaBleApiClient client) {
        this.context = context;
        this.client = client;
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // With no BluetoothManager the adapter stays null and isBluetoothStateOn is false, so a
        // connect is only parked.
        this.adapter = manager == null ? null : manager.getAdapter();
    }

    void setGattCallbacks(SerialPortManagerCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    boolean isBluetoothStateOn() {
        return adapter != null && adapter.isEnabled();
    }

    void connectToIMEI(String imei) {
        connectToIMEI(imei, false);
    }

    /**
     * An empty IMEI scans for trackers; any other connects to the tracker that has it.
     */
    void connectToIMEI(final String imei, final boolean autoConnect) {
        if (!isBluetoothStateOn()) {
            // Parked until onActivityResult sees RESULT_OK; a later call replaces an earlier
            // parked one.
            waitingForBluetooth = () -> connectToIMEI(imei, autoConnect);
            return;
        }
        if (TextUtils.isEmpty(imei)) {
            startScan();
            return;
        }
        String address = Util.convertImeiToAddr(imei);
        // checkBluetoothAddress accepts only six colon-separated pairs of upper-case hex digits.
        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            callbacks.onError(null, "not an IMEI: " + imei, ERROR_INVALID_IMEI);
            return;
        }
        // Ends a pending attempt first so its time-out cannot report on the new one; a connected
        // link is only asked to drop.
        disconnect();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        callbacks.onDeviceConnecting(device);
        gatt = device.connectGatt(context, autoConnect, gattCallback);
        handler.postDelayed(connectTimeout, DrataliaBleApiClient.CONN_TIME_OUT * 1000L);
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode and data are not looked at. The field is cleared before the run, so if
        // Bluetooth is still off the connect parks itself again instead of being lost.
        if (resultCode == Activity.RESULT_OK && waitingForBluetooth != null) {
            Runnable request = waitingForBluetooth;
            waitingForBluetooth = null;
            request.run();
        }
    }

    private void startScan() {
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner == null || scanning) {
            return;
        }
        scanning = true;
        scanner.startScan(scanCallback);
        handler.postDelayed(scanTimeout, DrataliaBleApiClient.SCAN_TIME_OUT * 1000L);
    }

    void stopScan() {
        handler.removeCallbacks(scanTimeout);
        if (!scanning) {
            return;
        }
        scanning = false;
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
    }

    /**
     * Connected, the link drops and onDeviceDisconnected follows; still connecting, the attempt
     * ends.
     */
    void disconnect() {
        if (gatt == null) {
            return;
        }
        if (connected) {
            gatt.disconnect();
        } else {
            // Removed so that an abandoned attempt is not reported as a connect time-out.
            handler.removeCallbacks(connectTimeout);
            gatt.close();
            gatt = null;
        }
    }

    boolean requestMtu(int mtu) {
        return gatt != null && connected && gatt.requestMtu(mtu);
    }

    /**
     * Writes the frame to TX once the frames before it are answered.
     */
    void send(byte[] frame, BleCallback callback) {
        // Without a connected link and a known TX, the callback gets null at once on the caller's
        // thread, and nothing is queued.
        if (!connected || tx == null) {
            if (callback != null) {
                callback.onResponse(null);
            }
            return;
        }
        requests.add(new Request(frame, callback));
        // A size of 1 means nothing was in flight; otherwise answer writes this frame later. E.g.
        // with three sends in a row, the first is written, and each reply or time-out writes the
        // next.
        if (requests.size() == 1) {
            writeNext();
        }
    }

    void onDestroy(boolean disconnect) {
        stopScan();
        waitingForBluetooth = null;
        if (disconnect) {
            disconnect();
        }
    }

    private void writeNext() {
        // peek, not poll: the request stays at the head until answer removes it, so answer polls
        // the one that was written.
        Request request = requests.peek();
        if (request == null) {
            return;
        }
        tx.setValue(request.frame);
        gatt.writeCharacteristic(tx);
        handler.postDelayed(readTimeout, DrataliaBleApiClient.READ_TIME_OUT * 1000L);
    }

    /**
     * Answers the oldest request: with the parsed reply, or null when it had none.
     */
    private void answer(Response response) {
        // Removed first so a time-out meant for this request cannot also answer the next one.
        handler.removeCallbacks(readTimeout);
        Request request = requests.poll();
        // An RX notification with nothing queued, such as a reply arriving after its time-out, is
        // dropped here.
        if (request == null) {
            return;
        }
        if (request.callback != null) {
            request.callback.onResponse(response);
        }
        if (connected) {
            writeNext();
        }
    }

    private void onConnectionState(BluetoothGatt g, int newState) {
        // Events of a BluetoothGatt already closed by a time-out, or replaced by a newer connect,
        // are ignored.
        if (g != gatt) {
            return;
        }
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            connected = true;
            handler.removeCallbacks(connectTimeout);
            callbacks.onDeviceConnected(g, g.getDevice());
            g.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // State is cleared before anything is answered, so a send made from within a callback
            // gets null at once and answer writes nothing.
            connected = false;
            tx = null;
            gatt = null;
            g.close();
            while (!requests.isEmpty()) {
                answer(null);
            }
            callbacks.onDeviceDisconnected(g, g.getDevice());
        }
    }

    private void onServicesDiscovered(BluetoothGatt g) {
        BluetoothGattService service = g.getService(client.serialPortServiceUUid);
        BluetoothGattCharacteristic txCharacteristic = service == null ? null : service.getCharacteristic(client.serialPortTxCharacteristicUUid);
        BluetoothGattCharacteristic rx = service == null ? null : service.getCharacteristic(client.serialPortRxCharacteristicUUid);
        BluetoothGattDescriptor config = rx == null ? null : rx.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        // If TX, RX or RX's descriptor is missing, this is reported, and then disconnect leads to
        // onDeviceDisconnected through onConnectionState.
        if (txCharacteristic == null || config == null) {
            callbacks.onDeviceNotSupported(g.getDevice());
            g.disconnect();
            return;
        }
        tx = txCharacteristic;
        // Notifications need both the local switch and the descriptor write to the tracker;
        // completion of that write reports the device ready.
        g.setCharacteristicNotification(rx, true);
        config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        g.writeDescriptor(config);
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, android.bluetooth.le.ScanResult result) {
            ScanRecord record = result.getScanRecord();
            // The advertisement's raw bytes go through Util.parseFromBytes, and the result is
            // searched for broadcastServicePartialNumber in lower-case hex without leading zeros,
            // as Long.toHexString gives it: e.g. 0x1A2B becomes "1a2b".
            String data = record == null ? null : Util.parseFromBytes(record.getBytes(), "");
            if (data != null && data.contains(Long.toHexString(client.broadcastServicePartialNumber))
                    && client.scanResultCallback != null) {
                client.scanResultCallback.onResult(new ScanResult(result.getDevice(), result.getRssi()));
            }
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt g, int status, final int newState) {
            handler.post(() -> onConnectionState(g, newState));
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, int status) {
            handler.post(() -> DrataliaBleManager.this.onServicesDiscovered(g));
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            handler.post(() -> {
                // The descriptor write's status is not checked, so ready is reported whatever it
                // was.
                callbacks.onServicesDiscovered(g.getDevice(), false);
                callbacks.onDeviceReady(g.getDevice());
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            if (!client.serialPortRxCharacteristicUUid.equals(characteristic.getUuid())) {
                return;
            }
            final byte[] reply = characteristic.getValue();
            handler.post(() -> {
                BleError result = new BleResponse().resolveResult(reply);
                answer(new Response(result.code, result.status));
            });
        }

        @Override
        public void onReadRemoteRssi(final BluetoothGatt g, final int rssi, final int status) {
            handler.post(() -> callbacks.onReadRemoteRssi(g, rssi, status));
        }
    };

    private static final class Request {
        final byte[] frame;
        final BleCallback callback;

        Request(byte[] frame, BleCallback callback) {
            this.frame = frame;
            this.callback = callback;
        }
    }
}
