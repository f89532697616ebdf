/*
 * Bridges a Weex page's JavaScript to a BLE client. Each @JSMethod either runs one client command
 * and answers its JSCallback once with "success" or "fail", or stores a callback that later client
 * events answer. The client is built lazily by initApiClient with this object as both its state
 * listener and its scan listener. Its events (onConnect, onDisConnect, onDeviceReady,
 * onReadRemoteRssi, onResult) then update the isConnect flag, answer the stored callbacks and fire
 * global events. Event names are fixed prefixes plus suffixes the page sets. Most commands do not
 * build the client themselves and answer "fail" until onActivityCreate, getBluetoothState,
 * connectToIMEI or startDiscoverToPeripherals has built it; onActivityDestroy drops it.
 */
package com.dratalia.inspections.weex.Module.bluetoothgatt;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.cyvivan.sdk.DrataliaBleApiClient;
import com.cyvivan.sdk.ble.model.Response;
import com.cyvivan.sdk.ble.scanner.ScanResult;
import com.cyvivan.sdk.listeners.BleCallback;
import com.cyvivan.sdk.listeners.BleStateChangeListener;
import com.cyvivan.sdk.listeners.ScanResultCallback;
import com.cyvivan.sdk.utils.Util;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WXBluetoothToolModule extends WXModule implements BleStateChangeListener, ScanResultCallback {

    /**
     * Request code for the enable-Bluetooth prompt; onActivityResult reacts only to results
     * carrying this code.
     */
    public static final int REQUEST_CODE = 20018;

    private DrataliaBleApiClient apiClient;
    /**
     * Set by onConnect and cleared by onDisConnect; isBLEConnected reports this flag without
     * asking the client.
     */
    private boolean isConnect = false;
    private BluetoothStateReceiver mReceiver;
    /**
     * Global event name prefixes. The setter methods append a page-chosen suffix, and each event
     * uses whatever value the field holds when it fires.
     */
    private String mDisconnectKey = "bluetoothDisconnect_";
    private String mStateChangeKey = "bluetoothStateUpdate_";
    private String mRssiChangeKey = "bluetoothRSSI_";
    /**
     * Pending answer for connectToIMEI. It is invoked once, by onDeviceReady with "success" or by
     * onDisConnect with "fail", and then cleared.
     */
    private JSCallback onDeviceReadyCallback;
    /**
     * Kept-alive scan callback that each onResult invokes again, until stopScan, bluetoothRelease
     * or onActivityDestroy clears it.
     */
    private JSCallback mJsScanCallback = null;
    /**
     * Stored by openBluetoothAdapter. It receives "open" from onActivityResult and then "ready"
     * from onDeviceReady, which clears it.
     */
    private JSCallback openAndConnectCallback;
    /**
     * Filter state for the connected device's RSSI. The values -1 and 0 mark it as not yet seeded,
     * and onReadRemoteRssi replaces them on the first reading.
     */
    private double kalmanP = -1;
    private double kalmanRssi = 0;
    /**
     * Per-device filter state as (P, estimate), keyed by the id from convertAddrToImei; entries
     * are only added or replaced, never removed.
     */
    private HashMap<String, Pair<Double, Double>> mRssiMap = new HashMap<>();

    @Override
    public void onActivityCreate() {
        super.onActivityCreate();
        Context context = mWXSDKInstance.getContext();
        // A non-Activity context still gets a client but no receiver. mReceiver then stays null,
        // so onBleAdapterStateChanged forwards the client's state events instead.
        initApiClient(context);
        Log.e("bleTool", "onCreate Called");
        if (context instanceof Activity) {
            mReceiver = new BluetoothStateReceiver(WXBluetoothToolModule.this);
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            // The receiver holds this module weakly and is unregistered in onActivityDestroy.
            context.registerReceiver(mReceiver, filter);
        }
    }

    /**
     * Builds the client only when none exists, so repeated calls keep the current one until
     * onActivityDestroy nulls it. It is given this object as both listeners and a read-RSSI
     * interval of 1000.
     */
    public void initApiClient(Context context) {
        if (apiClient == null) {
            DrataliaBleApiClient.Builder builder = new DrataliaBleApiClient.Builder(context);
            builder.setBleStateChangeListener(this);
            builder.setScanResultCallback(this);
            builder.setReadRssiInterval(1000);
            apiClient = builder.build();
        }
    }

    /**
     * Nothing is invoked at once. When there is no adapter or it is already on, the callback is
     * only stored and waits for onDeviceReady. Otherwise the system enable prompt starts under
     * REQUEST_CODE, which needs the page context to be an Activity because of the cast.
     */
    @JSMethod()
    public void openBluetoothAdapter(JSCallback callback) {
        openAndConnectCallback = callback;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && !adapter.isEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, REQUEST_CODE);
        }
    }


    @Override
    public void onBleAdapterStateChanged(int i) {
        // The SDK reports every adapter state; sent as the module's receiver sends it, unless that
        // receiver is registered (onActivityCreate) and sends it already.
        if (mReceiver == null) {
            new BluetoothStateReceiver(this).onReceive(null,
                    new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, i));
        }
    }

    @Override
    public void onConnect(BluetoothDevice bluetoothDevice) {
        // Only the flag changes here; the page learns of readiness from onDeviceReady.
        isConnect = true;
        Log.e("bleTool", "connect Called");
    }

    @Override
    public void onDisConnect(BluetoothDevice bluetoothDevice) {
        isConnect = false;
        // Fires the disconnect event with no payload under the current key. It then fails any
        // connectToIMEI still waiting, so a link lost before readiness is answered "fail" exactly
        // once.
        mWXSDKInstance.fireGlobalEventCallback(mDisconnectKey, null);
        Log.e("bleTool", "disconnect Called");
        if (onDeviceReadyCallback != null) {
            Map<String, String> result = new HashMap<>(1);
            result.put("result", "fail");
            onDeviceReadyCallback.invoke(result);
            onDeviceReadyCallback = null;
        }
    }

    @Override
    public void onError(BluetoothDevice bluetoothDevice, String s, int i) {

    }

    @Override
    public void onDeviceReady(BluetoothDevice bluetoothDevice) {
        // Both pending callbacks are answered and cleared, so a repeated ready event reaches
        // neither of them.
        if (onDeviceReadyCallback != null) {
            Map<String, String> result = new HashMap<>(1);
            result.put("result", "success");
            onDeviceReadyCallback.invoke(result);
            onDeviceReadyCallback = null;
        }
        if (openAndConnectCallback != null) {
            Map<String, String> result = new HashMap<>(1);
            result.put("state", "ready");
            openAndConnectCallback.invokeAndKeepAlive(result);
            openAndConnectCallback = null;
        }
        Log.e("bleTool", "ready Called");
    }

    @Override
    public void onReadRemoteRssi(int i) {

        Log.d("read Rssi : ", " " + i);

        HashMap<String, Object> result = new HashMap<>();

        if (kalmanP == -1) {
            kalmanP = 10;
        }

        if (kalmanRssi == 0) {
            kalmanRssi = i;
        }

        // The filter is rebuilt on each reading from the saved P and estimate, with the fixed 9
        // and 100; onResult builds it the same way for each device.
        Util.Kalman kalman = new Util.Kalman(kalmanP, 9,
                100, kalmanRssi);
        kalmanRssi = kalman.KalmanFilter(i);
        kalmanP = kalman.getP();


        // The estimate is cast to int, which truncates toward zero, so -70.8 is sent as -70.
        result.put("rssi", (int) kalmanRssi);

        result.put("result", "success");
        if (mWXSDKInstance != null) {
            // Uses the name last set by setBluetoothRSSI, which is the same event name onResult
            // fires.
            mWXSDKInstance.fireGlobalEventCallback(mRssiChangeKey, result);
        }
    }

    @Override
    public void onResult(ScanResult scanResult) {
        Log.e("bleTool", "scan device: " + scanResult.getDevice() + " rssi: " + scanResult.getRssi());

        HashMap<String, Object> map = new HashMap<>();
        // The device's string form serves as the address, and convertAddrToImei reverses its
        // colon-separated groups.
        String imei = convertAddrToImei(scanResult.getDevice().toString());
        map.put("deviceId", imei);

        double estimate = scanResult.getRssi();
        double p = 10;
        if (mRssiMap.containsKey(imei)) {
            Pair<Double, Double> state = mRssiMap.get(imei);
            // first is P and second is the estimate, the same order the put below stores.
            p = state.first;
            estimate = state.second;
        }

        // Argument order matches onReadRemoteRssi: the stored getP() value first, the previous
        // estimate last. A device not yet seen starts with P 10, seeded with its own raw RSSI.
        Util.Kalman kalman = new Util.Kalman(p, 9, 100, estimate);
        double newEstimate = kalman.KalmanFilter(scanResult.getRssi());
        double newP = kalman.getP();
        mRssiMap.put(imei, new Pair<>(newP, newEstimate));
        // Truncated to int, as in onReadRemoteRssi.
        map.put("rssi", (int) newEstimate);

        HashMap<String, Object> result = new HashMap<>();
        result.put("result", "success");
        result.put("data", map);
        if (mJsScanCallback != null) {
            mJsScanCallback.invokeAndKeepAlive(result);
        }
        if (mWXSDKInstance != null) {
            // Scan results share the RSSI event name with onReadRemoteRssi. A listener on that
            // name therefore gets two shapes: one with "data", and one with "rssi" at the top
            // level.
            mWXSDKInstance.fireGlobalEventCallback(mRssiChangeKey, result);
        }
    }

    /**
     * BluetoothStateReceiver reads this at fire time, so a later setupdateStateListener changes
     * where state events go.
     */
    public String getStateChangeKey() {
        return mStateChangeKey;
    }

    @JSMethod()
    public void getBluetoothState(JSCallback callback) {
        Map<String, String> result = new HashMap<>();
        Log.e("bleTool", "bluetooth state");
        initApiClient(mWXSDKInstance.getContext());
        if (apiClient != null) {
            result.put("state", apiClient.isBluetoothAdapterOn() ? "on" : "off");
            Log.e("bleTool", result.get("state"));
        } else {
            result.put("state", "off");
        }
        if (callback != null) {
            callback.invoke(result);
        }
    }

    @JSMethod()
    public void isBLEConnected(JSCallback callback) {
        if (callback != null) {
            Map<String, String> result = new HashMap<>(1);
            result.put("result", isConnect ? "success" : "fail");
            callback.invoke(result);
        }
    }

    @JSMethod
    public void setBluetoothRSSI(String imei) {
        // Replaces the suffix, so the key names only the latest device.
        mRssiChangeKey = "bluetoothRSSI_" + imei;
    }

    @JSMethod()
    public void connectToIMEI(String imei, JSCallback callback) {
        if (mWXSDKInstance == null) {
            return;
        }
        final Context context = mWXSDKInstance.getContext();
        if (apiClient == null) {
            if (context != null && !(context instanceof Activity && ((Activity) context).isFinishing())) {
                initApiClient(context);
            } else {
                return;
            }
        }

        // Replaces any earlier pending callback, which then is never answered.
        onDeviceReadyCallback = callback;
        Log.e("bleTool", "connect to : " + imei);

        if (apiClient != null) {
            Dexter.withActivity((Activity) context)
                    .withPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    .withListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {
                            // The connect outcome comes back through the listener methods, not
                            // through this call.
                            apiClient.connectToIMEI(imei);
                        }

                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {
                            // On denial only a toast is shown, and the stored callback stays
                            // pending.
                            Toast.makeText(context, "请前往设置打开定位权限", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                            // 用户请求权限，弹出权限对话框
                            Toast.makeText(context, "请前往设置打开定位权限", Toast.LENGTH_SHORT).show();
                            if (token != null) {
                                // Lets Dexter go on to the system permission dialog after the
                                // toast.
                                token.continuePermissionRequest();
                            }
                        }
                    }).check();
        } else {
            Map<String, String> result = new HashMap<>(1);
            result.put("result", "fail");
            if (callback != null) {
                callback.invoke(result);
                onDeviceReadyCallback = null;
            }
        }

    }

    @JSMethod()
    public void lockOff(JSCallback callback) {

        Log.e("bleTool", "lock off ");

        // The map is filled inside the client callback, so the answer goes out when the client
        // responds, not when this method returns. A null response or any code other than 0 gives
        // "fail".
        final Map<String, String> result = new HashMap<>();

        if (apiClient != null) {
            apiClient.setDefend(true, new BleCallback() {
                @Override
                public void onResponse(Response response) {
                    result.put("result", response != null && response.code == 0 ? "success" : "fail");
                    if (callback != null) {
                        callback.invoke(result);
                    }
                }
            });
        } else {
            result.put("result", "fail");
            if (callback != null) {
                callback.invoke(result);
            }
        }
    }

    @JSMethod()
    public void lockOn(JSCallback callback) {

        Log.e("bleTool", "lock on ");
        final Map<String, String> result = new HashMap<>();
        if (apiClient != null) {
            apiClient.setDefend(false, new BleCallback() {
                @Override
                public void onResponse(Response response) {
                    result.put("result", response != null && response.code == 0 ? "success" : "fail");

                    if (callback != null) {
                        callback.invoke(result);
                    }
                }
            });
        } else {
            result.put("result", "fail");
            if (callback != null) {
                callback.invoke(result);
            }
        }

    }

    @JSMethod()
    public void setDefend(boolean lock, JSCallback callback) {
        final Map<String, String> result = new HashMap<>();
        if (apiClient != null) {
            apiClient.setDefend(lock, new BleCallback() {
                @Override
                public void onResponse(Response response) {
                    result.put("result", response != null && response.code == 0 ? "success" : "fail");
                    if (callback != null) {
                        callback.invoke(result);
                    }
                }
            });
        } else {
            result.put("result", "fail");
            if (callback != null) {
                callback.invoke(result);
            }
        }
    }

    @JSMethod()
    public void findCar(JSCallback callback) {

        final Map<String, String> result = new HashMap<>();
        if (apiClient != null) {
            apiClient.findCar(new BleCallback() {
                @Override
                public void onResponse(Response response) {
                    result.put("result", response != null && response.code == 0 ? "success" : "fail");
                    if (callback != null) {
                        callback.invoke(result);
                    }
                }
            });
        } else {
            result.put("result", "fail");
            if (callback != null) {
                callback.invoke(result);
            }
        }

    }

    @JSMethod()
    public void setAcc(boolean on, JSCallback callback) {
        final Map<String, String> result = new HashMap<>();
        if (apiClient != null) {
            apiClient.setAcc(on, new BleCallback() {
                @Override
                public void onResponse(Response response) {
                    // Besides answering, this logs the raw response here and a fixed marker in the
                    // no-client branch.
                    result.put("result", response != null && response.code == 0 ? "success" : "fail");
                    Log.d("123", String.valueOf(response));
                    if (callback != null) {
                        callback.invoke(result);
                    }
                }
            });
        } else {
            result.put("result", "fail");
            Log.d("123", "12345678");
            if (callback != null) {
                callback.invoke(result);
            }
        }
    }

    @JSMethod()
    public void setBackWheel(boolean on, JSCallback callback) {
        final Map<String, String> result = new HashMap<>();
        if (apiClient != null) {
            apiClient.setBackWheel(on, new BleCallback() {
                @Override
                public void onResponse(Response response) {
                    result.put("result", response != null && response.code == 0 ? "success" : "fail");
                    if (callback != null) {
                        callback.invoke(result);
                    }
                }
            });
        } else {
            result.put("result", "fail");
            if (callback != null) {
                callback.invoke(result);
            }
        }
    }

    @JSMethod()
    public void playSound(String tone, JSCallback callback) {
        final Map<String, String> result = new HashMap<>();
        if (apiClient != null) {
            // Integer.decode parses the tone, so "10", "0x0A" and "#A" all give 10 and "012" is
            // octal for 10. A non-numeric string throws before any callback is invoked.
            apiClient.playSound(Integer.decode(tone), new BleCallback() {
                @Override
                public void onResponse(Response response) {
                    result.put("result", response != null && response.code == 0 ? "success" : "fail");
                    if (callback != null) {
                        callback.invoke(result);
                    }
                }
            });
        } else {
            result.put("result", "fail");
            if (callback != null) {
                callback.invoke(result);
            }
        }
    }

    @JSMethod()
    public void getDeviceStatus(JSCallback cb) {

        final Map<String, Object> result = new HashMap<>();
        if (apiClient != null) {
            apiClient.getStatus(new BleCallback() {
                @Override
                public void onResponse(Response response) {

                    result.put("result", response != null && response.code == 0 ? "success" : "fail");
                    HashMap<String, Object> data = new HashMap<>();
                    if (response != null) {
                        try {
                            JSONObject obj = new JSONObject(response.status);
                            data.put("gsm", obj.getString("gsm"));
                            data.put("defend", obj.getString("defend"));
                            data.put("wheelLock", obj.getString("wheelLock"));
                            data.put("acc", obj.getString("acc"));
                            data.put("seatLock", obj.getString("seatLock"));
                            data.put("voltageMv", obj.getString("voltageMv"));
                            result.put("data", data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            result.put("data", null);
                        }
                    } else {
                        result.put("data", null);
                    }
                    if (cb != null) {
                        cb.invoke(result);
                    }
                }
            });
        } else {
            result.put("result", "fail");
            if (cb != null) {
                cb.invoke(result);
            }
        }

    }

    @JSMethod()
    public void stalled(JSCallback callback) {
        final Map<String, String> result = new HashMap<>();
        if (apiClient != null) {
            apiClient.stalled(new BleCallback() {
                @Override
                public void onResponse(Response response) {
                    result.put("result", response != null && response.code == 0 ? "success" : "fail");
                    if (callback != null) {
                        callback.invoke(result);
                    }
                }
            });
        } else {
            result.put("result", "fail");
            if (callback != null) {
                callback.invoke(result);
            }
        }
    }

    @JSMethod()
    public void openBatBox(JSCallback callback) {
        final Map<String, String> result = new HashMap<>();
        if (apiClient != null) {
            apiClient.setSaddle(true, new BleCallback() {
                @Override
                public void onResponse(Response response) {
                    result.put("result", response != null && response.code == 0 ? "success" : "fail");
                    if (callback != null) {
                        callback.invoke(result);
                    }
                }
            });
        } else {
            result.put("result", "fail");
            if (callback != null) {
                callback.invoke(result);
            }
        }

    }

    @JSMethod()
    public void closeBatBox(JSCallback callback) {
        final Map<String, String> result = new HashMap<>();
        if (apiClient != null) {
            apiClient.setSaddle(false, new BleCallback() {
                @Override
                public void onResponse(Response response) {
                    result.put("result", response != null && response.code == 0 ? "success" : "fail");
                    if (callback != null) {
                        callback.invoke(result);
                    }
                }
            });
        } else {
            result.put("result", "fail");
            if (callback != null) {
                callback.invoke(result);
            }
        }

    }

    @JSMethod()
    public void setBackSeat(boolean open, JSCallback callback) {
        final Map<String, String> result = new HashMap<>();
        if (apiClient != null) {
            apiClient.setSaddle(open, new BleCallback() {
                @Override
                public void onResponse(Response response) {
                    result.put("result", response != null && response.code == 0 ? "success" : "fail");
                    if (callback != null) {
                        callback.invoke(result);
                    }
                }
            });
        } else {
            result.put("result", "fail");
            if (callback != null) {
                callback.invoke(result);
            }
        }

    }

    @JSMethod()
    public void setupdateStateListener(String key) {
        // The state receiver reads the resulting key each time it fires.
        Log.e("bleTool", "setupdateStateListener");
        // Replaces the suffix. Two calls with "a" give "bluetoothStateUpdate_a".
        mStateChangeKey = "bluetoothStateUpdate_".concat(key);
    }

    @JSMethod()
    public void setDisconnectListener(String key) {
        Log.e("bleTool", "setDisconnectListener");
        // Replaces the suffix like setupdateStateListener; onDisConnect uses the resulting key.
        mDisconnectKey = "bluetoothDisconnect_".concat(key);
    }


    @JSMethod()
    public void bluetoothRelease() {
        Log.e("bleTool", "bluetoothRelease called");
        if (apiClient != null) {
            apiClient.disConnect();
            apiClient.stopScan();
        }
        mJsScanCallback = null;
    }

    @JSMethod()
    public void disconnectBluetooth() {
        Log.e("bleTool", "disconnectBluetooth called");
        if (apiClient != null) {
            apiClient.disConnect();
        }
        onDeviceReadyCallback = null;
    }

    @JSMethod()
    public void stopScan() {
        Log.e("bleTool", "stopScan called");
        if (apiClient != null) {
            apiClient.stopScan();
        }
        mJsScanCallback = null;
    }

    @JSMethod()
    public void startDiscoverToPeripherals(JSCallback callback) {
        Log.e("bleTool", "start discovery");
        final Context context = mWXSDKInstance.getContext();
        if (apiClient == null) {
            initApiClient(context);
        }
        mJsScanCallback = callback;

        if (context instanceof Activity) {
            Dexter.withActivity((Activity) context)
                    .withPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    .withListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {
                            apiClient.connectToIMEI("");
                        }

                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {
                            Toast.makeText(context, "请前往设置打开定位权限", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                            // 用户请求权限，弹出权限对话框
                            Toast.makeText(context, "请前往设置打开定位权限", Toast.LENGTH_SHORT).show();
                            if (token != null) {
                                token.continuePermissionRequest();
                            }
                        }
                    }).check();
        }

    }


    @Override
    public void onActivityDestroy() {
        Log.e("bleTool", "onActivityDestroy called");
        if (apiClient != null) {
            apiClient.onDestroy(false);
            apiClient = null;
        }
        if (mWXSDKInstance != null && mReceiver != null) {
            try {
                mWXSDKInstance.getContext().unregisterReceiver(mReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        mJsScanCallback = null;
        super.onActivityDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            if (openAndConnectCallback != null) {
                Map<String, String> result = new HashMap<>(1);
                result.put("state", "open");
                openAndConnectCallback.invokeAndKeepAlive(result);
            }
        }
    }

    /**
     * Reverses the colon-separated groups and joins them with no separators, so
     * "AA:BB:CC:DD:EE:FF" gives "FFEEDDCCBBAA". Null or empty input gives "", and an address
     * without colons comes back unchanged.
     */
    public String convertAddrToImei(String address) {
        if (TextUtils.isEmpty(address)) {
            return "";
        }
        List<String> array = Arrays.asList(address.split(":"));
        // Reversing works on the fixed-size list from Arrays.asList because it only swaps
        // elements.
        Collections.reverse(array);
        StringBuilder sb = new StringBuilder();
        for (String s : array) {
            sb.append(s);
        }
        return sb.toString();
    }
}
