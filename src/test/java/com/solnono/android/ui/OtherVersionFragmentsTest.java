/*
 * Hosts fragments in MainActivity's content frame and checks what each loads into its WebView and
 * which activities its JavaScript bridge or buttons start. The message page is checked against
 * both signed-out and signed-in states. Every host built by show is kept, so that tearDown can
 * destroy all of them after the test. The message test builds its signed-out host by hand because
 * it needs the start intent that show would clear.
 */
package com.solnono.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.TextView;

import com.solnono.android.MainActivity;
import com.solnono.android.R;
import com.solnono.android.WebScreens;
import com.solnono.android.net.URLChooser;
import com.solnono.android.ui.account.CheckUserActivity;
import com.solnono.android.ui.child.AllSchoolActivity;
import com.solnono.android.ui.child.SearchActivity;
import com.solnono.android.ui.main.MainDiscoverFragment;
import com.solnono.android.ui.main.MainMessageFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import unnamed.UserSession;

/** The fragments of other versions, shown in the main screen's frame, which gives them no tab. */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionFragmentsTest {

    /**
     * Controllers of every host built through show, destroyed in tearDown in the order they were
     * created.
     */
    private final List<ActivityController<MainActivity>> hosts = new ArrayList<>();

    private MainActivity show(Fragment fragment) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        hosts.add(controller);
        MainActivity host = controller.get();
        // commitNow attaches the fragment synchronously, so its views and webview exist by the
        // time show returns.
        host.getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        // Drops whatever the host itself started during setup, so nextStarted afterwards reports
        // only what the fragment started.
        shadowOf(host).clearNextStartedActivities();
        return host;
    }

    private static String nextStarted(MainActivity host) {
        Intent intent = shadowOf(host).getNextStartedActivity();
        // Returns null when nothing is queued. Each call removes the intent it returns, so a
        // second call sees the next one.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Runs what the clicks posted, such as butterknife's re-enabling of clicks, and closes the
     * hosts, so that they stop listening for sign-in changes.
     */
    @After
    public void tearDown() {
        ShadowLooper.idleMainLooper();
        for (ActivityController<MainActivity> host : hosts) {
            host.destroy();
        }
    }

    @Test
    public void discoverPageOpensAllSchoolsThroughItsBridgeAndSearches() {
        MainDiscoverFragment fragment = new MainDiscoverFragment();
        MainActivity host = show(fragment);
        WebView web = fragment.webview;
        assertEquals(URLChooser.getWebUrl() + "/education/discovery", shadowOf(web).getLastLoadedUrl());
        assertEquals("发现", ((TextView) fragment.getView().findViewById(R.id.txtCustomTitle)).getText().toString());

        ((MainDiscoverFragment.JsInterface) shadowOf(web).getJavascriptInterface("solnono")).openAllSchoolView();
        // Runs anything the bridge posted to the main thread before the started activity is
        // checked.
        ShadowLooper.idleMainLooper();
        assertEquals(AllSchoolActivity.class.getName(), nextStarted(host));

        fragment.getView().findViewById(R.id.layoutSearch).performClick();
        Intent search = shadowOf(host).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // The search screen receives the path to query as this extra.
        assertEquals("/education/search2/school/", search.getStringExtra("extra_search_TYPE"));
    }

    @Test
    public void messagePageAsksASignedOutUserToSignIn() throws Exception {
        // Clears the session first, so the fragment sees a signed-out user however earlier tests
        // left it.
        UserSession.getInstance().clearLocalSession();
        MainMessageFragment signedOut = new MainMessageFragment();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity host = controller.get();
        // Attached here rather than through show, because show would clear the CheckUserActivity
        // intent this step expects.
        host.getSupportFragmentManager().beginTransaction().add(R.id.content_frame, signedOut).commitNow();
        assertEquals(CheckUserActivity.class.getName(), nextStarted(host));
        assertNull(shadowOf(signedOut.webview).getLastLoadedUrl());
        controller.destroy(); // before the sign-in, which would reload its page of no address

        // After signing in, a fresh fragment loads the messages page as soon as it is shown.
        WebScreens.signIn();
        MainMessageFragment signedIn = new MainMessageFragment();
        show(signedIn);
        assertEquals(URLChooser.getWebUrl() + "/education/Messages", shadowOf(signedIn.webview).getLastLoadedUrl());
    }

    @Test
    public void introNextStepTellsItsListener() {
        Intro1Fragment fragment = new Intro1Fragment();
        // A one-element array lets the lambda count calls, since a captured local must be
        // effectively final.
        int[] steps = {0};
        fragment.listener = () -> steps[0]++;
        show(fragment);
        // One click must reach the listener exactly once.
        fragment.getView().findViewById(R.id.btnNext).performClick();
        assertEquals(1, steps[0]);
    }
}
