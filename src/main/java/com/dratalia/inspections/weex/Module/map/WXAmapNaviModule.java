/*
 * Declares an empty WXModule subclass with nothing added to it.
 */
package com.dratalia.inspections.weex.Module.map;

import com.taobao.weex.common.WXModule;

public class WXAmapNaviModule extends WXModule {
}
