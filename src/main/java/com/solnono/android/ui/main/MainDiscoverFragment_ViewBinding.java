/*
 * The base binding runs first, then the layoutSearch view gets a ButterKnife
 * DebouncingOnClickListener that calls target.search. That listener drops clicks that arrive in
 * quick succession, so repeated taps do not open several search screens.
 */
package com.solnono.android.ui.main;

import android.view.View;

import com.solnono.android.R;
import com.solnono.android.base.WebViewFragment_ViewBinding;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainDiscoverFragment_ViewBinding<T extends MainDiscoverFragment> extends WebViewFragment_ViewBinding<T> {

    private View searchView;

    public MainDiscoverFragment_ViewBinding(final T target, View source) {
        super(target, source);

        searchView = Utils.findRequiredView(source, R.id.layoutSearch, "method 'search'");
        searchView.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.search();
            }
        });
    }
}
