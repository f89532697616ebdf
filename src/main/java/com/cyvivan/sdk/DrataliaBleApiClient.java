/*
 * Builds and drives a BLE client for a vehicle device. The Builder gathers settings and creates
 * the client. It then attaches a DrataliaBleManager with GATT callbacks, creates a BleCmd encoder
 * from the token and registers an adapter-state receiver. Each command method encodes an opcode
 * and payload through BleCmd and passes the bytes with the caller's BleCallback to the manager.
 * Connection events come back through mSerialPortCallbacks: these forward to the
 * BleStateChangeListener, request the MTU once the device is ready, and run a periodic RSSI read
 * loop on a private HandlerThread. onDestroy tears down the manager, that thread and the receiver.
 */
package com.cyvivan.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.util.SparseArrayCompat;
import android.text.TextUtils;

import com.cyvivan.sdk.ble.ble.BluetoothStateReceiver;
import com.cyvivan.sdk.ble.model.VoiceConfig;
import com.cyvivan.sdk.listeners.BleCallback;
import com.cyvivan.sdk.listeners.BleStateChangeListener;
import com.cyvivan.sdk.listeners.IDrataliaBleApi;
import com.cyvivan.sdk.listeners.ScanResultCallback;
import com.cyvivan.sdk.utils.BleCmd;
import com.cyvivan.sdk.utils.GattUtil;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.UUID;

public class DrataliaBleApiClient implements IDrataliaBleApi {
    /**
     * Default token handed to every Builder; BleCmd is constructed from whichever token the
     * Builder ends up holding.
     */
    private static final byte[] TOKEN = new byte[]{};
    /**
     * Default service and characteristic UUIDs, built by GattUtil from short ids; the Builder can
     * replace each one.
     */
    private static final UUID SERIAL_PORT_SERVICE_UUID = GattUtil.toUuid(0xFFF0);
    private static final UUID SERIAL_PORT_CHARACTERISTIC_TX = GattUtil.toUuid(0xFFF1);
    private static final UUID SERIAL_PORT_CHARACTERISTIC_RX = GattUtil.toUuid(0xFFF2);
    /**
     * Default MTU, and also the floor below which onDeviceReady sends no MTU request.
     */
    private static final int MTU_DEFAULT = 23;

    protected static final int SCAN_TIME_OUT = 30;
    protected static final int CONN_TIME_OUT = 10;
    protected static final int READ_TIME_OUT = 10;
    /**
     * A value of 0 turns RSSI polling off; any positive value is the delay in milliseconds between
     * reads.
     */
    protected static final int READ_RSSI_INTERVAL = 0;

    private static SparseArrayCompat<String> stateMap = new SparseArrayCompat<>();

    static {
        // Keys 10 to 13 match the Android BluetoothAdapter STATE_OFF, STATE_TURNING_ON, STATE_ON
        // and STATE_TURNING_OFF codes, each mapped to a label.
        stateMap.append(10, "适配器已关闭");
        stateMap.append(11, "适配器打开中");
        stateMap.append(12, "适配器已打开");
        stateMap.append(13, "适配器关闭中");
        stateMap.append(14, "");
        stateMap.append(15, "");
        stateMap.append(16, "");
    }

    /**
     * Set by Builder.build right after construction, so methods that call it without a null check
     * assume the client came from the Builder.
     */
    private DrataliaBleManager mBleManager;

    /**
     * Also set in build, after the constructor has stored the token it encodes with.
     */
    private BleCmd mBleCmd;

    private int readRssiInterval = READ_RSSI_INTERVAL;

    private int scanTimeOut;

    private BleStateChangeListener bleStateChangeListener = null;

    protected ScanResultCallback scanResultCallback = null;

    private BluetoothStateReceiver mReceiver;

    /**
     * Saved by registerBleReceiver and reused in onDestroy to unregister through the same
     * application context.
     */
    private Context mContect;

    /**
     * Created asynchronously on the HandlerThread's looper, so it can still be null just after
     * construction; every use checks for null first.
     */
    private Handler mRssiHandler;

