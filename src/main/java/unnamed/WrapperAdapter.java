/*
 * Presents headers, then the inner adapter's rows, then an optional footer as one RecyclerView
 * list, telling fixed views apart by view types from two reserved negative ranges. getItemViewType
 * and onCreateViewHolder must agree: header i gets TYPE_HEADER + i, and onCreateViewHolder
 * recovers the view by subtracting. Any inner change, new header or new footer is passed on as a
 * full data-set change. Click listeners are attached at bind time and read the listener field only
 * when tapped, so a listener set later still takes effect.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Wraps a list adapter with header views above it and one footer view below, and reports taps
 * and long presses on the wrapped rows by their position in the wrapped adapter.
 */
public class WrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Headers use types counting up from Integer.MIN_VALUE, one per header, while the footer sits
     * at MIN_VALUE / 2, so the two ranges meet only at 2^30 headers; inner adapters must keep
     * their types out of both.
     */
    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE / 2;

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> inner;
    private final ArrayList<View> headers = new ArrayList<>();
    private View footer;
    private OnItemClickListener onItemClickListener;

    public WrapperAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> inner) {
        this.inner = inner;
        // Every inner change, whatever its range, becomes notifyDataSetChanged, because inner
        // positions are offset by the header count and range events would otherwise need shifting.
        inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    public RecyclerView.Adapter<RecyclerView.ViewHolder> getInnerAdapter() {
        return inner;
    }

    public void addHeaderView(View view) {
        headers.add(view);
        notifyDataSetChanged();
    }

    public View getFooterView() {
        return footer;
    }

    public void setFooterView(View view) {
        footer = view;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // For example 2 headers, 5 inner rows and a footer give 8 items, and position 7 is the
        // footer.
        return headers.size() + inner.getItemCount() + (footer == null ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            // Header 1 gets MIN_VALUE + 1, which onCreateViewHolder maps back to headers.get(1).
            return TYPE_HEADER + position;
        }
        int inside = position - headers.size();
        if (inside < inner.getItemCount()) {
            return inner.getItemViewType(inside);
        }
        return TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType >= TYPE_HEADER && viewType < TYPE_HEADER + headers.size()) {
            return new FixedViewHolder(headers.get(viewType - TYPE_HEADER));
        }
        if (viewType == TYPE_FOOTER) {
            return new FixedViewHolder(footer);
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        int inside = position - headers.size();
        // Fixed holders show their views as given; only inner rows are bound, with the position
        // shifted back by the header count.
        if (holder instanceof FixedViewHolder || inside >= inner.getItemCount()) {
            return;
        }
        inner.onBindViewHolder(holder, inside);
        // Listeners are replaced on every bind, so a recycled holder never reports its earlier
        // row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is read when tapped, so it follows moves made since binding;
                    // with 2 headers, a tap at adapter position 5 reports 3.
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition() - headers.size());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemLongClick(v, holder.getAdapterPosition() - headers.size());
                }
                // Returning true consumes the long press even without a listener, so no plain
                // click follows it.
                return true;
            }
        });
    }

    /** Headers and the footer take the full width of a grid. */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // Only staggered-grid params are widened; other layout managers lay fixed views out by
        // their own rules.
        if (holder instanceof FixedViewHolder && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
        }
    }

    /** Holds a header or the footer. */
    static class FixedViewHolder extends RecyclerView.ViewHolder {
        FixedViewHolder(View view) {
            super(view);
            // A view without layout params gets full width and its content's height, while params
            // it already has are kept.
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }
}
