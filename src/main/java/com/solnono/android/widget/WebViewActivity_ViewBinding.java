/*
 * Connects WebViewActivity's layout to its fields: the constructor looks up each required view by
 * id, casts it, stores it on the target, and wires btnReload to reload() through a debouncing
 * click listener. unbind clears those fields and the listener and can run only once. The WebView
 * itself is not bound here, because initData creates it in code.
 */
package com.solnono.android.widget;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import com.solnono.android.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class WebViewActivity_ViewBinding<T extends WebViewActivity> implements Unbinder {
  protected T target;

  private View btnReloadView;

  public WebViewActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.layoutWebParent = Utils.findRequiredViewAsType(source, R.id.layoutWebParent, "field 'layoutWebParent'", RelativeLayout.class);
    // The description names both the field and the reload method, so a missing view reports both
    // uses.
    View view = Utils.findRequiredView(source, R.id.btnReload, "field 'btnReload' and method 'reload'");
    target.btnReload = Utils.castView(view, R.id.btnReload, "field 'btnReload'", Button.class);
    btnReloadView = view;
    btnReloadView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.reload();
      }
    });
    target.layoutReload = Utils.findRequiredView(source, R.id.layoutReload, "field 'layoutReload'");
    target.layoutLoading = Utils.findRequiredView(source, R.id.layoutLoading, "field 'layoutLoading'");
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target was cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.progressBar = null;
    target.layoutWebParent = null;
    target.btnReload = null;
    target.layoutReload = null;
    target.layoutLoading = null;

    btnReloadView.setOnClickListener(null);
    btnReloadView = null;

    this.target = null;
  }
}
