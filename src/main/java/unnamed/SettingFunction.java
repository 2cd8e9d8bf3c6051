/*
 * RxJava Func1 adapter that casts its input to SettingActivity and returns
 * SettingActivity.checkStorage called with the captured activity and that input; any other input
 * type throws ClassCastException.
 */
package unnamed;

import com.solnono.android.ui.account.SettingActivity;

import rx.functions.Func1;

public final class SettingFunction implements Func1 {
    private final SettingActivity activity;

    private SettingFunction(SettingActivity activity) {
        this.activity = activity;
    }

    public static Func1 create(SettingActivity activity) {
        return new SettingFunction(activity);
    }

    @Override
    public Object call(Object value) {
        return SettingActivity.checkStorage(this.activity, (SettingActivity) value);
    }
}
