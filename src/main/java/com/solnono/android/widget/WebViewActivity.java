package com.solnono.android.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solnono.android.R;
import com.solnono.android.base.BaseActivity;
import com.solnono.android.main.MainTab;
import com.solnono.android.net.DrScheme;
import com.solnono.android.net.SchemeEnum;
import com.solnono.android.net.URLChooser;
import com.solnono.android.net.response.ShareInfo;
import com.solnono.android.net.response.social.ImageContent;
import com.solnono.android.ui.account.CheckUserActivity;
import com.solnono.android.ui.child.ImagePreviewActivity;
import com.solnono.android.ui.child.ReplyActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import unnamed.AccountBroadcasts;
import unnamed.ApiClient;
import unnamed.DeviceInfo;
import unnamed.IntentHelper;
import unnamed.JsLibraryLoader;
import unnamed.Logger;
import unnamed.PageName;
import unnamed.AppKeys;
import unnamed.ShareConfig;
import unnamed.ShareData;
import unnamed.UserSession;

@PageName(value = "SLDeepLinkWebViewPage")
@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends BaseActivity implements BaseActivity.BroadcastListener {

    /**
     * Request code for ReplyActivity; onActivityResult does not compare against it.
     */
    private static final int replyRequestCode = AppKeys.nextRequestCode();

    /**
     * Not bound from the layout: initData creates it in code, and onDestroy detaches and destroys
     * it.
     */
    WebView webView;

    @BindView(R.id.btnReload) Button btnReload;

    @BindView(R.id.layoutLoading)
    View layoutLoading;
    @BindView(R.id.layoutReload)
    View layoutReload;

    @BindView(R.id.layoutWebParent) RelativeLayout layoutWebParent;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    ObjectMapper mapper = new ObjectMapper();



    protected String title;
    // the page shown; the bridge and the device id serve only the app's own pages
    protected volatile String url;

    /**
     * Null until onCreateOptionsMenu runs; setShareIcon relies on it having been set.
     */
    private MenuItem shareMenuItem;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The WebView goes in at child index 0, so the loading and reload layouts in the same
        // RelativeLayout draw over it.
        if (webView == null) {
            webView = new WebView(this);
            layoutWebParent.addView(webView, 0, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        addReceiver(this, this);

        // launch passes "" rather than null, so getPageTitle keeps "" and the page's own title
        // from onReceivedTitle fills it later.
        title = getIntent().getStringExtra("com.solmero.android.common.ACTION_WEB_PAGE_EXTRA_TITLE");
        url = getIntent().getStringExtra("com.solmero.android.common.ACTION_WEB_PAGE_EXTRA_LINK");
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setWebViewClient(createWebViewClient());
        // Every page the WebView loads can call these methods, which is why each one checks
        // isWebUrl(url) first.
        webView.addJavascriptInterface(new JsBridge(), "solnono");
        VdsAgent.setWebChromeClient(webView, createChromeClient());
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Set only by launchLicense; the page is laid out at its wide viewport and zoomed out to
        // fit the screen.
        if (getIntent().getBooleanExtra("extra_license", false)) {
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
        }
        webView.getSettings().setUserAgentString(ApiClient.getUserAgent());
        setTitle(getPageTitle());
        // All settings, clients and the bridge must be in place before this first load.
        loadPage(url);
    }

    private void loadPage(String url) {
        // cid is sent on every load, while device_id is added only when isWebUrl accepts the URL.
        // These headers go with this call only, not with links the page follows.
        Map<String, String> map = new HashMap<>();
        map.put("cid", UserSession.getChannel());
        if (URLChooser.isWebUrl(url)) {
            map.put("device_id", DeviceInfo.getDeviceIdentifier());
        }
        webView.loadUrl(url, map);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.web_display;
    }

    public String getPageTitle() {
        // Falls back to the app name only when no title extra was given at all.
        if (title == null) {
            title = getString(R.string.app_name);
        }
        return title;
    }

    protected WebChromeClient createChromeClient() {
        return new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 both indicators hide; any lower value shows them again, so a new
                // navigation brings the bar back.
                if (newProgress == 100) {
                    layoutLoading.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (layoutLoading.getVisibility() != View.VISIBLE) {
                        layoutLoading.setVisibility(View.VISIBLE);
                    }
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            // Empty titles are ignored, so the title given in the intent stays until the page
            // supplies one.
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (!TextUtils.isEmpty(title)) {
                    setTitle(title);
                }
            }
        };
    }

    protected WebViewClient createWebViewClient() {
        return new WebViewClient() {

            // Used on API levels below 21; every error reported here shows the reload layout.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                setReloadVisible(true);
            }

            // On API 21 and later, only a failure of the main document shows the reload layout;
            // failed images or scripts do not.
            @TargetApi(21)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request.isForMainFrame()) {
                    setReloadVisible(true);
                }
            }

            // JsLibraryLoader answers with a local response when it recognises the URL; when it
            // returns null or throws, the WebView fetches the resource normally.
            @TargetApi(21)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest webResource) {
                WebResourceResponse response;
                try {
                    response = JsLibraryLoader.resolveJsResponse(webResource.getUrl().toString());
                    if (response != null) {
                        return response;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return super.shouldInterceptRequest(view, webResource);
                }
                return super.shouldInterceptRequest(view, webResource);
            }

            // Same lookup for WebViews that call the older String-based variant.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                WebResourceResponse response;
                try {
                    response = JsLibraryLoader.resolveJsResponse(url);
                    if (response != null) {
                        return response;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return super.shouldInterceptRequest(view, url);
                }

                return super.shouldInterceptRequest(view, url);
            }

            // Keeps url on the page actually loading, including redirects and links the page
            // follows, so the bridge checks see the current page.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                WebViewActivity.this.url = url;
            }

            // Returning true means the activity handled the link and the WebView does not load it.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(view, url);
            }
        };
    }

    /**
     * Runs the page's window.getShareInfo() and hands its result back through the bridge's share
     * method. This is the first step of the share menu flow.
     */
    public void callJsShare() {
        webView.loadUrl("javascript:solnono.share(window.getShareInfo())");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every returning activity whatever its request or result code, asking the page
        // to reload its comments.
        super.onActivityResult(requestCode, resultCode, data);
        webView.loadUrl("javascript:commentReload()");
    }

    class JsBridge {

        private JsBridge() {
        }

        @JavascriptInterface
        public void closeWindow() {
            // url is read here on the bridge thread, which is why the field is volatile.
            if (!URLChooser.isWebUrl(url)) return;
            finish();
        }

        /**
         * Receives the JSON from callJsShare; malformed JSON is printed and no share happens.
         */
        @JavascriptInterface
        public void share(String shareText) {
            if (!URLChooser.isWebUrl(url)) return;
            try {
                ShareInfo info = mapper.readValue(shareText, ShareInfo.class);
                shareContent(info);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void login(){
            if (!URLChooser.isWebUrl(url)) return;
            UserSession.getInstance().clearLocalSession();
            startActivityOf(CheckUserActivity.class);
        }

        @JavascriptInterface
        public void openFavoriteView(){
            if (!URLChooser.isWebUrl(url)) return;
            // Posted because onBackPressed must run on the main thread. The tab-switch broadcast
            // goes out after this activity starts closing.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onBackPressed();
                    AccountBroadcasts.sendSwitchTabBroadcast(WebViewActivity.this, MainTab.Mine);
                }
            });
        }

        @JavascriptInterface
        public void openImageView(final String json){
            if (!URLChooser.isWebUrl(url)) return;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Parsing happens inside the posted Runnable, so a bad payload fails on
                        // the main thread and is only printed.
                        ImageContent content = mapper.readValue(json, ImageContent.class);
                        ImagePreviewActivity.launch(WebViewActivity.this, content);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });

        }

        @JavascriptInterface
        public void openCommentView(final String threadId){
            if (!URLChooser.isWebUrl(url)) return;
            WebViewActivity.this.handler.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(WebViewActivity.this, ReplyActivity.class);
                    intent.putExtra("thread_id", threadId);
                    // The result comes back to onActivityResult, which reloads the page's
                    // comments.
                    WebViewActivity.this.startActivityForResult(intent, replyRequestCode);
                }
            });
        }

        @JavascriptInterface
        public void setShareIcon(final boolean visible){
            if (!URLChooser.isWebUrl(url)) return;
            // menuHandler is created with this activity, so the visibility change runs on the main
            // thread.
            menuHandler.post(new Runnable() {
                @Override
                public void run() {
                    shareMenuItem.setVisible(visible);
                }
            });

        }

    }

    /**
     * Created without a Looper argument, so it posts to the thread that builds the activity.
     */
    Handler menuHandler = new Handler();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.forum_share, menu);
        shareMenuItem = menu.findItem(R.id.actionbar_menu_share);
        // Hidden until the page turns it on through setShareIcon.
        shareMenuItem.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // The WebView is removed from its parent before destroy(), so no view tree still holds it
        // when it is torn down. Any exception is printed and swallowed.
        try {
                ((ViewGroup) webView.getParent()).removeView(webView);
                super.onDestroy();
                webView.setVisibility(View.GONE);
                webView.destroy();
                webView.removeAllViews();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        VdsAgent.onOptionsItemSelected(this, item);
        // The share item is consumed here. The VdsAgent calls bracket both branches with the
        // handled result.
        if (item.getItemId() == R.id.actionbar_menu_share) {
            callJsShare();
            VdsAgent.handleClickResult(new Boolean(true));
            return true;
        }
        boolean handled = super.onOptionsItemSelected(item);
        VdsAgent.handleClickResult(new Boolean(handled));
        return handled;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView's history and leaves the activity only when there is
        // nothing left to go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true when the link was handled here and false to let the WebView load it. Any
     * exception, such as a parse failure, is logged and also gives false.
     */
    protected boolean handleUrl(WebView view, String url) {
        try {
            Logger.logError("WebView", url);
            Uri uri = Uri.parse(url);
            // A URL without a scheme leaves scheme null, so the equals call below throws and the
            // link falls through to the WebView.
            String scheme = uri.getScheme();
            // solnono:// links carry a JSON-encoded action
            if (scheme.equals("solnono")) {
                // The rest of the link must be JSON that maps onto DrScheme.
                url = url.replace("solnono://", "");
                DrScheme drScheme = mapper.readValue(url, DrScheme.class);
                if (drScheme.getAction() == SchemeEnum.login) {
                    openCheckUser();
                    return true;
                }
                if (drScheme.getAction() == SchemeEnum.newWebView) {
                    if (!drScheme.getParam().isAppendPrefix() && !drScheme.getParam().getUrl().startsWith("/")) {
                        launch(this, drScheme.getParam().getUrl(), "");
                    } else {
                        launch(this, URLChooser.getWebUrl() + drScheme.getParam().getUrl(), "");
                    }
                    return true;
                }
                if (drScheme.getAction() == SchemeEnum.switchTab) {
                    // Only the finance tab is handled. Other switchTab pages and other actions
                    // fall through to the checks below.
                    if ("finance".equals(drScheme.getParam().getPageName())){
                        AccountBroadcasts.sendSwitchTabBroadcast(this, MainTab.Finance);
                        return true;
                    }
                }
            }
            // These schemes are handed to another app through IntentHelper instead of being loaded
            // in the page.
            if (scheme.equalsIgnoreCase("tel") || scheme.equalsIgnoreCase("sms") || scheme.equalsIgnoreCase("mailto")) {
                IntentHelper.launchExternal(this, url);
                return true;
            }
            this.url = url;
        } catch (Exception e) {
            Logger.logException(e);
        }
        return false;
    }

    private void openCheckUser() {
        startActivityOf(CheckUserActivity.class);
    }

    /**
     * The click is wired to btnReload by the view binding.
     */
    @OnClick
    public void reload() {
        webView.reload();
        setReloadVisible(false);
    }

    /**
     * The reload layout and the WebView are never visible together.
     */
    private void setReloadVisible(boolean visible) {
        if (visible) {
            layoutReload.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        } else {
            layoutReload.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBroadcast(Context context, Intent intent) {
        // After a login the page reloads, so it can pick up the new session.
        if (intent.getAction() != null && intent.getAction().equals("solmero.com.action.LOGIN")) {
            webView.reload();
        }
    }


    /**
     * Posted because share arrives on the bridge thread and ShareConfig.share is given this
     * activity.
     */
    private void shareContent(final ShareInfo info) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ShareData shareData = new ShareData(info.getMedia(), info.getThumbnail(), info.getTitle(), info.getDescription());
                ShareConfig.share(WebViewActivity.this, shareData);
            }
        });
    }

    /**
     * Normal entry point; opening a link from a newWebView action also comes through here with an
     * empty title.
     */
    public static void launch(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("com.solmero.android.common.ACTION_WEB_PAGE_EXTRA_TITLE", title);
        intent.putExtra("com.solmero.android.common.ACTION_WEB_PAGE_EXTRA_LINK", url);
        context.startActivity(intent);
    }

    /**
     * Same as launch, plus the extra_license flag that initData reads to turn on wide viewport and
     * overview mode.
     */
    public static void launchLicense(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("com.solmero.android.common.ACTION_WEB_PAGE_EXTRA_TITLE", title);
        intent.putExtra("extra_license", true);
        intent.putExtra("com.solmero.android.common.ACTION_WEB_PAGE_EXTRA_LINK", url);
        context.startActivity(intent);
    }
}
