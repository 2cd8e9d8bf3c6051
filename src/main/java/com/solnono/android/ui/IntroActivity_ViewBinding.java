/*
 * Binds the activity's pager field to R.id.pager, failing when that view is missing or is not a
 * ViewPager, and clears the field on unbind.
 */
package com.solnono.android.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;

import com.solnono.android.R;

import butterknife.internal.Utils;

public class IntroActivity_ViewBinding<T extends IntroActivity> implements Unbinder {
    protected T target;

    public IntroActivity_ViewBinding(T target, View source) {
        this.target = target;

        target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // Calling unbind twice throws, because the first call sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.pager = null;

        this.target = null;
    }
}
