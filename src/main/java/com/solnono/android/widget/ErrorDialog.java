/*
 * A Dialog with the error dialog style whose content comes from the error_dialog layout;
 * ButterKnife then binds the error, code and UUID text fields, so binding has to follow
 * setContentView.
 */
package com.solnono.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solnono.android.R;

public class ErrorDialog extends Dialog {

	@BindView(R.id.txtError) TextView txtError;
	@BindView(R.id.txtCode) TextView txtCode;
	@BindView(R.id.txtUUID) TextView txtUUID;

	public ErrorDialog(Context context) {
		super(context, R.style.DR_Dialog_ERROR);
		setContentView(R.layout.error_dialog);
		ButterKnife.bind(this);
	}
}
