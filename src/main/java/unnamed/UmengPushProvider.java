/*
 * Implements push on the Umeng PushAgent. init configures the agent with the key, secret and
 * channel from PushConfig, registers the device on a new background thread, and, if a click
 * handler is set, installs a notification click handler that passes the message's custom payload
 * to it. enable and disable switch the agent on or off; the results of register, enable and
 * disable are ignored.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.message.IUmengCallback;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

/**
 * 使用友盟推送的友盟推送提供者
 */
public class UmengPushProvider implements PushProvider {
    @Override
    public void appStart(Context context) {
        PushAgent.getInstance(context).onAppStart();
    }

    @Override
    public void init(final PushConfig config) {
        // The agent is looked up by the application, while appStart, enable and disable look it up
        // by the context they are given.
        final PushAgent agent = PushAgent.getInstance(config.getApplication());
        agent.setDebugMode(false); // 关闭调试模式（Log信息等）
        agent.setAppkeyAndSecret(config.getAppKey(), config.getAppSecret());
        agent.setMessageChannel(config.getChannel());
        // 在后台线程中异步注册
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Registration runs on its own thread so init returns at once; the device token is
                // not kept.
                agent.register(new IUmengRegisterCallback() {
                    @Override
                    public void onSuccess(String deviceToken) {
                        // ignored
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        // ignored
                    }
                });
            }
        }).start();
        // With no handler set, the Umeng click handler is left unchanged.
        if (config.getNotificationClickHandler() != null) {
            PushAgent.getInstance(config.getApplication()).setNotificationClickHandler(new UmengNotificationClickHandler() {
                @Override
                public void dealWithCustomAction(Context context, UMessage uMessage) {
                    String custom = uMessage.custom;
                    // Null or empty payloads are dropped here, so handleCustomAction only receives
                    // non-empty text.
                    if (TextUtils.isEmpty(custom)) {
                        return;
                    }
                    // 把custom里面的内容透传给外部抽象的接口
                    config.getNotificationClickHandler().handleCustomAction(context, custom);
                }
            });
        }
    }

    @Override
    public void enable(Context context) {
        PushAgent.getInstance(context).enable(new IUmengCallback() {
            @Override
            public void onSuccess() {
                // ignored
            }

            @Override
            public void onFailure(String code, String message) {
                // ignored
            }
        });
    }

    @Override
    public void disable(Context context) {
        PushAgent.getInstance(context).disable(new IUmengCallback() {
            @Override
            public void onSuccess() {
                // ignored
            }

            @Override
            public void onFailure(String code, String message) {
                // ignored
            }
        });
    }
}
