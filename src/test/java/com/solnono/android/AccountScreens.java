/*
 * Static helpers that drive Robolectric's paused main looper by hand, since work posted for server
 * answers and toasts runs only when a test steps or idles the looper. signIn logs in through the
 * real API client against TestServer and stores the answer in UserSession, so screens opened
 * afterwards see a signed-in user.
 */
package com.solnono.android;

import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;

import com.solnono.android.net.response.account.LoginContent;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import unnamed.AccountApi;
import unnamed.ApiClient;
import unnamed.UserSession;

/**
 * What the tests of the account and profile screens share: waiting for the server's answers,
 * reading the toasts, and a user signed in on the server stand-in.
 */
public final class AccountScreens {

    private AccountScreens() {
    }

    /**
     * Runs the main looper's tasks one by one until the condition holds (about 4 s at most). A
     * loading dialog left open runs its animation for ever, so the looper is never idle then.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        ShadowPausedLooper looper = Shadow.extract(Looper.getMainLooper());
        // There are 200 rounds, each sleeping 20 ms so other threads can post answers, then
        // running up to 100 tasks. A task time of zero means none is scheduled and ends the round.
        // It returns without failing if the condition never holds, so callers must check it
        // themselves.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            for (int task = 0; task < 100 && !condition.getAsBoolean() && looper.getNextScheduledTaskTime().toMillis() > 0; task++) {
                looper.runOneTask();
            }
        }
    }


    /** Clicks the view and lets the looper run what the click posted. */
    public static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Waits for a toast with this text (toasts queue up, each shown for 2 s). */
    public static void assertToast(String text) {
        // Up to 100 rounds, each sleeping 20 ms for other threads, then advancing the clock 50 ms
        // so queued toasts take their turn.
        for (int i = 0; i < 100 && !WebScreens.toastShown(text); i++) {
            sleep();
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertTrue("toast " + text, WebScreens.toastShown(text));
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // Interruption becomes unchecked so assertToast needs no throws clause.
            throw new IllegalStateException(e);
        }
    }


    /** Registers the user on the server stand-in and signs the app in as that user. */
    public static LoginContent signIn(String phone, String password) throws Exception {
        // The default nickname takes the phone number from its eighth character on, so 13800001234
        // gives 妈妈1234; a number of fewer than 7 characters throws.
        return signIn(phone, password, "妈妈" + phone.substring(7));
    }

    /** Registers the user with this nickname and signs the app in as that user. */
    public static LoginContent signIn(String phone, String password, String nickname) throws Exception {
        TestServer.get().addUser(phone, password, nickname);
        // The call is executed synchronously, so the session is saved before signIn returns.
        LoginContent login = ApiClient.getRetrofit().create(AccountApi.class)
                .login(phone, password, null, null).execute().body().getBody();
        UserSession.getInstance().saveLogin(login);
        return login;
    }
}
