/*
 * A TextView that implements Checkable; every constructor first calls the matching TextView
 * constructor and then initAttrs with the same context, attributes and style ids, while isChecked
 * returns false and setChecked and toggle store nothing.
 */
package com.solnono.android.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.TextView;

public class CheckTextView extends TextView implements Checkable {

	public CheckTextView(Context context) {
		super(context);
		initAttrs(context, null, 0, 0);
	}

	public CheckTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttrs(context, attrs, 0, 0);
	}

	public CheckTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initAttrs(context, attrs, defStyleAttr, 0);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public CheckTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initAttrs(context, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * The shorter constructors pass null attributes and zero style ids, so any code added here
	 * must accept those values; it runs after the TextView is fully built.
	 */
	public void initAttrs(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
	}

	@Override
	public boolean isChecked() {
		return false;
	}

	@Override
	public void setChecked(boolean b) {

	}

	@Override
	public void toggle() {

	}
}
