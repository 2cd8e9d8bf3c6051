/*
 * Draws a red, pill-shaped count over a view's top right corner. The constructor styles the badge
 * and gives it FrameLayout params pinned to END and TOP. setTargetView places it beside its target
 * inside a FrameLayout, wrapping the target in a new one when needed. setBadgeCount updates the
 * text and shows the badge only for positive counts.
 */
package com.solnono.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small round count shown over the top right corner of a target view; a count of zero hides
 * it.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        // A radius of half the 18 dp height makes the ends fully round, so at the 18 dp minimum
        // width a one-digit count is a circle.
        background.setCornerRadius(9 * density);
        background.setColor(Color.RED);
        setBackgroundDrawable(background);
        setTextColor(Color.WHITE);
        // 11 sp, since setTextSize takes scaled pixels when no unit is given.
        setTextSize(11);
        setGravity(Gravity.CENTER);
        setMinWidth(Math.round(18 * density));
        setPadding(Math.round(4 * density), 0, Math.round(4 * density), 0);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, Math.round(18 * density));
        params.gravity = Gravity.END | Gravity.TOP;
        setLayoutParams(params);
    }

    /** Puts the badge over the target: beside it in a FrameLayout parent, else in a new one. */
    public void setTargetView(View target) {
        // Detached from any earlier parent first, so a second call moves the badge instead of
        // failing because the view already has a parent.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (target == null || !(target.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent instanceof FrameLayout) {
            parent.addView(this);
            return;
        }
        // The new wrapper takes the target's index and layout params, so the target keeps its
        // place and size in the old parent, while inside the wrapper the target wraps its content.
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout container = new FrameLayout(getContext());
        parent.addView(container, index, targetParams);
        container.addView(target, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.addView(this);
    }

    public void setBadgeCount(int count) {
        setText(String.valueOf(count));
        // Zero and negative counts both hide the badge; the text is set either way.
        setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }
}
