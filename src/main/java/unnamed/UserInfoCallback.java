/*
 * RxJava Action1 adapter for a profile update: the value is cast to EmptyContent and passed with
 * the captured activity to UserInfoActivity.onUpdateSuccess.
 */
package unnamed;

import com.solnono.android.net.response.EmptyContent;
import com.solnono.android.ui.user.UserInfoActivity;

import rx.functions.Action1;

public final class UserInfoCallback implements Action1 {
    private final UserInfoActivity activity;

    private UserInfoCallback(UserInfoActivity activity) {
        this.activity = activity;
    }

    public static Action1 create(UserInfoActivity activity) {
        return new UserInfoCallback(activity);
    }

    @Override
    public void call(Object value) {
        UserInfoActivity.onUpdateSuccess(this.activity, (EmptyContent) value);
    }
}