    private int mBleMtu = MTU_DEFAULT;

    protected boolean mLogEnable = false;

    public boolean isLogEnable() {
        return mLogEnable;
    }

    /**
     * Manually request mtu
     *
     * @param desiredMtu
     * @return
     */
    private boolean requestMtu(final int desiredMtu) {
        // Returns false without asking when no manager exists; otherwise returns the manager's own
        // result.
        return mBleManager != null && mBleManager.requestMtu(desiredMtu);
    }

    /**
     * The context argument is not kept here; registerBleReceiver stores it when build calls that
     * method.
     */
    private DrataliaBleApiClient(Context context, int readRssiInterval, byte[] token, long broadcastServicePartialNumber, UUID serialPortServiceUUid,
                               UUID serialPortTxCharacteristicUUid, UUID serialPortRxCharacteristicUUid,
                               BleStateChangeListener bleStateChangeListener, ScanResultCallback scanResultCallback, int bleMtu, boolean logEnable) {
        this.readRssiInterval = readRssiInterval;
        this.token = token;
        this.broadcastServicePartialNumber = broadcastServicePartialNumber;
        this.serialPortServiceUUid = serialPortServiceUUid;
        this.serialPortTxCharacteristicUUid = serialPortTxCharacteristicUUid;
        this.serialPortRxCharacteristicUUid = serialPortRxCharacteristicUUid;
        this.bleStateChangeListener = bleStateChangeListener;
        this.scanResultCallback = scanResultCallback;
        this.mLogEnable = logEnable;
        this.mBleMtu = bleMtu;
        // The Handler is created in onLooperPrepared, which runs on the new thread once its looper
        // exists, so RSSI reads are posted to that thread rather than the caller's.
        HandlerThread mHandlerThread = new HandlerThread("") {
            @Override
            protected void onLooperPrepared() {
                mRssiHandler = new Handler(getLooper());
            }
        };
        mHandlerThread.start();
    }

