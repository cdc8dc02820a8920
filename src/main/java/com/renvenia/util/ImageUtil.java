package com.renvenia.util;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

/**
 * Loads images into views through Universal Image Loader (memory and disk cached). The int
 * argument is the placeholder shown while loading, for an empty URL and on failure (0: none); the
 * last boolean fades the image in.
 */
public class ImageUtil {

    public static void displayImage(ImageView view, String url, int placeholder, ImageScaleType scaleType, boolean fadeIn) {
        ImageLoader.getInstance().displayImage(url, view, builder(placeholder, scaleType, fadeIn).build());
    }

    public static void displayImage(ImageView view, String url, ImageScaleType scaleType, boolean fadeIn) {
        displayImage(view, url, 0, scaleType, fadeIn);
    }

    public static void displayImageSimple(ImageView view, String url, int placeholder, ImageScaleType scaleType, boolean fadeIn) {
        displayImage(view, url, placeholder, scaleType, fadeIn);
    }

    public static void loadImage(ImageView view, String url, int placeholder, ImageScaleType scaleType, boolean fadeIn) {
        displayImage(view, url, placeholder, scaleType, fadeIn);
    }

    /** With rounded corners of the given radius in pixels (the fade flag is not combined). */
    public static void displayRoundedImage(ImageView view, String url, int placeholder, ImageScaleType scaleType, int cornerRadius, boolean fadeIn) {
        DisplayImageOptions options = builder(placeholder, scaleType, false)
                .displayer(new RoundedBitmapDisplayer(cornerRadius)).build();
        ImageLoader.getInstance().displayImage(url, view, options);
    }

    /** With the bitmap run through the processor before it is shown. */
    public static void displayImage(ImageView view, String url, int placeholder, ImageScaleType scaleType, BitmapProcessor processor, boolean fadeIn) {
        ImageLoader.getInstance().displayImage(url, view, builder(placeholder, scaleType, fadeIn).postProcessor(processor).build());
    }

    /** A processor that scales and centre-crops a bitmap to width x height pixels. */
    public static BitmapProcessor centerCropProcessor(final float width, final float height) {
        return new BitmapProcessor() {
            @Override
            public Bitmap process(Bitmap bitmap) {
                if (width < 1 || height < 1) {
                    return bitmap;
                }
                return ThumbnailUtils.extractThumbnail(bitmap, (int) width, (int) height);
            }
        };
    }

    private static DisplayImageOptions.Builder builder(int placeholder, ImageScaleType scaleType, boolean fadeIn) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(scaleType);
        if (fadeIn) {
            builder.displayer(new FadeInBitmapDisplayer(300));
        }
        return builder;
    }
}
