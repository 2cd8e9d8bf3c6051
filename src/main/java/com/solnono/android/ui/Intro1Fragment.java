/*
 * Intro page fragment that inflates fragment_intro and passes its next-step click on to a
 * NextStepListener.
 */
package com.solnono.android.ui;

import android.os.Bundle;

import butterknife.OnClick;

import com.solnono.android.R;
import com.solnono.android.base.BaseFragment;

public class Intro1Fragment extends BaseFragment {
    /**
     * Nothing here assigns it, so it must be set before the button is clicked or nextStep throws
     * NullPointerException.
     */
    NextStepListener listener;

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_intro;
    }

    /**
     * The binding class attaches this handler to R.id.btnNext.
     */
    @OnClick
    public void nextStep() {
        listener.onNext();
    }

    interface NextStepListener {
        void onNext();
    }
}
