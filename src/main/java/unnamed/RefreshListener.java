/*
 * A single callback with no arguments, the same shape as OnRefreshListener.
 */
package unnamed;

/** Called when a pull-to-refresh layout is pulled down. */
public interface RefreshListener {
    void onRefresh();
}
