/*
 * Binds MainFragmentMine's views: the constructor fills six view fields on the target and wires a
 * debounced click on layoutMine to openUserInfo. The binding holds the target until unbind, which
 * nulls those fields, removes the click listener and drops the target, so a second unbind throws.
 */
package com.solnono.android.ui.main;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.solnono.android.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainFragmentMine_ViewBinding<T extends MainFragmentMine> implements Unbinder {
    protected T target;

    private View layoutMine;

    /**
     * Assigns each required view to its field on the target. Tapping layoutMine calls openUserInfo.
     */
    public MainFragmentMine_ViewBinding(T target, View source) {
        this.target = target;

        View view;
        // Each lookup throws if the view is missing or has another type, so the layout must
        // contain every one of these ids.
        target.txtName = Utils.findRequiredViewAsType(source, R.id.txtName, "field 'txtName'", TextView.class);
        target.imageAvatar = Utils.findRequiredViewAsType(source, R.id.imageAvatar, "field 'imageAvatar'", ImageView.class);
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tablayout, "field 'tabLayout'", TabLayout.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
        target.txtFavCount = Utils.findRequiredViewAsType(source, R.id.txtFavCount, "field 'txtFavCount'", TextView.class);
        target.txtLikeCount = Utils.findRequiredViewAsType(source, R.id.txtLikeCount, "field 'txtLikeCount'", TextView.class);
        view = Utils.findRequiredView(source, R.id.layoutMine, "method 'openUserInfo'");
        layoutMine = view;
        // The debouncing listener ignores further clicks until it re-enables itself, so rapid taps
        // do not each call openUserInfo.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.openUserInfo();
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        // Reading target into a local first lets this null check reject a repeat unbind before any
        // field is touched.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.txtName = null;
        target.imageAvatar = null;
        target.tabLayout = null;
        target.viewPager = null;
        target.txtFavCount = null;
        target.txtLikeCount = null;

        layoutMine.setOnClickListener(null);
        layoutMine = null;

        this.target = null;
    }
}
