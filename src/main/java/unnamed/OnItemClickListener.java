/*
 * Two callbacks for row gestures, each given the row's view and its position.
 */
package unnamed;

import android.view.View;

/** Taps and long presses on a list row; the position is the row's in the wrapped adapter. */
public interface OnItemClickListener {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
