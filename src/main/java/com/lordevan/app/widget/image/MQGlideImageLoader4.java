/*
 * Plugs Glide 4 into the chat SDK's image-loader hook. Each call starts one request tied to the
 * activity's lifecycle, which shows loadingResId while loading and failResId on error, and resizes
 * the image to width by height.
 */
package com.lordevan.app.widget.image;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.meiqia.meiqiasdk.imageloader.MQImageLoader;

/**
 * 美洽聊天界面用 Glide 4 加载图片
 */
public class MQGlideImageLoader4 extends MQImageLoader {

    @Override
    public void displayImage(Activity activity, ImageView imageView, String path, int loadingResId, int failResId, int width, int height) {
        Glide.with(activity)
                .load(path)
                .apply(new RequestOptions().placeholder(loadingResId).error(failResId).override(width, height))
                .into(imageView);
    }
}
