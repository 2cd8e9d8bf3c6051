/*
 * Shows the activity_mythreads layout and sets the title to "我的帖子"; nothing else happens here.
 */
package com.solnono.android.ui.child;

import android.os.Bundle;

import com.solnono.android.R;
import com.solnono.android.base.BaseActivity;

public class MyThreadsActivity extends BaseActivity {

  @Override protected int getLayoutId() {
    return R.layout.activity_mythreads;
  }

  @Override protected void initData(Bundle savedInstanceState) {
    setTitle("我的帖子");
  }
}