    /**
     * Forwards an activity result to the manager and ignores it when there is no manager.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mBleManager != null) {
            mBleManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void registerBleReceiver(Context context) {
        if (context == null) {
            return;
        }
        mContect = context;
        // One receiver instance, constructed with this client, is reused across registrations.
        if (mReceiver == null) {
            mReceiver = new BluetoothStateReceiver(this);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registered on the application context; onDestroy unregisters from the same context.
        context.getApplicationContext().registerReceiver(mReceiver, filter);
    }

    @Override
    public boolean isBluetoothAdapterOn() {
        return mBleManager.isBluetoothStateOn();
    }

    @Override
    public void stopScan() {
        mBleManager.stopScan();
    }

    @Override
    public void connectToIMEI(String imei) {
        mBleManager.connectToIMEI(imei);
    }

    @Override
    public void connectToIMEI(String imei, boolean autoConnect) {
        mBleManager.connectToIMEI(imei, autoConnect);
    }

    @Override
    public void disConnect() {
        mBleManager.disconnect();
    }

    @Override
    public void setAcc(boolean open, BleCallback bleCallback) {
        // The payload is one byte, inverted from the flag. For example, setAcc(true, cb) sends
        // SET_ACC with {0x00} and setAcc(false, cb) sends {0x01}; setDefend, setSaddle,
        // setBackWheel and setStoreModel use the same encoding.
        byte[] cmd = mBleCmd.buildCmd(BleCmd.SET_ACC, new byte[]{(byte) (open ? 0x00 : 0x01)});
        mBleManager.send(cmd, bleCallback);
    }

    @Override
    public void setDefend(boolean open, BleCallback bleCallback) {
        byte[] cmd = mBleCmd.buildCmd(BleCmd.SET_DEFEND, new byte[]{(byte) (open ? 0x00 : 0x01)});
        mBleManager.send(cmd, bleCallback);
    }

    @Override
    public void setSaddle(boolean open, BleCallback bleCallback) {
        byte[] cmd = mBleCmd.buildCmd(BleCmd.SET_SADDLE, new byte[]{(byte) (open ? 0x00 : 0x01)});
        mBleManager.send(cmd, bleCallback);
    }

    @Override
    public void setBackWheel(boolean open, BleCallback bleCallback) {
        byte[] cmd = mBleCmd.buildCmd(BleCmd.SET_BACK_WHEEL, new byte[]{(byte) (open ? 0x00 : 0x01)});
        mBleManager.send(cmd, bleCallback);
    }

    @Override
    public void setStoreModel(boolean open, BleCallback bleCallback) {
        byte[] cmd = mBleCmd.buildCmd(BleCmd.SET_STORE, new byte[]{(byte) (open ? 0x00 : 0x01)});
        mBleManager.send(cmd, bleCallback);
    }

    @Override
    public void setApn(String apnName, String username, String password, BleCallback bleCallback) {
        // Joins the three fields with commas, so ("net", "user", "pw") gives "net,user,pw". That
        // text is encoded with the platform default charset as the SET_APN payload.
        String contact = TextUtils.join(",", Arrays.asList(apnName, username, password));
        byte[] params = TextUtils.isEmpty(contact) ? new byte[0] : contact.getBytes();
        byte[] cmd = mBleCmd.buildCmd(BleCmd.SET_APN, params);
        mBleManager.send(cmd, bleCallback);
    }

    @Override
    public void findCar(BleCallback bleCallback) {
        // Sound type 0x05 with trailing byte 0x14 (20), the same bytes that findCar(20, cb)
        // produces.
        byte[] cmd = mBleCmd.buildCmd(BleCmd.SET_VOICE, new byte[]{0x05}, (byte) 0x14);
        mBleManager.send(cmd, bleCallback);
    }

    @Override
    public void playSound(int type, BleCallback bleCallback) {
        // Only the low 8 bits of type are sent, so a type of 261 encodes as 0x05.
        byte[] cmd = mBleCmd.buildCmd(BleCmd.SET_VOICE, new byte[]{(byte) type});
        mBleManager.send(cmd, bleCallback);
    }

    @Override
    public void stalled(BleCallback bleCallback) {
        // STALLED, GET_STATUS, REBOOT, SHUTDOWN, GPS and DETAIL_INFO each go out with an empty
        // payload.
        byte[] cmd = mBleCmd.buildCmd(BleCmd.STALLED, new byte[]{});
        mBleManager.send(cmd, bleCallback);
    }

    @Override
    public void getStatus(BleCallback bleCallback) {
        byte[] cmd = mBleCmd.buildCmd(BleCmd.GET_STATUS, new byte[]{});
        mBleManager.send(cmd, bleCallback);
    }

    @Override
    public void restart(BleCallback bleCallback) {
        byte[] cmd = mBleCmd.buildCmd(BleCmd.REBOOT, new byte[]{});
        mBleManager.send(cmd, bleCallback);
    }

    @Override
    public void shutdown(BleCallback bleCallback) {
        byte[] cmd = mBleCmd.buildCmd(BleCmd.SHUTDOWN, new byte[]{});
        mBleManager.send(cmd, bleCallback);
    }

    @Override
    public void getGPSInfo(BleCallback bleCallback) {
        byte[] cmd = mBleCmd.buildCmd(BleCmd.GPS, new byte[]{});
        mBleManager.send(cmd, bleCallback);
    }

    @Override
    public void getDetailInfo(BleCallback bleCallback) {
        byte[] cmd = mBleCmd.buildCmd(BleCmd.DETAIL_INFO, new byte[]{});
        mBleManager.send(cmd, bleCallback);
    }

    @Override
    public void setAcc(boolean open, VoiceConfig voiceModel, BleCallback bleCallback) {
        // Same flag byte as setAcc(boolean, cb), plus the VoiceConfig bytes as a third argument,
        // or null when no config is given.
        byte[] cmd = mBleCmd.buildCmd(BleCmd.SET_ACC, new byte[]{(byte) (open ? 0x00 : 0x01)}, voiceModel != null ? voiceModel.toByteArray() : null);
        mBleManager.send(cmd, bleCallback);
    }

    @Override
    public void setDefend(boolean open, VoiceConfig voiceModel, BleCallback bleCallback) {
        byte[] cmd = mBleCmd.buildCmd(BleCmd.SET_DEFEND, new byte[]{(byte) (open ? 0x00 : 0x01)}, voiceModel != null ? voiceModel.toByteArray() : null);
        mBleManager.send(cmd, bleCallback);
    }

    @Override
    public void setSaddle(boolean open, VoiceConfig voiceModel, BleCallback bleCallback) {
        byte[] cmd = mBleCmd.buildCmd(BleCmd.SET_SADDLE, new byte[]{(byte) (open ? 0x00 : 0x01)}, voiceModel != null ? voiceModel.toByteArray() : null);
        mBleManager.send(cmd, bleCallback);
    }

    @Override
    public void setBackWheel(boolean open, VoiceConfig voiceModel, BleCallback bleCallback) {
        byte[] cmd = mBleCmd.buildCmd(BleCmd.SET_BACK_WHEEL, new byte[]{(byte) (open ? 0x00 : 0x01)}, voiceModel != null ? voiceModel.toByteArray() : null);
        mBleManager.send(cmd, bleCallback);
    }

    @Override
    public void playSound(int type, int durationS, BleCallback bleCallback) {
        // The duration is cast to a byte, so only its low 8 bits survive: 300 becomes 44, and 200
        // keeps its bit pattern but reads as a negative Java byte.
        byte[] cmd = mBleCmd.buildCmd(BleCmd.SET_VOICE, new byte[]{(byte) type}, (byte) durationS);
        mBleManager.send(cmd, bleCallback);
    }

    @Override
    public void findCar(int bluetoothDuration, BleCallback bleCallback) {
        // Produces the same bytes as playSound(5, bluetoothDuration, cb).
        byte[] cmd = mBleCmd.buildCmd(BleCmd.SET_VOICE, new byte[]{5}, (byte) bluetoothDuration);
        mBleManager.send(cmd, bleCallback);
    }

    /**
     * Set up Bluetooth service UUID for service discovery
     */
    protected UUID serialPortServiceUUid;

