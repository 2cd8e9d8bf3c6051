/*
 * Adapts a login success to an RxJava Action1: the value is cast to LoginContent and passed with
 * the captured activity to LoginActivity.onLoginSuccess. Inside RequestManager.enqueue, a wrong
 * type surfaces as the data-parse error.
 */
package unnamed;

import com.solnono.android.net.response.account.LoginContent;
import com.solnono.android.ui.account.LoginActivity;

import rx.functions.Action1;

public final class LoginCallback implements Action1 {
    private final LoginActivity activity;

    private LoginCallback(LoginActivity activity) {
        this.activity = activity;
    }

    public static Action1 create(LoginActivity activity) {
        return new LoginCallback(activity);
    }

    @Override
    public void call(Object value) {
        LoginActivity.onLoginSuccess(this.activity, (LoginContent) value);
    }
}
