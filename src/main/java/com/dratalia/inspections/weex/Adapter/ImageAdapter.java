package com.dratalia.inspections.weex.Adapter;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.common.WXImageStrategy;
import com.taobao.weex.dom.WXImageQuality;
import com.dratalia.inspections.Utils.DrawableUtil;

public class ImageAdapter implements IWXImgLoaderAdapter {

    @Override
    public void setImage(final String url, final ImageView view, WXImageQuality quality, final WXImageStrategy strategy) {

        // View changes must happen on the UI thread, so the whole body is posted with zero delay
        // rather than run on the caller's thread.
        WXSDKManager.getInstance().postOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (view == null || view.getLayoutParams() == null) {
                    return;
                }
                // MATCH_PARENT (-1) and WRAP_CONTENT (-2) are negative, so views sized that way
                // are skipped here as well as zero-sized ones.
                if (view.getLayoutParams().width <= 0 || view.getLayoutParams().height <= 0) {
                    return;
                }

                // Placeholder is resolved by its file name to a local drawable resource
                if (strategy != null && !TextUtils.isEmpty(strategy.placeHolder)) {
                    String[] plsplits = strategy.placeHolder.split("\\/");
                    String path = plsplits[plsplits.length - 1].split("\\.")[0];
                    if ("ic_launcher".equals(path)) {
                        path = "ic_qiyiqi_launcher";
                    }
                    int resId = DrawableUtil.getDrawableResId(WXEnvironment.getApplication().getBaseContext(), path);
                    // Only a positive id is loaded, so an unmatched name leaves the view as it
                    // was.
                    if (resId > 0) {
                        Glide.with(WXEnvironment.getApplication()).applyDefaultRequestOptions(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)).load(resId).into(view);
                    }
                }
                // Because the placeholder was applied above, an empty URL clears the bitmap only
                // when no placeholder exists.
                if (TextUtils.isEmpty(url)) {
                    if (strategy == null || TextUtils.isEmpty(strategy.placeHolder))
                        view.setImageBitmap(null);
                    return;
                }

                if (url.startsWith("file")) {
                    if (url.contains("storage")) {
                        String nat_file_path = url.replace("file://assets", "");
                        Glide.with(WXEnvironment.getApplication()).load(nat_file_path).into(view);
                    } else {
                        String[] splits = url.split("\\/");
                        String path = splits[splits.length - 1].split("\\.")[0];
                        if ("ic_launcher".equals(path)) {
                            path = "ic_qiyiqi_launcher";
                        }
                        int resId = DrawableUtil.getDrawableResId(WXEnvironment.getApplication().getBaseContext(), path);
                        if (resId > 0) {
                            // Names containing ".9" (nine-patch drawables) are set directly on the
                            // view instead of going through Glide.
                            if (url.contains(".9")) {
                                view.setImageResource(resId);
                            } else
                                Glide.with(WXEnvironment.getApplication()).applyDefaultRequestOptions(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)).load(resId).into(view);
                        }
                    }
                } else if (url.startsWith("nat://static/image")) {
                    final String default_file_path = "file://" + url.substring("nat://static/image".length());
                    Glide.with(WXEnvironment.getApplication()).load(default_file_path).into(view);
                } else {
                    Glide.with(WXEnvironment.getApplication()).load(url).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            if (strategy != null && strategy.getImageListener() != null)
                                strategy.getImageListener().onImageFinish(url, view, false, null);
                            // Returning false lets Glide carry on with its default failure
                            // handling on the target after the listener is told of the failure.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (strategy != null && strategy.getImageListener() != null)
                                strategy.getImageListener().onImageFinish(url, view, true, null);
                            // Returning false lets Glide still set the drawable on the view after
                            // the success callback runs.
                            return false;
                        }
                    }).into(new DrawableImageViewTarget(view) {
                        @Override
                        public void onLoadStarted(@Nullable Drawable placeholder) {
                            // The super call runs first, so the resolved placeholder resource set
                            // below is what shows while the remote image loads.
                            super.onLoadStarted(placeholder);
                            if (strategy == null || TextUtils.isEmpty(strategy.placeHolder))
                                return;
                            String[] plsplits = strategy.placeHolder.split("\\/");
                            String path = plsplits[plsplits.length - 1].split("\\.")[0];
                            if ("ic_launcher".equals(path)) {
                                path = "ic_qiyiqi_launcher";
                            }
                            int resId = DrawableUtil.getDrawableResId(WXEnvironment.getApplication().getBaseContext(), path);
                            if (resId > 0) {
                                view.setImageResource(resId);
                            }
                        }

                    });
                }
            }
        }, 0);
    }
}
