// Stand-in for the list library's RecyclerView: a downward pull at the top, or setRefreshing(true),
// fires the refresh listener; reaching the last item fires the load-more listener.
package com.github.jdsjlzx.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import unnamed.OnLoadMoreListener;
import unnamed.OnRefreshListener;

public class LRecyclerView extends RecyclerView {
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean refreshing;
    private boolean atEnd;
    private float downY = -1;
    private boolean pulled;

    public LRecyclerView(Context context) {
        this(context, null);
    }

    public LRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /** true starts a refresh and calls the refresh listener; false ends it. */
    public void setRefreshing(boolean refresh) {
        if (!refresh) {
            refreshComplete();
        } else if (!refreshing) {
            refreshing = true;
            atEnd = false;
            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
        }
    }

    public void refreshComplete() {
        refreshing = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // No refresh header is drawn or moved here, unlike the library's list, which drags its
        // arrow header with the finger; only a pull of more than 64 dp from the top decides the
        // refresh.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = -1;
                // fall through
            case MotionEvent.ACTION_MOVE:
                if (!atTop()) {
                    downY = -1;
                } else if (downY < 0) {
                    downY = ev.getY();
                }
                float limit = 64 * getResources().getDisplayMetrics().density;
                pulled = downY >= 0 && ev.getY() - downY > limit;
                break;
            case MotionEvent.ACTION_UP:
                if (pulled) {
                    setRefreshing(true);
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                pulled = false;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** True when the first row is laid out at the list's top, or there is no row. */
    private boolean atTop() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (getChildAdapterPosition(child) == 0) {
                return child.getTop() >= getPaddingTop();
            }
        }
        return getChildCount() == 0;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        Adapter<?> adapter = getAdapter();
        int last = -1;
        for (int i = 0; i < getChildCount(); i++) {
            last = Math.max(last, getChildAdapterPosition(getChildAt(i)));
        }
        boolean end = adapter != null && adapter.getItemCount() > 0 && last >= adapter.getItemCount() - 1;
        if (end && !atEnd && dy > 0 && !refreshing && loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
        atEnd = end;
    }
}
