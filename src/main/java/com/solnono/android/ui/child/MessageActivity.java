/*
 * Activity that returns 0 as its layout id and does nothing in initData.
 */
package com.solnono.android.ui.child;

import android.os.Bundle;

import com.solnono.android.base.BaseActivity;

/**
 * 消息中心
 */
public class MessageActivity extends BaseActivity {

  @Override
  protected int getLayoutId() {
    return 0;
  }

  @Override
  protected void initData(Bundle savedInstanceState) {

  }

}
