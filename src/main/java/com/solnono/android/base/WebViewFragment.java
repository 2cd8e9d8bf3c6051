/*
 * Hosts app web pages in a WebView tab and connects them to native screens. initData configures
 * the view, installs the script bridge, page client and chrome client, and subscribes to
 * broadcasts, so it must run before loadUrl, which depends on the handler, objectMapper and
 * baseUrl it sets. loadUrl makes relative paths absolute, records currentUrl, pageUrl, scheme and
 * host, and sends channel and device headers. Each navigation passes through handleUrl, which
 * turns custom-scheme links into login, new-screen or tab-switch actions. Load failures swap the
 * WebView for a reload layout whose button calls reload, and the share menu item stays hidden
 * until the page asks for it.
 */
package com.solnono.android.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.solnono.android.R;
import com.solnono.android.common.DRApplication;
import com.solnono.android.main.MainTab;
import com.solnono.android.net.DrScheme;
import com.solnono.android.net.SchemeEnum;
import com.solnono.android.net.URLChooser;
import com.solnono.android.net.response.ShareInfo;
import com.solnono.android.net.response.social.ImageContent;
import com.solnono.android.ui.account.CheckUserActivity;
import com.solnono.android.ui.child.ImagePreviewActivity;
import com.solnono.android.widget.WebViewActivity;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import unnamed.AccountBroadcasts;
import unnamed.ApiClient;
import unnamed.AppKeys;
import unnamed.DeviceInfo;
import unnamed.JsLibraryLoader;
import unnamed.Logger;
import unnamed.RefreshListener;
import unnamed.ShareConfig;
import unnamed.ShareData;
import unnamed.UserSession;

