/*
 * Maps the app's page, screen and event hooks onto DataTracker records, with one kind string per
 * hook. Screens are named by the activity's simple class name; pages by the name passed in.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

/**
 * Page views and events of the app, handed to DataTracker.
 */
public class Analytics {

    public static void trackPageStart(String pageName) {
        DataTracker.getInstance().track("page_start", pageName, null, null);
    }

    public static void trackPageEnd(String pageName) {
        DataTracker.getInstance().track("page_end", pageName, null, null);
    }

    public static void resumeActivity(Activity activity) {
        DataTracker.getInstance().track("resume", activity.getClass().getSimpleName(), null, null);
    }

    public static void pauseActivity(Activity activity) {
        DataTracker.getInstance().track("pause", activity.getClass().getSimpleName(), null, null);
    }

    public static void reportAppEnd(String pageName) {
        DataTracker.getInstance().track("app_end", pageName, null, null);
    }

    public static void logEvent(Context context, String eventId, String label) {
        // Only the event id and the label go into the record; the page is left null.
        DataTracker.getInstance().track("event", null, eventId, label);
    }
}