    /**
     * Servicing TX Bluetooth UUID
     */
    protected UUID serialPortTxCharacteristicUUid;

    /**
     * Servicing RX Bluetooth UUID
     */
    protected UUID serialPortRxCharacteristicUUid;
    /**
     * Set the token token value
     */
    protected byte[] token;

    /**
     * Filter value for the IMEI in scanned broadcast packets
     */
    protected Long broadcastServicePartialNumber;

    /**
     * Collects optional settings over defaults; build() is the only way to obtain a client because
     * the constructor is private.
     */
    public static final class Builder {
        private int timeout = SCAN_TIME_OUT;
        private BleStateChangeListener bleStateChangeListener = null;
        private byte[] token = DrataliaBleApiClient.TOKEN;
        private Long broadcastServicePartialNumber = 0x5841L;
        private UUID serialPortServiceUUid = SERIAL_PORT_SERVICE_UUID;
        private UUID serialPortTxCharacteristicUUid = SERIAL_PORT_CHARACTERISTIC_TX;
        private UUID serialPortRxCharacteristicUUid = SERIAL_PORT_CHARACTERISTIC_RX;
        private boolean logEnable = false;
        private ScanResultCallback scanResultCallback = null;
        private int readRssiInterval = READ_RSSI_INTERVAL;
        private Context context = null;
        private int bleMtu = MTU_DEFAULT;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the interval of the signal read, unit of milliseconds, the default interval is 0, said not to read signal value
         *
         * @param readRssiInterval
         * @return
         */
        public Builder setReadRssiInterval(int readRssiInterval) {
            this.readRssiInterval = readRssiInterval;
            return this;
        }

        /**
         * Set the token for authentication, you can also use the setToken (int Token) construction
         *
         * @param token token
         * @return
         */
        public Builder setToken(byte[] token) {
            this.token = token;
            return this;
        }

