/*
 * Checks CommonDialog.showButtons: only the DialogInterface button constants passed in are made
 * visible. getButton maps those constants to the dialog's own btnPositive, btnNegative and
 * btnNeutral views.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class CommonDialogTest {

    @Test
    public void showsOnlyTheButtonsAskedForAndMapsTheirConstants() {
        CommonDialog dialog = new CommonDialog(Robolectric.setupActivity(android.app.Activity.class));
        dialog.showButtons(DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL);

        Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        Button neutral = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        // The positive button was not requested, so it is hidden even though getButton still
        // returns it.
        assertEquals(View.GONE, positive.getVisibility());
        assertEquals(View.VISIBLE, negative.getVisibility());
        assertEquals(View.VISIBLE, neutral.getVisibility());
        // getButton returns the layout's own views, not new buttons.
        assertSame(dialog.findViewById(com.solnono.android.R.id.btnPositive), positive);
        assertSame(dialog.findViewById(com.solnono.android.R.id.btnNeutral), neutral);
    }
}
