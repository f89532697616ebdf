/* Stand-in for the Weex SDK (a JS engine and renderer, not served): only what this app calls. */
package com.taobao.weex.common;

public enum WXRenderStrategy {
    APPEND_ASYNC
}
