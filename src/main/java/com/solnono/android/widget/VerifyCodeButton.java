/*
 * A button that runs a resend countdown: startCountdown disables it, and a Runnable reposts itself
 * on the handler each second, showing the counter until it re-enables the button with the refetch
 * text. cancelCountdown removes the pending step and restores that state at once.
 */
package com.solnono.android.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.Button;

import com.solnono.android.R;

public class VerifyCodeButton extends Button {

	private Handler handler = new Handler();
	private Runnable countdownTask;

	public VerifyCodeButton(Context context) {
		super(context);
	}

	public VerifyCodeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerifyCodeButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public VerifyCodeButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public void startCountdown() {
		setEnabled(false);
		countdownTask = new Runnable() {
			// The counter starts at 61 but is decremented before formatting, so the text shows 60
			// first and 0 last, and the button re-enables one second after 0.
			int countdown = 61;

			@Override
			public void run() {
				if(countdown > 0) {
					VerifyCodeButton.this.setText(getContext().getString(R.string.resendAfterXMin, --countdown));
					handler.postDelayed(this, 1000);
				} else {
					VerifyCodeButton.this.setEnabled(true);
					VerifyCodeButton.this.setText(R.string.refetch);
				}
			}
		};
		handler.postDelayed(countdownTask, 0);
	}

	public void cancelCountdown() {
		if (countdownTask != null) handler.removeCallbacks(countdownTask);
		this.setText(getContext().getString(R.string.refetch));
		this.setEnabled(true);
	}
}
