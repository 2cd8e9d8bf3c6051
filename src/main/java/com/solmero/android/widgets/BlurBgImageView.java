package com.solmero.android.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the bitmap stretched over the whole clip area, cropping from the top of the bitmap when
 * needed.
 */
public class BlurBgImageView extends View {

    private Bitmap bitmap;

    private Rect srcRect = new Rect();

    private Paint paint = new Paint();

    public BlurBgImageView(Context context) {
        super(context);
    }

    public BlurBgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurBgImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            super.onDraw(canvas);
        } else {
            Rect destRc = canvas.getClipBounds();
            // The source height keeps the destination aspect ratio at full bitmap width, since
            // height cancels out. Example: a 400-wide bitmap into a 1080x540 clip gives y =
            // 400*540/1080 = 200. The product is taken in long, as a full-screen one overflows int.
            int y = (int) ((long) bitmap.getHeight() * bitmap.getWidth() * destRc.bottom / destRc.right / bitmap.getHeight());
            srcRect.set(0, 0, bitmap.getWidth(), y);
            canvas.drawBitmap(bitmap, srcRect, destRc, paint);
            super.onDraw(canvas);
        }
    }

    public void setImage(Bitmap bitmap) {
        // Null or recycled bitmaps are ignored and the previous image stays.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        this.bitmap = bitmap;
        srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        invalidate();
    }

}
