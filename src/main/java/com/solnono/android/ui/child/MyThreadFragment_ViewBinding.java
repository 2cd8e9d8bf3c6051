/*
 * Sets MyThreadFragment's mRecyclerView to the view with id list in the given source, and clears
 * that field on unbind. The stored target is nulled on the first unbind, so a second unbind throws
 * IllegalStateException.
 */
package com.solnono.android.ui.child;

import android.view.View;

import butterknife.Unbinder;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.solnono.android.R;

import butterknife.internal.Utils;

public class MyThreadFragment_ViewBinding<T extends MyThreadFragment> implements Unbinder {
  protected T target;

  public MyThreadFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'mRecyclerView'", LRecyclerView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
