// Stand-in for the push SDK's agent: one per app, keeps what it is given and answers its
// callbacks locally; it registers with no server.
package com.umeng.message;

import android.content.Context;

import java.util.UUID;

public class PushAgent {
    private static PushAgent instance;

    private boolean enabled = true;
    private String appKey;
    private String appSecret;
    private String channel;
    private String deviceToken;
    private UmengNotificationClickHandler clickHandler;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    /**
     * Does nothing here; the push SDK's onAppStart reports the app as active for its push
     * statistics.
     */
    public void onAppStart() {
    }

    public void setDebugMode(boolean debug) {
    }

    public synchronized void setAppkeyAndSecret(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    public synchronized void setMessageChannel(String channel) {
        this.channel = channel;
    }

    public synchronized void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        this.clickHandler = handler;
    }

    public void register(IUmengRegisterCallback callback) {
        String token;
        synchronized (this) {
            if (deviceToken == null) {
                // The token is a random UUID made on the first call and reused after that.
                deviceToken = UUID.randomUUID().toString();
            }
            token = deviceToken;
        }
        callback.onSuccess(token);
    }

    public void enable(IUmengCallback callback) {
        synchronized (this) {
            enabled = true;
        }
        callback.onSuccess();
    }

    public void disable(IUmengCallback callback) {
        synchronized (this) {
            enabled = false;
        }
        callback.onSuccess();
    }
}
