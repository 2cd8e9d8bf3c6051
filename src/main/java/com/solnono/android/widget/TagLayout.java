package com.solnono.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Flow layout: children fill rows left to right and wrap when a row runs out of width.
 */
public class TagLayout extends ViewGroup {

	private List<int[]> childBounds = new ArrayList<>();

	public TagLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childCount = getChildCount();
		for (int i = 0; i < childCount; ++i) {
			View view = getChildAt(i);
			// Relies on bounds from the latest onMeasure, one entry per child in child order.
			int[] bounds = childBounds.get(i);
			view.layout(bounds[0], bounds[1], bounds[2], bounds[3]);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Sets the measured width first, because the wrap test below reads it.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		// bounds from an earlier measure pass must not be reused
		childBounds.clear();
		int childCount = getChildCount();
		int offsetX = 0, offsetY = 0, totalHeight = 0, maxWidth = 0;
		for (int i = 0; i < childCount; i++) {
			View childView = getChildAt(i);
			// Each child's params are cast to LinearLayout.LayoutParams, so children must carry
			// that type.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) childView.getLayoutParams();
			if (i == 0) totalHeight = lp.topMargin + childView.getMeasuredHeight() + lp.bottomMargin;
			// With width 300 and children 120 wide with 10 px margins, the first two sit at x 10
			// and 150. A third would end at 420, so it wraps. The new row is offset by the
			// wrapping child's own height.
			if (offsetX + lp.leftMargin + childView.getMeasuredWidth() + lp.rightMargin > getMeasuredWidth()) {
				offsetX = 0;
				offsetY += lp.topMargin + childView.getMeasuredHeight() + lp.bottomMargin;
				totalHeight += lp.topMargin + childView.getMeasuredHeight() + lp.bottomMargin;
			}
			childBounds.add(
				new int[]{
					offsetX + lp.leftMargin,
					offsetY + lp.topMargin,
					offsetX + lp.leftMargin + childView.getMeasuredWidth(),
					offsetY + lp.topMargin + childView.getMeasuredHeight()
				}
			);
			offsetX += lp.leftMargin + childView.getMeasuredWidth() + lp.rightMargin;
			maxWidth = offsetX > maxWidth ? offsetX : maxWidth;
		}
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		// EXACTLY uses the given size. AT_MOST and UNSPECIFIED use the content size, even if that
		// exceeds the limit.
		int heightSize = heightMode == MeasureSpec.EXACTLY? MeasureSpec.getSize(heightMeasureSpec): totalHeight;
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = widthMode == MeasureSpec.EXACTLY? MeasureSpec.getSize(widthMeasureSpec): maxWidth;
		setMeasuredDimension(widthSize, heightSize);
	}
}
