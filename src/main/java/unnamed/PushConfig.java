/*
 * Holds the settings a push provider needs. The application and channel are fixed at construction;
 * app key and secret and the click handler are set later through setters that return this, so
 * calls can be chained. PushManager.init reads the key and secret to decide whether to start a
 * provider at all.
 */
package unnamed;

import android.app.Application;

/**
 * 推送配置类
 */
public final class PushConfig {
    private Application application;
    private String channel;
    private String appKey;
    private String appSecret;
    private CustomActionHandler clickHandler;

    public PushConfig(Application application, String channel) {
        this.application = application;
        this.channel = channel;
    }

    public Application getApplication() {
        return application;
    }

    /**
     * Both values are set together; PushManager.init does nothing if either is null or empty.
     */
    public PushConfig setAppKeyAndSecret(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
        return this;
    }

    public PushConfig setNotificationClickHandler(CustomActionHandler handler) {
        clickHandler = handler;
        return this;
    }

    public CustomActionHandler getNotificationClickHandler() {
        return clickHandler;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getChannel() {
        return channel;
    }
}
