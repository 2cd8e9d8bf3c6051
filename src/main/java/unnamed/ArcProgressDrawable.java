/*
 * Draws an indeterminate spinner: a stroked arc whose start angle and length are driven by three
 * ValueAnimators and painted with Canvas.drawArc inside the drawable's bounds. A linear, endlessly
 * repeating animator turns the base angle. A grow animator and a shrink animator hand off to each
 * other through end listeners: grow stretches the arc's head out to a 270 degree sweep, then
 * shrink pulls its tail up until the length is zero. The running flag gates that hand-off, and the
 * constructor starts animating at once.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.animation.LinearInterpolator;

public final class ArcProgressDrawable extends Drawable implements Animatable {
    private static final String TAG = ArcProgressDrawable.class.getSimpleName();
    private final RectF arcBounds = new RectF();
    private ValueAnimator growAnimator;
    private ValueAnimator shrinkAnimator;
    private ValueAnimator rotateAnimator;
    private Paint paint;
    private float baseRotation;
    private float startAngle;
    private float sweepAngle;
    /**
     * Read by both end listeners to decide whether to chain; volatile so a write on one thread is
     * seen on another.
     */
    private volatile boolean running;

    public ArcProgressDrawable() {
        // Defaults are 3000 ms per full turn, 1000 ms for the grow phase and 500 ms for the shrink
        // phase, in the order of the three-argument constructor.
        this(3000, 1000, 500);
    }

    public ArcProgressDrawable(int rotationDuration, int sweepDuration, int sweepAppearingDuration) {
        initPaint();
        createAnimators(rotationDuration, sweepDuration, sweepAppearingDuration);
        // Animation begins right away, so a caller that wants it idle must call stop.
        start();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
    }

    private void createAnimators(int rotationDuration, int sweepDuration, int sweepAppearingDuration) {
        final LinearInterpolator linearInterpolator = new LinearInterpolator();
        // base rotation animator
        rotateAnimator = ValueAnimator.ofFloat(0f, 360f);
        rotateAnimator.setDuration(rotationDuration);
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setInterpolator(linearInterpolator);
        // applyRotation only stores the angle; the arc is redrawn when a grow or shrink update
        // calls invalidateSelf, and that redraw picks up the latest rotation.
        rotateAnimator.addUpdateListener(this::applyRotation);

        final FastOutSlowInInterpolator interpolator = new FastOutSlowInInterpolator();
        growAnimator = ValueAnimator.ofFloat(0f, 1f);
        growAnimator.setInterpolator(interpolator);
        growAnimator.setDuration(sweepDuration);
        growAnimator.addUpdateListener(this::applyGrow);
        growAnimator.addListener(new AnimatorAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Only chains to the shrink phase while running; otherwise the cycle ends here.
                if (running) {
                    // after the growAnimator finished, start the shrinkAnimator
                    shrinkAnimator.start();
                }
            }
        });

        // Moves the tail from 90 to 360 degrees past the base while the head stays at 360, so the
        // sweep falls from 270 to 0 and ends where grow begins, since base + 360 is the same angle
        // as base.
        shrinkAnimator = ValueAnimator.ofFloat(90f, 360f);
        shrinkAnimator.setInterpolator(interpolator);
        shrinkAnimator.setDuration(sweepAppearingDuration);
        shrinkAnimator.addUpdateListener(this::applyShrink);
        shrinkAnimator.addListener(new AnimatorAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (running) {
                    // after the shrinkAnimator finished, start the growAnimator
                    growAnimator.start();
                }
            }
        });
    }

    /**
     * startOffset is how far the start lies past baseRotation. The sweep is end minus startOffset.
     */
    private void updateArc(float startOffset, float end) {
        startAngle = baseRotation + startOffset;
        sweepAngle = end - startOffset;
    }

    private void applyShrink(ValueAnimator animator) {
        // For example, an animated value of 180 gives start baseRotation + 180 and sweep 360 - 180
        // = 180.
        updateArc((float) animator.getAnimatedValue(), 360);
        invalidateSelf();
    }

    void applyGrow(ValueAnimator animator) {
        float interpolatedFraction = (float) animator.getAnimatedValue();
        // The tail moves 0 to 90 while the head moves 0 to 360; at value 0.5 the start is
        // baseRotation + 45 and the sweep 180 - 45 = 135, and at 1 the sweep is 270.
        updateArc(90 * interpolatedFraction, 360 * interpolatedFraction);
        invalidateSelf();
    }

    void applyRotation(ValueAnimator animator) {
        baseRotation = (Float) animator.getAnimatedValue();
    }

    public void setStrokeWidth(float width) {
        paint.setStrokeWidth(width);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        // With useCenter false only the arc's stroke is drawn, not a wedge to the centre; angles
        // are in degrees, clockwise from the positive x axis.
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, paint);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // Both setBounds overloads copy the rectangle into arcBounds, which draw uses directly as
        // the arc's oval.
        arcBounds.set(left, top, right, bottom);
    }

    @Override
    public void setBounds(Rect bounds) {
        super.setBounds(bounds);
        arcBounds.set(bounds);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public void start() {
        // The guard keeps a second start call from restarting animators that are already cycling.
        if (!running) {
            running = true;
            rotateAnimator.start();
            growAnimator.start();
        }
    }

    @Override
    public void stop() {
        if (running) {
            // Cleared before the end() calls so the end listeners see it false and do not start
            // the other animator again.
            running = false;
            rotateAnimator.end();
            growAnimator.end();
            shrinkAnimator.end();
        }
    }

    // convenient adapter class
    static class AnimatorAdapter implements Animator.AnimatorListener {
        private AnimatorAdapter() {
        }

        @Override
        public void onAnimationStart(Animator animation) { // ignored
        }

        @Override
        public void onAnimationEnd(Animator animation) { // ignored
        }

        @Override
        public void onAnimationCancel(Animator animation) { // ignored
        }

        @Override
        public void onAnimationRepeat(Animator animation) { // ignored
        }
    }
}
