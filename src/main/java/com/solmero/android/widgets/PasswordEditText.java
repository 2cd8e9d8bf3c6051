/*
 * A password field built as a LinearLayout holding an input box with a checkbox to its right; the
 * checkbox switches the text between plain and masked display. Every constructor passes through
 * init, which stores the context and builds both children. After that, onCheckedChanged is the
 * single place that changes the transformation, whether it is reached by a user tap or by
 * setPasswordVisibility.
 */
package com.solmero.android.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class PasswordEditText extends LinearLayout implements CompoundButton.OnCheckedChangeListener {
    private Context context;
    private MyEditText etPasswd;
    private CheckBox checkBox;

    public PasswordEditText(Context context) {
        super(context);
        init(context, null);
    }

    public PasswordEditText(Context context, AttributeSet set) {
        super(context, set);
        init(context, set);
    }

    public PasswordEditText(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
        init(context, set);
    }

    @TargetApi(21)
    public PasswordEditText(Context context, AttributeSet set, int defStyle, int defStyleRes) {
        super(context, set, defStyle, defStyleRes);
        init(context, set);
    }

    private void init(Context context, AttributeSet set) {
        this.context = context;
        initView(set);
    }

    private void initView(AttributeSet set) {
        // EditText
        etPasswd = new MyEditText(context, set);
        etPasswd.setBackgroundResource(android.R.color.transparent);
        // Width 0 with weight 1 lets the input take all space the fixed-size checkbox leaves over.
        LayoutParams etPasswdLP = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        etPasswdLP.setMargins(getResources().getDimensionPixelSize(R.dimen.drw_p), 0, 0, 0);
        etPasswdLP.gravity = Gravity.CENTER_VERTICAL;
        this.addView(etPasswd, etPasswdLP);

        // CheckBox
        checkBox = new CheckBox(context);
        checkBox.setButtonDrawable(android.R.color.transparent);
        checkBox.setBackgroundResource(R.drawable.drw_selector_password_visible);
        // The listener is attached before toggle() so the first toggle already applies a
        // transformation; etPasswd must exist by now because the listener reads it.
        checkBox.setOnCheckedChangeListener(this);
        // The box starts unchecked, so this makes it checked and the field starts with plain,
        // unmasked text.
        checkBox.toggle();
        LayoutParams checkboxLP = new LayoutParams(getResources().getDimensionPixelSize(R.dimen.drw_passwordIconWidth), getResources().getDimensionPixelSize(R.dimen.drw_passwordIconHeight));
        checkboxLP.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.drw_p), 0);
        checkboxLP.gravity = Gravity.CENTER_VERTICAL;
        this.addView(checkBox, checkboxLP);
    }

    public int dp2px(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to nearest, e.g. 3 dp at density 2.625 gives 7.875 +
        // 0.5 = 8.375, so 8 px.
        return (int) (dp * scale + 0.5f);
    }

    public EditText getEditText() {
        return etPasswd.getEditText();
    }

    public String getText() {
        // Leading and trailing whitespace is dropped, so "  ab " yields "ab".
        return etPasswd.getText().toString().trim();
    }

    @Override
    @Instrumented
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        VdsAgent.onCheckedChanged(this, buttonView, isChecked);
        etPasswd.getEditText().setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        // Moves the cursor to the end of the text after the display mode switches.
        etPasswd.setSelection(etPasswd.getText().length());

    }

    public void setPasswordVisibility(boolean visible) {
        // The listener only fires when this changes the checked state.
        checkBox.setChecked(visible);
    }
}
