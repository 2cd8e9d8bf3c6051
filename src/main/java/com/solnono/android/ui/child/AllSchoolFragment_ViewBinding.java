/*
 * The base web view fragment binding binds its views first, then the DropDownMenu with id menu is
 * bound into mMenu. ButterKnife throws if that view is missing.
 */
package com.solnono.android.ui.child;

import android.view.View;

import com.solnono.android.R;
import com.solnono.android.base.WebViewFragment_ViewBinding;
import com.solnono.android.widget.dropdown.DropDownMenu;

import butterknife.internal.Utils;

public class AllSchoolFragment_ViewBinding<T extends AllSchoolFragment> extends WebViewFragment_ViewBinding<T> {

  public AllSchoolFragment_ViewBinding(T target, View source) {
    super(target, source);

    target.mMenu = Utils.findRequiredViewAsType(source, R.id.menu, "field 'mMenu'", DropDownMenu.class);
  }
}
