/* Stand-in for the Weex SDK (a JS engine and renderer, not served): only what this app calls. */
package com.taobao.weex;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXRenderStrategy;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One rendered page. The stand-in runs no JS: a readable bundle renders as an empty root view, and
 * the page's calls reach the modules through callModuleMethod, as Weex's bridge hands them on.
 */
public class WXSDKInstance {
    private final Context mContext;
    private IWXRenderListener mRenderListener;
    private View mRootView;
    private final Map<String, WXModule> mModules = new LinkedHashMap<>();
    /** Every global event fired to the page, in order, with its data. */
    public final List<Map.Entry<String, Map<String, Object>>> globalEvents = new ArrayList<>();

    public WXSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /** The rendered page's root view; null until a bundle has rendered. */
    public View getContainerView() {
        return mRootView;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        mRenderListener = listener;
    }

    public void renderByUrl(String pageName, String url, Map<String, Object> options, String jsonInitData,
                            WXRenderStrategy flag) {
        File bundle = url == null ? null : new File(Uri.parse(url).getPath());
        // Only a readable local file renders. An http or https URL, which Weex would download,
        // ends in onException here.
        if (bundle == null || !bundle.canRead()) {
            if (mRenderListener != null) {
                mRenderListener.onException(this, "-1001", "degradeToH5|createInstance fail|wx_create_instance_error");
            }
            return;
        }
        // The listener is called at once on the caller's thread, where Weex renders
        // asynchronously. This view is never laid out, so onRenderSuccess always gets 0 by 0.
        mRootView = new FrameLayout(mContext);
        if (mRenderListener != null) {
            mRenderListener.onViewCreated(this, mRootView);
            mRenderListener.onRenderSuccess(this, mRootView.getWidth(), mRootView.getHeight());
        }
    }

    /** The page calls a module method by the module's registered JS name. */
    public Object callModuleMethod(String moduleName, String methodName, Object... args) {
        WXModule module = mModules.get(moduleName);
        try {
            if (module == null) {
                Class<? extends WXModule> moduleClass = WXSDKEngine.getModules().get(moduleName);
                if (moduleClass == null) {
                    throw new IllegalArgumentException("no module registered as " + moduleName);
                }
                module = moduleClass.getDeclaredConstructor().newInstance();
                module.mWXSDKInstance = this;
                mModules.put(moduleName, module);
            }
            for (Method method : module.getClass().getMethods()) {
                if (method.getName().equals(methodName) && method.isAnnotationPresent(JSMethod.class)
                        && method.getParameterCount() == args.length) {
                    return method.invoke(module, args);
                }
            }
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        throw new IllegalArgumentException("no JS method " + moduleName + "." + methodName);
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        // Only records the event, whereas Weex would deliver it to the page's globalEvent
        // listeners.
        globalEvents.add(new AbstractMap.SimpleEntry<>(eventName, params));
    }

    public void onActivityCreate() {
        for (WXModule module : mModules.values()) {
            module.onActivityCreate();
        }
    }

    public void onActivityResume() {
        for (WXModule module : mModules.values()) {
            module.onActivityResume();
        }
    }

    public void onActivityPause() {
        for (WXModule module : mModules.values()) {
            module.onActivityPause();
        }
    }

    public void onActivityStop() {
        for (WXModule module : mModules.values()) {
            module.onActivityStop();
        }
    }

    public void onActivityDestroy() {
        // Only the modules are told, whereas Weex's onActivityDestroy also destroys the instance.
        for (WXModule module : mModules.values()) {
            module.onActivityDestroy();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (WXModule module : mModules.values()) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }
}
