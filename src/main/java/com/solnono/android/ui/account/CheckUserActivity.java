/*
 * Two-stage sign-in screen: the first stage only asks whether the typed number exists, then locks
 * the field and reveals either the login or the register section. Login may also show a picture
 * code when the server asks for one, and register needs an SMS code from sendCode. Both end in
 * onLogin, which stores the login, starts the education-level screen for a new user, and closes.
 * Failed calls go through onError, which fetches a fresh picture code whenever that section is
 * shown.
 */
package com.solnono.android.ui.account;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.solmero.android.widgets.MyEditText;
import com.solmero.android.widgets.PasswordEditText;
import com.solmero.android.widgets.popup.SmartToast;
import com.solnono.android.R;
import com.solnono.android.base.BaseActivity;
import com.solnono.android.net.response.ErrorResponse;
import com.solnono.android.net.response.account.LoginContent;
import com.solnono.android.net.response.account.NeedCapthcaContent;
import com.solnono.android.net.response.account.UserCheckContent;
import com.solnono.android.net.response.account.VCodeContent;
import com.solnono.android.ui.EduLevelChooseActivity;
import com.solnono.android.widget.VerifyCodeButton;
import com.solnono.android.widget.YqtEditText;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AccountApi;
import unnamed.SuccessCallback;
import unnamed.PageName;
import unnamed.StringUtils;
import unnamed.UserSession;

/**
 * Sign-in or registration by phone number. The number is checked first: a registered number is
 * asked for its password, and for the picture code when the server wants one, then logs in; a new
 * number gets an SMS code and a password and registers. The login is stored and the screen
 * closes; a new user goes on to choose the education level.
 */
@PageName(value = "LoginViewPage")
public class CheckUserActivity extends BaseActivity {

    private YqtEditText edtPhone;
    private View btnNext;
    /**
     * This code only ever makes the three sections visible and never hides them; login reads
     * layoutCaptcha's visibility to decide whether a code is required.
     */
    private View layoutLogin;
    private View layoutCaptcha;
    private View layoutRegister;
    private PasswordEditText edtPassword;
    private PasswordEditText edtNewPassword;
    private MyEditText edtCaptcha;
    private MyEditText edtVcode;
    private ImageView imgCaptcha;
    private VerifyCodeButton btnSendCode;
    private AccountApi api;
    /**
     * The number that was checked; the steps after the check use this one.
     */
    private String phone;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_check_user;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitle(R.string.login_title);
        api = createService(AccountApi.class);
        edtPhone = findView(R.id.edtPhone);
        btnNext = findView(R.id.btnNext);
        layoutLogin = findView(R.id.layoutLogin);
        layoutCaptcha = findView(R.id.layoutCaptcha);
        layoutRegister = findView(R.id.layoutRegister);
        edtPassword = findView(R.id.edtPassword);
        edtNewPassword = findView(R.id.edtNewPassword);
        edtCaptcha = findView(R.id.edtCaptcha);
        edtVcode = findView(R.id.edtVcode);
        imgCaptcha = findView(R.id.imgCaptcha);
        btnSendCode = findView(R.id.btnSendCode);

