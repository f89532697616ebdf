/*
 * A Weex component whose constructor only hands its arguments to WXComponent, adding no behaviour
 * of its own.
 */
package com.dratalia.inspections.weex.Component.web;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

public class WXWeb extends WXComponent {

    public WXWeb(WXSDKInstance instance, WXVContainer parent, boolean isLazy, BasicComponentData basicComponentData) {
        super(instance, parent, isLazy, basicComponentData);
    }
}
