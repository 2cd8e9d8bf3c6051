/*
 * Polls a condition while pumping the Robolectric main looper, failing the test with an
 * AssertionError if it never holds.
 */
package com.solnono.android;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * Waits for the app's asynchronous calls: runs the main looper until the condition holds.
 */
public final class Wait {

    private Wait() {
    }

    public static void until(BooleanSupplier condition) {
        // Up to 250 rounds of 20 ms, about five seconds; the condition is checked before each
        // round, so one that already holds returns without sleeping.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            ShadowLooper.idleMainLooper();
        }
        // Checked again because the loop also ends when the count runs out.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
