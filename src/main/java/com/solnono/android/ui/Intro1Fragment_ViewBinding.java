/*
 * Connects the fragment's next button to nextStep through a debouncing click listener, and unbind
 * removes that connection again.
 */
package com.solnono.android.ui;

import android.view.View;

import butterknife.Unbinder;

import com.solnono.android.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class Intro1Fragment_ViewBinding<T extends Intro1Fragment> implements Unbinder {
    protected T target;

    private View btnNextView;

    public Intro1Fragment_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws when the layout lacks btnNext, and the description string names
        // the method that needed it in that error.
        view = Utils.findRequiredView(source, R.id.btnNext, "method 'nextStep'");
        btnNextView = view;
        // DebouncingOnClickListener drops rapid repeat clicks, so a double tap does not run
        // nextStep twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.nextStep();
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        // unbind may run only once, and a null target marks bindings that were already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");


        // Removing the listener releases the anonymous class's reference to target.
        btnNextView.setOnClickListener(null);
        btnNextView = null;

        this.target = null;
    }
}
