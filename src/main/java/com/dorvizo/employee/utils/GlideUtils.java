/*
 * Loads network or drawable-resource images into ImageViews through Glide, optionally with a
 * placeholder, an error image or a crop transformation. Each load first checks that the context is
 * still usable and the view is non-null, and otherwise does nothing. Network URLs pass through
 * buildImageUrl, which may append a size suffix chosen from the view's current width, and are
 * cached on disk in both original and transformed form. The overloads without a transformation are
 * the fallback when one is null; the rounded and circle helpers only supply a transformation.
 */
package com.dorvizo.employee.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import unnamed.RoundedCornersCrop;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Glide图片加载工具类
 */

public class GlideUtils {

    /**
     * Tag for the URL debug log in buildImageUrl.
     */
    private static final String logTag = "GlideUtil";

    /**
     * An empty URL leaves the view untouched. Loading happens only while
     * ActivityUtils.isValidContext(context) is true and the view is non-null; otherwise the call
     * does nothing.
     */
    public static void loadImage(Context context, ImageView imageView, String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }

        // 判断Activity是否存活
        if (ActivityUtils.isValidContext(context) && imageView != null) {
            // The URL is rewritten after the view check, so the width it reads comes from the view
            // that will show the image.
            imageUrl = buildImageUrl(imageView, imageUrl);

            // ALL keeps both the downloaded source and the decoded, sized result on disk.
            com.bumptech.glide.RequestBuilder builder = com.bumptech.glide.Glide.with(context).load(imageUrl)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);

