/*
 * Social tab on a web view: while ready is false, initData runs the base setup and sets the title,
 * loading no URL.
 */
package com.solnono.android.ui.main;

import android.os.Bundle;

import com.solnono.android.R;
import com.solnono.android.base.WebViewFragment;

public class MainFragmentSocial extends WebViewFragment {

    @Override
    public void initData(Bundle savedInstanceState) {
        if (!ready) {
            super.initData(savedInstanceState);
            setCustomTitle(getString(R.string.tab_social));
        }
    }
}
