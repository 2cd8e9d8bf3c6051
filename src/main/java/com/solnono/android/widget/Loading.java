/*
 * A loading overlay that inflates layout_loading into itself, shows an ArcProgressDrawable in its
 * progressBar image, and forwards clicks on a cancel button to a CancelListener. The drawable
 * animates only between attach and detach. setCancelable switches the button between visible, with
 * this view as click handler, and gone, with no handler.
 */
package com.solnono.android.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solnono.android.R;

import unnamed.ArcProgressDrawable;

public class Loading extends FrameLayout implements View.OnClickListener {

	private CancelListener cancelListener;
	private ArcProgressDrawable progressDrawable;

	public interface CancelListener {
		public void onCancel();
	}

	public Loading(Context context) {
		this(context, null, 0);
	}

	public Loading(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@TargetApi(Build.VERSION_CODES.M)
	public Loading(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Passing this as root makes the layout's views children of this frame, so the
		// findViewById calls below can find them.
		View.inflate(context, R.layout.layout_loading, this);
		this.findViewById(R.id.imgBtnCancel).setOnClickListener(this);

		progressDrawable = new ArcProgressDrawable();
		progressDrawable.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.loadingProgressSize));
		((ImageView) this.findViewById(R.id.progressBar)).setImageDrawable(progressDrawable);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		progressDrawable.start();
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
			case R.id.imgBtnCancel:
				// With no listener set, a cancel click does nothing beyond the VdsAgent report.
				if (cancelListener != null) cancelListener.onCancel();
				break;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		progressDrawable.stop();
	}

	public void setCancelable(boolean cancelable) {
		View btnCancel = this.findViewById(R.id.imgBtnCancel);
		if (cancelable) {
			btnCancel.setVisibility(VISIBLE);
			btnCancel.setOnClickListener(this);
		} else {
			btnCancel.setVisibility(GONE);
			// Clearing the listener as well as hiding the button keeps it from reaching onClick; a
			// later setCancelable(true) restores it.
			btnCancel.setOnClickListener(null);
		}
	}

	public void setOnCancelListener(CancelListener l) {
		cancelListener = l;
	}
}
