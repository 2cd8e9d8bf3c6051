package com.solnono.android.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.RadioGroup;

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
import com.solnono.android.widget.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import unnamed.AccountBroadcasts;
import unnamed.UserSession;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentHomePageTest {

    private static MainFragmentHomePage home(MainActivity activity) {
        return (MainFragmentHomePage) activity.getSupportFragmentManager().findFragmentByTag("HomePage");
    }

    private static ShadowWebView web(MainActivity activity) {
        return shadowOf(home(activity).webview);
    }

    private static WebViewFragment.JavascriptBridge bridge(MainActivity activity) {
        return (WebViewFragment.JavascriptBridge) web(activity).getJavascriptInterface("solnono");
    }

    private static long refreshesTracked() {
        long n = 0;
        for (JsonNode node : TestServer.get().tracked()) {
            n += node.toString().contains("app.refresh.timeline") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void loadsTheFirstEntryPageOnceWithHeadersAndActivatesThePageOnResume() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-6");
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).create().start();
        assertEquals(URLChooser.getBaseUrl() + "/education?isFirstEnter=1", web(first.get()).getLastLoadedUrl());
        assertEquals(UserSession.getChannel(), web(first.get()).getLastAdditionalHttpHeaders().get("cid"));
        assertEquals("device-6", web(first.get()).getLastAdditionalHttpHeaders().get("device_id"));
        first.postCreate(null).resume();
        assertEquals("javascript:onPageActive()", web(first.get()).getLastLoadedUrl());
        assertEquals("首页", ((android.widget.TextView) first.get().findViewById(R.id.txtCustomTitle)).getText().toString());

        MainActivity later = Robolectric.buildActivity(MainActivity.class).create().start().get();
        assertEquals(URLChooser.getBaseUrl() + "/education", web(later).getLastLoadedUrl());
    }

    @Test
    public void bridgeAndSchemeLinksActOnTheApp() throws Exception {
        MainScreens.signIn("小橙");
        MainActivity activity = MainScreens.launchMain();
        bridge(activity).share("{\"media\":\"https://m.solnono.com/t/1\",\"title\":\"好帖\"}");
        assertEquals(SettingShareActivity.class.getName(), MainScreens.nextStarted(activity));
        bridge(activity).openImageView("{\"current\":0,\"total\":1,\"images\":[{\"url\":\"https://m.solnono.com/1.png\"}]}");
        ShadowLooper.idleMainLooper();
        assertEquals(ImagePreviewActivity.class.getName(), MainScreens.nextStarted(activity));
        bridge(activity).setShareIcon(true);
        ShadowLooper.idleMainLooper();
        assertTrue(home(activity).getToolbar().getMenu().findItem(R.id.actionbar_menu_share).isVisible());
        bridge(activity).login();
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertEquals(CheckUserActivity.class.getName(), MainScreens.nextStarted(activity));

        WebViewClient client = web(activity).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(home(activity).webview, "solnono://{\"action\":\"login\"}"));
        assertEquals(CheckUserActivity.class.getName(), MainScreens.nextStarted(activity));
        assertTrue(client.shouldOverrideUrlLoading(home(activity).webview,
                "solnono://{\"action\":\"newWebView\",\"param\":{\"url\":\"https://m.solnono.com/school/3\",\"title\":\"学校\"}}"));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://m.solnono.com/school/3",
                page.getStringExtra("com.solmero.android.common.ACTION_WEB_PAGE_EXTRA_LINK"));
        assertTrue(client.shouldOverrideUrlLoading(home(activity).webview,
                "solnono://{\"action\":\"switchTab\",\"param\":{\"pageName\":\"finance\"}}"));
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.rbTabFinance, ((RadioGroup) activity.findViewById(R.id.rgTabs)).getCheckedRadioButtonId());
    }

    @Test
    public void pullToRefreshCallsThePageAndIsTrackedUntilThePageEndsIt() throws Exception {
        MainActivity activity = MainScreens.launchMain();
        long before = refreshesTracked();
        home(activity).swipeToLoadLayout.setRefreshing(true);
        assertEquals("javascript:onPullDown()", web(activity).getLastLoadedUrl());
        Wait.until(() -> refreshesTracked() == before + 1);

        home(activity).webview.loadUrl("about:blank");
        home(activity).swipeToLoadLayout.setRefreshing(true);
        assertEquals("about:blank", web(activity).getLastLoadedUrl());
        bridge(activity).pullDownComplete();
        ShadowLooper.idleMainLooper();
        home(activity).swipeToLoadLayout.setRefreshing(true);
        assertEquals("javascript:onPullDown()", web(activity).getLastLoadedUrl());
        Wait.until(() -> refreshesTracked() == before + 2);
    }

    @Test
    public void aLoadErrorShowsTheReloadViewAndSignInOrOutReloads() throws Exception {
        MainActivity activity = MainScreens.launchMain();
        String page = URLChooser.getBaseUrl() + "/education?isFirstEnter=1";
        View reloadView = activity.findViewById(R.id.layoutReload);
        web(activity).getWebViewClient().onReceivedError(home(activity).webview, WebViewClient.ERROR_HOST_LOOKUP,
                "no host", page);
        assertEquals(View.VISIBLE, reloadView.getVisibility());
        assertEquals(View.GONE, home(activity).webview.getVisibility());
        activity.findViewById(R.id.btnReload).performClick();
        assertEquals(View.GONE, reloadView.getVisibility());
        assertEquals(View.VISIBLE, home(activity).webview.getVisibility());
        assertEquals(page, web(activity).getLastLoadedUrl());

        for (String action : new String[]{AccountBroadcasts.ACTION_LOGIN, AccountBroadcasts.ACTION_LOGOUT}) {
            home(activity).webview.loadUrl("about:blank");
            unnamed.BroadcastSender.send(activity, new Intent(action));
            ShadowLooper.idleMainLooper();
            assertEquals(page, web(activity).getLastLoadedUrl());
        }
    }

    @Test
    public void menuItemsShareOrPostAndTheSearchBarOpensSearch() throws Exception {
        MainActivity activity = MainScreens.launchMain();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.actionbar_menu_share));
        assertEquals("javascript:solnono.share(window.getShareInfo())", web(activity).getLastLoadedUrl());
        assertTrue(shadowOf(activity).clickMenuItem(R.id.actionbar_menu_post));
        assertEquals(CheckUserActivity.class.getName(), MainScreens.nextStarted(activity));
        MainScreens.signIn("小橙");
        assertTrue(shadowOf(activity).clickMenuItem(R.id.actionbar_menu_post));
        assertEquals(PostThreadActivity.class.getName(), MainScreens.nextStarted(activity));

        activity.findViewById(R.id.layoutSearch).performClick();
        assertEquals(SearchActivity.class.getName(), MainScreens.nextStarted(activity));
        ShadowLooper.idleMainLooper();
    }
}
