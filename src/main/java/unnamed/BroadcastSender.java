/*
 * Wraps LocalBroadcastManager so that registering, unregistering and sending all go through the
 * same per-process instance; the intents it sends stay inside the app process.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * The app's own broadcasts, kept inside the process.
 */
public class BroadcastSender {

    public static void register(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // A receiver registered here stays registered until it is passed to unregister.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    /**
     * A null receiver is ignored.
     */
    public static void unregister(Context context, BroadcastReceiver receiver) {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
    }

    public static void send(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
