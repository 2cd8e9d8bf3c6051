/*
 * Two callbacks, one for each direction of an app-wide visibility change.
 */
package unnamed;

/**
 * Told when the whole app moves to the foreground or the background.
 */
public interface ForegroundListener {

    void onAppForeground();

    void onAppBackground();
}
