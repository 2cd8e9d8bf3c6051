/*
 * Binds ImagePreviewActivity's status_bar field to the required view with that id and clears it in
 * unbind. A second unbind throws IllegalStateException because the target is already null.
 */
package com.solnono.android.ui.child;

import android.view.View;

import butterknife.Unbinder;

import com.solnono.android.R;

import butterknife.internal.Utils;

public class ImagePreviewActivity_ViewBinding<T extends ImagePreviewActivity> implements Unbinder {
  protected T target;

  public ImagePreviewActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.status_bar = Utils.findRequiredView(source, R.id.status_bar, "field 'status_bar'");
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.status_bar = null;

    this.target = null;
  }
}
