/*
 * Forwards clicks on the picker's cancel view to PickerDialog.onCancel, which dismisses the
 * dialog; PickerDialog attaches it through the static factory.
 */
package unnamed;

import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class CancelClickListener implements View.OnClickListener{

    private final PickerDialog picker;

    private CancelClickListener(PickerDialog picker) {
        this.picker = picker;
    }

    public static View.OnClickListener create(PickerDialog picker){
        return new CancelClickListener(picker);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to VdsAgent before delegating to the picker.
        VdsAgent.onClick(this, v);
        picker.onCancel(v);
    }
}
