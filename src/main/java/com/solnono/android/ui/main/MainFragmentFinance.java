/*
 * Finance tab backed by a web view: while ready is false, initData runs the base setup, sets the
 * finance tab title and loads /licai.
 */
package com.solnono.android.ui.main;

import android.os.Bundle;

import com.solnono.android.R;
import com.solnono.android.base.WebViewFragment;

import unnamed.PageName;

@PageName(value = "FinanceViewPage")
public class MainFragmentFinance extends WebViewFragment {

    @Override
    public void initData(Bundle savedInstanceState) {
        if (!ready) {
            super.initData(savedInstanceState);
            setCustomTitle(getString(R.string.tab_finance));
            loadUrl("/licai");
        }
    }
}
