/*
 * Skews a bitmap horizontally by zAngle and shows the result in an ImageView. The Camera is static
 * and shared by every instance, and the save and restore around getMatrix leave its state
 * unchanged. If createBitmap rejects the arguments, the stack trace is printed and the ImageView
 * keeps its old image.
 */
package com.renvenia.util;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.Log;
import android.widget.ImageView;

public class Reflect3DImage {

    private static Camera camera = new Camera();

    public void applyReflection(Bitmap sourceImage, ImageView imageView, float zAngle)
    {
        // 保存傾斜前的影像狀態
        camera.save();

        Matrix matrix = new Matrix();
        camera.getMatrix(matrix);
        camera.restore();

        // 將影像移至中點位置進行傾斜
        matrix.preTranslate(sourceImage.getWidth()>>1, (sourceImage.getHeight()>>1));

        // 依傾斜角度傾斜影像
        matrix.preSkew(zAngle, 0.0f);

        Log.d("ANDROID_LAB","width="+sourceImage.getWidth()+" height="+sourceImage.getHeight());
        // 套用傾斜後的bitmap
        Bitmap skewBM= null;
        try {
            skewBM = Bitmap.createBitmap(sourceImage, 0, 0, sourceImage.getWidth(),sourceImage.getHeight(),matrix, true);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        // 顯示傾斜的影像
        if (skewBM != null) {
            imageView.setImageBitmap(skewBM);
        }
    }
}
