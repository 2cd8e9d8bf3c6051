/*
 * Binds MainActivity's tab radio group and unread label from the inflated view by id, failing if
 * either is missing or of another type, and clears both in unbind.
 */
package com.solnono.android;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
    protected T target;

    public MainActivity_ViewBinding(T target, View view) {
        this.target = target;

        target.rgTabs = Utils.findRequiredViewAsType(view, R.id.rgTabs, "field 'rgTabs'", RadioGroup.class);
        target.txtUnread = Utils.findRequiredViewAsType(view, R.id.txtUnread, "field 'txtUnread'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws, since target is nulled after the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.rgTabs = null;
        target.txtUnread = null;

        this.target = null;
    }
}
