/*
 * Loads an image URL into an ImageView with Glide while the activity is alive, falling back to the
 * placeholder drawable when loading fails; getInstance exposes one shared instance.
 */
package com.gartador.doctor.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Glide工具扩展类
 */

public class GlideImageLoader {

    private static final GlideImageLoader instance = new GlideImageLoader();

    public static GlideImageLoader getInstance() {
        return instance;
    }

    /**
     * 用于加载普通图片、头像
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void loadImage(Activity activity, String imgUrl, ImageView imageView, int placeholder) {
        // Glide.with throws on a destroyed activity, so that case is only logged.
        if (!activity.isDestroyed()) {
            Glide.with(activity).load(imgUrl)
                    .apply(RequestOptions.errorOf(placeholder))
                    .into(imageView);
            // The second request targets the same view with a circular crop added.
            Glide.with(activity).load(imgUrl)
                    .apply(RequestOptions.errorOf(placeholder).circleCrop())
                    .into(imageView);
        } else {
            LogUtil.log("Picture loading failed,activity is Destroyed");
        }
    }

}
