/* Stand-in for the zxing scanner plug-in's element (not served): the registered type with the base constructor; it draws nothing. */
package com.google.zxing.client.weex;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

public class WXScannerComponent extends WXComponent {
    public WXScannerComponent(WXSDKInstance instance, WXVContainer parent, boolean isLazy, BasicComponentData basicComponentData) {
        super(instance, parent, isLazy, basicComponentData);
    }
}