        btnNext.setOnClickListener(v -> checkUser());
        findView(R.id.btnLogin).setOnClickListener(v -> login());
        findView(R.id.btnRegister).setOnClickListener(v -> register());
        btnSendCode.setOnClickListener(v -> sendCode());
        imgCaptcha.setOnClickListener(v -> loadCaptcha());
        // phone is null until a check has succeeded, so a tap before then passes a null username.
        findView(R.id.txtForgetPassword).setOnClickListener(v -> {
            Intent intent = new Intent(this, FindPasswordActivity.class);
            intent.putExtra(FindPasswordActivity.EXTRA_USERNAME, phone);
            startActivity(intent);
        });
    }

    private void checkUser() {
        final String number = edtPhone.getText().toString().trim();
        if (StringUtils.isEmpty(number)) {
            SmartToast.show(this, R.string.login_phone_empty);
            return;
        }
        showLoading();
        enqueueCall(api.checkUserExists(number), new SuccessCallback<UserCheckContent>() {
            @Override
            public void call(UserCheckContent content) {
                hideLoading();
                // The number is stored, the field disabled and Next hidden only after a successful
                // check, so the later steps use exactly the checked number and it cannot change.
                phone = number;
                edtPhone.setEnabled(false);
                btnNext.setVisibility(View.GONE);
                // isResult true means the number is registered, so login is shown and the server
                // is asked whether a picture code is needed; otherwise only the register section
                // appears.
                if (content.isResult()) {
                    layoutLogin.setVisibility(View.VISIBLE);
                    checkCaptcha();
                } else {
                    layoutRegister.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void checkCaptcha() {
        enqueueCall(api.getNeedCaptcha(), new SuccessCallback<NeedCapthcaContent>() {
            @Override
            public void call(NeedCapthcaContent content) {
                // When no code is needed, the captcha section stays as it was and login sends a
                // null captcha.
                if (content.isNeed()) {
                    layoutCaptcha.setVisibility(View.VISIBLE);
                    loadCaptcha();
                }
            }
        });
    }

    /**
     * The picture code comes as a bare image, not in the usual wrapper.
     */
    private void loadCaptcha() {
        // Called with Retrofit's own enqueue instead of enqueueCall, so only a network failure
        // gives a toast, and a non-success reply or an empty body leaves the old picture in place.
        // Tapping the picture calls this again for a new one.
        api.showCaptcha(phone).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful() && response.body() != null) {
                    imgCaptcha.setImageBitmap(BitmapFactory.decodeStream(response.body().byteStream()));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                SmartToast.show(CheckUserActivity.this, R.string.error_networkError);
            }
        });
    }

    private void login() {
        String password = edtPassword.getText();
        // Stays null when the captcha section is hidden, and login passes that null to the server.
        String captcha = null;
        if (StringUtils.isEmpty(password)) {
            SmartToast.show(this, R.string.login_password_empty);
            return;
        }
        if (layoutCaptcha.getVisibility() == View.VISIBLE) {
            captcha = edtCaptcha.getText().toString().trim();
            if (StringUtils.isEmpty(captcha)) {
                SmartToast.show(this, R.string.login_captcha_empty);
                return;
            }
        }
        showLoading();
        // The third argument is always null from this screen; on success the flow continues in
        // onLogin.
        enqueueCall(api.login(phone, password, null, captcha), this::onLogin);
    }

    private void sendCode() {
        // Uses the checked phone rather than the field, and the countdown starts only after the
        // server accepts the request.
        enqueueCall(api.sendRegSmsVcode(phone, null, null), new SuccessCallback<VCodeContent>() {
            @Override
            public void call(VCodeContent content) {
                btnSendCode.startCountdown();
            }
        });
    }

    private void register() {
        String vcode = edtVcode.getText().toString().trim();
        String password = edtNewPassword.getText();
        // The code is checked before the password, so with both empty only the code message shows.
        if (StringUtils.isEmpty(vcode)) {
            SmartToast.show(this, R.string.login_vcode_empty);
            return;
        }
        if (StringUtils.isEmpty(password)) {
            SmartToast.show(this, R.string.login_password_empty);
            return;
        }
        showLoading();
        enqueueCall(api.register(phone, password, vcode), this::onLogin);
    }

    private void onLogin(LoginContent login) {
        hideLoading();
        // The login is stored in every case; only a new user is sent on to choose an education
        // level, and the screen closes either way.
        UserSession.getInstance().saveLogin(login);
        if (login.isNewUser()) {
            startActivityOf(EduLevelChooseActivity.class);
        }
        finish();
    }

    /**
     * The server's message is shown and the screen stays. A picture code is good for one try, so
     * a new one is fetched.
     */
    @Override
    public void onError(Call call, ErrorResponse errorResponse) {
        // The refresh depends only on the section's visibility, so any failed call while the
        // section is shown, not just a failed login, fetches a new picture.
        super.onError(call, errorResponse);
        if (layoutCaptcha.getVisibility() == View.VISIBLE) {
            loadCaptcha();
        }
    }
}
