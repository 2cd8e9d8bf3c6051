/*
 * A pull-to-refresh header view that draws three dots and three leaf drawables through three
 * phases chosen by status. While the user pulls, pullOrPush resizes the view and evaluatePullDot
 * lowers the dots toward fixed home spots and fades them in. setStatue with STATUS_REFRESHING
 * starts an endlessly repeating animator that slides each dot along one side of the triangle the
 * home spots form. A later STATUS_COMPLETED only raises a flag; at the next cycle boundary the
 * dots stop and three leaf fade-ins run, staggered. When all three leaves have finished, the
 * OnActionListener is told. The home geometry is worked out once, at the first layout that has a
 * non-zero width and height.
 */
package com.solmero.android.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntDef;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Pull2RefreshHead extends View {
  private static final String TAG = Pull2RefreshHead.class.getSimpleName();

  /**
   * Status codes read by onDraw, which draws pull dots, travelling dots or the finished leaves.
   */
  public static final int STATUS_PULL_DOWN = 1;
  public static final int STATUS_REFRESHING = 2;
  public static final int STATUS_COMPLETED = 3;

  @Retention(RetentionPolicy.SOURCE) @interface LeafType {
  }

  /**
   * Indexes into leafDoneAlphas, and the leaf argument passed to the leaf animators.
   */
  private static final int LEAF_A = 0;
  private static final int LEAF_B = 1;
  private static final int LEAF_C = 2;

  private static final int DURATION_DOT_DEFAULT = 400;
  private static final int DURATION_LEAF_DEFAULT = 300;
  private static final int LEAF_DELAY_DEFAULT = 100;

  private static final double LEAF_MEASURE_WIDTH = 55;
  /**
   * Dot B's right inset is 8 px when the leaf is 55 px wide, and scales with the leaf width
   * otherwise.
   */
  private static final double LEAF_FACTOR = 8.0D / LEAF_MEASURE_WIDTH;
  private static final double RIGHT_MEASURE_PADDING = 8;

  private final Point homeSiteCentre = new Point();
  private final Rect leafHomeSiteRect = new Rect();

  private final Rect dotAHomeSiteRect = new Rect();
  private final Rect dotBHomeSiteRect = new Rect();
  private final Rect dotCHomeSiteRect = new Rect();

  /**
   * Dot bounds while pulling, set by evaluatePullDot. reset zeroes them.
   */
  private final Rect dotAStartRect = new Rect();
  private final Rect dotBStartRect = new Rect();
  private final Rect dotCStartRect = new Rect();

  /**
   * Dot centres at home, used as the origin for each dot's travel.
   */
  private final PointF dotAHomeSiteCentre = new PointF();
  private final PointF dotBHomeSiteCentre = new PointF();
  private final PointF dotCHomeSiteCentre = new PointF();

  /**
   * Dot bounds during refresh, set on each frame by invalidateRefresh.
   */
  private final Rect dotATravelRect = new Rect();
  private final Rect dotBTravelRect = new Rect();
  private final Rect dotCTravelRect = new Rect();

  /**
   * Each distance is the full length of one triangle side. It is kept apart from the matching
   * Polar, because invalidateRefresh overwrites that Polar's rho on every frame.
   */
  private double distanceA2B;
  private final Polar polarBInA = new Polar();
  private double distanceB2C;
  private final Polar polarCInB = new Polar();
  private double distanceC2A;
  private final Polar polarAInC = new Polar();

  /**
   * Current leaf alphas in the range 0–255, written by invalidateLeaf and cleared by resetRefresh.
   */
  private final int[] leafDoneAlphas = new int[] { 0, 0, 0 };
  private boolean isHomeSiteEvaluated;
  private int status = STATUS_PULL_DOWN;
  /**
   * Set by stopRefresh. The refresh animator checks it at each repeat, so a stop waits until the
   * current dot cycle is complete.
   */
  private boolean isNeedStopRefresh;

  private int dotDuration = DURATION_DOT_DEFAULT;
  private int leafDuration = DURATION_LEAF_DEFAULT;
  private int leafDelay = LEAF_DELAY_DEFAULT;
  private int dotPullAlpha;

  private Drawable dotDrawable = getDrawable(R.drawable.icon_pull_refresh_dot);
  private Drawable leafADrawable = getDrawable(R.drawable.icon_pull_refresh_leaf_a);
  private Drawable leafBDrawable = getDrawable(R.drawable.icon_pull_refresh_leaf_b);
  private Drawable leafCDrawable = getDrawable(R.drawable.icon_pull_refresh_leaf_c);

  private int leafWidth = leafADrawable.getIntrinsicWidth();
  private int leafHeight = leafADrawable.getIntrinsicHeight();
  /**
   * Height of the region the home spots are centred in. It is also the pull distance at which the
   * dots reach home, and onMeasure may raise it.
   */
  private int homeSiteHeight = getResources().getDimensionPixelSize(R.dimen.drw_pull2RefreshHeadLoadingHomeHeight);

  private ValueAnimator refreshAnimator;
  private ValueAnimator leafAAnimator;
  private ValueAnimator leafBAnimator;
  private ValueAnimator leafCAnimator;

  private int leafCompletedCount;
  private OnActionListener onActionListener;

  public Pull2RefreshHead(Context context) {
    this(context, null, 0);
  }

  public Pull2RefreshHead(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * setupAnimator must run before anything can start an animator. The field initialisers have
   * already loaded the drawables and leaf size by this point.
   */
  public Pull2RefreshHead(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setupAnimator();
    reset();
    resetRefresh();
  }

  /**
   * Builds one leaf fade. Each frame maps the animated value to that leaf's alpha, and each end
   * counts toward the completion that finishLeafAnimator reports.
   */
  private ValueAnimator buildLeafAnimator(
      @LeafType final int leaf,
      final int duration,
      final float alphaFrom,
      final float alphaTo,
      final TimeInterpolator timeInterpolator) {
    final ValueAnimator valueAnimator = ValueAnimator.ofFloat(alphaFrom, alphaTo);
    valueAnimator.setDuration(duration);

    valueAnimator.setInterpolator(timeInterpolator);

    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override public void onAnimationUpdate(ValueAnimator animation) {
        final float value = (Float) animation.getAnimatedValue();
        invalidateLeaf(leaf, value);
      }
    });

    valueAnimator.addListener(new AnimatorListenerAdapter() {
      @Override public void onAnimationCancel(Animator animation) {
        // The end that follows a cancel is taken back, so a cancelled leaf does not count.
        leafCompletedCount--;
      }

      @Override public void onAnimationEnd(Animator animation) {
        finishLeafAnimator(leaf);
      }
    });
    return valueAnimator;
  }

  /**
   * Only started animators are cancelled. Each cancelled leaf animator takes itself back off
   * leafCompletedCount.
   */
  private void cancelRefreshAnimator() {
    if (refreshAnimator.isStarted()) {
      refreshAnimator.cancel();
    }
    if (leafAAnimator.isStarted()) {
      leafAAnimator.cancel();
    }
    if (leafBAnimator.isStarted()) {
      leafBAnimator.cancel();
    }
    if (leafCAnimator.isStarted()) {
      leafCAnimator.cancel();
    }
  }

  /**
   * The dots are drawn at full alpha at home, then the three leaves are stacked on the same rect.
   * Each leaf uses its own alpha, so they appear one over another as their fades run.
   */
  private void drawDone(Canvas canvas) {
    drawDotAtHome(canvas);
    leafADrawable.setAlpha(leafDoneAlphas[LEAF_A]);
    leafADrawable.setBounds(leafHomeSiteRect);
    leafADrawable.draw(canvas);

    leafBDrawable.setAlpha(leafDoneAlphas[LEAF_B]);
    leafBDrawable.setBounds(leafHomeSiteRect);
    leafBDrawable.draw(canvas);

    leafCDrawable.setAlpha(leafDoneAlphas[LEAF_C]);
    leafCDrawable.setBounds(leafHomeSiteRect);
    leafCDrawable.draw(canvas);
  }

  private void drawDotAtHome(Canvas canvas) {
    dotDrawable.setAlpha(0xFF);
    dotDrawable.setBounds(dotAHomeSiteRect);
    dotDrawable.draw(canvas);

    dotDrawable.setBounds(dotBHomeSiteRect);
    dotDrawable.draw(canvas);

    dotDrawable.setBounds(dotCHomeSiteRect);
    dotDrawable.draw(canvas);
  }

  private void drawDotAtTravel(Canvas canvas) {
    dotDrawable.setAlpha(0xFF);
    dotDrawable.setBounds(dotATravelRect);
    dotDrawable.draw(canvas);

    dotDrawable.setBounds(dotBTravelRect);
    dotDrawable.draw(canvas);

    dotDrawable.setBounds(dotCTravelRect);
    dotDrawable.draw(canvas);
  }

  /**
   * All three dots share the fade alpha that evaluatePullDot worked out.
   */
  private void drawDotOnPull(Canvas canvas) {
    dotDrawable.setAlpha(dotPullAlpha);

    dotDrawable.setBounds(dotAStartRect);
    dotDrawable.draw(canvas);

    dotDrawable.setBounds(dotBStartRect);
    dotDrawable.draw(canvas);

    dotDrawable.setBounds(dotCStartRect);
    dotDrawable.draw(canvas);
  }

  /**
   * Centres dot A vertically on the leaf. Example: leaf 40 px tall, dot 10 px gives 15.
   */
  private int evaluateDotATopDelta(int dotHeight) {
    return (leafHeight - dotHeight) / 2;
  }

  /**
   * Rounds to the nearest pixel. Example: a 110 px wide leaf gives 110 × 8 / 55 = 16.
   */
  private int evaluateDotBRightPadding() {
    return LEAF_MEASURE_WIDTH == leafWidth ? 8 : (int) (leafWidth * LEAF_FACTOR + 0.5);
  }

  /**
   * Lays out a triangle inside the leaf rect. Dot A sits at the left edge, centred vertically. Dot
   * B sits at the top right, inset by the padding, and dot C sits under B at the bottom. The
   * height passed in from onLayout is homeSiteHeight, not the view's height.
   */
  private void evaluateHomeSite(int width, int height) {
    // A zero size means the view is not laid out yet. After one success the geometry stays fixed.
    if (isHomeSiteEvaluated || width == 0 || height == 0) {
      return;
    }
    isHomeSiteEvaluated = true;

    final int centreX = width / 2;
    final int centreY = height / 2;
    homeSiteCentre.set(centreX, centreY);

    // The leaf rect is centred on the home centre. For example, width 200 and height 60 with a
    // 40×40 leaf gives (80,10)-(120,50).
    final int leafLeft = centreX - leafWidth / 2;
    final int leafTop = centreY - leafHeight / 2;
    final int leafRight = leafLeft + leafWidth;
    final int leafBottom = leafTop + leafHeight;
    leafHomeSiteRect.set(leafLeft, leafTop, leafRight, leafBottom);

    final int dotWidth = dotDrawable.getIntrinsicWidth();
    final int dotHeight = dotDrawable.getIntrinsicHeight();

    final int topA = leafTop + evaluateDotATopDelta(dotHeight);
    dotAHomeSiteRect.set(leafLeft, topA, leafLeft + dotWidth, topA + dotHeight);

    final int rightB = leafRight - evaluateDotBRightPadding();
    final int leftB = rightB - dotWidth;
    dotBHomeSiteRect.set(leftB, leafTop, rightB, leafTop + dotHeight);

    dotCHomeSiteRect.set(leftB, leafBottom - dotHeight, rightB, leafBottom);

    final float centreAx = dotAHomeSiteRect.left + dotAHomeSiteRect.width() / 2.0f;
    final float centreAy = dotAHomeSiteRect.top + dotAHomeSiteRect.height() / 2.0f;
    final float centreBx = dotBHomeSiteRect.left + dotBHomeSiteRect.width() / 2.0f;
    final float centreBy = dotBHomeSiteRect.top + dotBHomeSiteRect.height() / 2.0f;
    final float centreCx = dotCHomeSiteRect.left + dotCHomeSiteRect.width() / 2.0f;
    final float centreCy = dotCHomeSiteRect.top + dotCHomeSiteRect.height() / 2.0f;

    dotAHomeSiteCentre.set(centreAx, centreAy);
    dotBHomeSiteCentre.set(centreBx, centreBy);
    dotCHomeSiteCentre.set(centreCx, centreCy);

    // Each vector runs from one dot to the next, A→B, B→C and C→A. y is flipped so that up is
    // positive for atan2. invalidateRefresh flips it back.
    rect2Polar(centreBx - centreAx, centreAy - centreBy, polarBInA);
    rect2Polar(centreCx - centreBx, centreBy - centreCy, polarCInB);
    rect2Polar(centreAx - centreCx, centreCy - centreAy, polarAInC);

    distanceA2B = polarBInA.rho;
    distanceB2C = polarCInB.rho;
    distanceC2A = polarAInC.rho;
    // Places the pull dots at their fully raised start, with alpha 0, until the first pull
    // arrives.
    evaluatePullDot(0);
  }

  /**
   * ValueAnimator.cancel also ends the animator; buildLeafAnimator takes a cancelled leaf off the
   * count first. The listener fires once the count reaches the number of leaves.
   */
  private void finishLeafAnimator(@LeafType int leaf) {
    leafCompletedCount++;
    if (leafDoneAlphas.length == leafCompletedCount && onActionListener != null) {
      onActionListener.onStopActionCompleted(this);
    }
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP) private Drawable getDrawable(int drawableId) {
    final Resources resources = getResources();
    if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
      return resources.getDrawable(drawableId, getContext().getTheme());
    } else {
      return resources.getDrawable(drawableId);
    }
  }

  /**
   * Rounds to the nearest step. Example: an animated 0.5 gives 128. Only the leaf area is redrawn.
   */
  private void invalidateLeaf(@LeafType int leaf, float alpha) {
    leafDoneAlphas[leaf] = (int) ((0xFF * alpha) + 0.5f);
    invalidate(leafHomeSiteRect);
  }

  /**
   * factor runs from 0 to 1 and slides each dot along its side toward the next home spot. Example:
   * A at (10,20) and B at (40,5) give the vector (30,15), about 33.5 long. At factor 0.5 this
   * becomes (15,7.5), putting dot A at (25,12.5), the midpoint.
   */
  private void invalidateRefresh(float factor) {
    polarBInA.rho = distanceA2B * factor;
    polarCInB.rho = distanceB2C * factor;
    polarAInC.rho = distanceC2A * factor;

    final PointF relaviteA = new PointF();
    final PointF relaviteB = new PointF();
    final PointF relaviteC = new PointF();

    polar2Rect(polarBInA, relaviteA);
    polar2Rect(polarCInB, relaviteB);
    polar2Rect(polarAInC, relaviteC);

    // Converts the scaled vector back to screen space by subtracting y, which undoes the flip made
    // in evaluateHomeSite.
    relaviteA.set(
        dotAHomeSiteCentre.x + relaviteA.x,
        dotAHomeSiteCentre.y - relaviteA.y);

    relaviteB.set(
        dotBHomeSiteCentre.x + relaviteB.x,
        dotBHomeSiteCentre.y - relaviteB.y);

    relaviteC.set(
        dotCHomeSiteCentre.x + relaviteC.x,
        dotCHomeSiteCentre.y - relaviteC.y);

    final int width = dotDrawable.getIntrinsicWidth();
    final int height = dotDrawable.getIntrinsicHeight();
    final float halfWidth = width / 2.0f;
    final float halfHeight = height / 2.0f;

    // Centres the dot drawable on the point, rounding to the nearest pixel.
    final int leftA = (int) (relaviteA.x - halfWidth + 0.5);
    final int topA = (int) (relaviteA.y - halfHeight + 0.5);
    dotATravelRect.set(leftA, topA, leftA + width, topA + height);

    final int leftB = (int) (relaviteB.x - halfWidth + 0.5);
    final int topB = (int) (relaviteB.y - halfHeight + 0.5);
    dotBTravelRect.set(leftB, topB, leftB + width, topB + height);

    final int leftC = (int) (relaviteC.x - halfWidth + 0.5);
    final int topC = (int) (relaviteC.y - halfHeight + 0.5);
    dotCTravelRect.set(leftC, topC, leftC + width, topC + height);

    // Only the leaf rect is redrawn. The travelling dots stay between home spots, and those spots
    // lie inside it.
    invalidate(leafHomeSiteRect);
  }

  private strictfp void polar2Rect(Polar polar, PointF point) {
    point.set((float) (polar.rho * Math.cos(polar.theta)), (float) (polar.rho * Math.sin(polar.theta)));
  }

  /**
   * theta is measured from the positive x axis with y pointing up, in the range (−π, π].
   */
  private strictfp void rect2Polar(float x, float y, Polar polar) {
    polar.rho = Math.hypot(x, y);
    polar.theta = Math.atan2(y, x);
  }

  /**
   * Every animator shares one fast-out-slow-in curve. Durations come from the fields, so the
   * setters after construction must update the animators as well.
   */
  private void setupAnimator() {
    final FastOutSlowInInterpolator interpolator = new FastOutSlowInInterpolator();
    refreshAnimator = ValueAnimator.ofFloat(0, 1);
    refreshAnimator.setDuration(dotDuration);
    refreshAnimator.setRepeatCount(ValueAnimator.INFINITE);
    refreshAnimator.setRepeatMode(ValueAnimator.RESTART);
    refreshAnimator.setInterpolator(interpolator);
    refreshAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override public void onAnimationUpdate(ValueAnimator animation) {
        final float factor = (Float) animation.getAnimatedValue();
        invalidateRefresh(factor);
      }
    });

    refreshAnimator.addListener(new AnimatorListenerAdapter() {
      // A stop requested part way through a cycle takes effect here. At this point the cycle has
      // ended with each dot on the next vertex.
      @Override public void onAnimationRepeat(Animator animation) {
        if (isNeedStopRefresh) {
          status = STATUS_COMPLETED;
          // end jumps the animator to factor 1 and stops it repeating before the leaves start
          // fading in.
          animation.end();
          startLeafAnimator();
        }
      }
    });

    final float alphaFromA = 0;
    final float alphaToA = 1;
    final float alphaFromB = 0;
    final float alphaToB = 1;
    final float alphaFromC = 0;
    final float alphaToC = 1;
    final int durationA = leafDuration;
    final int durationB = leafDuration;
    final int durationC = leafDuration;

    leafAAnimator = buildLeafAnimator(LEAF_A, durationA, alphaFromA, alphaToA, interpolator);
    leafBAnimator = buildLeafAnimator(LEAF_B, durationB, alphaFromB, alphaToB, interpolator);
    leafCAnimator = buildLeafAnimator(LEAF_C, durationC, alphaFromC, alphaToC, interpolator);
  }

  /**
   * With the default delay of 100 ms, leaves A, B and C start at 0, 100 and 200 ms. Each runs for
   * 300 ms, so the last one ends at 500 ms.
   */
  private void startLeafAnimator() {
    // The count is cleared so that the listener fires when this run's three leaves are done.
    leafCompletedCount = 0;
    leafAAnimator.start();
    leafBAnimator.setStartDelay(leafDelay);
    leafBAnimator.start();
    leafCAnimator.setStartDelay(leafDelay << 1);
    leafCAnimator.start();
  }

  /**
   * Any running refresh or leaf animation is cancelled, and the leaf alphas and the stop flag are
   * cleared, before the dots restart from home.
   */
  private void startRefresh() {
    cancelRefreshAnimator();
    resetRefresh();
    refreshAnimator.start();
  }

  /**
   * The previous status goes back in so the dots keep being drawn as travelling. The repeat
   * listener switches to STATUS_COMPLETED itself.
   */
  private void stopRefresh(int oldStatus) {
    isNeedStopRefresh = true;
    status = oldStatus;
  }

  /**
   * Places the pull dots from the pull height. A negative height leaves the previous positions
   * unchanged.
   */
  protected void evaluatePullDot(int pullHeight) {
    if (pullHeight < 0) {
      return;
    }

    // A positive offset means the pull has not reached homeSiteHeight yet, so the dots sit above
    // home. At zero or below, every dot is held at home.
    final int offset = homeSiteHeight - pullHeight;

    final int bottomC = dotCHomeSiteRect.bottom;
    // The min keeps dot C from sinking below home. topC is the rect's bottom edge.
    final int topC = Math.min(bottomC - offset, bottomC);
    dotCStartRect.set(dotCHomeSiteRect.left, topC - dotCHomeSiteRect.height(),
        dotCHomeSiteRect.right, topC);

    final int bottomA = dotAHomeSiteRect.bottom;
    // Dot A is raised 1.5 times the offset and dot B twice it, so they drop faster than C and all
    // land together. Example: homeSiteHeight 60 and pull 40 give offset 20, so C, A and B are
    // raised 20, 30 and 40 px.
    final int topA = Math.min(((int) (bottomA + 0.5 - 1.5f * offset)), bottomA);
    dotAStartRect.set(dotAHomeSiteRect.left, topA - dotAHomeSiteRect.height(),
        dotAHomeSiteRect.right, topA);

    final int bottomB = dotBHomeSiteRect.bottom;
    final int topB = Math.min((bottomB - (2 * offset)), bottomB);
    dotBStartRect.set(dotBHomeSiteRect.left, topB - dotBHomeSiteRect.height(),
        dotBHomeSiteRect.right, topB);
    // The fade grows linearly with the pull and is rounded. Example: a pull of 40 against 60 gives
    // 170. From homeSiteHeight onward it is 255.
    dotPullAlpha = pullHeight < homeSiteHeight ? (int) (0xFF * (pullHeight / (double) homeSiteHeight) + 0.5) : 255;
  }

  public int getHomeSiteHeight() {
    return homeSiteHeight;
  }

  public int getStatus() {
    return status;
  }

  /**
   * Restarts a refresh that onDetachedFromWindow stopped, so a pending stop still completes.
   */
  @Override protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (status == STATUS_REFRESHING && !refreshAnimator.isStarted()) {
      refreshAnimator.start();
    }
  }

  /**
   * The refresh animator repeats forever and holds this view, so it stops with the window.
   */
  @Override protected void onDetachedFromWindow() {
    refreshAnimator.cancel();
    super.onDetachedFromWindow();
  }

  /**
   * Any unknown status is drawn the same as a pull.
   */
  @Override protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    switch (status) {
      case STATUS_REFRESHING:
        drawDotAtTravel(canvas);
        break;
      case STATUS_COMPLETED:
        drawDone(canvas);
        break;
      case STATUS_PULL_DOWN:
      default:
        drawDotOnPull(canvas);
        break;
    }
  }

  @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    evaluateHomeSite(getWidth(), homeSiteHeight);
  }

  /**
   * Keeps the home region at least as tall as the leaf. Example: a leaf 50 px tall with
   * homeSiteHeight 40 gives 58.
   */
  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    if (homeSiteHeight < leafHeight) {
      homeSiteHeight = (int) RIGHT_MEASURE_PADDING + leafHeight;
    }
  }

  /**
   * The layout params must already be set. The new height triggers a relayout, and the dots are
   * placed for that same height.
   */
  public void pullOrPush(int offset) {
    evaluatePullDot(offset);
    final ViewGroup.LayoutParams layoutParams = getLayoutParams();
    layoutParams.height = offset;
    setLayoutParams(layoutParams);
  }

  /**
   * Returns the view to the pull phase with the dots hidden. Running animators are not stopped.
   */
  public void reset() {
    dotAStartRect.set(0, 0, 0, 0);
    dotBStartRect.set(0, 0, 0, 0);
    dotCStartRect.set(0, 0, 0, 0);
    dotPullAlpha = 0;
    status = STATUS_PULL_DOWN;
  }

  /**
   * Clears the leaves so a new refresh starts with no leaves visible and no stop pending.
   */
  public void resetRefresh() {
    isNeedStopRefresh = false;
    leafDoneAlphas[LEAF_A] = 0;
    leafDoneAlphas[LEAF_B] = 0;
    leafDoneAlphas[LEAF_C] = 0;

    leafADrawable.setAlpha(0);
    leafBDrawable.setAlpha(0);
    leafCDrawable.setAlpha(0);
  }

  public void setDotDrawable(@DrawableRes int dotDrawableId) {
    dotDrawable = getDrawable(dotDrawableId);
  }

  /**
   * The duration of one dot cycle, which takes effect on the running animator as well.
   */
  public void setDotDuration(int dotDuration) {
    this.dotDuration = dotDuration;
    refreshAnimator.setDuration(dotDuration);
  }

  public void setHomeSiteHeight(int homeSiteHeight) {
    this.homeSiteHeight = homeSiteHeight;
  }

  /**
   * Read when startLeafAnimator runs, so it applies to the next leaf sequence.
   */
  public void setLeafDelay(int leafDelay) {
    this.leafDelay = leafDelay;
  }

  /**
   * The size of leaf A is used as the size of all three leaves in layout and measure.
   */
  public void setLeafDrawable(
      @DrawableRes int leafADrawableId,
      @DrawableRes int leafBDrawableId,
      @DrawableRes int leafCDrawableId) {
    leafADrawable = getDrawable(leafADrawableId);
    leafBDrawable = getDrawable(leafBDrawableId);
    leafCDrawable = getDrawable(leafCDrawableId);
    leafWidth = leafADrawable.getIntrinsicWidth();
    leafHeight = leafADrawable.getIntrinsicHeight();
  }

  public void setLeafDuration(int leafDuration) {
    this.leafDuration = leafDuration;
    leafAAnimator.setDuration(leafDuration);
    leafBAnimator.setDuration(leafDuration);
    leafCAnimator.setDuration(leafDuration);
  }

  public void setOnActionListener(OnActionListener onActionListener) {
    this.onActionListener = onActionListener;
  }

  /**
   * STATUS_COMPLETED asks for a stop at the end of the current cycle. STATUS_REFRESHING restarts
   * the dot cycle. Any other value only changes what onDraw shows.
   */
  public void setStatue(int status) {
    final int oldStatus = this.status;
    this.status = status;

    switch (status) {
      case STATUS_COMPLETED:
        stopRefresh(oldStatus);
        break;
      case STATUS_REFRESHING:
        startRefresh();
        break;
      default:break;
    }
    invalidate();
  }

  /**
   * Lint-checked set of the values setStatue accepts.
   */
  @IntDef({ STATUS_PULL_DOWN, STATUS_REFRESHING, STATUS_COMPLETED }) @Retention(RetentionPolicy.SOURCE)
  public @interface Status {
  }

  /**
   * Called once all three leaf animators of a completed refresh have ended without being
   * cancelled.
   */
  public interface OnActionListener {
    void onStopActionCompleted(Pull2RefreshHead target);
  }

  /**
   * A vector as a length and an angle, with y up. Scaling rho alone moves a point along a fixed
   * line.
   */
  static class Polar {
    public double rho;
    public double theta;

    public Polar() {
    }

    public Polar(float rho, double theta) {
      this.rho = rho;
      this.theta = theta;
    }
  }
}
