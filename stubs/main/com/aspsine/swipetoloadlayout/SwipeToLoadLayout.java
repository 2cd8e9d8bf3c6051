// Stand-in for the swipe-to-load layout: a frame whose downward drag from the top of its content,
// or setRefreshing(true), calls the refresh listener.
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import unnamed.RefreshListener;

public class SwipeToLoadLayout extends FrameLayout {
    private RefreshListener listener;
    private boolean refreshing;
    private boolean refreshEnabled = true;
    private float downY;

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(RefreshListener listener) {
        this.listener = listener;
    }

    /** false turns the pull gesture off. */
    public void setRefreshEnabled(boolean enabled) {
        this.refreshEnabled = enabled;
    }

    /** true starts a refresh and calls the listener; false ends it. */
    public void setRefreshing(boolean refresh) {
        // The listener runs synchronously inside this call; the library's layout first animates
        // its header into place and calls the listener when that scroll ends.
        boolean start = refresh && !refreshing;
        refreshing = refresh;
        if (start && listener != null) {
            listener.onRefresh();
        }
    }

    private boolean contentAtTop() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE && child.canScrollVertically(-1)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing && refreshEnabled) {
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            return ev.getY() - downY > slop && contentAtTop();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (action == MotionEvent.ACTION_UP && refreshEnabled
                && ev.getY() - downY > 64 * getResources().getDisplayMetrics().density) {
            setRefreshing(true);
        }
        return true;
    }
}
