package com.solnono.android.common;

import android.support.v4.content.LocalBroadcastManager;

import java.lang.reflect.Field;

/**
 * The application of every test (robolectric.properties): the app's own, started with a fresh
 * LocalBroadcastManager. The support library keeps that manager in a static field, so without this
 * the screens of earlier tests, never destroyed, would still receive each later test's broadcasts.
 */
public class TestDRApplication extends DRApplication {

    @Override
    public void onCreate() {
        try {
            Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