            builder.into(imageView);
        }
    }

    public static void loadImage(Context context, ImageView imageView, String imageUrl,
                                 int placeholderResId, int errorResId) {
        // Unlike the plain overload, an empty URL here shows the error drawable instead of leaving
        // the previous image in place.
        if (TextUtils.isEmpty(imageUrl)) {
            loadResourceImage(context, imageView, errorResId);
            return;
        }

        if (ActivityUtils.isValidContext(context) && imageView != null) {
            imageUrl = buildImageUrl(imageView, imageUrl);

            // The placeholder shows while the image loads, and errorResId shows if the request
            // fails.
            com.bumptech.glide.RequestBuilder builder = com.bumptech.glide.Glide.with(context).load(imageUrl)
                    .placeholder(placeholderResId)
                    .error(errorResId)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);

            builder.into(imageView);
        }
    }

    public static void loadImage(Context context, ImageView imageView, String imageUrl,
                                 com.bumptech.glide.load.resource.bitmap.BitmapTransformation transformation) {
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }

        // A null transformation falls back to the plain overload, which repeats the empty-URL and
        // context checks.
        if (transformation == null) {
            loadImage(context, imageView, imageUrl);
        } else if (ActivityUtils.isValidContext(context) && imageView != null) {
            imageUrl = buildImageUrl(imageView, imageUrl);
            // Once a transformation is set, Glide does not add its own transform based on the
            // view's scale type.
            com.bumptech.glide.RequestBuilder builder = com.bumptech.glide.Glide.with(context).load(imageUrl)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .transform(transformation);

            builder.into(imageView);
        }
    }

    public static void loadImage(Context context, ImageView imageView, String imageUrl,
                                 @DrawableRes int placeholderResId, @DrawableRes int errorResId,
                                 com.bumptech.glide.load.resource.bitmap.BitmapTransformation transformation) {
        // An empty URL shows errorResId, even though placeholderResId was also given.
        if (TextUtils.isEmpty(imageUrl)) {
            loadResourceImage(context, imageView, errorResId);
            return;
        }

        if (transformation == null) {
            // With no transformation, this delegates to the placeholder/error overload so both
            // drawables are kept.
            loadImage(context, imageView, imageUrl, placeholderResId, errorResId);
        } else if (ActivityUtils.isValidContext(context) && imageView != null) {
            imageUrl = buildImageUrl(imageView, imageUrl);
            com.bumptech.glide.RequestBuilder builder = com.bumptech.glide.Glide.with(context).load(imageUrl)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .transform(transformation)
                    .placeholder(placeholderResId)
                    .error(errorResId);

            builder.into(imageView);
        }
    }

    public static void loadRoundedImage(Context context, ImageView imageView, String imageUrl) {
        // A new RoundedCornersCrop, built from the context and the value 4, is created on each
        // call.
        loadImage(context, imageView, imageUrl, new RoundedCornersCrop(context, 4));
    }

    public static void loadRoundedImage(Context context, ImageView imageView, String imageUrl,
                                        @DrawableRes int placeholderResId, @DrawableRes int errorResId) {
        loadImage(context, imageView, imageUrl, placeholderResId, errorResId, new RoundedCornersCrop(context, 4));
    }

    public static void loadCircleImage(Context context, ImageView imageView, String imageUrl) {
        // CircleCrop crops the image to a circle.
        loadImage(context, imageView, imageUrl, new CircleCrop());
    }

    public static void loadCircleImage(Context context, ImageView imageView, String imageUrl,
                                       @DrawableRes int placeholderResId, @DrawableRes int errorResId) {
        loadImage(context, imageView, imageUrl, placeholderResId, errorResId, new CircleCrop());
    }

    public static void loadResourceImage(Context context, ImageView imageView,
                                         @DrawableRes int imageResource) {
        // 判断Activity是否存活
        if (ActivityUtils.isValidContext(context) && imageView != null) {
            // Resource loads use Glide's default caching and never go through buildImageUrl.
            com.bumptech.glide.Glide.with(context)
                    .load(imageResource)
                    .into(imageView);
        }
    }

    public static void loadResourceRoundedImage(Context context, ImageView imageView,
                                                @DrawableRes int imageResource) {
        // 判断Activity是否存活
        if (ActivityUtils.isValidContext(context) && imageView != null) {
            com.bumptech.glide.RequestBuilder builder = com.bumptech.glide.Glide.with(context)
                    .load(imageResource)
                    .transform(new RoundedCornersCrop(context, 4));
            builder.into(imageView);
        }
    }

    public static void loadResourceCircleImage(Context context, ImageView imageView,
                                               @DrawableRes int imageResource) {
        // 判断Activity是否存活
        if (ActivityUtils.isValidContext(context) && imageView != null) {
            com.bumptech.glide.RequestBuilder builder = com.bumptech.glide.Glide.with(context)
                    .load(imageResource)
                    .transform(new CircleCrop());
            builder.into(imageView);
        }
    }

    public static void loadResourceImageNoCache(Context context, ImageView imageView,
                                               @DrawableRes int imageResource) {
        // 判断Activity是否存活
        if (ActivityUtils.isValidContext(context) && imageView != null) {
            // asDrawable is Glide's default load type; RESOURCE still caches the decoded result on
            // disk, and only the source data is not cached.
            com.bumptech.glide.RequestBuilder builder = com.bumptech.glide.Glide.with(context)
                    .asDrawable()
                    .load(imageResource)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE);

            builder.into(imageView);
        }
    }

    /**
     * 加载Gif格式资源图片，并设置循环次数
     */
    public static void loadGifResource(Context context,
                                       final ImageView imageView,
                                       @DrawableRes int imageResource, final int loopCount) {
        // 判断Activity是否存活
        if (ActivityUtils.isValidContext(context) && imageView != null) {

            // RESOURCE keeps only the decoded resource on disk.
            com.bumptech.glide.RequestBuilder builder = com.bumptech.glide.Glide.with(context)
                    .load(imageResource)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE);

            // A custom target is used instead of into(imageView) so the loop count can be set
            // before the drawable is shown and started.
            builder.into(new SimpleTarget<Drawable>() {

                @Override
                public void onResourceReady(@NonNull Drawable resource,
                              @Nullable Transition<? super Drawable> transition) {
                    // Any result that is not an animated GIF is dropped, so a static resource
                    // leaves the view unchanged.
                    if (resource instanceof GifDrawable) {
                        // loopCount follows GifDrawable's rules: a positive count plays that many
                        // times, LOOP_FOREVER repeats endlessly, and LOOP_INTRINSIC uses the
                        // file's own setting.
                        GifDrawable gifDrawable = (GifDrawable) resource;
                        // 设置Gif循环次数
                        gifDrawable.setLoopCount(loopCount);
                        // 设置到ImageView显示
                        imageView.setImageDrawable(resource);
                        // 启动GifDrawable播放
                        gifDrawable.start();
                    }
                }
            });
        }
    }

    /**
     * 设置图片缩略路径
     */
    private static String buildImageUrl(ImageView imageView, String imageUrl) {
        // Only URLs starting with the shop image host, over http or https, are rewritten; all
        // other URLs pass through unchanged apart from the log.
        if (imageView != null && !TextUtils.isEmpty(imageUrl)) {
            if (imageUrl.startsWith("https://img.shop.example")
                    || imageUrl.startsWith("http://img.shop.example")) {
                // 获取控件像素宽度
                int imageWidth = imageView.getWidth();
                // A width of 0 means the view has not been laid out yet, so the full-size style is
                // requested.
                if (imageWidth <= 0) {
                    imageUrl = imageUrl + "@!standard_src";
                } else if (imageWidth <= 245) {
                    imageUrl = imageUrl + "@!standard_src_m";
                } else if (imageWidth <= 600) {
                    imageUrl = imageUrl + "@!standard_src_l";
                } else {
                    imageUrl = imageUrl + "@!standard_src";
                }
            }
        }

        // Logs through LogUtils.debug, which is silent while its flag is off.
        LogUtils.debug(logTag, "url: " + imageUrl);

        return imageUrl;
    }

}
