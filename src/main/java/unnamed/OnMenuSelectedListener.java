/*
 * A single callback that reports a pick as the item's view plus two positions, child first and
 * then parent.
 */
package unnamed;

import android.view.View;

/**
 * Told when an item of a drop-down menu is picked: the item's view, its position in its list and
 * the position of its menu.
 */
public interface OnMenuSelectedListener {

    void onMenuItemSelected(View view, int childPos, int parentPos);
}
