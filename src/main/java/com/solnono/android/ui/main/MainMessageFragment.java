/*
 * Shows the message tab as a web page, and only for a logged-in user. Without a login, initData
 * starts CheckUserActivity and leaves loaded false, so a later initData loads /education/Messages
 * once the user is logged in. onResume resumes the WebView with the fragment.
 */
package com.solnono.android.ui.main;

import android.os.Bundle;

import com.solnono.android.R;
import com.solnono.android.base.WebViewFragment;
import com.solnono.android.ui.account.CheckUserActivity;

import unnamed.UserSession;

public class MainMessageFragment extends WebViewFragment {

    boolean loaded;

    @Override protected int getContentLayoutId() {
        return R.layout.fragment_message_tab;
    }

    @Override protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        if(!UserSession.getInstance().isLoggedIn()) {
            startActivityOf(CheckUserActivity.class);
        } else {
            if(!loaded) {
                swipeToLoadLayout.setRefreshEnabled(false);
                setCustomTitle(getString(R.string.tab_message));
                loadUrl("/education/Messages");
            }
            loaded = true;
        }

    }

    @Override public void onResume() {
        super.onResume();
        webview.onResume();
    }
}
