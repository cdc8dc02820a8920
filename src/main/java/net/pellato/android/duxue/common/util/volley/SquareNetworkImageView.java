/*
 * Network image view whose height is always set equal to its measured width.
 */
package net.pellato.android.duxue.common.util.volley;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

public class SquareNetworkImageView extends NetworkImageView {
    public SquareNetworkImageView(Context context) {
        super(context);
    }

    public SquareNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Reads the width that super has just resolved from the spec, then uses it for the height
        // too, ignoring the height spec.
        int width = getMeasuredWidth();
        setMeasuredDimension(width, width);

    }
}
