/* Stand-in for the weex-amap plug-in's map element (not served): the registered type with the base constructor; it draws nothing. */
package com.alibaba.weex.amap.component;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

public class WXMapCircleComponent extends WXComponent {
    public WXMapCircleComponent(WXSDKInstance instance, WXVContainer parent, boolean isLazy, BasicComponentData basicComponentData) {
        super(instance, parent, isLazy, basicComponentData);
    }
}
