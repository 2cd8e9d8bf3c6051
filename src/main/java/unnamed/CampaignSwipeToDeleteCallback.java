/*
 * Lets the user swipe a campaign row in a RecyclerView to delete it, and paints a themed delete
 * background and icon behind the row while it moves. The constructor resolves the background color
 * and the tinted icon from theme attributes once. getSwipeDirs blocks swiping on the selected row,
 * onSwiped hands the row's adapter position to the fragment's removeCampaign, and onChildDraw
 * paints the strip that the row uncovers. Reordering by drag is not supported.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.helpshift.R;
import com.helpshift.campaigns.fragments.CampaignListFragment;

public class CampaignSwipeToDeleteCallback extends TouchHelper.SwipeCallback {

    private CampaignListFragment fragment;
    private Drawable deleteIcon;
    private Drawable background;
    private int iconWidth;
    private int iconHeight;

    public CampaignSwipeToDeleteCallback(Context context, CampaignListFragment fragment) {
        // Passes 0 drag directions and 16 as the only swipe direction, the same value onSwiped
        // checks before deleting.
        super(0, 16);
        this.fragment = fragment;
        background = new ColorDrawable(Styles.getColor(context, R.attr.hs__inboxSwipeToDeleteBackgroundColor));
        deleteIcon = ResourcesCompat.getDrawable(context.getResources(), R.drawable.hs__cam_delete_icon, null);
        Styles.tintDrawable(context, deleteIcon, R.attr.hs__inboxSwipeToDeleteIconColor);
        // The intrinsic size is cached once and reused for the icon bounds of every drawn frame.
        iconWidth = deleteIcon.getIntrinsicWidth();
        iconHeight = deleteIcon.getIntrinsicHeight();
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        if (direction == 16) {
            fragment.removeCampaign(position, true);
        }
    }

    @Override
    public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Returning 0 for the currently selected row makes it unswipeable; every other row keeps
        // the directions given to the superclass.
        if (viewHolder instanceof CampaignListAdapter.CampaignViewHolder &&
                viewHolder.getAdapterPosition() == fragment.getSelectedPosition()) {
            return 0;
        }
        return super.getSwipeDirs(recyclerView, viewHolder);
    }

    @Override
    public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        View itemView = viewHolder.itemView;

        // Only leftward movement (negative dX) is painted; the background covers just the width
        // the row has slid, from the right edge plus dX to the right edge.
        if (dX < 0) {
            background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
            background.draw(canvas);
            int itemTop = itemView.getTop();
            int itemRight = itemView.getRight();
            int itemHeight = itemView.getBottom() - itemTop;
            // The icon sits 16 pixels in from the right edge and is centered vertically,
            // independent of dX; e.g. right 1080, top 100, bottom 200 and a 24x24 icon give bounds
            // from 1040,138 to 1064,162.
            int iconLeft = itemRight - 16 - iconWidth;
            int iconTop = itemTop + (itemHeight - iconHeight) / 2;
            int iconBottom = iconTop + iconHeight;
            int iconRight = itemRight - 16;
            deleteIcon.setBounds(iconLeft, iconTop, iconRight, iconBottom);
            deleteIcon.draw(canvas);
        }
    }
}
