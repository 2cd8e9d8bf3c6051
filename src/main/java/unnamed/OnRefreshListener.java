/*
 * A single callback with no arguments, separate from the pull-to-refresh RefreshListener.
 */
package unnamed;

/** Called when a list is asked to reload from the start. */
public interface OnRefreshListener {
    void onRefresh();
}