public abstract class WebViewFragment extends BaseFragment implements BaseActivity.BroadcastListener ,
        RefreshListener {

    /**
     * 页面分享内容回调
     */
    public class JavascriptBridge {

        /**
         * 页面分享
         */
        @JavascriptInterface
        public void share(String jsonStr) {
            // Every bridge method starts with this check, so calls from a page whose last started
            // URL fails URLChooser.isWebUrl are dropped; pageUrl is read here on the bridge thread
            // and written on the main thread, hence volatile.
            if (!URLChooser.isWebUrl(pageUrl)) return;
            try {
                // A parse failure is only printed, so malformed JSON from the page opens no share
                // sheet.
                ShareInfo shareInfo = objectMapper.readValue(jsonStr, ShareInfo.class);
                showShare(shareInfo);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void openImageView(final String jsonString) {
            if (!URLChooser.isWebUrl(pageUrl)) return;
            // Bridge calls arrive off the main thread; posting to handler, created on the main
            // thread in initData, starts the preview activity there.
            handler.post(new Runnable() {
                public void run() {
                    try {
                        ImageContent imageContent = objectMapper.readValue(jsonString, ImageContent.class);
                        ImagePreviewActivity.launch(getBaseActivity(), imageContent);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @JavascriptInterface
        public void login() {
            if (!URLChooser.isWebUrl(pageUrl)) return;
            // Same steps as startLogin: the local session is cleared before the login screen
            // opens.
            UserSession.getInstance().clearLocalSession();
            startActivityOf(CheckUserActivity.class);
        }

        @JavascriptInterface
        public void pullDownComplete() {
            if (!URLChooser.isWebUrl(pageUrl)) return;
            handler.post(new Runnable() {
                public void run() {
                    swipeToLoadLayout.setRefreshing(false);
                    hideLoading();
                }
            });
        }

        @JavascriptInterface
        public void setShareIcon(final boolean visible) {
            if (!URLChooser.isWebUrl(pageUrl)) return;
            getBaseActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Relies on onCreateOptionsMenu having already assigned shareMenuItem.
                    shareMenuItem.setVisible(visible);
                }
            });
        }
    }

    private void showShare(final ShareInfo shareInfo) {
        // Media, thumbnail, title and description are copied straight across, in the order
        // ShareData takes them.
        ShareData shareData = new ShareData(shareInfo.getMedia(), shareInfo.getThumbnail(), shareInfo.getTitle(),
                shareInfo.getDescription());
        ShareConfig.share(getBaseActivity(), shareData);
    }

    /**
     * Scheme and host of the last URL passed to loadUrl; buildUrl joins them to make site-relative
     * links absolute.
     */
    private String scheme;
    private String host;
    private ObjectMapper objectMapper;

    /**
     * Assigned once when the class loads and used for every WebViewActivity this fragment starts,
     * so results can be matched to it.
     */
    public final static int requestCode = AppKeys.nextRequestCode();

    // 是否准备就绪
    public boolean ready;

    // 根路径
    protected String baseUrl;

    // 当前URL
    protected String currentUrl;

    // the page shown; the bridge serves only the app's own pages
    protected volatile String pageUrl;

    // 返回主线程任务
    Handler handler;

    @BindView(R.id.txtCustomTitle)
    TextView txtCustomTitle;

    @BindView(R.id.layoutWebParent)
    RelativeLayout layoutWebParent;

    @BindView(R.id.swipeToLoadLayout)
    public SwipeToLoadLayout swipeToLoadLayout;

    @BindView(R.id.swipe_target)
    public WebView webview;

    @BindView(R.id.layoutReload)
    View layoutReload;

    @BindView(R.id.btnReload)
    Button btnReload;

    // 分享按钮
    private MenuItem shareMenuItem;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Bound to the calling thread's looper, which is the main thread during fragment setup.
        handler = new Handler();

        // Fallback when binding left no WebView: one is built on the application context and
        // inserted at index 0, so the other children of layoutWebParent draw above it.
        if (webview == null) {
            webview = new WebView(DRApplication.getInstance());
            layoutWebParent.addView(webview, 0, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        swipeToLoadLayout.setOnRefreshListener(this);

        baseUrl = URLChooser.getWebUrl();
        ready = true;

        objectMapper = new ObjectMapper();
        webview.getSettings().setBuiltInZoomControls(false);
        webview.getSettings().setJavaScriptEnabled(true);
        // Registered before any page loads, so page script can reach the bridge under the same
        // name that triggerShare calls.
        addJsInterface();
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setGeolocationEnabled(true);
        webview.getSettings().setAppCacheEnabled(true);
        webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webview.getSettings().setDatabaseEnabled(true);
        webview.getSettings().setUserAgentString(ApiClient.getUserAgent());
        webview.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webview.getSettings().setAllowFileAccessFromFileURLs(false);
        webview.getSettings().setAllowContentAccess(true);
        webview.getSettings().setDatabaseEnabled(true);
        webview.getSettings().setAllowFileAccess(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(false);
        }

        webview.setWebViewClient(createWebViewClient());
        webview.setWebChromeClient(createWebChromeClient());
        // Subscribes this fragment as its own listener; onBroadcast reacts to login and logout.
        addReceiver(WebViewFragment.this, WebViewFragment.this);
    }

    /**
     * Returns true when the URL is consumed and must not load in the WebView. A custom-scheme URL
     * carries URL-encoded JSON after its prefix, which is read as a DrScheme. A switchTab action
     * whose pageName is not "finance" falls through and returns false. Any exception, such as bad
     * JSON or a URL without a scheme, is logged and also returns false, so the WebView loads the
     * URL itself.
     */
    protected boolean handleUrl(WebView webView, String url) {
        try {
            Logger.logError("webview", url);
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if (scheme.equals("solnono")) {
                Logger.logError("webview", url);

                // The whole URL is decoded before the prefix is stripped, so the replace works on
                // the decoded text.
                String data = URLDecoder.decode(url, "UTF-8");
                data = data.replace("solnono://", "");
                DrScheme drScheme = objectMapper.readValue(data, DrScheme.class);
                if (drScheme.getAction() == SchemeEnum.login) {
                    // 触发登录状态
                    startLogin();
                    return true;
                } else if (drScheme.getAction() == SchemeEnum.newWebView) {
                    // 以新的页面打开
                    openNewWebView(drScheme.getParam().getUrl(), drScheme.getParam().getTitle(),
                            drScheme.getParam().isAppendPrefix());
                    return true;
                } else if (drScheme.getAction() == SchemeEnum.switchTab) {
                    if ("finance".equals(drScheme.getParam().getPageName())) {
                        AccountBroadcasts.sendSwitchTabBroadcast(getContext(), MainTab.Finance);
                        return true;
                    }
                }
            }
            // These URLs are reported as handled, so the WebView skips them, and nothing else is
            // started for them here.
            if (scheme.equalsIgnoreCase("tel") || scheme.equalsIgnoreCase("sms")
                    || scheme.equalsIgnoreCase("mailto")) {
                // tel, sms, mailto 请求不在webview中加载
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(e);
        }

        return false;
    }

    public void loadUrl(String url) {
        if (!(url.startsWith("http") || url.startsWith("https"))) {
            url = baseUrl + url;
        }
        currentUrl = url;
        // Set here as well as in onPageStarted, so bridge calls are accepted for this URL before
        // the page starts loading.
        pageUrl = url;
        Uri uri = Uri.parse(url);
        scheme = uri.getScheme();
        host = uri.getHost();
        // Passed as extra HTTP headers, which apply to this top-level request only, not to later
        // navigation inside the page.
        Map<String, String> params = new HashMap<>();
        params.put("cid", UserSession.getChannel());
        params.put("device_id", DeviceInfo.getDeviceIdentifier());
        webview.loadUrl(url, params);
    }

    public void setCustomTitle(String title) {
        txtCustomTitle.setText(title);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_webview_tab;
    }

    @Override
    public void onBroadcast(Context context, Intent intent) {
        // A tab that has loaded no page (Social) has none to reload.
        if (currentUrl != null && ("solmero.com.action.LOGIN".equals(intent.getAction())
                || "solmero.com.action.LOGOUT".equals(intent.getAction()))) {
            loadUrl(currentUrl);
        }
    }

    protected WebViewClient createWebViewClient() {
        return new WebViewClient() {

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                try {
                    WebResourceResponse response = JsLibraryLoader.resolveJsResponse(request.getUrl().toString());
                    if (response != null) {
                        return response;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return super.shouldInterceptRequest(view, request);
                }
                return super.shouldInterceptRequest(view, request);

            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                try {
                    WebResourceResponse response = JsLibraryLoader.resolveJsResponse(url);
                    if (response != null) {
                        return response;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return super.shouldInterceptRequest(view, url);
                }
                return super.shouldInterceptRequest(view, url);

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Older callback: any reported error shows the reload layout.
                toggleErrorView(true);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only main-frame failures count, so a broken image or script does not hide the
                // page.
                if (request.isForMainFrame()) {
                    toggleErrorView(true);
                }
            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                // With no back history the key is kept from the WebView so the host screen handles
                // it; otherwise the WebView gets it, for example to go back a page.
                if (!webview.canGoBack()) {
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Tracks every navigation, including redirects and error.html, so the bridge check
                // applies to the page actually shown.
                pageUrl = url;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link load goes through handleUrl; false lets the WebView load it.
                return handleUrl(view, url);
            }
        };
    }

    private void openNewWebView(String url, String title, boolean appendPrefix) {
        if (appendPrefix || url.startsWith("/")) {
            url = buildUrl(url);
        }
        Intent intent = new Intent(getBaseActivity(), WebViewActivity.class);
        intent.putExtra("com.solmero.android.common.ACTION_WEB_PAGE_EXTRA_LINK", url);
        intent.putExtra("com.solmero.android.common.ACTION_WEB_PAGE_EXTRA_TITLE", title);
        startActivityForResult(intent, requestCode);
    }

    protected WebChromeClient createWebChromeClient() {
        return new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The loading indicator shows for every progress value below 100 and hides at 100.
                if (newProgress == 100) {
                    hideLoading(true);
                } else {
                    showLoading();
                }
                super.onProgressChanged(view, newProgress);
            }
        };
    }

    public void addJsInterface() {
        webview.addJavascriptInterface(new JavascriptBridge(), "solnono");
    }

    private void toggleErrorView(boolean isShow) {
        if (isShow) {
            // error.html loads into the WebView, but the WebView is hidden and the reload layout
            // is shown instead.
            webview.loadUrl("file:///android_asset/error.html");
            layoutReload.setVisibility(View.VISIBLE);
            webview.setVisibility(View.GONE);

        } else {
            layoutReload.setVisibility(View.GONE);
            webview.setVisibility(View.VISIBLE);
        }
    }

    private String buildUrl(String uri) {
        // No separator is added, so uri is expected to begin with "/".
        return scheme + "://" + host + uri;
    }

    private void startLogin() {
        UserSession.getInstance().clearLocalSession();
        startActivityOf(CheckUserActivity.class);
    }

    public void triggerShare() {
        // Runs the page's window.getShareInfo and passes its result to the bridge share method,
        // which opens the share sheet.
        webview.loadUrl("javascript:solnono.share(window.getShareInfo())");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_share, menu);
        shareMenuItem = menu.findItem(R.id.actionbar_menu_share);
        // Stays hidden until the page calls the bridge setShareIcon(true).
        shareMenuItem.setVisible(false);
    }

    @Override
    public void onDestroy() {
        if (webview != null) {
            webview.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.actionbar_menu_share) {
            triggerShare();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @OnClick
    public void reload() {
        // History is cleared so back does not return to the error page; the reload starts before
        // the WebView is made visible again.
        webview.clearHistory();
        loadUrl(currentUrl);
        toggleErrorView(false);
    }


    /**
     * webview下拉刷新监听
     */
    @Override
    public void onRefresh() {
        // The page is expected to answer with pullDownComplete; if it never does, this timer
        // clears the spinner after 50 seconds.
        webview.loadUrl("javascript:onPullDown()");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(false);
            }
        }, 50000);
    }


}
