/*
 * Hands out request codes from one atomic counter: the first call returns 1001 and each later call
 * one more, even across threads.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Request codes unique within the app, so that screens never mix up each other's results.
 */
public class AppKeys {

    private static final AtomicInteger requestCode = new AtomicInteger(1000);

    public static int nextRequestCode() {
        return requestCode.incrementAndGet();
    }
}
