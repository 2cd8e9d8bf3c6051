/*
 * Looks up each view in the source layout, assigns the five typed view fields on Intro2Fragment
 * and attaches debouncing click listeners that call checkGender, checkAge or nextStep. It keeps
 * its own reference to every clickable view, so unbind can detach the listeners and null both
 * those references and the fragment's fields. The constructor needs a layout that contains all six
 * ids. unbind may be called only once, and afterwards the fragment's view fields are null.
 */
package com.solnono.android.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.solnono.android.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class Intro2Fragment_ViewBinding<T extends Intro2Fragment> implements Unbinder {
    protected T target;

    private View imgManView;

    private View imgFemanView;

    private View txtAge1View;

    private View txtAge2View;

    private View txtAge3View;

    private View btnNextView;

    public Intro2Fragment_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws when the id is absent, and the description string names the
        // field and method in that error.
        view = Utils.findRequiredView(source, R.id.imgMan, "field 'imgMan' and method 'checkGender'");
        // castView checks that the view is an ImageView and reports the field name when it is not.
        target.imgMan = Utils.castView(view, R.id.imgMan, "field 'imgMan'", ImageView.class);
        imgManView = view;
        // Both gender images share checkGender, so a tap on either one toggles the choice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.checkGender();
            }
        });
        view = Utils.findRequiredView(source, R.id.imgFeman, "field 'imgFeman' and method 'checkGender'");
        target.imgFeman = Utils.castView(view, R.id.imgFeman, "field 'imgFeman'", ImageView.class);
        imgFemanView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.checkGender();
            }
        });
        view = Utils.findRequiredView(source, R.id.txtAge1, "field 'txtAge1' and method 'checkAge'");
        target.txtAge1 = Utils.castView(view, R.id.txtAge1, "field 'txtAge1'", TextView.class);
        txtAge1View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // castParam turns the clicked View into the TextView that checkAge expects; p0 is
                // the age view itself, and checkAge reads its id.
                target.checkAge((TextView) Utils.castParam(p0, "doClick", 0, "checkAge", 0));
            }
        });
        view = Utils.findRequiredView(source, R.id.txtAge2, "field 'txtAge2' and method 'checkAge'");
        target.txtAge2 = Utils.castView(view, R.id.txtAge2, "field 'txtAge2'", TextView.class);
        txtAge2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.checkAge((TextView) Utils.castParam(p0, "doClick", 0, "checkAge", 0));
            }
        });
        view = Utils.findRequiredView(source, R.id.txtAge3, "field 'txtAge3' and method 'checkAge'");
        target.txtAge3 = Utils.castView(view, R.id.txtAge3, "field 'txtAge3'", TextView.class);
        txtAge3View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.checkAge((TextView) Utils.castParam(p0, "doClick", 0, "checkAge", 0));
            }
        });
        // btnNext has a click method but no field, so its view is kept only so that unbind can
        // detach the listener.
        view = Utils.findRequiredView(source, R.id.btnNext, "method 'nextStep'");
        btnNextView = view;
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
        // A second call throws, because the first call set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Clearing the fragment's fields stops it holding the old views, and any later use of them
        // in the fragment would hit null.
        target.imgMan = null;
        target.imgFeman = null;
        target.txtAge1 = null;
        target.txtAge2 = null;
        target.txtAge3 = null;

        // Removing each listener drops the anonymous class's hold on target.
        imgManView.setOnClickListener(null);
        imgManView = null;
        imgFemanView.setOnClickListener(null);
        imgFemanView = null;
        txtAge1View.setOnClickListener(null);
        txtAge1View = null;
        txtAge2View.setOnClickListener(null);
        txtAge2View = null;
        txtAge3View.setOnClickListener(null);
        txtAge3View = null;
        btnNextView.setOnClickListener(null);
        btnNextView = null;

        this.target = null;
    }
}
