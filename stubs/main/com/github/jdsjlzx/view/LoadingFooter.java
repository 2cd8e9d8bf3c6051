// Stand-in for the list library's loading footer: a text view that shows one text per state.
package com.github.jdsjlzx.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Only a TextView here; the library's footer swaps whole per-state views, with a progress bar
 * while loading.
 */
public class LoadingFooter extends TextView {
    public enum State { Normal, TheEnd, Loading, NetWorkError }

    private State state;

    public LoadingFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int pad = Math.round(12 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        setState(State.Normal);
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
        switch (state) {
            case Loading: setText("加载中..."); break;
            case TheEnd: setText("已经到底了"); break;
            case NetWorkError: setText("网络不给力，点击重试"); break;
            default: setText("");
        }
        setVisibility(state == State.Normal ? GONE : VISIBLE);
    }
}
