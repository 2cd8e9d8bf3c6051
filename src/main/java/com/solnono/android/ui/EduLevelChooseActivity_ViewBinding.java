/*
 * The constructor fills the activity's toolbar, done view and six SelectView fields from the
 * source view by resource id. unbind clears the same fields and drops the target, so the activity
 * can no longer be reached through this object.
 */
package com.solnono.android.ui;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;

import com.solnono.android.R;
import com.solnono.android.widget.SelectView;

import butterknife.internal.Utils;

public class EduLevelChooseActivity_ViewBinding<T extends EduLevelChooseActivity> implements Unbinder {
  protected T target;

  public EduLevelChooseActivity_ViewBinding(T target, View source) {
    this.target = target;

    // ButterKnife's findRequiredView and findRequiredViewAsType throw when the id is missing or
    // the view has the wrong type. The quoted field name appears in that error message.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.viewDone = Utils.findRequiredView(source, R.id.done, "field 'viewDone'");
    target.selectView1 = Utils.findRequiredViewAsType(source, R.id.select1, "field 'selectView1'", SelectView.class);
    target.selectView2 = Utils.findRequiredViewAsType(source, R.id.select2, "field 'selectView2'", SelectView.class);
    target.selectView3 = Utils.findRequiredViewAsType(source, R.id.select3, "field 'selectView3'", SelectView.class);
    target.selectView4 = Utils.findRequiredViewAsType(source, R.id.select4, "field 'selectView4'", SelectView.class);
    target.selectView5 = Utils.findRequiredViewAsType(source, R.id.select5, "field 'selectView5'", SelectView.class);
    target.selectView6 = Utils.findRequiredViewAsType(source, R.id.select6, "field 'selectView6'", SelectView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind fails here, because the line that ends unbind nulls this.target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.viewDone = null;
    target.selectView1 = null;
    target.selectView2 = null;
    target.selectView3 = null;
    target.selectView4 = null;
    target.selectView5 = null;
    target.selectView6 = null;

    this.target = null;
  }
}
