package com.solnono.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import com.solmero.android.share.SettingShareActivity;
import com.solnono.android.R;
import com.solnono.android.WebScreens;
import com.solnono.android.net.URLChooser;
import com.solnono.android.ui.account.CheckUserActivity;
import com.solnono.android.ui.child.ImagePreviewActivity;
import com.solnono.android.ui.child.ReplyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import unnamed.AccountBroadcasts;
import unnamed.ApiClient;
import unnamed.BroadcastSender;
import unnamed.ShareConfig;
import unnamed.UserSession;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {


    /**
     * A well-formed share payload: media becomes the share link extra and title becomes the title
     * extra.
     */
    private static final String SHARE_JSON =
            "{\"media\":\"https://m.solnono.com/t/1\",\"thumbnail\":\"https://m.solnono.com/1.png\",\"title\":\"好帖\",\"description\":\"说明\"}";

    private Activity host;

    /**
     * The activity is created from the very intent the launcher started. The looper is then idled
     * so loads and bridge setup that were posted to the main thread have run before the test
     * looks.
     */
    private WebViewActivity launch(String url, String title) {
        host = Robolectric.setupActivity(Activity.class);
        WebViewActivity.launch(host, url, title);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static WebViewActivity.JsBridge bridge(WebViewActivity activity) {
        // Read back from the shadow's registered interfaces under the name "solnono" and cast to
        // JsBridge.
        return (WebViewActivity.JsBridge) shadowOf(activity.webView).getJavascriptInterface("solnono");
    }

    /** A failed image or script of the page, not the page itself. */
    public static WebResourceRequest subResource() {
        // Every method of this proxy returns false, so isForMainFrame() reports false. A method
        // with a non-boolean return type would fail when its result is cast.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> false);
    }

    private static String nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // null means nothing was started since the last read.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static List<String> tabSwitches(Context context) {
        final List<String> tabs = new ArrayList<>();
        BroadcastSender.register(context, new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Each broadcast's "event" extra, such as "Mine" or "Finance", is appended in the
                // order received.
                tabs.add(intent.getStringExtra("event"));
            }
        }, new IntentFilter(AccountBroadcasts.ACTION_SWITCH_MAIN_TAB));
        return tabs;
    }

    @Test
    public void loadsThePageWithHeadersAndAgentThenTakesThePageTitle() {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID lets the device_id header be compared with a known value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        String url = URLChooser.getWebUrl() + "/thread/1";
        WebViewActivity activity = launch(url, "帖子");
        ShadowWebView web = shadowOf(activity.webView);

        assertEquals(url, web.getLastLoadedUrl());
        assertEquals(UserSession.getChannel(), web.getLastAdditionalHttpHeaders().get("cid"));
        assertEquals("device-7", web.getLastAdditionalHttpHeaders().get("device_id"));
        assertEquals(ApiClient.getUserAgent(), activity.webView.getSettings().getUserAgentString());
        // Until the page reports its own title, the title passed to launch is shown.
        assertEquals("帖子", activity.getTitle().toString());

        web.getWebChromeClient().onReceivedTitle(activity.webView, "页面标题");
        assertEquals("页面标题", activity.getTitle().toString());
    }

    @Test
    public void bridgeClosesSignsInAndOpensMineTab() throws Exception {
        WebScreens.signIn();
        WebViewActivity activity = launch(URLChooser.getWebUrl() + "/a", "A");
        // The login action signs the user out and opens CheckUserActivity.
        bridge(activity).login();
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertEquals(CheckUserActivity.class.getName(), nextStarted(activity));
        bridge(activity).closeWindow();
        assertTrue(activity.isFinishing());

        // The receiver is registered before the second page so that the broadcast its bridge call
        // sends is recorded.
        List<String> tabs = tabSwitches(activity.getApplicationContext());
        WebViewActivity second = launch(URLChooser.getWebUrl() + "/b", "B");
        // the page calls the bridge on a thread of its own
        Thread page = new Thread(bridge(second)::openFavoriteView);
        page.start();
        page.join();
        // The bridge call runs off the main thread and hands its work over. Only after the looper
        // is idled has the page finished and the "Mine" tab event been broadcast.
        ShadowLooper.idleMainLooper();
        assertTrue(second.isFinishing());
        assertEquals("[Mine]", tabs.toString());
    }

    @Test
    public void foreignPagesGetNeitherTheDeviceIdNorTheBridge() {
        // A page outside the web base URL is sent no device_id header, and its closeWindow call is
        // ignored.
        WebViewActivity activity = launch("https://other.example/p", "外站");
        assertNull(shadowOf(activity.webView).getLastAdditionalHttpHeaders().get("device_id"));
        bridge(activity).closeWindow();
        assertFalse(activity.isFinishing());

        activity = launch(URLChooser.getWebUrl() + "/t/3", "帖子");
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        // A foreign link is not overridden and loads in the web view. The bridge then stays
        // inactive until onPageStarted reports an own-site address again.
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, "https://other.example/q"));
        bridge(activity).closeWindow();
        assertFalse(activity.isFinishing());
        client.onPageStarted(activity.webView, URLChooser.getWebUrl() + "/t/3", null);
        bridge(activity).closeWindow();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bridgeOpensPreviewAndReplyThenReloadsComments() {
        WebViewActivity activity = launch(URLChooser.getWebUrl() + "/t/12", "帖子");
        // The preview JSON names the current index, the total and the image list. The screen is
        // started from a posted task, so the looper is idled.
        bridge(activity).openImageView("{\"current\":0,\"total\":1,\"images\":[{\"url\":\"https://m.solnono.com/1.png\"}]}");
        ShadowLooper.idleMainLooper();
        assertEquals(ImagePreviewActivity.class.getName(), nextStarted(activity));

        bridge(activity).openCommentView("12");
        ShadowLooper.idleMainLooper();
        Intent reply = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReplyActivity.class.getName(), reply.getComponent().getClassName());
        // The thread id passes through as the "thread_id" extra. An OK result from the reply
        // screen makes the page reload its comments through a javascript: URL.
        assertEquals("12", reply.getStringExtra("thread_id"));
        shadowOf(activity).receiveResult(reply, Activity.RESULT_OK, null);
        assertEquals("javascript:commentReload()", shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void shareIconAndBridgeShareOpenTheSharePanel() {
        WebViewActivity activity = launch(URLChooser.getWebUrl() + "/t/3", "帖子");
        android.support.v7.widget.Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The share item starts hidden and only appears after the page calls setShareIcon(true).
        // Clicking it asks the page for its share info, which the page returns through
        // bridge.share.
        assertFalse(toolbar.getMenu().findItem(R.id.actionbar_menu_share).isVisible());
        bridge(activity).setShareIcon(true);
        ShadowLooper.idleMainLooper();
        assertTrue(toolbar.getMenu().findItem(R.id.actionbar_menu_share).isVisible());
        assertTrue(shadowOf(activity).clickMenuItem(R.id.actionbar_menu_share));
        assertEquals("javascript:solnono.share(window.getShareInfo())", shadowOf(activity.webView).getLastLoadedUrl());

        bridge(activity).share(SHARE_JSON);
        ShadowLooper.idleMainLooper();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("https://m.solnono.com/t/1", share.getStringExtra("link"));
        assertEquals("好帖", share.getStringExtra("title"));
    }

    @Test
    public void unconfiguredShareOnlyShowsItsToast() throws Exception {
        WebScreens.clearToasts();
        // Configuring with nulls and 0 leaves sharing unconfigured. A share then only posts a
        // toast, which runOneTask runs, and starts no screen.
        ShareConfig.configure(null, null, null, null, null, null, 0);
        WebViewActivity activity = launch(URLChooser.getWebUrl() + "/t/3", "帖子");
        bridge(activity).share(SHARE_JSON);
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(WebScreens.toastShown("分享尚未配置"));
        assertNull(nextStarted(activity));
    }

    @Test
    public void badJsonFromThePageChangesNothing() {
        WebViewActivity activity = launch(URLChooser.getWebUrl() + "/t/3", "帖子");
        // Truncated JSON given to the bridge is dropped without starting anything or finishing the
        // page.
        bridge(activity).share("{media");
        bridge(activity).openImageView("[1,");
        ShadowLooper.idleMainLooper();
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, "solnono://{\"action\":"));
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, "solnono://{\"action\":\"fly\"}"));
        assertNull(nextStarted(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void schemeLinksAreHandledAndPhoneLinksGoToTheSystem() {
        WebViewActivity activity = launch(URLChooser.getWebUrl() + "/t/3", "帖子");
        List<String> tabs = tabSwitches(activity);
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "solnono://{\"action\":\"login\"}"));
        assertEquals(CheckUserActivity.class.getName(), nextStarted(activity));

        assertTrue(client.shouldOverrideUrlLoading(activity.webView,
                "solnono://{\"action\":\"newWebView\",\"param\":{\"url\":\"/school/3\",\"appendPrefix\":false}}"));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(URLChooser.getWebUrl() + "/school/3",
                page.getStringExtra("com.solmero.android.common.ACTION_WEB_PAGE_EXTRA_LINK"));

        assertTrue(client.shouldOverrideUrlLoading(activity.webView,
                "solnono://{\"action\":\"switchTab\",\"param\":{\"pageName\":\"finance\"}}"));
        ShadowLooper.idleMainLooper();
        // The page name "finance" arrives as the tab event "Finance".
        assertEquals("[Finance]", tabs.toString());

        // tel: links are handed to the system as ACTION_VIEW intents, while own-site http links
        // stay in the web view.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "tel:10086"));
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals("tel:10086", call.getDataString());
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, URLChooser.getWebUrl() + "/t/4"));
    }

    @Test
    public void backStepsBackAndAnErrorShowsTheReloadView() {
        WebViewActivity activity = launch(URLChooser.getWebUrl() + "/t/3", "帖子");
        ShadowWebView web = shadowOf(activity.webView);
        // An error for a sub-resource leaves the page visible.
        web.getWebViewClient().onReceivedError(activity.webView, subResource(), null);
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
        web.setCanGoBack(true);
        // With history available, Back steps the web view back once instead of finishing the
        // activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // The older error callback for the page's own URL hides the web view and shows the reload
        // view.
        web.getWebViewClient().onReceivedError(activity.webView, WebViewClient.ERROR_HOST_LOOKUP, "no host",
                URLChooser.getWebUrl() + "/t/3");
        View reloadView = activity.findViewById(R.id.layoutReload);
        assertEquals(View.VISIBLE, reloadView.getVisibility());
        assertEquals(View.GONE, activity.webView.getVisibility());
        activity.findViewById(R.id.btnReload).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, reloadView.getVisibility());
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
        // Pressing reload restores the web view and reloads it exactly once. The change is posted,
        // hence the idle before checking.
        assertEquals(1, web.getReloadInvocations());
    }
}
