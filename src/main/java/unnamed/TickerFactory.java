/*
 * Supplies a FrameTicker that calls its listener once per tick with the milliseconds elapsed since
 * the previous tick. On API 16 and above ticks come from Choreographer frame callbacks; below that
 * a Handler re-posts a Runnable. Each tick re-posts itself, so the loop runs from start until stop
 * or until no listener is set. Tick code runs on the thread of the Handler or Choreographer, so
 * the running flag and timestamps are not shared across threads.
 */
package unnamed;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Choreographer;

abstract class TickerFactory {

    public static FrameTicker create() {
        return Build.VERSION.SDK_INT >= 16 ? ChoreographerTicker.create() : HandlerTicker.create();
    }

    /**
     * Used on 16+
     */
    @TargetApi(16)
    static class ChoreographerTicker extends FrameTicker {

        public static ChoreographerTicker create() {
            // Choreographer.getInstance belongs to the calling thread, which must have a Looper.
            return new ChoreographerTicker(Choreographer.getInstance());
        }

        private final Choreographer choreographer;
        private final Choreographer.FrameCallback frameCallback;

        private boolean running;
        private long lastFrameTime;

        public ChoreographerTicker(final Choreographer choreographer) {
            this.choreographer = choreographer;
            this.frameCallback = new Choreographer.FrameCallback() {
                @Override
                public void doFrame(long frameTimeNanos) {
                    // Returning without re-posting ends the loop; a later start posts it again.
                    if (!running || listener == null) return;
                    final long currentUptimeMs = SystemClock.uptimeMillis();

                    // frameTimeNanos is ignored; e.g. a start at uptime 1000 ms and a frame at
                    // 1016 ms gives onFrame(16).
                    listener.onFrame((currentUptimeMs - lastFrameTime));

                    lastFrameTime = currentUptimeMs;

                    ChoreographerTicker.this.choreographer.postFrameCallback(frameCallback);
                }
            };
        }

        @Override
        public void start() {
            if (!running) {
                running = true;

                // Sets the baseline so the first delta is measured from start.
                lastFrameTime = SystemClock.uptimeMillis();

                // Removing first ensures only one callback is ever pending.
                choreographer.removeFrameCallback(frameCallback);
                choreographer.postFrameCallback(frameCallback);
            }
        }

        @Override
        public void stop() {
            running = false;
            choreographer.removeFrameCallback(frameCallback);
        }
    }

    /**
     * Used on < API 16
     */
    static class HandlerTicker extends FrameTicker {
        public static FrameTicker create() {
            // new Handler() binds to the calling thread's Looper, so create must run on a thread
            // that has one.
            return new HandlerTicker(new Handler());
        }

        private final Handler handler;
        private final Runnable frameRunnable;

        private long lastFrameTime;
        private boolean running;

        public HandlerTicker(Handler handler) {
            this.handler = handler;
            this.frameRunnable = new Runnable() {
                @Override
                public void run() {
                    if (!running || listener == null) return;

                    final long currentUptimeMs = SystemClock.uptimeMillis();
                    listener.onFrame((currentUptimeMs - lastFrameTime));

                    lastFrameTime = currentUptimeMs;

                    // A plain post has no delay, so ticks come as fast as the message queue runs
                    // them rather than at display frame rate.
                    HandlerTicker.this.handler.post(frameRunnable);
                }
            };
        }

        @Override
        public void start() {
            if (!running) {
                running = true;

                lastFrameTime = SystemClock.uptimeMillis();

                handler.removeCallbacks(frameRunnable);
                handler.post(frameRunnable);
            }
        }

        @Override
        public void stop() {
            running = false;
            handler.removeCallbacks(frameRunnable);
        }
    }
}
