/*
 * Holds an activity and a coordinator layout. setTitle finds the title TextView inside the layout
 * and fills it from a string resource through the activity.
 */
package unnamed;

import android.app.Activity;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.solnono.android.R;

/**
 * The toolbar of a fragment's coordinator frame.
 */
public class ToolbarController {

    private final Activity activity;
    private final CoordinatorLayout coordinatorLayout;

    public ToolbarController(Activity activity, CoordinatorLayout coordinatorLayout) {
        this.activity = activity;
        this.coordinatorLayout = coordinatorLayout;
    }

    /**
     * Shows the title in the frame's title view.
     */
    public void setTitle(int titleId) {
        // findViewById returns null when the layout has no such view, and setText then throws
        // NullPointerException.
        TextView title = (TextView) coordinatorLayout.findViewById(R.id.txtToolbarTitle);
        title.setText(activity.getString(titleId));
    }
}
