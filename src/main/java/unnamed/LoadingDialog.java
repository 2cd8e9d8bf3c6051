/*
 * Dialog whose whole content is a Loading view; when that view signals cancel, the dialog
 * dismisses itself.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;

import com.solnono.android.R;
import com.solnono.android.widget.Loading;

public class LoadingDialog extends Dialog implements Loading.CancelListener {

    private Loading loadingView;

    public LoadingDialog(Context context) {
        super(context, R.style.loading_dialog);
        loadingView = new Loading(context);
        loadingView.setOnCancelListener(this);
        setContentView(loadingView);
    }

    @Override public void onCancel() {
        dismiss();
    }

    @Deprecated @Override public void setCancelable(boolean flag) {
        // Passes the flag both to the Loading view and to the dialog, so the two agree on whether
        // cancelling is allowed.
        loadingView.setCancelable(flag);
        super.setCancelable(flag);
    }
}
