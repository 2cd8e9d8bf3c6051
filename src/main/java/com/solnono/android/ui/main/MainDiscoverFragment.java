/*
 * Shows the discover tab as a web page. It loads /education/discovery the first time initData
 * runs, and a tap on the search layout opens SearchActivity without animation. Pages call the
 * JsInterface bridge to open AllSchoolActivity, but only while pageUrl passes URLChooser.isWebUrl.
 */
package com.solnono.android.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import butterknife.OnClick;

import com.solnono.android.R;
import com.solnono.android.base.WebViewFragment;
import com.solnono.android.net.URLChooser;
import com.solnono.android.ui.child.AllSchoolActivity;
import com.solnono.android.ui.child.SearchActivity;

public class MainDiscoverFragment extends WebViewFragment {

    /**
     * Set after the first initData, so later calls on this instance skip reloading the page and
     * resetting the title.
     */
    boolean loaded;

    @Override protected int getContentLayoutId() {
        return R.layout.fragment_discover;
    }

    @Override protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        if(!loaded) {
            swipeToLoadLayout.setRefreshEnabled(false);
            loadUrl("/education/discovery");
            setCustomTitle(getString(R.string.tab_discover));
        }
        loaded = true;
    }

    @Override public void addJsInterface() {
        // Pages reach JsInterface through the JavaScript object named "solnono".
        webview.addJavascriptInterface(new JsInterface(), "solnono");
    }

    @Override public void onResume() {
        super.onResume();
        // Resumes the WebView together with the fragment.
        webview.onResume();
    }

    @OnClick(R.id.layoutSearch) public void search() {
        Intent intent = new Intent(getBaseActivity(), SearchActivity.class);
        intent.putExtra("extra_search_TYPE", "/education/search2/school/");
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    public class JsInterface extends JavascriptBridge {
        @JavascriptInterface public void openAllSchoolView() {
            // WebView calls JavascriptInterface methods on its own background thread, so the
            // activity start is posted to the activity's handler.
            if (!URLChooser.isWebUrl(pageUrl)) return;
            getBaseActivity().handler.post(new Runnable() {
                @Override public void run() {
                    startActivityOf(AllSchoolActivity.class);
                }
            });
        }
    }
}
