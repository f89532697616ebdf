package com.dratalia.inspections.weex.Module;

import com.taobao.weex.common.WXModule;

/**
 * A WXModule subclass that adds no members of its own.
 */
public class WXModalUIModule extends WXModule {
}
