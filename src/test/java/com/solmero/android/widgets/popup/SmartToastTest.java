/*
 * Checks SmartToast's queue: two toasts shown back to back appear one at a time, the second only
 * after the first has left. shownMessages reads every view the shadow window manager holds and
 * keeps those having a SmartToast message text. The result is the list of toast texts currently on
 * screen.
 */
package com.solmero.android.widgets.popup;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.solmero.android.widgets.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmartToastTest {

    private static List<String> shownMessages(Context context) {
        ShadowWindowManagerImpl windows = Shadow.extract(context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
        List<String> messages = new ArrayList<>();
        for (View view : windows.getViews()) {
            TextView message = view.findViewById(R.id.txtvSmartToastMessage);
            if (message != null) {
                messages.add(message.getText().toString());
            }
        }
        return messages;
    }

    @Test
    public void showsQueuedToastsOneAfterAnother() {
        // The app's theme gives toasts their duration of two seconds.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        // setTheme is called before setup so it applies when the activity is created.
        controller.get().setTheme(com.solnono.android.R.style.AppTheme);
        Activity activity = controller.setup().get();
        SmartToast.show(activity, "第一条");
        SmartToast.show(activity, "第二条");
        // After idling, only the first toast is on screen while the second waits in the queue.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("第一条"), shownMessages(activity));

        // The second shows when the first has had its time, then leaves in turn.
        while (shownMessages(activity).contains("第一条")) {
            // Advances 50 ms at a time until the first toast's window is gone.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertEquals(List.of("第二条"), shownMessages(activity));
        // Three seconds exceed the two-second duration, so the second toast has left as well.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(List.of(), shownMessages(activity));
    }
}
