/*
 * Exposes the build-time JS package name to native code.
 */
package com.dratalia.inspections.weex.Module;

import com.taobao.weex.common.WXModule;
import com.dratalia.inspections.BuildConfig;

public class WXEventModule extends WXModule {

    /**
     * The JS package whose pages this app shows; MainActivity builds its launch page key from it.
     */
    public static String getJsPackageName() {
        // Fixed when the app is built; it cannot change at run time.
        return BuildConfig.JS_PKG;
    }
}
