/*
 * Glide bitmap transformation that crops the centered square of the source and paints it as an
 * anti-aliased circle into a square bitmap, ignoring the requested output size.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * 圆形裁剪
 */
public class CircleCropTransformation extends BitmapTransformation {

    /**
     * Instantiates a new Bitmap transformation.
     */
    public CircleCropTransformation(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return cropCircle(pool, toTransform);
    }

    @Override
    public String getId() {
        // Uses the class name as the identifier, so every instance counts as the same
        // transformation.
        return getClass().getName();
    }

    private Bitmap cropCircle(BitmapPool pool, Bitmap toCrop) {
        // The square's side is the shorter edge; for a 200x100 source it is 100, giving x = 50 and
        // y = 0.
        int dstWidthHeight = Math.min(toCrop.getWidth(), toCrop.getHeight());
        int x = (toCrop.getWidth() - dstWidthHeight) / 2;
        int y = (toCrop.getHeight() - dstWidthHeight) / 2;
        // Reuses a pooled bitmap of that size when one is available, otherwise allocates a new
        // one.
        Bitmap result = pool.get(dstWidthHeight, dstWidthHeight, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(dstWidthHeight, dstWidthHeight, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(toCrop, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        if (x != 0 || y != 0) {
            Matrix matrix = new Matrix();
            // Shifting the shader by -x, -y aligns the source's centered square with the canvas
            // origin; in the 200x100 case columns 50 to 149 are drawn.
            matrix.setTranslate(-x, -y);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        paint.setAntiAlias(true);
        float r = dstWidthHeight / 2f;
        canvas.drawCircle(r, r, r, paint);
        return result;
    }
}
