/*
 * Single shared entry point for push that forwards each call to a delegate provider. The delegate
 * exists only after init succeeds, so appStart, enable and disable are silent no-ops before init
 * or when init was skipped.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

/**
 * 推送管理类，对外屏蔽底层使用的推送平台
 */
public class PushManager implements PushProvider {

    private static PushManager INSTANCE = new PushManager();
    private PushProvider delegate;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    @Override
    public void appStart(Context context) {
        if (delegate != null) {
            delegate.appStart(context);
        }

    }

    @Override
    public void init(PushConfig config) {
        // A missing key or secret leaves any earlier delegate in place and returns.
        if (TextUtils.isEmpty(config.getAppKey()) || TextUtils.isEmpty(config.getAppSecret())) {
            return;
        }
        // Every successful init builds a new UmengPushProvider and replaces the previous delegate.
        delegate = new UmengPushProvider();
        delegate.init(config);
    }

    @Override
    public void enable(Context context) {
        if (delegate != null) {
            delegate.enable(context);
        }
    }

    @Override
    public void disable(Context context) {
        if (delegate != null) {
            delegate.disable(context);
        }
    }
}
