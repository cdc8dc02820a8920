/*
 * Draws the scanner overlay around a square framing rectangle recomputed from the view size on
 * each draw. Nothing is drawn until setCameraManager() has supplied a non-null manager. onDraw
 * then paints four mask bands around the frame, and inside it either eight corner bars or, when
 * drawResultBitmap() has stored a bitmap, that bitmap scaled into the frame, with the mask in
 * RESULT_COLOR instead of MASK_COLOR. drawViewfinder() clears and recycles the stored bitmap, so
 * the view owns any bitmap handed to it.
 */
package net.pellato.android.duxue.common.widget.QRCodeTools.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import net.pellato.android.duxue.common.widget.QRCodeTools.camera.CameraManager;

/**
 * Scanner overlay: darkens everything outside a centred square frame and marks its corners;
 * after a scan the captured frame is shown inside the square until drawViewfinder() is called.
 */
public final class ViewfinderView extends View {

    private static final int MASK_COLOR = 0x60000000;
    private static final int RESULT_COLOR = 0xB0000000;
    private static final int FRAME_COLOR = 0xFF00C853;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CameraManager cameraManager;
    private Bitmap resultBitmap;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    private Rect getFramingRect() {
        // The side is five eighths of the shorter dimension, centred: on a 1080x1920 view side is
        // 675, left 202 and top 622.
        int side = Math.min(getWidth(), getHeight()) * 5 / 8;
        int left = (getWidth() - side) / 2;
        int top = (getHeight() - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (cameraManager == null) {
            return;
        }
        Rect frame = getFramingRect();
        int width = getWidth();
        int height = getHeight();
        paint.setColor(resultBitmap != null ? RESULT_COLOR : MASK_COLOR);
        // The bands do not overlap: the top one covers rows above frame.top, the two side ones the
        // frame's rows, and the bottom one everything below.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);

        if (resultBitmap != null) {
            // Keeps the colour but forces full opacity, so the bitmap is not drawn with the mask
            // colour's alpha.
            paint.setAlpha(0xFF);
            canvas.drawBitmap(resultBitmap, null, frame, paint);
        } else {
            // Bars are a tenth of the frame side long and a sixth of that thick, at least 4 px:
            // with side 675, corner is 67 and thick 11.
            int corner = frame.width() / 10;
            int thick = Math.max(4, corner / 6);
            paint.setColor(FRAME_COLOR);
            canvas.drawRect(frame.left, frame.top, frame.left + corner, frame.top + thick, paint);
            canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + corner, paint);
            canvas.drawRect(frame.right - corner, frame.top, frame.right, frame.top + thick, paint);
            canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + corner, paint);
            canvas.drawRect(frame.left, frame.bottom - thick, frame.left + corner, frame.bottom, paint);
            canvas.drawRect(frame.left, frame.bottom - corner, frame.left + thick, frame.bottom, paint);
            canvas.drawRect(frame.right - corner, frame.bottom - thick, frame.right, frame.bottom, paint);
            canvas.drawRect(frame.right - thick, frame.bottom - corner, frame.right, frame.bottom, paint);
        }
    }

    public void drawViewfinder() {
        Bitmap old = resultBitmap;
        resultBitmap = null;
        if (old != null) {
            // The field is cleared before recycling, so a later onDraw cannot reach the recycled
            // bitmap; callers must not use a bitmap after passing it in.
            old.recycle();
        }
        invalidate();
    }

    /**
     * Shows the frame the code was read from (null when there is none).
     */
    public void drawResultBitmap(Bitmap barcode) {
        resultBitmap = barcode;
        invalidate();
    }
}
