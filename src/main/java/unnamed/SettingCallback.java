/*
 * RxJava Action1 adapter that hands whatever value it receives, uncast, together with the captured
 * activity to SettingActivity.notifyCacheCleaned.
 */
package unnamed;

import com.solnono.android.ui.account.SettingActivity;

import rx.functions.Action1;

public final class SettingCallback implements Action1 {
    private final SettingActivity activity;

    private SettingCallback(SettingActivity activity) {
        this.activity = activity;
    }

    public static Action1 create(SettingActivity activity) {
        return new SettingCallback(activity);
    }

    @Override
    public void call(Object value) {
        SettingActivity.notifyCacheCleaned(this.activity, value);
    }
}
