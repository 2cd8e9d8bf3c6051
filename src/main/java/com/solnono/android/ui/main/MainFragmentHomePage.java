/*
 * Home tab backed by a web view, with a post toolbar action and a search entry. initData shows or
 * inflates the post menu item on every call, but runs the base setup and first page load only
 * while ready is false. The first load adds isFirstEnter=1 once, tracked by a boolean in the
 * solnono preferences. Posting goes to PostThreadActivity for a session with a token and to
 * CheckUserActivity otherwise, and each resume calls onPageActive in the page's JavaScript.
 */
package com.solnono.android.ui.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import butterknife.OnClick;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solnono.android.R;
import com.solnono.android.base.WebViewFragment;
import com.solnono.android.ui.account.CheckUserActivity;
import com.solnono.android.ui.child.PostThreadActivity;
import com.solnono.android.ui.child.SearchActivity;

import unnamed.DataTracker;
import unnamed.PageName;
import unnamed.PreferenceStore;
import unnamed.UserSession;

@PageName(value = "HomeViewPage")
public class MainFragmentHomePage extends WebViewFragment {

    @Override
    public void onRefresh() {
        super.onRefresh();
        DataTracker.getInstance().trackEvent("app.refresh.timeline");
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Toolbar tb = getToolbar();
        if (tb != null) {
            Menu menu = tb.getMenu();
            // An existing post item is made visible instead of inflating the menu again, which
            // would add a second copy; a null menu also takes the inflate branch.
            if (menu != null && menu.findItem(R.id.actionbar_menu_post) != null) {
                menu.findItem(R.id.actionbar_menu_post).setVisible(true);
            } else {
                tb.inflateMenu(R.menu.post);
            }
        }


        if (!ready) {
            super.initData(savedInstanceState);
            setCustomTitle(getString(R.string.tab_homepage));
            if (isFirstEnter()) {
                // The flag is cleared before the load starts, so later visits load the plain path
                // even if this first load fails.
                markFirstEnterDone();
                loadUrl("/education?isFirstEnter=1");
            } else {
                loadUrl("/education");
            }
        }
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.fragment_tab_home_page;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.post, menu);
    }

    @Override
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        VdsAgent.onOptionsItemSelected(this, item);
        if (item.getItemId() == R.id.actionbar_menu_post) {
            if (UserSession.getInstance().getSession() != null && UserSession.getInstance().getSession().getToken() != null) {
                startActivityOf(PostThreadActivity.class);
            } else {
                startActivityOf(CheckUserActivity.class);
            }
            VdsAgent.handleClickResult(new Boolean(true));
            return true;
        } else {
            boolean handled = super.onOptionsItemSelected(item);
            VdsAgent.handleClickResult(new Boolean(handled));
            return handled;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        webview.loadUrl("javascript:onPageActive()");
    }

    @OnClick(R.id.layoutSearch)
    public void openSearch() {
        Intent intent = new Intent(getBaseActivity(), SearchActivity.class);
        // setFlags replaces any existing flags with NO_ANIMATION alone, so the search screen opens
        // without a transition.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    public boolean isFirstEnter() {
        SharedPreferences prefs = PreferenceStore.getPreferences(getBaseActivity(), "solnono");
        // Defaults to true, so a device with no stored flag counts as a first entry.
        return prefs.getBoolean("first_enter", true);
    }

    public void markFirstEnterDone() {
        SharedPreferences prefs = PreferenceStore.getPreferences(getBaseActivity(), "solnono");
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the next isFirstEnter call already sees false.
        prefs.edit().putBoolean("first_enter", false).apply();
    }

}
