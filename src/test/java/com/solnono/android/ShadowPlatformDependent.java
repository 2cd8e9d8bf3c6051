package com.solnono.android;

import org.robolectric.annotation.Implements;

/**
 * RxJava 1 asks the system class loader for android.os.Build to learn whether it runs on
 * Android; under Robolectric that copy of Build cannot start (its native calls are not bound), and
 * rx's schedulers fail. With this shadow rx skips the question and works as on the JVM
 * (robolectric.properties names it for every test).
 */
@Implements(className = "rx.internal.util.PlatformDependent")
public class ShadowPlatformDependent {

    public static void __staticInitializer__() {
    }
}
