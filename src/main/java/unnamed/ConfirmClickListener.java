/*
 * Forwards clicks on the picker's confirm view to PickerDialog.onConfirm, which reports the
 * selected item and dismisses the dialog.
 */
package unnamed;

import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class ConfirmClickListener implements View.OnClickListener {
    private final PickerDialog picker;

    private ConfirmClickListener(PickerDialog picker) {
        this.picker = picker;
    }

    public static View.OnClickListener create(PickerDialog picker) {
        return new ConfirmClickListener(picker);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to VdsAgent before delegating to the picker.
        VdsAgent.onClick(this, v);
        picker.onConfirm(v);
    }
}
