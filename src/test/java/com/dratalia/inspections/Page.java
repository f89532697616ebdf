/*
 * Test harness for the Weex page tests. It writes a minimal launch bundle where MainActivity looks
 * for it, starts the activity and takes its WXSDKInstance once rendering has run. Tests then use
 * it to call module methods, build registered components, collect global events and capture
 * callback answers. Every call idles the main looper so that posted work finishes first. close
 * drives the activity through pause, stop and destroy, which is how tests check cleanup on
 * destroy.
 */
package com.dratalia.inspections;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.dratalia.inspections.weex.Utils.WXJSFileManager;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Plays the launch page: MainActivity renders a stored launch bundle, and the test makes the page's calls. */
public class Page implements AutoCloseable {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final WXSDKInstance instance;

    public Page() throws Exception {
        // Updates go to a local port with no server, so the page runs from the bundle written
        // below.
        System.setProperty("update.url", "http://127.0.0.1:9/");
        String launch = MainActivity.XUNCE_COM_LAUNCH_LAUNCH + "$$2.2.9";
        File bundle = new File(Uri.parse(WXJSFileManager.getInstance().getFilePathWithPage(launch)).getPath());
        // The file must exist before setup, because the activity reads it while it is being
        // created.
        Files.write(bundle.toPath(), "new Vue({el: '#root'})".getBytes());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Rendering is posted to the main looper, so the instance is taken only after 50 ms of
        // idling.
        idleFor(50);
        instance = activity.mWXSDKInstance;
    }

    public Object call(String module, String method, Object... args) {
        // Returns whatever the module method returns directly; answers sent through callbacks are
        // read from a Callback instead.
        Object result = instance.callModuleMethod(module, method, args);
        idle();
        return result;
    }

    /** Builds the element's registered component and its view, as the renderer does. */
    public WXComponent<?> component(String type, Map<String, Object> attrs) throws Exception {
        BasicComponentData data = new BasicComponentData("1", type, "_root");
        data.addAttr(attrs);
        // Uses the same four-argument constructor the renderer calls, with no parent and not lazy.
        // A type that is not registered, or that lacks this constructor, makes this throw.
        WXComponent<?> component = WXSDKEngine.getComponents().get(type)
                .getConstructor(WXSDKInstance.class, WXVContainer.class, boolean.class, BasicComponentData.class)
                .newInstance(instance, null, false, data);
        component.createView();
        return component;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The data of each global event fired under this name, in order. */
    public List<Map<String, Object>> events(String name) {
        List<Map<String, Object>> data = new ArrayList<>();
        // globalEvents keeps every fired event in order, so repeats of a name are all returned.
        for (Map.Entry<String, Map<String, Object>> event : instance.globalEvents) {
            if (event.getKey().equals(name)) {
                data.add(event.getValue());
            }
        }
        return data;
    }

    @Override
    public void close() {
        // The calls follow the Android lifecycle order, and idling afterwards runs work posted
        // during teardown.
        controller.pause().stop().destroy();
        idle();
    }

    /** A page callback that keeps what it is answered. */
    public static class Callback implements JSCallback {
        /**
         * Both invoke and invokeAndKeepAlive append here, so a kept-alive callback collects every
         * answer in order.
         */
        public final List<Object> answers = new ArrayList<>();

        @Override
        public void invoke(Object data) {
            answers.add(data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            answers.add(data);
        }

        @SuppressWarnings("unchecked")
        public Map<String, Object> last() {
            // Returns null when nothing has answered yet; the cast fails if the last answer is not
            // a map.
            return answers.isEmpty() ? null : (Map<String, Object>) answers.get(answers.size() - 1);
        }
    }
}
