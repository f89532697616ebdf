/*
 * Stand-in for the BLE vehicle tracker (a device, not to be had here), played through Robolectric's
 * Bluetooth shadows. It advertises with manufacturer data, accepts a connection, offers the
 * serial-port service and answers each frame written to TX with a frame notified on RX:
 * [cmd][length][payload][checksum], the checksum being the sum of the bytes before it, mod 256.
 */
package vehicle;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.compat.Compatibility;
import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class Tracker {
    /** The host redacts BluetoothDevice.toString() only for apps that target above 34. */
    private static final long REDACT_DEVICE_ADDRESS = 265103382L;
    public static final UUID SERVICE = uuid(0xFFF0);
    public static final UUID TX = uuid(0xFFF1);
    public static final UUID RX = uuid(0xFFF2);
    private static final UUID CLIENT_CONFIG = uuid(0x2902);
    public static final int RESULT_BAD_CHECKSUM = 0x01;
    public static final int RESULT_UNKNOWN_COMMAND = 0x02;

    public final BluetoothDevice device;
    /** The bytes after the 0xFF field type in its advertisement. */
    public byte[] manufacturerData = {0x58, 0x41, 0x01};
    public boolean acceptsConnections = true;
    public boolean offersSerialPort = true;
    public boolean answers = true;
    public boolean corruptNextReply;

    public boolean defend;
    public boolean acc;
    public boolean wheelLock;
    public boolean seatLock;
    public byte gsm = 23;
    public int voltageMv = 48250;
    public int timestamp = 1765800000;
    public float longitude = 120.5f;
    public float latitude = 30.25f;
    public byte speed = 12;
    public short course = 270;
    public final List<byte[]> received = new ArrayList<>();

    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic rx;

    public Tracker(String address) {
        final Compatibility.BehaviorChangeDelegate host = Compatibility.getBehaviorChangeDelegate();
        Compatibility.setBehaviorChangeDelegate(new Compatibility.BehaviorChangeDelegate() {
            @Override
            public boolean isChangeEnabled(long changeId) {
                return changeId != REDACT_DEVICE_ADDRESS && host.isChangeEnabled(changeId);
            }
        });
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGattConnection);
    }

    /** One advertisement, seen by every scan that runs now. */
    public void advertise(int rssi) {
        byte[] record = new byte[manufacturerData.length + 2];
        record[0] = (byte) (manufacturerData.length + 1);
        record[1] = (byte) 0xFF;
        System.arraycopy(manufacturerData, 0, record, 2, manufacturerData.length);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record), rssi, 0);
        for (ScanCallback scan : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks())) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** The signal strength that the next RSSI read reports. */
    public void setRssi(int rssi) {
        shadowOf(gatt).setRssi(rssi);
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    public void dropLink() {
        shadowOf(gatt).notifyDisconnection(device.getAddress());
    }

    private void onNewGattConnection(BluetoothGatt newGatt) {
        gatt = newGatt;
        app = shadowOf(gatt).getGattCallback();
        BluetoothGattService service = new BluetoothGattService(offersSerialPort ? SERVICE : uuid(0x180F),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(TX,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        rx = new BluetoothGattCharacteristic(RX,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        rx.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(tx);
        service.addCharacteristic(rx);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(rx);
        shadowOf(gatt).setGattCallback(new Radio());
        if (acceptsConnections) {
            new Handler(Looper.getMainLooper()).post(() -> shadowOf(gatt).notifyConnection(device.getAddress()));
        }
    }

    /** Carries the link's events to the app, and the frames the app writes to TX to the tracker. */
    private class Radio extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            app.onReadRemoteRssi(g, rssi, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] request = characteristic.getValue().clone();
            received.add(request);
            if (!answers) {
                return;
            }
            byte[] reply = answer(request);
            if (corruptNextReply) {
                reply[reply.length - 1]++;
                corruptNextReply = false;
            }
            rx.setValue(reply);
            app.onCharacteristicChanged(g, rx, reply);
        }
    }

    private byte[] answer(byte[] request) {
        byte cmd = request[0];
        if (request.length < 3 || request.length != (request[1] & 0xFF) + 3
                || sum(request, request.length - 1) != request[request.length - 1]) {
            return frame(cmd, RESULT_BAD_CHECKSUM);
        }
        byte[] payload = Arrays.copyOfRange(request, 2, request.length - 1);
        boolean set = payload.length > 0 && payload[0] == 0x01;
        switch (cmd) {
            case 0x20:
                defend = set;
                return frame(cmd, 0);
            case 0x27:
                acc = payload.length > 0 && payload[0] == 0x00;
                return frame(cmd, 0);
            case 0x25:
                wheelLock = set;
                return frame(cmd, 0);
            case 0x24:
                seatLock = set;
                return frame(cmd, 0);
            case 0x21:
                return frame(cmd, ByteBuffer.allocate(7).put((byte) 0).put(gsm).put(statusBits()).putInt(voltageMv).array());
            case 0x32:
                return frame(cmd, ByteBuffer.allocate(15).putInt(timestamp).order(ByteOrder.LITTLE_ENDIAN)
                        .putFloat(longitude).putFloat(latitude).order(ByteOrder.BIG_ENDIAN).put(speed).putShort(course).array());
            case 0x41:
                return frame(cmd, ByteBuffer.allocate(34).put((byte) 0).putInt(statusBits()).put(gsm)
                        .putShort((short) (voltageMv / 10)).put(new byte[]{1, 2, 3, 4, 5, 6}).putInt(timestamp)
                        .putInt((int) (longitude * 1000000)).putInt((int) (latitude * 1000000)).put(speed)
                        .putShort(course).putShort((short) 9).put((byte) 7).putShort((short) 1234).array());
            case 0x26: case 0x28: case 0x2D: case 0x30: case 0x3E: case 0x40:
                return frame(cmd, 0);
            default:
                return frame(cmd, RESULT_UNKNOWN_COMMAND);
        }
    }

    private byte statusBits() {
        return (byte) ((defend ? 0x01 : 0) | (acc ? 0x02 : 0) | (wheelLock ? 0x04 : 0) | (seatLock ? 0x08 : 0));
    }

    private static byte[] frame(byte cmd, int result) {
        return frame(cmd, new byte[]{(byte) result});
    }

    private static byte[] frame(byte cmd, byte[] payload) {
        byte[] frame = new byte[payload.length + 3];
        frame[0] = cmd;
        frame[1] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 2, payload.length);
        frame[frame.length - 1] = sum(frame, frame.length - 1);
        return frame;
    }

    private static byte sum(byte[] bytes, int count) {
        int sum = 0;
        for (int i = 0; i < count; i++) {
            sum += bytes[i];
        }
        return (byte) sum;
    }

    private static UUID uuid(int shortId) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", shortId));
    }
}
