/* Stand-in for the Weex SDK (a JS engine and renderer, not served): only what this app calls. */
package com.taobao.weex;

import android.app.Application;

import com.taobao.weex.common.WXException;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Keeps every registration, JS name to class, where a page (or a test playing one) finds it. */
public class WXSDKEngine {
    private static final Map<String, Class<? extends WXModule>> modules = new HashMap<>();
    private static final Map<String, Class<? extends WXComponent>> components = new HashMap<>();

    /**
     * Only stores the application and the image adapter, whereas Weex's initialize also loads and
     * starts its JS framework.
     */
    public static void initialize(Application application, InitConfig config) {
        WXEnvironment.sApplication = application;
        WXSDKManager.getInstance().imgLoaderAdapter = config.getImgAdapter();
    }

    public static boolean registerModule(String moduleName, Class<? extends WXModule> moduleClass) throws WXException {
        // A null name or class throws here, where Weex's registerModule returns false.
        if (moduleName == null || moduleClass == null) {
            throw new WXException("registerModule: name and class are required");
        }
        modules.put(moduleName, moduleClass);
        return true;
    }

    public static boolean registerComponent(String type, Class<? extends WXComponent> clazz) throws WXException {
        if (type == null || clazz == null) {
            throw new WXException("registerComponent: type and class are required");
        }
        components.put(type, clazz);
        return true;
    }

    public static Map<String, Class<? extends WXModule>> getModules() {
        return Collections.unmodifiableMap(modules);
    }

    public static Map<String, Class<? extends WXComponent>> getComponents() {
        return Collections.unmodifiableMap(components);
    }
}
