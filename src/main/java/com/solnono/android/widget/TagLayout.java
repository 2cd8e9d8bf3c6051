/*
 * A flow layout for tags. onMeasure places children left to right, starts a new row when the next
 * child would pass the measured width, and stores each child's rectangle in childBounds; onLayout
 * then only applies those stored rectangles. Children use LinearLayout.LayoutParams so their
 * margins can be read.
 */
package com.solnono.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class TagLayout extends ViewGroup {

	/**
	 * Holds one {left, top, right, bottom} array per child, in child order; onLayout reads it by
	 * child index, so it must come from a measure pass over the same children.
	 */
	private List<int[]> childBounds = new ArrayList<>();

	public TagLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LinearLayout.LayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return new LinearLayout.LayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		return p instanceof LinearLayout.LayoutParams;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childCount = getChildCount();
		for (int i = 0; i < childCount; ++i) {
			View view = getChildAt(i);
			int[] bounds = childBounds.get(i);
			view.layout(bounds[0], bounds[1], bounds[2], bounds[3]);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		// bounds from an earlier measure pass must not be reused
		childBounds.clear();
		int childCount = getChildCount();
		int offsetX = 0, offsetY = 0, totalHeight = 0, maxWidth = 0;
		for (int i = 0; i < childCount; i++) {
			View childView = getChildAt(i);
			// Each child's params are LinearLayout.LayoutParams, the type this layout generates.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) childView.getLayoutParams();
			// With width 300 and children 120 wide with 10 px margins, the first two sit at x 10
			// and 150. A third would end at 420, so it wraps. The new row starts below the
			// tallest child of the rows above.
			if (offsetX + lp.leftMargin + childView.getMeasuredWidth() + lp.rightMargin > getMeasuredWidth()) {
				// A child wider than the whole view also wraps, landing alone at the start of a
				// row below anything already placed.
				offsetX = 0;
				offsetY = totalHeight;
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
			// maxWidth includes the right margin of the widest row.
			maxWidth = offsetX > maxWidth ? offsetX : maxWidth;
			totalHeight = Math.max(totalHeight, offsetY + lp.topMargin + childView.getMeasuredHeight() + lp.bottomMargin);
		}
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		// Only an EXACTLY spec is used as given; in any other mode the size is what the children
		// occupy, so two rows of 30 px tall children with 10 px margins report 100 px of height.
		int heightSize = heightMode == MeasureSpec.EXACTLY? MeasureSpec.getSize(heightMeasureSpec): totalHeight;
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = widthMode == MeasureSpec.EXACTLY? MeasureSpec.getSize(widthMeasureSpec): maxWidth;
		setMeasuredDimension(widthSize, heightSize);
	}
}
