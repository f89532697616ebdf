/*
 * Hosts the Weex-rendered UI. onCreate makes the status bar transparent, asks WXJSFileManager to
 * fetch updates, and builds the launch page path from a fixed page key plus the app version name.
 * It then posts a RenderRunnable that renders that page 50 ms later. The resulting WXSDKInstance
 * replaces the placeholder layout once its view exists and receives the activity's lifecycle,
 * result and visibility events. On certain render exceptions the same runnable is posted again, up
 * to three times.
 */
package com.dratalia.inspections;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXRenderStrategy;
import com.umeng.analytics.MobclickAgent;
import com.dratalia.inspections.Utils.ComUtils;
import com.dratalia.inspections.weex.Module.WXEventModule;
import com.dratalia.inspections.weex.Utils.PackageUtils;
import com.dratalia.inspections.weex.Utils.WXJSFileManager;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends AppCompatActivity implements IWXRenderListener{

    WXSDKInstance mWXSDKInstance;
    private static final int MAX_RETRY_TIMES = 3;
    /**
     * Counts the retries onException has already scheduled; it is never reset, so the limit covers
     * the activity's whole life.
     */
    private int retryTimes = 0;
    /**
     * Page key for the launch bundle, built from ComUtils.reversePkg applied to the JS package
     * name plus a fixed suffix; onCreate appends "$$" and the version name before resolving it to
     * a file path.
     */
    public static final String XUNCE_COM_LAUNCH_LAUNCH = ComUtils.reversePkg(WXEventModule.getJsPackageName(),".")+"'&~launch'&~launch";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initStateBar();

        WXJSFileManager.getInstance().fetchAllUpdate(getApplication());

        // 先生成文件路径
        String filePath = WXJSFileManager.getInstance().getFilePathWithPage(XUNCE_COM_LAUNCH_LAUNCH+"$$"+PackageUtils.getVersionName(this));
        // 延时渲染
        mRenderRunnable = new RenderRunnable(filePath,null);
        // Kept in a field because onException reuses this handler to cancel and re-post the same
        // runnable.
        mHandler = new Handler(Looper.getMainLooper());
        mHandler.postDelayed(mRenderRunnable ,50);
    }

    private void render(String fileUrl, Map<String, Object> options) {
        // Each call, every retry included, creates a new instance and replaces the field, so
        // lifecycle forwarding targets the latest one.
        mWXSDKInstance = new WXSDKInstance(this);
        mWXSDKInstance.registerRenderListener(MainActivity.this);
        // The page name is empty, and options is null when called from the runnable.
        mWXSDKInstance.renderByUrl(
                "", fileUrl, options, null,
                WXRenderStrategy.APPEND_ASYNC );
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The field is null until the delayed render has run, so lifecycle calls before then skip
        // forwarding.
        if (mWXSDKInstance != null) {
            mWXSDKInstance.onActivityResume();
            mWXSDKInstance.fireGlobalEventCallback("viewWillAppear",null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        if (mWXSDKInstance != null) {
            mWXSDKInstance.onActivityPause();
            mWXSDKInstance.fireGlobalEventCallback("viewWillDisappear",null);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mWXSDKInstance != null) {
            mWXSDKInstance.onActivityStop();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWXSDKInstance != null) {
            mWXSDKInstance.onActivityDestroy();
        }
    }

    public class RenderRunnable implements Runnable{
        private String fileUrl;
        private HashMap<String, Object> option;
        public RenderRunnable(String url, HashMap<String, Object> option){
            this.fileUrl = url;
            this.option = option;
        }
        public void run(){
            render(fileUrl, option);
        }
    }

    private Handler mHandler;
    private RenderRunnable mRenderRunnable;

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        // Swaps out the activity_main layout for the Weex root view.
        setContentView(view);
    }
    @Override
    public void onRenderSuccess(final WXSDKInstance instance, int width, int height) {
        Log.d("suc" , "on render success");
    }
    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {

    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        Log.d("fail" , "errCode : " + errCode +" msg: " + msg);

        //遇到异常重试，最多重试3次
        if (!TextUtils.isEmpty(msg) && retryTimes < MAX_RETRY_TIMES) {
            // contains matches this whole text literally, bars included, so only a message
            // carrying it verbatim triggers a retry.
            if (msg.contains("degradeToH5|createInstance fail|wx_create_instance_error")) {

                // Removing first keeps a pending copy that has not run yet from rendering a second
                // time.
                mHandler.removeCallbacks(mRenderRunnable);
                mHandler.postDelayed(mRenderRunnable, retryTimes * 200);
                retryTimes++;
            }

        }
    }

    //状态栏透明
    private void initStateBar(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and up, content is laid out behind the status bar and the bar is made
            // transparent; older versions keep the default bar.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onActivityResult(final int requestCode,final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(mWXSDKInstance!=null){
            // Forwarded so that Weex modules which started another activity receive its result.
            mWXSDKInstance.onActivityResult(requestCode,resultCode,data);
        }
    }

}
