/*
 * Starts a VIEW intent for a parsed URL and lets the system choose the app that handles it.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands links to other apps of the system.
 */
public class IntentHelper {

    /**
     * Opens a tel:, sms: or mailto: link (or any other) with the app the system picks.
     */
    public static void launchExternal(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a context that is not an activity, such as the application, start the
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
