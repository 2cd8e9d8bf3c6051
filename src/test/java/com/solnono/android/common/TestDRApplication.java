/*
 * Resets three pieces of static state by reflection, then runs the app's normal start-up.
 */
package com.solnono.android.common;

import android.support.v4.content.LocalBroadcastManager;

import com.solmero.android.widgets.popup.SmartToast;

import butterknife.internal.DebouncingOnClickListener;

import java.lang.reflect.Field;

/**
 * The application of every test (robolectric.properties): the app's own, started without what an
 * earlier test left in static state. The support library keeps the LocalBroadcastManager in a
 * static field, so the screens of earlier tests, never destroyed, would still receive each later
 * test's broadcasts; SmartToast's queue would wait for hide messages that died with the earlier
 * test's looper; ButterKnife's click debounce would stay switched off.
 */
public class TestDRApplication extends DRApplication {

    @Override
    public void onCreate() {
        try {
            Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            // With the field null, the support library builds a fresh manager on the next
            // getInstance, and the earlier tests' receivers stay behind on the old one.
            instance.set(null, null);
            Field toasts = SmartToast.class.getDeclaredField("manager");
            toasts.setAccessible(true);
            Object manager = toasts.get(null);
            Field tail = manager.getClass().getDeclaredField("tail");
            tail.setAccessible(true);
            // The same reset as WebScreens.clearToasts, done before this test shows any toast.
            tail.set(manager, null);
            Field clicks = DebouncingOnClickListener.class.getDeclaredField("enabled");
            clicks.setAccessible(true);
            // The static flag is forced back on so this test's first click is handled.
            clicks.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            // A renamed field stops the application from starting, so every test fails instead of
            // running on stale state.
            throw new IllegalStateException(e);
        }
        // The resets come before super.onCreate, so anything the app's own start-up registers or
        // shows lands on the fresh state.
        super.onCreate();
    }
}
