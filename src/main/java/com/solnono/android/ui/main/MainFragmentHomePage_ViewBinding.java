/*
 * Binds the home tab's search view: it extends the base web view binding, looks up the required
 * layoutSearch view and routes its debounced clicks to openSearch, keeping the view in a field.
 */
package com.solnono.android.ui.main;

import android.view.View;

import com.solnono.android.R;
import com.solnono.android.base.WebViewFragment_ViewBinding;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainFragmentHomePage_ViewBinding<T extends MainFragmentHomePage> extends WebViewFragment_ViewBinding<T> {
    private View layoutSearch;

    public MainFragmentHomePage_ViewBinding(T target, View source) {
        super(target, source);

        View view;
        // Throws if the layout has no layoutSearch view.
        view = Utils.findRequiredView(source, R.id.layoutSearch, "method 'openSearch'");
        layoutSearch = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.openSearch();
            }
        });
    }
}
