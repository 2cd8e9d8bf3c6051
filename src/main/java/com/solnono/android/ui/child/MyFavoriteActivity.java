package com.solnono.android.ui.child;

import android.os.Bundle;

import com.solnono.android.R;
import com.solnono.android.base.BaseActivity;

/**
 * Shows the favorites layout under a fixed title; no other setup.
 */
public class MyFavoriteActivity extends BaseActivity {

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitle("收藏");
        // The list sets itself up once told it is visible, as a pager would tell its page.
        getSupportFragmentManager().findFragmentById(R.id.fragmentFavorites).setUserVisibleHint(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_favorites;
    }
}
