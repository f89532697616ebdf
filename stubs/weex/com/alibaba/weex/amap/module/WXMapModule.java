/* Stand-in for the weex-amap plug-in's module (not served): the registered type, no map engine. */
package com.alibaba.weex.amap.module;

import com.taobao.weex.common.WXModule;

/**
 * Declares no JS methods, unlike the plug-in's module.
 */
public class WXMapModule extends WXModule {
}
