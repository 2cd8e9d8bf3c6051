/*
 * Shows a popup card with an optional title and content just below an anchor view, centered on the
 * anchor's horizontal midpoint. The private constructor measures the anchor and computes the popup
 * width and offsets. It then builds the PopupWindow with the animation style named by the theme's
 * bonusStyle attribute, and prepares a spring that scales the content. The static showAsDropDown
 * entry points construct an instance and immediately call the instance method, which places the
 * window and drives the spring toward full size.
 */
package com.solmero.android.widgets.popup;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solmero.android.widgets.MaxWithMinLayout;
import com.solmero.android.widgets.R;
import com.growingio.android.sdk.agent.VdsAgent;

import unnamed.NoOpSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;

public class Bonus {

    /**
     * mock 一个Drawable, 移除了给popupWindow设置额外的背景
     */
    static class MockDrawable extends Drawable {

        private MockDrawable() {
        }

        @Override
        public void draw(Canvas canvas) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void setAlpha(int i) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }
    }

    private int xOff, yOff;
    private Spring spring;
    private PopupWindow pop;

    @TargetApi(Build.VERSION_CODES.M)
    private Bonus(View anchor, CharSequence title,
                  CharSequence content, int space, int off, int pwWidth, int pwHeight) {
        Context context = anchor.getContext();

        Resources.Theme theme = context.getTheme();
        int animStyleId;

        TypedValue outValue = new TypedValue();
        // With resolveRefs true, resourceId holds the final style resource; a theme without
        // bonusStyle fails with IllegalStateException before anything is inflated.
        if (theme.resolveAttribute(R.attr.bonusStyle, outValue, true)) {
            animStyleId = outValue.resourceId;
        } else {
            throw new IllegalStateException("The theme not has R.attr.bonusStyle");
        }

        final MaxWithMinLayout contentView = (MaxWithMinLayout) LayoutInflater.from(context)
                .inflate(R.layout.layout_bonus, null);

        // Title and content are set only when non-null and non-empty, so otherwise the layout's
        // own text is kept.
        if (title != null && title.length() > 0) {
            ((TextView) contentView.findViewById(R.id.txtvBonusTitle)).setText(title);
        }

        if (content != null && content.length() > 0) {
            ((TextView) contentView.findViewById(R.id.txtvBonusContent)).setText(content);
        }

        final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;

        final int[] loc = new int[2];
        anchor.getLocationInWindow(loc);

        final int width = anchor.getWidth();
        // The width is centered on the anchor midpoint and spans twice the shorter distance to a
        // screen edge, minus space on each side. Example: screen 1080 and anchor at x 100 with
        // width 200 give halfX 200 and minSpaceHalf 200; with space 16, tHalfX is 184, tWidth 368
        // and xOff 16. If space is 200 or more, tHalfX is not positive, so the width falls back to
        // 400 with xOff 0 and the popup touches the edge.
        final int halfX = loc[0] + Math.round(((float) width) / 2);
        final int minSpaceHalf = Math.min(halfX, screenWidth - halfX);
        final int tHalfX = minSpaceHalf - space;

        final int tWidth;
        if (tHalfX > 0) {
            tWidth = 2 * tHalfX;
        } else {
            tWidth = 2 * minSpaceHalf;
        }

        contentView.setMaxWidth(tWidth);

        xOff = halfX - tWidth / 2;
        // The top edge sits off pixels below the anchor's bottom, in window coordinates to match
        // the TOP|LEFT placement used when showing.
        this.yOff = loc[1] + anchor.getHeight() + off;

        // The window width is the computed tWidth, while the height comes from pwHeight; together
        // with the background, these settings let touches outside the popup dismiss it.
        this.pop = new PopupWindow(contentView, tWidth, pwHeight, true);
        pop.setBackgroundDrawable(new MockDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);

        // The style found through bonusStyle is read for android:windowAnimationStyle; -1 marks it
        // absent and leaves the window's default animation. The array is recycled afterwards.
        TypedArray array = context.obtainStyledAttributes(animStyleId, R.styleable.Bonus);

        int animId = array.getResourceId(R.styleable.Bonus_android_windowAnimationStyle, -1);
        if (-1 != animId) {
            this.pop.setAnimationStyle(animId);
        }

        array.recycle();

        // A new spring starts at 0, so the content is scaled to nothing until showAsDropDown
        // raises the end value; each update applies the same value to both X and Y scale.
        final Spring spring = SpringSystem.create().createSpring();
        spring.setSpringConfig(SpringConfig.fromBouncinessAndSpeed(24, 6));
        spring.addListener(new NoOpSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                float val = (float) spring.getCurrentValue();
                contentView.setScaleX(val);
                contentView.setScaleY(val);
            }
        });
        this.spring = spring;
    }

    /**
     * popupWindow显示在anchor（视图）的下方
     * <p/>
     * pop的x轴默认和anchor的中心对齐
     */
    public static void showAsDropDown(final View anchor, int space, int off, int titleResId,
                                      int contentResId) {
        // String resource ids are resolved here and the text is passed to the CharSequence
        // overload.
        Resources r = anchor.getResources();
        showAsDropDown(anchor, space, off, r.getString(titleResId),
                r.getString(contentResId));
    }

    /**
     * popupWindow显示在anchor（视图）的下方
     * <p/>
     * pop的x轴默认和anchor的中心对齐
     */
    public static void showAsDropDown(final View anchor, int space, int off, CharSequence title,
                                      CharSequence content) {
        // Both size arguments are WRAP_CONTENT; only the height takes effect because the width is
        // computed.
        Bonus bonus = new Bonus(anchor, title, content, space, off, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bonus.showAsDropDown(anchor);

    }

    /**
     * The anchor only supplies the window here; the position comes from offsets computed at
     * construction, so an anchor that moved since then is not re-measured. Setting the end value
     * after showing animates the scale from 0 to 1.
     */
    public void showAsDropDown(View anchor) {
        VdsAgent.showAtLocation(pop, anchor, Gravity.TOP | Gravity.LEFT, xOff, yOff);
        spring.setEndValue(1);
    }

}
