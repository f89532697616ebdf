/* Stand-in for the Weex SDK (a JS engine and renderer, not served): only what this app calls. */
package com.taobao.weex;

import android.os.Handler;
import android.os.Looper;

import com.taobao.weex.adapter.IWXImgLoaderAdapter;

public class WXSDKManager {
    private static final WXSDKManager INSTANCE = new WXSDKManager();
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    IWXImgLoaderAdapter imgLoaderAdapter;

    public static WXSDKManager getInstance() {
        return INSTANCE;
    }

    /**
     * Always null here, since nothing in this stub sets the adapter, unlike the real SDK, which
     * returns the one given at initialization.
     */
    public IWXImgLoaderAdapter getIWXImgLoaderAdapter() {
        return imgLoaderAdapter;
    }

    public void postOnUiThread(Runnable runnable, long delayMillis) {
        uiHandler.postDelayed(runnable, delayMillis);
    }
}
