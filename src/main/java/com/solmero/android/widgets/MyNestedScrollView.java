/*
 * Nested scroll view that gives horizontal drags to its children. It sums the absolute x and y
 * movement since the last down event, and it stops intercepting once the horizontal total is the
 * larger of the two.
 */
package com.solmero.android.widgets;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 横向滑动距离大于纵向时不拦截触摸事件，交给子View处理
 */
public class MyNestedScrollView extends NestedScrollView{

    private float xDistance, yDistance, lastX, lastY;

    public MyNestedScrollView(Context context) {
        super(context);
    }

    public MyNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        float currentX = event.getX();
        float currentY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xDistance = yDistance = 0f;
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The totals grow on each move, so the choice follows the whole gesture. For
                // example, moves of 10 then 2 across and 3 then 3 down give 12 against 6.
                xDistance += Math.abs(currentX - lastX);
                yDistance += Math.abs(currentY - lastY);
                lastX = currentX;
                lastY = currentY;
                if (xDistance > yDistance)
                    return false;
        }
        // Otherwise it intercepts whenever the parent would, or whenever exactly two pointers are
        // down.
        return super.onInterceptTouchEvent(event) || event.getPointerCount() == 2;
    }
}
