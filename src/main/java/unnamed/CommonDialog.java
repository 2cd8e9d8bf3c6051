/*
 * Custom alert dialog with an optional title, scrollable content, an optional description and up
 * to three buttons. Views are injected from the layout in the constructor; the title, description
 * and neutral button start hidden, and the fluent setters reveal them. Buttons are addressed by
 * Dialog's BUTTON_POSITIVE, BUTTON_NEGATIVE and BUTTON_NEUTRAL constants, and clicks are
 * translated back into those constants for the registered OnClickListener.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmero.android.common.viewholder.Res;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solnono.android.R;

public class CommonDialog extends Dialog implements View.OnClickListener {

    @Res(R.id.layoutTitle) private View layoutTitle;
    @Res(R.id.txtTitle) private TextView txtTitle;
    @Res(R.id.txtContent) private TextView txtContent;
    @Res(R.id.txtDescription) private TextView txtDescription;
    @Res(R.id.btnPositive) private Button btnPositive;
    @Res(R.id.btnNegative) private Button btnNegative;
    @Res(R.id.btnNeutral) private Button btnNeutral;
    @Res(R.id.imgIcon) private ImageView imgIcon;

    /**
     * Order matters: index 0 is positive, 1 negative and 2 neutral, matching the arithmetic in
     * getButton.
     */
    private Button[] buttons;
    private OnClickListener clickListener;

    public CommonDialog(Context context) {
        super(context, R.style.YQT_AlertDialog);
        setContentView(R.layout.common_dialog);

        // Injection must run before any field use below, since the @Res fields are assigned
        // nowhere else.
        ViewInjector.inject(this, findViewById(R.id.layoutRoot));

        // Lets long content scroll inside the text view.
        txtContent.setMovementMethod(ScrollingMovementMethod.getInstance());

        btnPositive.setOnClickListener(this);
        btnNegative.setOnClickListener(this);
        btnNeutral.setOnClickListener(this);
        layoutTitle.setVisibility(View.GONE);
        txtDescription.setVisibility(View.GONE);
        btnNeutral.setVisibility(View.GONE);

        buttons = new Button[]{btnPositive, btnNegative, btnNeutral};
    }

    public Button getButton(int which) {
        // With BUTTON_POSITIVE = -1, BUTTON_NEGATIVE = -2 and BUTTON_NEUTRAL = -3, the index is 0,
        // 1 or 2; any other value throws ArrayIndexOutOfBoundsException.
        return buttons[BUTTON_POSITIVE - which];
    }

    public CommonDialog setButtonText(int which, CharSequence text) {
        getButton(which).setVisibility(View.VISIBLE);
        getButton(which).setText(text);
        return this;
    }

    public CommonDialog setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    public CommonDialog setContent(CharSequence content) {
        txtContent.setText(content);
        return this;
    }

    public CommonDialog showButtons(int ...which) {
        // Hides every button first, so only the listed ones remain visible; passing none hides all
        // three.
        for (Button btn : buttons) {
            btn.setVisibility(View.GONE);
        }
        for (int i : which) {
            getButton(i).setVisibility(View.VISIBLE);
        }
        return this;
    }

    public CommonDialog setDescription(CharSequence description) {
        txtDescription.setText(description);
        txtDescription.setVisibility(View.VISIBLE);
        return this;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Without a listener, clicks do nothing, and nothing here dismisses the dialog.
        if (clickListener != null) {
            if (v == btnPositive) {
                clickListener.onClick(this, BUTTON_POSITIVE);
            } else if (v == btnNegative) {
                clickListener.onClick(this, BUTTON_NEGATIVE);
            } else if (v == btnNeutral) {
                clickListener.onClick(this, BUTTON_NEUTRAL);
            }
        }
    }

    @Override
    public void setTitle(int titleId) {
        // Setting a title also reveals the title row that the constructor hid.
        txtTitle.setText(titleId);
        layoutTitle.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(CharSequence title) {
        txtTitle.setText(title);
        layoutTitle.setVisibility(View.VISIBLE);
    }
}
