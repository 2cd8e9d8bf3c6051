/*
 * An ImageView that implements Checkable, so it can be passed to code that works with checkable
 * views; each constructor forwards its arguments unchanged to the matching ImageView constructor,
 * isChecked returns false, and setChecked and toggle keep no state.
 */
package com.solnono.android.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

public class CheckImageView extends ImageView implements Checkable {

	public CheckImageView(Context context) {
		super(context);
	}

	public CheckImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CheckImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public CheckImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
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
