/*
 * Sizes a network image view to the full width it is offered, with a height that keeps a
 * width-to-height ratio. The ratio comes from a layout attribute or, when that is 0, from the
 * bitmap's own dimensions. The constructor and onMeasure share imageWidth and imageHeight, which
 * stay 0 until a bitmap is seen; until then the measured height is 0.
 */
package net.pellato.android.duxue.common.util.volley;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;
import com.renvenia.russula.R;

public class AutoAdjustHeightNetworkImageView extends NetworkImageView {


    private int imageWidth;
    private int imageHeight;


    /**
     * Width divided by height; 0 means none was set, and the bitmap's proportions are used
     * instead.
     */
    private double aspectRatio;

    public AutoAdjustHeightNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.AutoAdjustHeightImageView);
        // Reads the float at index 0 of the styleable array, or 0 when the attribute is absent.
        aspectRatio = array.getFloat(0, 0);

        // The image size is read here from a drawable already present at construction; while it
        // is still unknown, measuring reads it again from a bitmap set later.
        if (aspectRatio == 0) {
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

        // Takes the spec's size whatever its mode, so the view always claims that full width.
        int width = MeasureSpec.getSize(widthMeasureSpec);



        int newHeight = 0;
        if (aspectRatio != 0) {
            // With width 1080 and ratio 1.5 the height is 720; any fraction is dropped.
            newHeight = (int) ((double) width / aspectRatio);
        } else {
            if (imageWidth == 0 && getDrawable() instanceof BitmapDrawable) {
                getImageSize();
            }
            if (imageWidth != 0) {
                // Integer math: a 400 by 300 bitmap at width 1080 gives 1080 * 300 / 400 = 810.
                newHeight = width * imageHeight / imageWidth;
            }
        }


        setMeasuredDimension(width, newHeight);
    }

    public double getAspectRatio() {
        return aspectRatio;
    }

    /**
     * Takes effect on the next measure pass; this setter does not request a layout.
     */
    public void setAspectRatio(double aspectRatio) {
        this.aspectRatio = aspectRatio;
    }


}
