/*
 * Loads images into ImageViews or Glide targets from a path string, a resource id or a File, using
 * one of three shared static RequestOptions: plain centre-crop, circle crop with a placeholder, or
 * centre-crop plus rounded corners. Every public method follows the same order. It first returns
 * silently on missing input, then returns if the Context is a finishing Activity, and only then
 * starts the Glide request inside a try block that prints any exception and reports it through
 * MobclickAgent.reportError. All three shared option sets skip the memory cache, so repeated loads
 * are never served from memory; the sized overload builds its own options on each call.
 */
package com.lordevan.app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.RawRes;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.umeng.analytics.MobclickAgent;
import com.lordevan.app.R;

import java.io.File;

public class GlideUtils {

    //默认配置
    private static RequestOptions options = new RequestOptions()
            .centerCrop()
            .skipMemoryCache(true);

    //圆形默认配置
    private static RequestOptions circleOptions = new RequestOptions()
            .centerCrop()//图片居中剧中填充centerCrop
            .placeholder(R.mipmap.header)//加载中默认显示图片
            .transform(new CircleCrop())
            .skipMemoryCache(true);

    //圆角默认配置
    private static RequestOptions RoundedOptions = new RequestOptions()
            .centerCrop()
            .transforms(new CenterCrop(), new RoundedCorners(20))//居中裁剪后设置图片圆角角度
            .skipMemoryCache(true);

    public static void into(Context context, ImageView iv, String path) {
        // An empty path, a null context or a null view ends the call before Glide is touched.
        if (StringUtils.isEmpty(path) || context == null || iv == null) {
            return;
        }
        // No load is started for an Activity that is already finishing; other Context types skip
        // this check.
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }
        // Any exception from Glide.with or the request setup is printed and reported, never
        // rethrown to the caller.
        try {
            Glide.with(context).load(path).apply(options).into(iv);
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(context, e);
        }
    }


    public static void into(Context context, ImageView iv, @RawRes @DrawableRes Integer res) {
        // A resource id of -1 is taken to mean no image; the other guards match the String
        // overload.
        if (res == -1 || context == null || iv == null) {
            return;
        }

        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }
        try {
            Glide.with(context).load(res).apply(options).into(iv);
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(context, e);
        }
    }


    public static void into(Context context, ImageView iv, File file) {
        // A null File is the empty case here; the guards and options otherwise match the String
        // overload.
        if (file == null || context == null || iv == null) {
            return;
        }

        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }

        try {
            Glide.with(context).load(file).apply(options).into(iv);
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(context, e);
        }


    }


    public static void into(Context context, ImageView iv, String path, int width, int height) {

        if (StringUtils.isEmpty(path) || context == null || iv == null) {
            return;
        }

        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }

        // These options are built per call because width and height vary. The image is decoded at
        // exactly width by height, for example 200 by 200, and then centre-cropped. Only that
        // decoded result goes to the disk cache, and the fade animation is turned off.
        RequestOptions widthHeightOptions = new RequestOptions()
                .centerCrop()
                .override(width, height)//设置宽高
                .dontAnimate()//不显示动画
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)//磁盘只缓存解码后的资源
                .skipMemoryCache(true);//不在内存缓存该图片
        try {
            // Only a path ending in upper-case ".GIF" is requested as a GIF, so "a.gif" falls to
            // the normal load. asGif() precedes load() because it fixes the request's resource
            // type.
            if (path.endsWith(".GIF")) {
                Glide.with(context).asGif().apply(widthHeightOptions).load(path).into(iv);
            } else {
                Glide.with(context).load(path).apply(widthHeightOptions).into(iv);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(context, e);
        }

    }

    public static void intoGIF(Context context, ImageView iv, String path) {
        if (StringUtils.isEmpty(path) || context == null || iv == null) {
            return;
        }

        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }
        try {
            // This is the same upper-case ".GIF" split as the sized overload, but it uses the
            // shared centre-crop options with no size override.
            if (path.endsWith(".GIF")) {
                Glide.with(context).asGif().apply(options).load(path).into(iv);
            } else {
                Glide.with(context).load(path).apply(options).into(iv);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(context, e);
        }
    }

    

    public static void intoRounde(Context context, ImageView iv, String path) {
        if (StringUtils.isEmpty(path) || context == null || iv == null) {
            return;
        }
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }

        try {
            // The guards match the String overload; only the rounded-corner options differ.
            Glide.with(context).load(path).apply(RoundedOptions).into(iv);
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(context, e);
        }
    }

    public static void intoCircle(Context context, ImageView iv, String path) {

        if (StringUtils.isEmpty(path) || context == null || iv == null) {
            return;
        }
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }

        try {
            // The guards match the String overload; the circle options add the header placeholder
            // during loading.
            Glide.with(context).load(path).apply(circleOptions).into(iv);
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(context, e);
        }
    }

    public static <Y extends Target<Drawable>> void into(Context context, String path, @NonNull Y targets) {
        // This overload hands the Drawable to a caller-supplied Target instead of a view, so only
        // the path and context are checked.
        if (StringUtils.isEmpty(path) || context == null) {
            return;
        }

        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }

        try {
            Glide.with(context).load(path).apply(options).into(targets);
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(context, e);
        }
    }


}
