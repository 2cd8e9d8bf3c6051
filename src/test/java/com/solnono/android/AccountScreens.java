package com.solnono.android;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.solmero.android.common.AppContext;
import com.solmero.android.widgets.popup.SmartToast;
import com.solnono.android.net.response.account.LoginContent;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.Map;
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
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            for (int task = 0; task < 100 && !condition.getAsBoolean() && looper.getNextScheduledTaskTime().toMillis() > 0; task++) {
                looper.runOneTask();
            }
        }
    }

    /**
     * Undoes what an earlier test left in static state: queued toasts (the queue waits for hide
     * messages that died with that test's looper), ButterKnife's click debounce (switched off
     * until a posted message runs) and the receivers of screens never destroyed (the local
     * broadcast manager outlives each test's application).
     */
    public static void resetScreens() throws Exception {
        Field field = SmartToast.class.getDeclaredField("manager");
        field.setAccessible(true);
        Object manager = field.get(null);
        Field tail = manager.getClass().getDeclaredField("tail");
        tail.setAccessible(true);
        tail.set(manager, null);
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(AppContext.getContext());
        for (String name : new String[] {"mReceivers", "mActions"}) {
            Field map = LocalBroadcastManager.class.getDeclaredField(name);
            map.setAccessible(true);
            ((Map<?, ?>) map.get(broadcasts)).clear();
        }
    }

    /** The name other tests know resetScreens by. */
    public static void clearToasts() throws Exception {
        resetScreens();
    }

    /** Clicks the view and lets the looper run what the click posted. */
    public static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Waits for a toast with this text (toasts queue up, each shown for 2 s). */
    public static void assertToast(String text) {
        for (int i = 0; i < 100 && !toastShown(text); i++) {
            sleep();
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertTrue("toast " + text, toastShown(text));
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean toastShown(String text) {
        WindowManager wm = (WindowManager) AppContext.getContext().getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (hasText(view, text)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasText(View view, String text) {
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

    /** Registers the user on the server stand-in and signs the app in as that user. */
    public static LoginContent signIn(String phone, String password) throws Exception {
        TestServer.get().addUser(phone, password, "妈妈" + phone.substring(7));
        LoginContent login = ApiClient.getRetrofit().create(AccountApi.class)
                .login(phone, password, null, null).execute().body().getBody();
        UserSession.getInstance().saveLogin(login);
        return login;
    }
}
