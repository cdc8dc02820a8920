/*
 * Measures an ImageView at its full offered width and derives the height from an aspectRatio
 * attribute or from the size of the bitmap present at construction. The bitmap size is never read
 * again later. With neither source, the height the parent offered is kept.
 */
package net.pellato.android.duxue.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.renvenia.russula.R;

/**
 * 自动计算视图的高
 */

public class AutoAdjustHeightImageView extends ImageView {


    private int imageWidth;
    private int imageHeight;


    /**
     * Width divided by height; only positive values are used, and 0 or below falls through to the
     * bitmap size.
     */
    private double aspectRatio;

    public AutoAdjustHeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.AutoAdjustHeightImageView);
        aspectRatio = array.getFloat(0, 0);

        if (aspectRatio == 0) {
            // Only a drawable set through the layout exists at this point; one set later is not
            // measured from.
            getImageSize();
        }
        array.recycle();
    }

    private void getImageSize() {
        Drawable d = getDrawable();
        if (d != null) {
            Bitmap b = ((BitmapDrawable) d).getBitmap();
            imageWidth = b.getWidth();
            imageHeight = b.getHeight();
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


        int width = MeasureSpec.getSize(widthMeasureSpec);



        int aHeight = 0;
        // Ratio 2.0 at width 1000 gives a height of 500.
        if (aspectRatio > 0) {
            aHeight = (int) ((double) width / aspectRatio);
        } else {
            // imageWidth and imageHeight are set together, so a positive height also means a width
            // was read; a 200 by 100 bitmap at width 600 gives 300.
            if (imageHeight > 0) {
                aHeight = width * imageHeight / imageWidth;
            } else {
                // With no ratio and no bitmap, the height is the spec's size whatever its mode.
                aHeight = MeasureSpec.getSize(heightMeasureSpec);
            }
        }


        setMeasuredDimension(width, aHeight);
    }

    public double getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(double aspectRatio) {
        this.aspectRatio = aspectRatio;
    }


}
