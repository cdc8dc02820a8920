/*
 * Decodes the picture from its Uri twice, first for its bounds only and then with a power-of-two
 * sample size. It then scales the bitmap exactly and writes it as a JPEG. getPictureInfo forwards
 * to compress, with 1800 as the default longest side. The result records the written file and the
 * final bitmap size.
 */
package net.pellato.android.duxue.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.renvenia.application.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import net.pellato.android.duxue.entity.bean.PictureInfo;

/**
 * Prepares a picked or captured picture for upload: reads it from its Uri, scales it down so
 * that its longer side is at most maxSide pixels, and writes it as a JPEG file into the given
 * directory of FileUtils. Null when the picture cannot be read or written.
 */
public class PictureUtils {
    private static final String TAG = PictureUtils.class.getSimpleName();

    private static final int DEFAULT_MAX_SIDE = 1800;

    public static PictureInfo getPictureInfo(String dirName, Uri uri) {
        return getPictureInfo(dirName, uri, DEFAULT_MAX_SIDE);
    }

    public static PictureInfo getPictureInfo(String dirName, Uri uri, int maxSide) {
        return compress(dirName, uri, maxSide);
    }

    public static PictureInfo compress(String dirName, Uri uri, int maxSide) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(uri, options);
            // If the bounds cannot be read, outWidth and outHeight stay negative. The loop then
            // does nothing, and the second decode returning null gives null.
            int longer = Math.max(options.outWidth, options.outHeight);
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            // The sample size doubles while halving again still leaves the longer side at least
            // maxSide. For a longer side of 4000 and a maxSide of 1800, 4000/2 = 2000 passes and
            // 4000/4 = 1000 fails, so the sample size is 2.
            while (longer / (options.inSampleSize * 2) >= maxSide) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap = decode(uri, options);
            if (bitmap == null) {
                return null;
            }
            // The scale is capped at 1, so a small picture is never enlarged. In the 2000-pixel
            // case, 1800/2000 = 0.9 scales the bitmap down to exactly 1800.
            float scale = Math.min(1f, (float) maxSide / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            if (scale < 1f) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
            }
            // The name is the current millisecond, so two pictures written to the same directory
            // in the same millisecond share one file.
            File file = FileUtils.getFile(dirName, System.currentTimeMillis() + ".jpg");
            OutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            } finally {
                out.close();
            }
            return new PictureInfo(file, bitmap.getWidth(), bitmap.getHeight());
        } catch (Exception e) {
            LogUtil.error(TAG, "compress: " + uri, e);
            return null;
        }
    }

    private static Bitmap decode(Uri uri, BitmapFactory.Options options) throws Exception {
        InputStream in = MyApplication.getInstance().getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }
}
