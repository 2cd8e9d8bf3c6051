/*
 * Tracks whether any activity of the app is visible by counting activity starts and stops, and
 * queues foreground or background events to registered listeners on a single background thread.
 * onActivityStarted raises the foreground event on a start while the app is marked as in the
 * background, and onActivityStopped raises the background event once the stop count catches up
 * with the start count. A stop caused by a configuration change sets a flag that makes the next
 * start skip counting, so recreating an activity does not flip the state. The foreground flag is
 * static and shared by all instances, while the counters belong to each instance.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;

@TargetApi(14)
public class AppForegroundTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Only ever compared for equality with stoppedCount; e.g. A starts (1), A opens B (2), A stops
     * (stopped 1), B stops (stopped 2) and the background event fires.
     */
    private int startedCount;
    private int stoppedCount;
    private static boolean appInForeground;
    private static boolean configurationChanging = false;

    private final LinkedBlockingDeque<ForegroundListener> listeners = new LinkedBlockingDeque<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private static final int BECAME_BACKGROUND = 2;
    private static final int BECAME_FOREGROUND = 1;

    /**
     * Listeners are called on one pool thread, in the order of the events, not the lifecycle
     * thread. The newest listener is called first, because addListener pushes to the front.
     */
    private void notifyListeners(final int event) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (ForegroundListener listener : listeners) {
                    // An event value other than the two constants matches no case, so no listener
                    // method is called.
                    switch (event) {
                        case BECAME_FOREGROUND:
                            listener.onAppForeground();
                            break;
                        case BECAME_BACKGROUND:
                            listener.onAppBackground();
                            break;
                    }
                }
            }
        });
    }

    public static boolean isAppInForeground() {
        return appInForeground;
    }

    public void addListener(ForegroundListener listener) {
        listeners.addFirst(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (! configurationChanging) {
            if (! appInForeground) {
                notifyListeners(BECAME_FOREGROUND);
                appInForeground = true;
            }
            ++startedCount;
        }

        configurationChanging = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity != null && activity.isChangingConfigurations()) {
            // Neither counter moves here; the recreated activity's start then sees the flag, skips
            // counting and clears it, so both counts stay balanced across a rotation.
            configurationChanging = true;
        } else {
            configurationChanging = false;
            ++stoppedCount;
            if (startedCount == stoppedCount) {
                notifyListeners(BECAME_BACKGROUND);
                appInForeground = false;
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
