/*
 * Shows the activity_all_school layout; initData does no setup of its own.
 */
package com.solnono.android.ui.child;

import android.os.Bundle;

import com.solnono.android.R;
import com.solnono.android.base.BaseActivity;

public class AllSchoolActivity extends BaseActivity {

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_all_school;
    }
}
