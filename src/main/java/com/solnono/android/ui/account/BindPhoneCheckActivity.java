/*
 * Screen for a signed-in account to add a phone login. Sending a code first checks that the number
 * is unused, then requests a registration SMS code. Submitting checks that the number, code and
 * password are filled, then calls link with the session token and the fixed type "main". It stores
 * the login the server returns and broadcasts a profile update before closing.
 */
package com.solnono.android.ui.account;

import android.os.Bundle;
import android.widget.Button;

import com.solmero.android.widgets.MyEditText;
import com.solmero.android.widgets.PasswordEditText;
import com.solmero.android.widgets.popup.SmartToast;
import com.solnono.android.R;
import com.solnono.android.base.BaseActivity;
import com.solnono.android.net.response.account.LoginContent;
import com.solnono.android.net.response.account.UserCheckContent;
import com.solnono.android.net.response.account.VCodeContent;
import com.solnono.android.widget.VerifyCodeButton;
import com.solnono.android.widget.YqtEditText;

import unnamed.AccountApi;
import unnamed.AccountBroadcasts;
import unnamed.SuccessCallback;
import unnamed.StringUtils;
import unnamed.UserSession;

/**
 * Binds a phone number and a password to an account that has none (one signed in another way).
 * The number must be free; an SMS code proves it is the user's. The returned login is stored.
 */
public class BindPhoneCheckActivity extends BaseActivity {

    /**
     * The kind of username being linked: a phone number is the main username.
     */
    private static final String APP_USER_TYPE = "main";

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
        setTitle(R.string.bindPhone_title);
        api = createService(AccountApi.class);
        edtPhone = findView(R.id.edtPhone);
        edtVcode = findView(R.id.edtVcode);
        edtNewPassword = findView(R.id.edtNewPassword);
        btnSendCode = findView(R.id.btnSendCode);
        Button btnSubmit = findView(R.id.btnSubmit);
        btnSubmit.setText(R.string.bindPhone_submit);
        btnSendCode.setOnClickListener(v -> checkPhone());
        btnSubmit.setOnClickListener(v -> bind());
    }

    /**
     * Reads the field again, trimmed, on each call, so both the check and bind use whatever is
     * typed at that moment.
     */
    private String phone() {
        return edtPhone.getText().toString().trim();
    }

    /**
     * A number that is already registered is refused; a free one gets its SMS code.
     */
    private void checkPhone() {
        final String phone = phone();
        if (StringUtils.isEmpty(phone)) {
            SmartToast.show(this, R.string.login_phone_empty);
            return;
        }
        enqueueCall(api.linkCheckPhone(phone), new SuccessCallback<UserCheckContent>() {
            @Override
            public void call(UserCheckContent content) {
                // The code request is nested inside this callback, so it goes out only after the
                // check has answered that the number is free.
                if (content.isResult()) {
                    SmartToast.show(BindPhoneCheckActivity.this, R.string.bindPhone_registered);
                    return;
                }
                enqueueCall(api.sendRegSmsVcode(phone, null, null), new SuccessCallback<VCodeContent>() {
                    @Override
                    public void call(VCodeContent content) {
                        // The countdown starts only after the server accepts the code request, so
                        // a failed send starts no countdown.
                        btnSendCode.startCountdown();
                    }
                });
            }
        });
    }

    private void bind() {
        String vcode = edtVcode.getText().toString().trim();
        String password = edtNewPassword.getText();
        // When isFilled returns false, the method stops before any loading or network call.
        if (!FindPasswordActivity.isFilled(this, phone(), vcode, password)) {
            return;
        }
        showLoading();
        // The current session's token names the account that the phone and password are linked to.
        String token = UserSession.getInstance().getSession().getToken();
        enqueueCall(api.link(token, APP_USER_TYPE, phone(), password, vcode), new SuccessCallback<LoginContent>() {
            @Override
            public void call(LoginContent login) {
                hideLoading();
                UserSession.getInstance().saveLogin(login);
                // The account rows of the settings screen follow profile updates.
                AccountBroadcasts.sendProfileUpdateBroadcast(BindPhoneCheckActivity.this);
                SmartToast.show(BindPhoneCheckActivity.this, R.string.bindPhone_done);
                finish();
            }
        });
    }
}
