/*
 * Turns system Bluetooth on/off broadcasts into a Weex global event whose payload is {"state":
 * "on"} or {"state": "off"}, sent under the module's current state-change key. The module
 * registers it as a receiver and also calls onReceive directly with states reported by its BLE
 * client.
 */
package com.dratalia.inspections.weex.Module.bluetoothgatt;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class BluetoothStateReceiver extends BroadcastReceiver {

    /**
     * Held weakly so a registered receiver does not keep the module alive; onReceive does nothing
     * once the module is collected.
     */
    private WeakReference<WXBluetoothToolModule> moduleRef;

    public BluetoothStateReceiver(WXBluetoothToolModule mod) {
        this.moduleRef = new WeakReference<>(mod);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The context argument is never read, which lets the module pass null when it calls this
        // method directly.
        String action = intent.getAction();
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            if (moduleRef == null || moduleRef.get() == null) {
                return;
            }
            WXBluetoothToolModule mod = moduleRef.get();
            // A missing extra yields ERROR, which matches no case, so nothing is fired; the
            // turning-on and turning-off states are ignored the same way.
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            HashMap<String, Object> result = null;
            switch (state) {
                case BluetoothAdapter.STATE_OFF:
                    result = new HashMap<>();
                    result.put("state", "off");
                    if (mod.mWXSDKInstance != null) {
                        // The key is read at fire time, so events follow the latest
                        // setupdateStateListener call.
                        mod.mWXSDKInstance.fireGlobalEventCallback(mod.getStateChangeKey(), result);
                    }
                    break;
                case BluetoothAdapter.STATE_ON:
                    result = new HashMap<>();
                    result.put("state", "on");
                    if (mod.mWXSDKInstance != null) {
                        mod.mWXSDKInstance.fireGlobalEventCallback(mod.getStateChangeKey(), result);
                    }
                    break;
            }

        }
    }

}
