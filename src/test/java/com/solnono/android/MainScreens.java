/*
 * Test helpers for the main screen: signIn registers a fresh user and returns its uid, launchMain
 * builds and settles MainActivity, and nextStarted reports which screen an activity asked to
 * start; settle is a fixed pause that waits on no condition.
 */
package com.solnono.android;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests of the main screen, its tabs and lists share: a user registered on the server
 * stand-in and signed in, the main screen launched, the screen a tap opened.
 */
public final class MainScreens {

    private MainScreens() {
    }

    /** Registers a user with this nickname on the server stand-in and signs the app in; the uid. */
    public static long signIn(String nickname) throws Exception {
        // The phone is 137 plus the current microseconds modulo 10^8, padded to eight digits:
        // nanoTime 123456789012345 gives 123456789012, then 56789012, so 13756789012; calls made
        // at different microseconds register different numbers.
        String phone = String.format("137%08d", System.nanoTime() / 1000 % 100000000);
        return AccountScreens.signIn(phone, "pass1234", nickname).getUser().getUid();
    }

    /** The main screen, started and settled (its start-up calls answered). */
    public static MainActivity launchMain() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    /** Runs the main looper for a while, for answers that change nothing a test could wait on. */
    public static void settle() throws InterruptedException {
        // About 300 ms in all: each round sleeps 20 ms so background calls can post their answers,
        // then runs whatever has reached the main looper.
        for (int i = 0; i < 15; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The class of the next screen the activity started, or null. */
    public static String nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Robolectric's getNextStartedActivity removes the intent it returns, so a second call
        // reports the screen started after that one.
        return intent == null ? null : intent.getComponent().getClassName();
    }
}
