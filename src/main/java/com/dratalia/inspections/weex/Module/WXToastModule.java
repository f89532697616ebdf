/*
 * Shows a non-cancelable ProgressDialog from JavaScript in two ways. As a loading indicator, it
 * hides itself after 15 s and then invokes a callback. As a timed message, it hides after a set
 * number of seconds. Both paths share one dialog and one HideRunnable created on first use. Every
 * show first clears all pending work on the main-thread handler, so a new call cancels an earlier
 * pending show or hide. hideLoading detaches the callback and schedules its own dismiss, and
 * onActivityDestroy dismisses the dialog directly.
 */
package com.dratalia.inspections.weex.Module;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.lang.ref.WeakReference;

public class WXToastModule extends WXModule {

    /**
     * A loading dialog hides itself after 15 s.
     */
    public static final int DELAY_15_SEC = 15000;

    private ProgressDialog mProgressDialog;
    /**
     * Bound to the main looper, so show and dismiss run on the UI thread whatever thread the JS
     * call arrives on.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private HideRunnable hideRunnable;

    @JSMethod
    public void showLoading(String msg, JSCallback callback) {
        // Loading and toast share one dialog and one HideRunnable; each showLoading hands it its
        // own callback.
        if (null == mProgressDialog) {
            mProgressDialog = new ProgressDialog(mWXSDKInstance.getContext());
            hideRunnable = new HideRunnable(mProgressDialog, callback);
        }
        mProgressDialog.setCancelable(false);
        if (mWXSDKInstance == null) {
            return;
        }
        if (mWXSDKInstance.getContext() instanceof Activity) {
            if (((Activity) mWXSDKInstance.getContext()).isFinishing()) {
                return;
            }
        }
        // Clears every pending runnable on this handler, including an earlier auto-hide and any
        // delayed dismiss from hideLoading, so only the timer set below stays active.
        mHandler.removeCallbacksAndMessages(null);
        hideRunnable.callback = callback;
        mProgressDialog.setMessage(msg);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mProgressDialog.show();
            }
        });
        mHandler.postDelayed(hideRunnable, DELAY_15_SEC);
    }

    @JSMethod
    public void hideLoading(String msg, int duration) {
        if (null != mProgressDialog) {
            mProgressDialog.setMessage(msg);
            // With the callback cleared, the 15 s HideRunnable that is still pending only
            // dismisses the dialog and does not call back.
            hideRunnable.callback = null;
            // duration is in seconds; for example, 2 gives a dismiss 2000 ms later.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mProgressDialog.dismiss();
                }
            }, duration * 1000);
        }
    }

    @JSMethod
    public void showToast(String msg, int duration) {
        if (null == mProgressDialog) {
            mProgressDialog = new ProgressDialog(mWXSDKInstance.getContext());
            hideRunnable = new HideRunnable(mProgressDialog, null);
        }
        mProgressDialog.setCancelable(false);
        if (mWXSDKInstance == null) {
            return;
        }
        if (mWXSDKInstance.getContext() instanceof Activity) {
            if (((Activity) mWXSDKInstance.getContext()).isFinishing()) {
                return;
            }
        }
        mHandler.removeCallbacksAndMessages(null);
        mProgressDialog.setMessage(msg);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mProgressDialog.show();
            }
        });
        // Reuses the shared HideRunnable, so the message closes after duration seconds; for
        // example, 3 gives 3000 ms.
        mHandler.postDelayed(hideRunnable, duration * 1000);
    }

    private static class HideRunnable implements Runnable {

        /**
         * A weak reference, so a pending post does not by itself keep the dialog reachable. If the
         * dialog has been collected, run does nothing and skips the callback.
         */
        private WeakReference<ProgressDialog> dialogRef;

        public JSCallback callback;

        public HideRunnable(ProgressDialog progressDialog, JSCallback callback) {
            this.dialogRef = new WeakReference<ProgressDialog>(progressDialog);
            this.callback = callback;
        }

        @Override
        public void run() {
            if (dialogRef.get() != null) {
                dialogRef.get().dismiss();
                if (callback != null) {
                    // Called with an empty string, and only after this runnable has dismissed the
                    // dialog.
                    callback.invoke("");
                }
            }
        }
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }
}
