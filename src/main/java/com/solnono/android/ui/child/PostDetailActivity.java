/*
 * Declares an activity whose layout id is 0 and whose initData does nothing.
 */
package com.solnono.android.ui.child;

import android.os.Bundle;

import com.solnono.android.base.BaseActivity;

public class PostDetailActivity extends BaseActivity {
  @Override
  protected int getLayoutId() {
    return 0;
  }

  @Override
  protected void initData(Bundle savedInstanceState) {

  }
}
