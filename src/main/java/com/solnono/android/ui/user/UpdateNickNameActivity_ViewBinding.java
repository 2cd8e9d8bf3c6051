/*
 * Binds the nickname field of an UpdateNickNameActivity to the view with id edtNickName, failing
 * at bind time if that view is missing or is not a MyEditText. unbind clears the field once; a
 * second call throws.
 */
package com.solnono.android.ui.user;

import android.view.View;

import butterknife.Unbinder;

import com.solmero.android.widgets.MyEditText;
import com.solnono.android.R;

import butterknife.internal.Utils;

public class UpdateNickNameActivity_ViewBinding<T extends UpdateNickNameActivity> implements Unbinder {
  protected T target;

  public UpdateNickNameActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.edtNickname = Utils.findRequiredViewAsType(source, R.id.edtNickName, "field 'edtNickname'", MyEditText.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.edtNickname = null;

    this.target = null;
  }
}
