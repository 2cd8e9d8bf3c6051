/*
 * A single callback with no arguments; the listener decides what loading more means.
 */
package unnamed;

/** Called when a list has been scrolled to its last item. */
public interface OnLoadMoreListener {
    void onLoadMore();
}
