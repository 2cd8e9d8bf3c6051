/*
 * Tests the home tab, a WebViewFragment tagged HomePage, through Robolectric's ShadowWebView. It
 * covers the URL and headers it loads, how its JavaScript bridge named solnono and its solnono:
 * links act on the app, the reload view after a main-page error, the pull-to-refresh handshake
 * with the page, and the toolbar menu. Each test stores its main screen in activity, and home, web
 * and bridge look the fragment up again on every call, so they always see the current one. Most
 * checks read the next started activity or the last loaded URL.
 */
package com.solnono.android.ui.main;

import static com.solnono.android.MainScreens.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebViewClient;

import com.fasterxml.jackson.databind.JsonNode;
import com.solmero.android.share.SettingShareActivity;
import com.solnono.android.MainActivity;
import com.solnono.android.MainScreens;
import com.solnono.android.R;
import com.solnono.android.TestServer;
import com.solnono.android.Wait;
import com.solnono.android.base.WebViewFragment;
import com.solnono.android.net.URLChooser;
import com.solnono.android.ui.account.CheckUserActivity;
import com.solnono.android.ui.child.ImagePreviewActivity;
import com.solnono.android.ui.child.PostThreadActivity;
import com.solnono.android.ui.child.SearchActivity;
import com.solnono.android.widget.WebViewActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import unnamed.AccountBroadcasts;
import unnamed.BroadcastSender;
import unnamed.UserSession;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentHomePageTest {

    /**
     * Each test sets this before using the helpers, which all dereference it.
     */
    private MainActivity activity;

    private MainFragmentHomePage home() {
        return (MainFragmentHomePage) activity.getSupportFragmentManager().findFragmentByTag("HomePage");
    }

    private ShadowWebView web() {
        return shadowOf(home().webview);
    }

    private WebViewFragment.JavascriptBridge bridge() {
        return (WebViewFragment.JavascriptBridge) web().getJavascriptInterface("solnono");
    }

    private boolean link(String json) {
        // Hands a solnono: URL whose body is raw JSON to the client's override hook; true means
        // the app handled it instead of the web view.
        return web().getWebViewClient().shouldOverrideUrlLoading(home().webview, "solnono://" + json);
    }

    private static long refreshesTracked() {
        // Counts the tracking events the server received for a timeline refresh by matching their
        // JSON text.
        return TestServer.get().tracked().stream().map(JsonNode::toString)
                .filter(s -> s.contains("app.refresh.timeline")).count();
    }

    @Test
    public void loadsTheFirstEntryPageOnceWithHeadersAndActivatesThePageOnResume() {
        // Fixes ANDROID_ID so the device_id header value can be asserted.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-6");
        // Stops after start, before postCreate and resume, to see the load made during creation.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).create().start();
        activity = first.get();
        // The first MainActivity in the test marks its load with isFirstEnter=1; the second one,
        // built below, does not.
        assertEquals(URLChooser.getWebUrl() + "/education?isFirstEnter=1", web().getLastLoadedUrl());
        assertEquals(UserSession.getChannel(), web().getLastAdditionalHttpHeaders().get("cid"));
        assertEquals("device-6", web().getLastAdditionalHttpHeaders().get("device_id"));
        // Resuming tells the page it is active through a javascript: URL, which becomes the last
        // loaded URL.
        first.postCreate(null).resume();
        assertEquals("javascript:onPageActive()", web().getLastLoadedUrl());

        activity = Robolectric.buildActivity(MainActivity.class).create().start().get();
        assertEquals(URLChooser.getWebUrl() + "/education", web().getLastLoadedUrl());
    }

    @Test
    public void bridgeAndSchemeLinksActOnTheApp() throws Exception {
        MainScreens.signIn("小橙");
        activity = MainScreens.launchMain();
        // Bridge methods take JSON strings, and share is expected to start the share screen.
        bridge().share("{\"media\":\"https://m.solnono.com/t/1\",\"title\":\"好帖\"}");
        assertEquals(SettingShareActivity.class.getName(), nextStarted(activity));
        bridge().openImageView("{\"current\":0,\"total\":1,\"images\":[{\"url\":\"https://m.solnono.com/1.png\"}]}");
        // The idle lets the queued menu change apply before the share item's visibility is
        // checked.
        bridge().setShareIcon(true);
        ShadowLooper.idleMainLooper();
        assertEquals(ImagePreviewActivity.class.getName(), nextStarted(activity));
        assertTrue(home().getToolbar().getMenu().findItem(R.id.actionbar_menu_share).isVisible());
        // After the bridge's login call the session reports not logged in and the check-user
        // screen starts.
        bridge().login();
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertEquals(CheckUserActivity.class.getName(), nextStarted(activity));

        // The link actions mirror the bridge: login, newWebView with a url param, and switchTab
        // with a pageName.
        assertTrue(link("{\"action\":\"login\"}"));
        assertEquals(CheckUserActivity.class.getName(), nextStarted(activity));
        assertTrue(link("{\"action\":\"newWebView\",\"param\":{\"url\":\"https://m.solnono.com/s/3\"}}"));
        assertEquals("https://m.solnono.com/s/3", shadowOf(activity).getNextStartedActivity()
                .getStringExtra("com.solmero.android.common.ACTION_WEB_PAGE_EXTRA_LINK"));
        assertTrue(link("{\"action\":\"switchTab\",\"param\":{\"pageName\":\"finance\"}}"));
        ShadowLooper.idleMainLooper();
        // Once idle, switchTab to finance has checked the Finance radio button.
        assertTrue(((android.widget.RadioButton) activity.findViewById(R.id.rbTabFinance)).isChecked());
    }

    @Test
    public void aForeignPageGetsNoBridge() throws Exception {
        activity = MainScreens.launchMain();
        // A page started on another host should lose the bridge, so setShareIcon then leaves the
        // share item hidden.
        web().getWebViewClient().onPageStarted(home().webview, "https://other.example/p", null);
        bridge().setShareIcon(true);
        ShadowLooper.idleMainLooper();
        assertFalse(home().getToolbar().getMenu().findItem(R.id.actionbar_menu_share).isVisible());
    }

    @Test
    public void pullToRefreshCallsThePageAndIsTrackedUntilThePageEndsIt() throws Exception {
        activity = MainScreens.launchMain();
        long before = refreshesTracked();
        // Setting refreshing runs the refresh path, which calls onPullDown in the page and sends
        // one tracking event.
        home().swipeToLoadLayout.setRefreshing(true);
        assertEquals("javascript:onPullDown()", web().getLastLoadedUrl());
        Wait.until(() -> refreshesTracked() == before + 1);

        // Until the page calls pullDownComplete, another refresh loads nothing new, so the last
        // URL stays about:blank.
        home().webview.loadUrl("about:blank");
        home().swipeToLoadLayout.setRefreshing(true);
        assertEquals("about:blank", web().getLastLoadedUrl());
        // pullDownComplete ends the pending refresh, so the next refresh calls onPullDown again.
        bridge().pullDownComplete();
        ShadowLooper.idleMainLooper();
        home().swipeToLoadLayout.setRefreshing(true);
        assertEquals("javascript:onPullDown()", web().getLastLoadedUrl());
    }

    @Test
    public void aLoadErrorShowsTheReloadViewAndSignInOrOutReloads() throws Exception {
        activity = MainScreens.launchMain();
        String page = URLChooser.getWebUrl() + "/education?isFirstEnter=1";
        View reloadView = activity.findViewById(R.id.layoutReload);
        // A sub-resource error keeps the web view visible; only the host-lookup error for the page
        // itself swaps in the reload view.
        web().getWebViewClient().onReceivedError(home().webview, WebViewActivityTest.subResource(), null);
        assertEquals(View.VISIBLE, home().webview.getVisibility());
        web().getWebViewClient().onReceivedError(home().webview, WebViewClient.ERROR_HOST_LOOKUP, "", page);
        assertEquals(View.VISIBLE, reloadView.getVisibility());
        assertEquals(View.GONE, home().webview.getVisibility());
        // Reload hides the error view, shows the web view and loads the same page again.
        activity.findViewById(R.id.btnReload).performClick();
        assertEquals(View.GONE, reloadView.getVisibility());
        assertEquals(View.VISIBLE, home().webview.getVisibility());
        assertEquals(page, web().getLastLoadedUrl());

        // Both sign-in and sign-out must reload the page; loading about:blank first shows that
        // each broadcast really loads it again.
        for (String action : new String[]{AccountBroadcasts.ACTION_LOGIN, AccountBroadcasts.ACTION_LOGOUT}) {
            home().webview.loadUrl("about:blank");
            BroadcastSender.send(activity, new Intent(action));
            ShadowLooper.idleMainLooper();
            assertEquals(page, web().getLastLoadedUrl());
        }
    }

    @Test
    public void menuItemsShareOrPostAndTheSearchBarOpensSearch() throws Exception {
        activity = MainScreens.launchMain();
        // Share asks the page for its share info through a javascript: URL that calls back into
        // the bridge.
        shadowOf(activity).clickMenuItem(R.id.actionbar_menu_share);
        assertEquals("javascript:solnono.share(window.getShareInfo())", web().getLastLoadedUrl());
        // Posting while signed out goes to the check-user screen; once signed in, the same item
        // opens the post screen.
        shadowOf(activity).clickMenuItem(R.id.actionbar_menu_post);
        assertEquals(CheckUserActivity.class.getName(), nextStarted(activity));
        MainScreens.signIn("小橙");
        shadowOf(activity).clickMenuItem(R.id.actionbar_menu_post);
        assertEquals(PostThreadActivity.class.getName(), nextStarted(activity));
        activity.findViewById(R.id.layoutSearch).performClick();
        // The started activity is read after an idle, giving a posted start time to run.
        ShadowLooper.idleMainLooper();
        assertEquals(SearchActivity.class.getName(), nextStarted(activity));
    }
}
