/*
 * Holds the state shared by floating action button implementations (the button view, a shadow
 * delegate, drawables, resting elevation, pressed Z offset and a hide/show animation state) and
 * leaves drawing, tinting, elevation and animation to subclasses. The elevation setters store the
 * value and call onElevationsChanged only when it changes. updatePadding asks the subclass for
 * padding, passes it through onPaddingUpdated, then hands it to the shadow delegate. Attaching to
 * a window registers a pre-draw listener only when shouldAddPreDrawListener allows it, and
 * detaching removes it.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.design.R;
import android.support.design.widget.VisibilityAwareImageButton;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;

public abstract class FloatingActionButtonImpl {
  static final Interpolator interpolator = AnimationInterpolators.FAST_OUT_SLOW_IN;

  static final int[] PRESSED_ENABLED_STATE_SET = { android.R.attr.state_pressed, android.R.attr.state_enabled };
  static final int[] FOCUSED_ENABLED_STATE_SET = { android.R.attr.state_focused, android.R.attr.state_enabled };
  static final int[] ENABLED_STATE_SET = { android.R.attr.state_enabled };
  static final int[] EMPTY_STATE_SET = new int[0];

  // 0: no animation, 1: hiding, 2: showing
  int animState = 0;

  Drawable contentBackground;

  final VisibilityAwareImageButton view;
  final ShadowViewDelegate shadowViewDelegate;

  Drawable shapeDrawable;

  Drawable rippleDrawable;

  /**
   * Reused by updatePadding, so each call fills the same rect instead of allocating one.
   */
  private final Rect tempRect = new Rect();

  CircularBorderDrawable shadowDrawable;

  float pressedTranslationZ;
  float elevation;

  final AnimatorSupport.ViewCallback callback;
  private ViewTreeObserver.OnPreDrawListener preDrawListener;

  FloatingActionButtonImpl(VisibilityAwareImageButton view, ShadowViewDelegate shadowViewDelegate,
      AnimatorSupport.ViewCallback callback) {
    this.view = view;
    this.shadowViewDelegate = shadowViewDelegate;
    this.callback = callback;
  }

  public abstract void setBackgroundDrawable(ColorStateList backgroundTint,
      PorterDuff.Mode backgroundTintMode, int rippleColor, int borderWidth);

  public abstract void setBackgroundTintList(ColorStateList tint);

  public abstract void setBackgroundTintMode(PorterDuff.Mode tintMode);

  public abstract void setRippleColor(int rippleColor);

  /**
   * Only a changed value reaches onElevationsChanged, which receives both current values; setting
   * 6 when the elevation is already 6 does nothing.
   */
  public final void setElevation(float elevation) {
    if (this.elevation != elevation) {
      this.elevation = elevation;
      onElevationsChanged(elevation, pressedTranslationZ);
    }
  }

  public abstract float getElevation();

  /**
   * Same pattern: the new Z offset goes to the hook together with the stored elevation.
   */
  public final void setPressedTranslationZ(float translationZ) {
    if (this.pressedTranslationZ != translationZ) {
      this.pressedTranslationZ = translationZ;
      onElevationsChanged(elevation, translationZ);
    }
  }

  public abstract void onDrawableStateChanged(int[] state);

  public abstract void jumpDrawableToCurrentState();

  public abstract void hide(FloatingActionButtonImpl.VisibilityListener listener,
      boolean fromUser);

  public abstract void show(FloatingActionButtonImpl.VisibilityListener listener,
      boolean fromUser);

  public abstract void onCompatShadowChanged();

  abstract void onElevationsChanged(float elevation, float pressedTranslationZ);

  /**
   * Defaults to false, so the base class registers no pre-draw listener unless a subclass
   * overrides this.
   */
  boolean shouldAddPreDrawListener() {
    return false;
  }

  void onPaddingUpdated(Rect padding) {
  }

  void onPreDraw() {
  }

  public final Drawable getContentBackground() {
    return contentBackground;
  }

  /**
   * getPadding fills the rect first, onPaddingUpdated sees it next, and the shadow delegate gets
   * the four values last, so any change the hook makes to the rect reaches the delegate.
   */
  public final void updatePadding() {
    Rect rect = tempRect;
    getPadding(rect);
    onPaddingUpdated(rect);

    shadowViewDelegate.setShadowPadding(rect.left, rect.top, rect.right, rect.bottom);
  }

  abstract void getPadding(Rect rect);

  /**
   * Builds the border ring from four stroke colors in the design library resources, the given
   * width and the background tint.
   */
  CircularBorderDrawable createBorderDrawable(int borderWidth, ColorStateList backgroundTint) {
    final Context context = view.getContext();
    final CircularBorderDrawable borderDrawable = newShapeDrawable();
    borderDrawable.setColors(
        ContextCompat.getColor(context, R.color.design_fab_stroke_top_outer_color),
        ContextCompat.getColor(context, R.color.design_fab_stroke_top_inner_color),
        ContextCompat.getColor(context, R.color.design_fab_stroke_end_inner_color),
        ContextCompat.getColor(context, R.color.design_fab_stroke_end_outer_color));
    borderDrawable.setBorderWidth(borderWidth);
    borderDrawable.setBackgroundColor(backgroundTint);
    return borderDrawable;
  }

  /**
   * Kept as a separate factory so a subclass can supply its own drawable to createBorderDrawable.
   */
  CircularBorderDrawable newShapeDrawable() {
    return new CircularBorderDrawable();
  }

  public void onAttachedToWindow() {
    if (shouldAddPreDrawListener()) {
      // The listener is created once and reused across attaches until a detach drops it.
      ensurePreDrawListener();
      view.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }
  }

  public void onDetachedFromWindow() {
    if (preDrawListener != null) {
      view.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
      // Cleared so the next attach creates a fresh listener.
      preDrawListener = null;
    }
  }

  GradientDrawable createOvalDrawable() {
    GradientDrawable gradientDrawable = new GradientDrawable();
    gradientDrawable.setShape(GradientDrawable.OVAL);
    gradientDrawable.setColor(Color.WHITE);
    return gradientDrawable;
  }

  /**
   * Not visible: true only while the show animation (2) runs. Visible: true unless the hide
   * animation (1) runs, so visible with animState 0 gives true.
   */
  boolean isOrWillBeShown() {
    if (view.getVisibility() != View.VISIBLE) {

      return animState == 2;
    } else {

      return animState != 1;
    }
  }

  /**
   * Mirror of isOrWillBeShown: visible and hiding (1) gives true; not visible gives true unless a
   * show (2) is under way.
   */
  boolean isOrWillBeHidden() {
    if (view.getVisibility() == View.VISIBLE) {

      return animState == 1;
    } else {

      return animState != 2;
    }
  }

  private void ensurePreDrawListener() {
    if (preDrawListener == null) {
      preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
          FloatingActionButtonImpl.this.onPreDraw();
          // Returning true lets the frame go on to draw.
          return true;
        }
      };
    }
  }

  public interface VisibilityListener {
    public void onShown();

    public void onHidden();
  }
}
