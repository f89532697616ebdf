/*
 * A Weex module whose body is empty, inheriting WXModule as it is.
 */
package com.dratalia.inspections.weex.Module.bluetoothgatt;

import com.taobao.weex.common.WXModule;

public class WXBluetoothModule extends WXModule {
}
