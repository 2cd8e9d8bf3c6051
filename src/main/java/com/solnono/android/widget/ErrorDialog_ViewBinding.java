/*
 * Connects and disconnects the three text fields of an ErrorDialog: the constructor looks up each
 * id in the given view with findRequiredViewAsType, which fails instead of storing a missing or
 * wrong-typed view, and unbind sets them back to null.
 */
package com.solnono.android.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.solnono.android.R;

import butterknife.internal.Utils;

public class ErrorDialog_ViewBinding<T extends ErrorDialog> implements Unbinder {

	protected T target;

	public ErrorDialog_ViewBinding(final T target, View view) {
		this.target = target;
		target.txtError = Utils.findRequiredViewAsType(view, R.id.txtError, "field 'txtError'", TextView.class);
		target.txtCode = Utils.findRequiredViewAsType(view, R.id.txtCode, "field 'txtCode'", TextView.class);
		target.txtUUID = Utils.findRequiredViewAsType(view, R.id.txtUUID, "field 'txtUUID'", TextView.class);
	}


	@Override

	public void unbind() {

	
	T target = this.target;

	
	// The target is cleared at the end of unbind, so a second call reaches this check and throws.
	if (target == null) throw new IllegalStateException("Bindings already cleared.");


	
	target.txtError = null;

	
	target.txtCode = null;

	
	target.txtUUID = null;


	
	this.target = null;

	}
}
