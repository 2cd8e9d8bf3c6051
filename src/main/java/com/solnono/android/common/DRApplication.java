/*
 * On start, the application stores itself for getInstance and hands its context to AppContext. It
 * then sets up activity tracking, push with the channel and the key pair from resources, and
 * sharing with the app's name, link and logo. It also listens for connectivity changes and sends
 * each one again as the app's own network-state broadcast, with a boolean "available" extra.
 */
package com.solnono.android.common;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solmero.android.common.AppContext;
import com.solnono.android.R;

import unnamed.AppForegroundTracker;
import unnamed.BroadcastSender;
import unnamed.PushConfig;
import unnamed.PushManager;
import unnamed.ShareConfig;
import unnamed.UserSession;

/**
 * The application: sets up the shared context, push, sharing and the tracker of foreground
 * state, and turns the system's connectivity changes into the app's network-state broadcast.
 */
public class DRApplication extends Application {

    private static DRApplication instance;

    public static DRApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so that getInstance and AppContext.getContext return this application to
        // everything set up below.
        instance = this;
        AppContext.init(this);
        registerActivityLifecycleCallbacks(new AppForegroundTracker());

        PushManager.getInstance().init(new PushConfig(this, UserSession.getChannel())
                .setAppKeyAndSecret(getString(R.string.push_app_key), getString(R.string.push_app_secret)));
        ShareConfig.configure(null, null, null, getString(R.string.app_name), getString(R.string.share_app_url),
                getString(R.string.share_app_logo_url), 0);

        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo info = manager.getActiveNetworkInfo();
                // "available" is true only when an active network exists and is connected; with no
                // network, getActiveNetworkInfo gives null and the extra is false.
                BroadcastSender.send(context, new Intent("com.solmero.lender.NETWORK_STATE_CHANGED")
                        .putExtra("available", info != null && info.isConnected()));
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
