/*
 * Checks under Robolectric that LoadingDialog's cancel button (imgBtnCancel) follows
 * setCancelable: hidden and not dismissing while the dialog cannot be cancelled, visible and
 * dismissing once it can.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.solnono.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadingDialogTest {

    @Test
    public void cancelButtonDismissesOnlyACancelableDialog() {
        LoadingDialog dialog = new LoadingDialog(Robolectric.setupActivity(Activity.class));
        dialog.setCancelable(false);
        dialog.show();
        View cancel = dialog.findViewById(R.id.imgBtnCancel);
        assertEquals(View.GONE, cancel.getVisibility());
        // performClick runs the click listener even on a GONE view, so this checks that the
        // handler itself leaves a non-cancelable dialog showing.
        cancel.performClick();
        assertTrue(dialog.isShowing());

        dialog.setCancelable(true);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        assertFalse(dialog.isShowing());
    }
}
