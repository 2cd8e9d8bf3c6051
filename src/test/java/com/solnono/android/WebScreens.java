/*
 * Helpers shared by screen tests for waiting, toasts and signing in. waitFor pumps the main looper
 * like Wait.until but never fails, leaving the assertion to the caller. toastShown searches every
 * window held by Robolectric's window manager for a TextView with the exact text. clearToasts
 * resets SmartToast's static queue by reflection, and signIn registers a fresh user through
 * AccountScreens.
 */
package com.solnono.android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.solmero.android.common.AppContext;
import com.solmero.android.widgets.popup.SmartToast;
import com.solnono.android.net.response.account.LoginContent;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;


/**
 * What the tests of the web, search, posting and share screens share: waiting for the server's
 * answers, reading toasts, and a user signed in on the server stand-in.
 */
public final class WebScreens {

    private WebScreens() {
    }

    /** Runs the main looper until the condition holds (about 4 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round checks first, so a condition that already holds skips the sleeps; on timeout
        // it simply returns.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // One more pass after the loop runs tasks posted in the meantime, so follow-on work is
        // done before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Empties SmartToast's queue, which is static and outlives each test's main looper: a toast an
     * earlier test left showing would never be hidden and would hold back every later one.
     */
    public static void clearToasts() throws ReflectiveOperationException {
        // Both fields are found by name, so a renamed field throws ReflectiveOperationException;
        // the static manager is read with a null receiver, and nulling its tail is the same reset
        // TestDRApplication does at start-up.
        Field managerField = SmartToast.class.getDeclaredField("manager");
        managerField.setAccessible(true);
        Object manager = managerField.get(null);
        Field tail = manager.getClass().getDeclaredField("tail");
        tail.setAccessible(true);
        tail.set(manager, null);
    }

    /** Whether a toast with this text is on the screen. */
    public static boolean toastShown(String text) {
        WindowManager wm = (WindowManager) AppContext.getContext().getSystemService(Context.WINDOW_SERVICE);
        // Toasts are added to the window manager as views; Robolectric's shadow keeps every added
        // view, and each is searched depth-first.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (hasText(view, text)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasText(View view, String text) {
        // The whole text must be equal; a TextView holding the text plus anything more does not
        // count.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Registers a new user on the server stand-in and signs the app in as that user. */
    public static LoginContent signIn() throws Exception {
        // The 139 prefix keeps these numbers apart from MainScreens' 137 ones; the nickname takes
        // the last four of the eleven digits, so 13956789012 gives 用户9012.
        String phone = String.format("139%08d", System.nanoTime() / 1000 % 100000000);
        return AccountScreens.signIn(phone, "pass1234", "用户" + phone.substring(7));
    }
}
