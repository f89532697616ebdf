/*
 * Checks what App does once Robolectric starts it. It keeps a static context, hands itself to the
 * Weex environment, installs ImageAdapter as the image loader, registers an exact set of Weex
 * module and component names and turns on analytics debug logging. The key sets are compared as
 * wholes, so an extra or missing registration fails the test. The class checks tie the app's own
 * modules and components to their names.
 */
package com.dratalia.inspections.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alibaba.weex.amap.component.WXMapViewComponent;
import com.alibaba.weex.amap.module.WXMapModule;
import com.dratalia.aliyun_oss.WXAliyunOSSModule;
import com.dratalia.inspections.weex.Adapter.ImageAdapter;
import com.dratalia.inspections.weex.Component.WXCInput;
import com.dratalia.inspections.weex.Component.web.WXWeb;
import com.dratalia.inspections.weex.Module.WXShakeModule;
import com.dratalia.inspections.weex.Module.WXToastModule;
import com.dratalia.inspections.weex.Module.bluetoothgatt.WXBluetoothToolModule;
import com.google.zxing.client.android.WXScannerModule;
import com.google.zxing.client.weex.WXScannerComponent;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKManager;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void startRegistersEveryJsNameAndStartsAnalytics() {
        // Robolectric builds the application named in the manifest and runs its onCreate before
        // the test, so every registration below has already happened.
        App app = (App) RuntimeEnvironment.getApplication();
        assertSame(app.getApplicationContext(), App.getContext());
        assertSame(app, WXEnvironment.getApplication());
        assertTrue(WXSDKManager.getInstance().getIWXImgLoaderAdapter() instanceof ImageAdapter);

        // This is set equality, so any name added to or dropped from registration must be changed
        // here too.
        assertEquals(new HashSet<>(Arrays.asList("amap", "HTTPModule", "toast", "event", "localData", "Bluetooth",
                "BLETool", "walkerManager", "analytics", "shake", "aliyunOss", "nat/media/image",
                "nat/communication", "nat/camera", "scanner", "modal")), WXSDKEngine.getModules().keySet());
        assertSame(WXBluetoothToolModule.class, WXSDKEngine.getModules().get("BLETool"));
        assertSame(WXToastModule.class, WXSDKEngine.getModules().get("toast"));
        assertSame(WXShakeModule.class, WXSDKEngine.getModules().get("shake"));
        assertSame(WXMapModule.class, WXSDKEngine.getModules().get("amap"));
        assertSame(WXScannerModule.class, WXSDKEngine.getModules().get("scanner"));
        assertSame(WXAliyunOSSModule.class, WXSDKEngine.getModules().get("aliyunOss"));

        // Components are checked the same way, including the six map element names.
        assertEquals(new HashSet<>(Arrays.asList("weex-amap", "weex-amap-marker", "weex-amap-info-window",
                "weex-amap-polyline", "weex-amap-circle", "weex-amap-polygon", "web", "input", "weex-scanner")),
                WXSDKEngine.getComponents().keySet());
        assertSame(WXCInput.class, WXSDKEngine.getComponents().get("input"));
        assertSame(WXWeb.class, WXSDKEngine.getComponents().get("web"));
        assertSame(WXMapViewComponent.class, WXSDKEngine.getComponents().get("weex-amap"));
        assertSame(WXScannerComponent.class, WXSDKEngine.getComponents().get("weex-scanner"));

        // Only the debug-log flag of UMConfigure is checked here.
        assertTrue(UMConfigure.isDebugLog());
    }
}
