/*
 * Switches the main screen to the Finance and Social tabs and checks each tab's WebViewFragment:
 * its title, the URL its web view last loaded, and what a sign-in broadcast reloads. Finance loads
 * its page and Social loads none, both before and after the broadcast.
 */
package com.solnono.android.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.solnono.android.MainActivity;
import com.solnono.android.MainScreens;
import com.solnono.android.R;
import com.solnono.android.base.WebViewFragment;
import com.solnono.android.net.URLChooser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import unnamed.AccountBroadcasts;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentFinanceTest {

    private static WebViewFragment open(MainActivity activity, int tabId, String tag) {
        // Clicking the tab and idling lets the fragment transaction run, so the fragment can then
        // be found by its tag.
        activity.findViewById(tabId).performClick();
        ShadowLooper.idleMainLooper();
        return (WebViewFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static String title(WebViewFragment fragment) {
        return ((TextView) fragment.getView().findViewById(R.id.txtCustomTitle)).getText().toString();
    }

    @Test
    public void financeLoadsItsPageAndSocialOnlyItsTitleEvenOnSignIn() throws Exception {
        MainActivity activity = MainScreens.launchMain();
        WebViewFragment finance = open(activity, R.id.rbTabFinance, "Finance");
        assertEquals("理财", title(finance));
        // ShadowWebView records the last URL instead of loading it.
        assertEquals(URLChooser.getWebUrl() + "/licai", shadowOf(finance.webview).getLastLoadedUrl());

        WebViewFragment social = open(activity, R.id.rbTabSocial, "Social");
        assertEquals("社区", title(social));
        assertNull(shadowOf(social.webview).getLastLoadedUrl());
        // Signing in reloads the pages shown; Social has none.
        AccountBroadcasts.sendLoginBroadcast(activity);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(social.webview).getLastLoadedUrl());
        // The URL is the same before and after sign-in, so this check cannot tell a reload of the
        // same page from no load at all.
        assertEquals(URLChooser.getWebUrl() + "/licai", shadowOf(finance.webview).getLastLoadedUrl());
    }
}
