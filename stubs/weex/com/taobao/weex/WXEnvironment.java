/* Stand-in for the Weex SDK (a JS engine and renderer, not served): only what this app calls. */
package com.taobao.weex;

import android.app.Application;

public class WXEnvironment {
    static Application sApplication;

    public static Application getApplication() {
        return sApplication;
    }
}
