/*
 * Connects SettingActivity's annotated fields and click methods to views found under the source
 * view, and undoes this in unbind. The constructor looks up each required view by id and casts it
 * into its field. For views with a click method, it also keeps the view and installs a
 * DebouncingOnClickListener that forwards to the activity. unbind nulls the activity's fields,
 * removes each stored listener and drops the target, so a second call throws
 * IllegalStateException.
 */
package com.solnono.android.ui.account;

import android.view.View;
import android.widget.Button;
import android.widget.Switch;

import butterknife.Unbinder;

import com.solnono.android.R;
import com.solnono.android.widget.SettingsItem;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SettingActivity_ViewBinding<T extends SettingActivity> implements Unbinder {
  /**
   * Activity being bound. unbind sets it to null, which is how a repeated unbind is detected.
   */
  protected T target;

  /**
   * Each stored view exists only so unbind can remove the click listener installed on it.
   */
  private View aboutView;

  private View logoutView;

  private View changePasswordView;

  private View cacheView;

  private View phoneView;

  private View helpView;

  private View serverView;

  public SettingActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is absent from the layout. The description names the
    // field and method for that error message.
    view = Utils.findRequiredView(source, R.id.btnLogout, "field 'btnLogout' and method 'logout'");
    target.btnLogout = Utils.castView(view, R.id.btnLogout, "field 'btnLogout'", Button.class);
    logoutView = view;
    // The debouncing listener ignores a further click until the main thread has moved past the
    // first one, so a quick double tap calls logout once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.logout();
      }
    });
    view = Utils.findRequiredView(source, R.id.siCache, "field 'siCache' and method 'cleanCache'");
    target.siCache = Utils.castView(view, R.id.siCache, "field 'siCache'", SettingsItem.class);
    cacheView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.cleanCache();
      }
    });
    // swNoti, layoutAccount and layoutMessage have no click method, so only the field is set and
    // no view is kept.
    target.swNoti = Utils.findRequiredViewAsType(source, R.id.swNoti, "field 'swNoti'", Switch.class);
    view = Utils.findRequiredView(source, R.id.siPhone, "field 'siPhone' and method 'bindPhone'");
    target.siPhone = Utils.castView(view, R.id.siPhone, "field 'siPhone'", SettingsItem.class);
    phoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.bindPhone();
      }
    });
    view = Utils.findRequiredView(source, R.id.siServer, "field 'siServer' and method 'clickChangeServer'");
    target.siServer = Utils.castView(view, R.id.siServer, "field 'siServer'", SettingsItem.class);
    serverView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickChangeServer();
      }
    });
    view = Utils.findRequiredView(source, R.id.siChangePassword, "field 'siChangePassword' and method 'changePassword'");
    target.siChangePassword = Utils.castView(view, R.id.siChangePassword, "field 'siChangePassword'", SettingsItem.class);
    changePasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.changePassword();
      }
    });
    target.layoutAccount = Utils.findRequiredView(source, R.id.layoutAccount, "field 'layoutAccount'");
    target.layoutMessage = Utils.findRequiredView(source, R.id.layoutMessage, "field 'layoutMessage'");
    // siAbout and siHelp have click methods only, so no activity field receives these views.
    view = Utils.findRequiredView(source, R.id.siAbout, "method 'about'");
    aboutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.about();
      }
    });
    view = Utils.findRequiredView(source, R.id.siHelp, "method 'help'");
    helpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.help();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // The target is null only after an earlier unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.btnLogout = null;
    target.siCache = null;
    target.swNoti = null;
    target.siPhone = null;
    target.siServer = null;
    target.siChangePassword = null;
    target.layoutAccount = null;
    target.layoutMessage = null;

    // Listeners are removed so the views no longer call into the activity.
    aboutView.setOnClickListener(null);
    aboutView = null;
    logoutView.setOnClickListener(null);
    logoutView = null;
    changePasswordView.setOnClickListener(null);
    changePasswordView = null;
    cacheView.setOnClickListener(null);
    cacheView = null;
    phoneView.setOnClickListener(null);
    phoneView = null;
    helpView.setOnClickListener(null);
    helpView = null;
    serverView.setOnClickListener(null);
    serverView = null;

    this.target = null;
  }
}
