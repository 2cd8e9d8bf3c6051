/*
 * Binds the fragment's views by resource id and wires the reload button to reload; unbind clears
 * every field and the listener.
 */
package com.solnono.android.base;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.solnono.android.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class WebViewFragment_ViewBinding<T extends WebViewFragment> implements Unbinder {
  protected T target;

  private View btnReloadView;

  public WebViewFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if its id is missing from the layout or has the wrong type.
    target.webview = Utils.findRequiredViewAsType(source, R.id.swipe_target, "field 'webview'", WebView.class);
    target.swipeToLoadLayout = Utils.findRequiredViewAsType(source, R.id.swipeToLoadLayout, "field 'swipeToLoadLayout'", SwipeToLoadLayout.class);
    target.layoutWebParent = Utils.findRequiredViewAsType(source, R.id.layoutWebParent, "field 'layoutWebParent'", RelativeLayout.class);
    target.txtCustomTitle = Utils.findRequiredViewAsType(source, R.id.txtCustomTitle, "field 'txtCustomTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnReload, "field 'btnReload' and method 'reload'");
    target.btnReload = Utils.castView(view, R.id.btnReload, "field 'btnReload'", Button.class);
    btnReloadView = view;
    // The debouncing listener ignores rapid repeated taps, so reload is not run twice at once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.reload();
      }
    });
    target.layoutReload = Utils.findRequiredView(source, R.id.layoutReload, "field 'layoutReload'");
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Calling unbind a second time throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.webview = null;
    target.swipeToLoadLayout = null;
    target.layoutWebParent = null;
    target.txtCustomTitle = null;
    target.btnReload = null;
    target.layoutReload = null;

    // Removing the listener lets the button stop referencing the fragment after unbind.
    btnReloadView.setOnClickListener(null);
    btnReloadView = null;

    this.target = null;
  }
}
