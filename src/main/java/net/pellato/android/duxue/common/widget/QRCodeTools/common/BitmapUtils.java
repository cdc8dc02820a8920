package net.pellato.android.duxue.common.widget.QRCodeTools.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Loads a picture for scanning, sampled down so its longer side stays near MAX_SIDE pixels.
 */
public final class BitmapUtils {

    private static final int MAX_SIDE = 1024;

    private BitmapUtils() {
    }

    /**
     * Returns null when the path is empty or the file is not a picture.
     */
    public static Bitmap loadBitmap(String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
