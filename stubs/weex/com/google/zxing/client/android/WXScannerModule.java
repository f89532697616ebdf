/* Stand-in for the zxing scanner plug-in's module (not served): the registered type, no camera. */
package com.google.zxing.client.android;

import com.taobao.weex.common.WXModule;

public class WXScannerModule extends WXModule {
}
