package com.renvenia.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import net.pellato.android.duxue.common.util.FileUtils;
import net.pellato.android.duxue.common.util.LogUtil;

/**
 * Results of the system gallery and camera: the picked picture's Uri, or, from a camera that
 * returns only a thumbnail bitmap, that bitmap written to a file.
 */
public class SystemCameraUtil {
    private static final String TAG = SystemCameraUtil.class.getSimpleName();

    public static Uri getPhotoUri(Intent data, Activity activity, boolean fromCamera) {
        if (data == null) {
            return null;
        }
        if (data.getData() != null) {
            return data.getData();
        }
        if (fromCamera && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
            File file = FileUtils.getFile("camera", System.currentTimeMillis() + ".jpg");
            try {
                OutputStream out = new FileOutputStream(file);
                try {
                    ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
                } finally {
                    out.close();
                }
                return Uri.fromFile(file);
            } catch (IOException e) {
                LogUtil.error(TAG, "getPhotoUri: ", e);
            }
        }
        return null;
    }

    /** Makes the returned picture known to the media store. */
    public static void handleActivityResult(Intent data, Activity activity, boolean fromCamera) {
        Uri uri = getPhotoUri(data, activity, fromCamera);
        if (uri != null && "file".equals(uri.getScheme())) {
            MediaScannerConnection.scanFile(activity, new String[]{uri.getPath()}, null, null);
        }
    }
}
