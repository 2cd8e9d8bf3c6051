/*
 * A Robolectric shadow that switches off the static initializer of rx 1's PlatformDependent class
 * so the rest of rx can load in tests.
 */
package com.solnono.android;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * rx 1 asks the system class loader for android.os.Build$VERSION; under Robolectric that is the
 * plain android-all class, whose static initializer calls Android's native code and fails, so rx's
 * schedulers and queues cannot load. This leaves rx's platform probe at "not Android" instead
 * (robolectric.properties names it).
 */
@Implements(className = "rx.internal.util.PlatformDependent", isInAndroidSdk = false)
public class ShadowPlatformDependent {

    /**
     * Robolectric runs this empty body in place of the class's own static setup, so its static
     * fields keep Java defaults.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }
}
