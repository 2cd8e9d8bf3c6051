/*
 * Resets an account password using a code sent to a phone number. initData binds the layout's
 * fields, fills in the number from EXTRA_USERNAME when one is given, and wires two buttons. One
 * asks the server to send a code and starts the button's countdown once that succeeds. The other
 * checks that the number, code and new password are all filled and then submits them. The number
 * is read from the field again at each step, so an edit made between sending and submitting takes
 * effect. A successful reset shows a toast and closes the screen.
 */
package com.solnono.android.ui.account;

import android.content.Context;
import android.os.Bundle;
import android.widget.Button;

import com.solmero.android.widgets.MyEditText;
import com.solmero.android.widgets.PasswordEditText;
import com.solmero.android.widgets.popup.SmartToast;
import com.solnono.android.R;
import com.solnono.android.base.BaseActivity;
import com.solnono.android.net.response.account.LoginContent;
import com.solnono.android.net.response.account.VCodeContent;
import com.solnono.android.widget.VerifyCodeButton;
import com.solnono.android.widget.YqtEditText;

import unnamed.AccountApi;
import unnamed.SuccessCallback;
import unnamed.StringUtils;

/**
 * Sets a new password for a phone number with a code sent to that phone. The number comes in
 * EXTRA_USERNAME and can be changed. After the reset the user signs in with the new password.
 */
public class FindPasswordActivity extends BaseActivity {

    /**
     * Intent extra key for the phone number to fill in; an absent or empty value leaves the field
     * as the layout has it.
     */
    public static final String EXTRA_USERNAME = "extra_username";

    private YqtEditText edtPhone;
    private MyEditText edtVcode;
    private PasswordEditText edtNewPassword;
    private VerifyCodeButton btnSendCode;
    private AccountApi api;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_phone_code;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitle(R.string.findPassword_title);
        // The service has to exist before either button can be tapped, so it is created before the
        // listeners are set.
        api = createService(AccountApi.class);
        edtPhone = findView(R.id.edtPhone);
        edtVcode = findView(R.id.edtVcode);
        edtNewPassword = findView(R.id.edtNewPassword);
        btnSendCode = findView(R.id.btnSendCode);
        Button btnSubmit = findView(R.id.btnSubmit);
        btnSubmit.setText(R.string.findPassword_submit);
        String username = getIntent().getStringExtra(EXTRA_USERNAME);
        if (!StringUtils.isEmpty(username)) {
            edtPhone.setText(username);
        }
        btnSendCode.setOnClickListener(v -> sendCode());
        btnSubmit.setOnClickListener(v -> resetPassword());
    }

    /**
     * Trimmed text of the phone field, read again on every call so any edit is picked up.
     */
    private String phone() {
        return edtPhone.getText().toString().trim();
    }

    private void sendCode() {
        if (StringUtils.isEmpty(phone())) {
            SmartToast.show(this, R.string.login_phone_empty);
            return;
        }
        // The countdown starts only once the server reports success, so a failed send does not
        // start it.
        enqueueCall(api.sendResetPasswordCode(phone(), null, null), new SuccessCallback<VCodeContent>() {
            @Override
            public void call(VCodeContent content) {
                btnSendCode.startCountdown();
            }
        });
    }

    private void resetPassword() {
        String vcode = edtVcode.getText().toString().trim();
        // The password is taken as the widget returns it, with no trim here, unlike the code
        // above.
        String password = edtNewPassword.getText();
        // When a field is missing, isFilled has already shown its toast, so returning is enough.
        if (!isFilled(this, phone(), vcode, password)) {
            return;
        }
        showLoading();
        enqueueCall(api.resetPassword(phone(), password, vcode), new SuccessCallback<LoginContent>() {
            @Override
            public void call(LoginContent content) {
                hideLoading();
                SmartToast.show(FindPasswordActivity.this, R.string.findPassword_done);
                finish();
            }
        });
    }

    /**
     * Whether number, code and password are all given; the first one missing is named in a toast.
     * The binding screen, on the same layout, checks its fields the same way.
     */
    static boolean isFilled(Context context, String phone, String vcode, String password) {
        // Checked in the order number, code, password, so with both code and password empty only
        // the code message shows; 0 stands for nothing missing, which works because resource ids
        // are never 0.
        int missing = StringUtils.isEmpty(phone) ? R.string.login_phone_empty
                : StringUtils.isEmpty(vcode) ? R.string.login_vcode_empty
                : StringUtils.isEmpty(password) ? R.string.login_password_empty : 0;
        if (missing != 0) {
            SmartToast.show(context, missing);
        }
        return missing == 0;
    }
}