        /**
         * Set the token for authentication, you can also use the setToken (byte [] token) construction
         *
         * @param token token
         * @return
         */
        public Builder setToken(int token) {
            // Encodes the int as 4 bytes in ByteBuffer's default big-endian order, so 0x01020304
            // becomes {0x01, 0x02, 0x03, 0x04}.
            this.token = ByteBuffer.allocate(4).putInt(token).array();
            return this;
        }

        /**
         * Set the filter to scan the broadcast packets in the IMEI
         *
         * @param broadcastServicePartialNumber broadcast IMEI filter value
         * @return
         */
        public Builder setBroadCastPartialNumber(long broadcastServicePartialNumber) {
            this.broadcastServicePartialNumber = broadcastServicePartialNumber;
            return this;
        }

        public Builder setBleStateChangeListener(BleStateChangeListener bleStateChangeListener) {
            this.bleStateChangeListener = bleStateChangeListener;
            return this;
        }

        /**
         * Callback for scan results
         *
         * @param scanResultCallback
         * @return
         */
        public Builder setScanResultCallback(ScanResultCallback scanResultCallback) {
            this.scanResultCallback = scanResultCallback;
            return this;
        }

        /**
         * Setting a Bluetooth service serialPortServiceUUid for service discovery
         *
         * @param serialPortServiceUUid
         * @return
         */
        public Builder setSerialPortServiceUUid(UUID serialPortServiceUUid) {
            this.serialPortServiceUUid = serialPortServiceUUid;
            return this;
        }

        /**
         * Setting a Bluetooth TX serialPortTxCharacteristicUUid for service discovery
         *
         * @param serialPortTxCharacteristicUUid
         * @return
         */
        public Builder setSerialPortTxCharacteristicUUid(UUID serialPortTxCharacteristicUUid) {
            this.serialPortTxCharacteristicUUid = serialPortTxCharacteristicUUid;
            return this;
        }

        /**
         * Setting a Bluetooth RX serialPortRxCharacteristicUUid for service discovery
         *
         * @param serialPortRxCharacteristicUUid
         * @return
         */
        public Builder setSerialPortRxCharacteristicUUid(UUID serialPortRxCharacteristicUUid) {
            this.serialPortRxCharacteristicUUid = serialPortRxCharacteristicUUid;
            return this;
        }

        /**
         * Setting ble mtu
         *
         * @param bleMtu default 23
         * @return
         */
        public Builder setBleMtu(int bleMtu) {
            this.bleMtu = bleMtu;
            return this;
        }

        /**
         * The manager is created and given the callbacks before the receiver is registered, and
         * BleCmd reads the token field that the constructor has just stored.
         */
        public DrataliaBleApiClient build() {
            DrataliaBleApiClient drataliaBleApiClient = new DrataliaBleApiClient(
                    this.context,
                    this.readRssiInterval,
                    this.token,
                    this.broadcastServicePartialNumber,
                    this.serialPortServiceUUid,
                    this.serialPortTxCharacteristicUUid,
                    this.serialPortRxCharacteristicUUid,
                    this.bleStateChangeListener,
                    this.scanResultCallback,
                    this.bleMtu,
                    this.logEnable
            );
            drataliaBleApiClient.mBleManager = new DrataliaBleManager(this.context, drataliaBleApiClient);
            // mSerialPortCallbacks is set by an instance field initializer, so it is already
            // non-null when the constructor returns.
            drataliaBleApiClient.mBleManager.setGattCallbacks(drataliaBleApiClient.mSerialPortCallbacks);
            drataliaBleApiClient.mBleCmd = new BleCmd(drataliaBleApiClient.token);
            drataliaBleApiClient.registerBleReceiver(this.context);
            return drataliaBleApiClient;
        }

    }

