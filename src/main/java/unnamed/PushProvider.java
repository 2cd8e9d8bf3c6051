/*
 * Push operations that PushManager forwards to its delegate, such as UmengPushProvider.
 */
package unnamed;

import android.content.Context;

/**
 * 抽象消息推送层，屏蔽底层实现
 */
public interface PushProvider {

    void appStart(Context context);

    void init(PushConfig config);

    void enable(Context context);

    void disable(Context context);
}
