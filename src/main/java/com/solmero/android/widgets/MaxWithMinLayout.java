/*
 * Frame layout that caps its measured size at a maximum width and height read from XML, while
 * keeping it at or above the view's minimum width and height. After the normal frame measurement
 * it clamps each dimension. If either one changed, it measures again with exact specs so the
 * children are laid out at the clamped size.
 */
package com.solmero.android.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class MaxWithMinLayout extends FrameLayout {

    @SuppressWarnings("unused")
    private static final String TAG = MaxWithMinLayout.class.getSimpleName();

    private int maxWidth;
    private int maxHeight;

	public MaxWithMinLayout(Context context) {
		this(context, null);
	}

	public MaxWithMinLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MaxWithMinLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxWithMinLayout);
        // A missing attribute reads as 0, which onMeasure treats as no cap.
        maxWidth = a.getDimensionPixelSize(R.styleable.MaxWithMinLayout_maxWidth, 0);
        maxHeight = a.getDimensionPixelSize(R.styleable.MaxWithMinLayout_maxHeight, 0);
        a.recycle();
	}

	public int getMaxHeight() {
		return maxHeight;
	}

	public int getMaxWidth() {
		return maxWidth;
	}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();

        int width = maxWidth;
        int minimumWidth = ViewCompat.getMinimumWidth(this);
        // Example: measured 500, maximum 300 and minimum 100 give 300. A maximum of 0 or 600 keeps
        // 500. A minimum of 700 wins over both and gives 700.
        if (minimumWidth <= measuredWidth){
            width = (width <= 0 || width >= measuredWidth) ? measuredWidth : width;
        } else {
            width = minimumWidth;
        }

        int height = maxHeight;
        int minimumHeight = ViewCompat.getMinimumHeight(this);
        if (minimumHeight <= measuredHeight){
            height = (height <= 0 || height >= measuredHeight) ? measuredHeight : height;
        } else {
            height = minimumHeight;
        }

        // A dimension left at its measured size keeps the incoming spec, so a pass that clamps
        // nothing makes no second measure call.
        int widthSpec = (width == measuredWidth) ? widthMeasureSpec : MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int heightSpec = (height == measuredHeight) ? heightMeasureSpec : MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        if (widthSpec != widthMeasureSpec || heightSpec != heightMeasureSpec) {
            // The nested call runs onMeasure again with EXACTLY specs. In the 500-to-300 example
            // it measures 300, finds that equal to its measured width and passes the spec through
            // unchanged.
            this.measure(widthSpec, heightSpec);
        }
    }

	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}

	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}

}
