/* Stand-in for the Weex SDK (a JS engine and renderer, not served): only what this app calls. */
package com.taobao.weex.ui.component;

import android.content.Context;
import android.view.View;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;

import java.util.Map;

/** A native view that a page's element renders into. */
public class WXComponent<T extends View> {
    private final WXSDKInstance mInstance;
    private final BasicComponentData mBasicComponentData;
    private T mHost;

    /**
     * This stub ignores parent and isLazy, which the real component keeps.
     */
    public WXComponent(WXSDKInstance instance, WXVContainer parent, boolean isLazy,
                       BasicComponentData basicComponentData) {
        mInstance = instance;
        mBasicComponentData = basicComponentData;
    }

    public Map<String, Object> getAttrs() {
        return mBasicComponentData.getAttrs();
    }

    public Context getContext() {
        return mInstance.getContext();
    }

    public T getHostView() {
        return mHost;
    }

    protected T initComponentHostView(Context context) {
        return null;
    }

    /** The renderer builds the host view, then hands the element's attributes to it. */
    public void createView() {
        mHost = initComponentHostView(getContext());
        for (Map.Entry<String, Object> attr : getAttrs().entrySet()) {
            setProperty(attr.getKey(), attr.getValue());
        }
    }

    /**
     * This stub handles no key, unlike the real component, which applies common keys such as
     * disabled and visibility.
     */
    protected boolean setProperty(String key, Object param) {
        return false;
    }
}
