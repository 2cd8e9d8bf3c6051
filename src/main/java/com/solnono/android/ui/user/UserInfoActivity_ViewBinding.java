/*
 * Connects a UserInfoActivity to its layout: it fills the nickname, baby, gender and avatar fields
 * and routes clicks on them to updateNickname, updateBaby, updateGender and clickAvatar. Each view
 * must exist and have the expected type, or binding fails at once. The bound views are kept here
 * so that unbind can detach their listeners as well as clear the activity's fields. unbind may run
 * once; a second call throws.
 */
package com.solnono.android.ui.user;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.solnono.android.R;
import com.solnono.android.widget.SettingsItem;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class UserInfoActivity_ViewBinding<T extends UserInfoActivity> implements Unbinder {
  protected T target;

  private View nickNameView;

  private View babyView;

  private View genderView;

  private View avatarView;

  /**
   * Each view is looked up once, cast into the target field, kept here and given a click listener,
   * in the order nickname, baby, gender, avatar.
   */
  public UserInfoActivity_ViewBinding(T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.siNickName, "field 'siNickName' and method 'updateNickname'");
    target.siNickName = Utils.castView(view, R.id.siNickName, "field 'siNickName'", SettingsItem.class);
    nickNameView = view;
    // The debouncing listener drops clicks that follow too closely, so a double tap does not open
    // two nickname screens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.updateNickname();
      }
    });
    view = Utils.findRequiredView(source, R.id.sibaby, "field 'siBaby' and method 'updateBaby'");
    target.siBaby = Utils.castView(view, R.id.sibaby, "field 'siBaby'", SettingsItem.class);
    babyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.updateBaby();
      }
    });
    view = Utils.findRequiredView(source, R.id.siGender, "field 'siGender' and method 'updateGender'");
    target.siGender = Utils.castView(view, R.id.siGender, "field 'siGender'", SettingsItem.class);
    genderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.updateGender();
      }
    });
    view = Utils.findRequiredView(source, R.id.imageAvatar, "field 'imageAvatar' and method 'clickAvatar'");
    target.imageAvatar = Utils.castView(view, R.id.imageAvatar, "field 'imageAvatar'", ImageView.class);
    avatarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickAvatar();
      }
    });
  }

  /**
   * Clearing the target first makes any later unbind throw. Detaching each listener stops clicks
   * from reaching an activity whose fields are already null.
   */
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.siNickName = null;
    target.siBaby = null;
    target.siGender = null;
    target.imageAvatar = null;

    nickNameView.setOnClickListener(null);
    nickNameView = null;
    babyView.setOnClickListener(null);
    babyView = null;
    genderView.setOnClickListener(null);
    genderView = null;
    avatarView.setOnClickListener(null);
    avatarView = null;

    this.target = null;
  }
}