    /**
     * Bluetooth listening status callback
     */
    private SerialPortManagerCallbacks mSerialPortCallbacks = new SerialPortManagerCallbacks() {

        @Override
        public void onDeviceConnecting(BluetoothDevice device) {
        }

        @Override
        public void onDeviceConnected(BluetoothGatt bluetoothGatt, BluetoothDevice device) {
            // Starts the RSSI chain only when polling is enabled. Pending reads are cleared first
            // so a reconnect does not leave two chains; then one read is issued, and
            // onReadRemoteRssi schedules each following read.
            if (readRssiInterval > 0 && bluetoothGatt != null) {
                if (mRssiHandler != null) {
                    mRssiHandler.removeCallbacksAndMessages(null);
                }
                bluetoothGatt.readRemoteRssi();
            }
            if (bleStateChangeListener != null) {
                bleStateChangeListener.onConnect(device);
            }
        }

        @Override
        public void onDeviceDisconnecting(BluetoothDevice device) {
        }

        @Override
        public void onDeviceDisconnected(BluetoothGatt bluetoothGatt, BluetoothDevice device) {
            if (bleStateChangeListener != null) {
                bleStateChangeListener.onDisConnect(device);
            }
            // Clearing the handler ends the RSSI chain, so no further read is posted for the
            // dropped connection.
            if (mRssiHandler != null) {
                mRssiHandler.removeCallbacksAndMessages(null);
            }
        }

        @Override
        public void onLinklossOccur(BluetoothDevice device) {
        }

        @Override
        public void onServicesDiscovered(BluetoothDevice device, boolean optionalServicesFound) {
        }

        @Override
        public void onDeviceReady(BluetoothDevice device) {
            // Requests the configured MTU only when it is at least 23: setBleMtu(20) sends no
            // request, while 185 does. The listener is told the device is ready either way.
            if (mBleMtu >= MTU_DEFAULT) {
                requestMtu(mBleMtu);
            }
            if (bleStateChangeListener != null) {
                bleStateChangeListener.onDeviceReady(device);
            }
        }

        @Override
        public void onBondingRequired(BluetoothDevice device) {
        }

        @Override
        public void onBonded(BluetoothDevice device) {
        }

        @Override
        public void onError(BluetoothDevice device, String message, int errorCode) {
            if (bleStateChangeListener != null) {
                bleStateChangeListener.onError(device, message, errorCode);
            }
        }

        @Override
        public void onDeviceNotSupported(BluetoothDevice device) {
        }

        @Override
        public boolean shouldEnableBatteryLevelNotifications(BluetoothDevice device) {
            // Declines battery level notifications for every device.
            return false;
        }

        @Override
        public void onBatteryValueReceived(BluetoothDevice device, int value) {
        }

        @Override
        public void onReadRemoteRssi(final BluetoothGatt gatt, int rssi, int status) {
            // Reports the value whatever the status is.
            if (bleStateChangeListener != null) {
                bleStateChangeListener.onReadRemoteRssi(rssi);
            }
            // Replaces any pending read with one posted readRssiInterval milliseconds later on the
            // handler thread. For example, 1000 gives one read per second for as long as reads
            // keep returning.
            if (mRssiHandler != null && readRssiInterval > 0) {
                mRssiHandler.removeCallbacksAndMessages(null);
                mRssiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gatt.readRemoteRssi();
                    }
                }, readRssiInterval);
            }
        }
    };

    /**
     * Receives adapter state codes and passes them straight to the listener, if one was set.
     */
    public void onBleAdapterStateChanged(int state) {
        if (bleStateChangeListener != null) {
            bleStateChangeListener.onBleAdapterStateChanged(state);
        }
    }

    /**
     * Release resources, destroyed until the disconnection
     */
    public void onDestroy() {
        // Tears down and disconnects any open connection.
        onDestroy(true);
    }

    /**
     * Release resources
     *
     * @param disconnect In the event of a connection, whether to disconnect
     */
    public void onDestroy(boolean disconnect) {
        // Releases the manager first, then stops the RSSI thread by quitting its looper, then
        // unregisters the receiver from the application context it was registered on. Once the
        // looper has quit, later posts to the handler are dropped.
        mBleManager.onDestroy(disconnect);
        if (mRssiHandler != null) {
            mRssiHandler.removeCallbacksAndMessages(null);
            mRssiHandler.getLooper().quit();
        }
        if (mReceiver != null && mContect != null) {
            mContect.getApplicationContext().unregisterReceiver(mReceiver);
        }
    }

}
