/*
 * Finds a LoadingFooter that is the footer view of a WrapperAdapter, and reads or sets its state.
 * The two-argument setter only updates a footer that already exists. The Activity variant first
 * checks that the activity is still running and that the inner adapter holds at least one page of
 * items. It then adds a footer if none exists, wires the error tap and scrolls to the end.
 */
package unnamed;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.github.jdsjlzx.view.LoadingFooter;

/**
 * Shows the state of loading further pages in the footer of a list whose adapter is a
 * WrapperAdapter. A list shorter than one page gets no footer.
 */
public class LoadingFooterHelper {

    public static LoadingFooter.State getFooterState(RecyclerView recyclerView) {
        LoadingFooter footer = getFooter(recyclerView);
        // A list with no LoadingFooter reads as Normal.
        return footer == null ? LoadingFooter.State.Normal : footer.getState();
    }

    /** Sets the state of a footer the list already has. */
    public static void setFooterState(RecyclerView recyclerView, LoadingFooter.State state) {
        LoadingFooter footer = getFooter(recyclerView);
        if (footer != null) {
            footer.setState(state);
        }
    }

    /**
     * Shows the state in the footer, adding one if needed, and scrolls to it; errorListener is
     * the footer's tap action in the NetWorkError state.
     */
    public static void setFooterState(Activity activity, RecyclerView recyclerView, int pageSize,
                                      LoadingFooter.State state, View.OnClickListener errorListener) {
        if (activity == null || activity.isFinishing()
                || !(recyclerView.getAdapter() instanceof WrapperAdapter)) {
            return;
        }
        WrapperAdapter adapter = (WrapperAdapter) recyclerView.getAdapter();
        // Fewer inner items than pageSize, e.g. 7 with pageSize 10, means a single short page, so
        // no footer is added or changed.
        if (adapter.getInnerAdapter().getItemCount() < pageSize) {
            return;
        }
        LoadingFooter footer = getFooter(recyclerView);
        if (footer == null) {
            footer = new LoadingFooter(activity);
            adapter.setFooterView(footer);
        }
        footer.setState(state);
        // The listener is cleared in every other state, so the error action can fire only while
        // the footer shows NetWorkError.
        footer.setOnClickListener(state == LoadingFooter.State.NetWorkError ? errorListener : null);
        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
    }

    private static LoadingFooter getFooter(RecyclerView recyclerView) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof WrapperAdapter && ((WrapperAdapter) adapter).getFooterView() instanceof LoadingFooter) {
            return (LoadingFooter) ((WrapperAdapter) adapter).getFooterView();
        }
        return null;
    }
}
