/*
 * Sets up process-wide services when the app starts. MultiDex is installed in attachBaseContext.
 * Then onCreate stores the application context in a static field, initialises WXJSFileManager,
 * starts the Weex engine with a custom image adapter, registers the native modules and components
 * that JS pages use by name, and starts Umeng analytics. Callers of getContext get null until
 * onCreate has run.
 */
package com.dratalia.inspections.Application;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.alibaba.android.bindingx.plugin.weex.BindingX;
import com.alibaba.weex.amap.component.WXMapCircleComponent;
import com.alibaba.weex.amap.component.WXMapInfoWindowComponent;
import com.alibaba.weex.amap.component.WXMapMarkerComponent;
import com.alibaba.weex.amap.component.WXMapPolyLineComponent;
import com.alibaba.weex.amap.component.WXMapPolygonComponent;
import com.alibaba.weex.amap.component.WXMapViewComponent;
import com.alibaba.weex.amap.module.WXMapModule;
import com.google.zxing.client.android.WXScannerModule;
import com.google.zxing.client.weex.WXScannerComponent;
import com.taobao.weex.InitConfig;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.umeng.commonsdk.UMConfigure;
import com.dratalia.aliyun_oss.WXAliyunOSSModule;
import com.dratalia.inspections.BuildConfig;
import com.dratalia.inspections.weex.Adapter.ImageAdapter;
import com.dratalia.inspections.weex.Component.WXCInput;
import com.dratalia.inspections.weex.Component.web.WXWeb;
import com.dratalia.inspections.weex.Module.Communication;
import com.dratalia.inspections.weex.Module.ImagePickerModule;
import com.dratalia.inspections.weex.Module.NatCamera;
import com.dratalia.inspections.weex.Module.WXAnalyticsModule;
import com.dratalia.inspections.weex.Module.WXEventModule;
import com.dratalia.inspections.weex.Module.WXHttpModule;
import com.dratalia.inspections.weex.Module.WXLocalData;
import com.dratalia.inspections.weex.Module.WXModalUIModule;
import com.dratalia.inspections.weex.Module.WXShakeModule;
import com.dratalia.inspections.weex.Module.WXToastModule;
import com.dratalia.inspections.weex.Module.bluetoothgatt.WXBluetoothModule;
import com.dratalia.inspections.weex.Module.bluetoothgatt.WXBluetoothToolModule;
import com.dratalia.inspections.weex.Module.map.WXAmapNaviModule;
import com.dratalia.inspections.weex.Utils.WXJSFileManager;

public class App extends Application {

    /**
     * Set once in onCreate and read through getContext; null before that.
     */
    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();


        // Assigned before the file-manager and Weex setup so that code run during those steps can
        // already use getContext.
        context=getApplicationContext();
        // Prepares the WXJSFileManager singleton that MainActivity later uses for fetchAllUpdate
        // and getFilePathWithPage.
        WXJSFileManager.getInstance().init(this);
        initWeexSDK();
        initUMeng();

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes split into secondary dex files can be loaded by
        // anything onCreate touches.
        MultiDex.install(this);
    }

    public void initUMeng(){
        // The key comes from BuildConfig, the build flavor is passed as the channel, and the final
        // push secret argument is left null.
        UMConfigure.init(this, BuildConfig.UM_KEY, BuildConfig.FLAVOR, UMConfigure.DEVICE_TYPE_PHONE, null);
        // Umeng logging is turned on whatever the value of BuildConfig.DEBUG.
        UMConfigure.setLogEnabled(true);
    }

    private void initWeexSDK() {
        /*
         - initialize方法用于初始化weex，
         - 此方法传入application对象 和initConfig，
         - initConfig是weex sdk的初始化配置类，用以配置系统参数和外部的adapter实现类。
         */
        InitConfig mInitConfig = new InitConfig.Builder().setImgAdapter(new ImageAdapter()).build();
        // Must run before the register calls below, which add to this engine.
        WXSDKEngine.initialize(this, mInitConfig);
        Log.d("onCreate", "weexsdkinit called ");
        //注册native组件和module
        try {
            // All registrations share one try block, so a WXException from any call skips every
            // registration after it, BindingX included. The string names are what the JS bundles
            // use to require modules or write component tags, so renaming one breaks those pages.
            WXSDKEngine.registerModule("amap", WXMapModule.class);
            // 注册地图组件
            WXSDKEngine.registerComponent("weex-amap", WXMapViewComponent.class);
            // 注册Maker组件
            WXSDKEngine.registerComponent("weex-amap-marker", WXMapMarkerComponent.class);
            // 注册InfoWindow组件
            WXSDKEngine.registerComponent("weex-amap-info-window", WXMapInfoWindowComponent.class);
            // 注册Polyline组件
            WXSDKEngine.registerComponent("weex-amap-polyline", WXMapPolyLineComponent.class);
            // 注册Circle组件
            WXSDKEngine.registerComponent("weex-amap-circle", WXMapCircleComponent.class);
            // 注册Polygon组件
            WXSDKEngine.registerComponent("weex-amap-polygon", WXMapPolygonComponent.class);

            //web组件
            WXSDKEngine.registerComponent("web", WXWeb.class);
            // These reuse the plain tag names web and input, so pages write them as ordinary tags.
            WXSDKEngine.registerComponent("input", WXCInput.class);

            //自定义module注册
            WXSDKEngine.registerModule("HTTPModule", WXHttpModule.class);
            WXSDKEngine.registerModule("toast", WXToastModule.class);
            WXSDKEngine.registerModule("event",WXEventModule.class);
            WXSDKEngine.registerModule("localData", WXLocalData.class);
            WXSDKEngine.registerModule("Bluetooth", WXBluetoothModule.class);
            WXSDKEngine.registerModule("BLETool", WXBluetoothToolModule.class);
            // 地图导航
            WXSDKEngine.registerModule("walkerManager", WXAmapNaviModule.class);
            WXSDKEngine.registerModule("analytics", WXAnalyticsModule.class);
            WXSDKEngine.registerModule("shake", WXShakeModule.class);
            WXSDKEngine.registerModule("aliyunOss", WXAliyunOSSModule.class);

            // The slash-separated names must match the module strings on the JS side exactly.
            WXSDKEngine.registerModule("nat/media/image", ImagePickerModule.class);
            // JS和native通讯
            WXSDKEngine.registerModule("nat/communication", Communication.class);
            // Native相机
            WXSDKEngine.registerModule("nat/camera", NatCamera.class);
            //二维码扫描
            WXSDKEngine.registerComponent("weex-scanner", WXScannerComponent.class);
            WXSDKEngine.registerModule("scanner", WXScannerModule.class);
            WXSDKEngine.registerModule("modal", WXModalUIModule.class);
            // 注册绑定expression的插件
            BindingX.register();
        } catch (WXException e) {
            // A failed registration is only printed, and startup continues with whatever was
            // registered before the failure.
            e.printStackTrace();
        }
    }
}
