/*
 * A settings row inflated from settings_item into this LinearLayout. initViews keeps references to
 * its label, icon and description views, and the setters write straight to those views. Layout
 * attributes can supply the first icon, label and description.
 */
package com.solnono.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnono.android.R;

public class SettingsItem extends LinearLayout {
	private TextView label;
	private ImageView icon;

	private ImageView descIconLeft;
	private TextView description;
	private TextView subDescription;
	private ImageView imageIcon;

	public SettingsItem(Context context) {
		super(context);
		initViews(context, null);
	}

	public SettingsItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context, attrs);
	}

	public SettingsItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews(context, attrs);
	}

	public void setDescription(int resId) {
		this.description.setText(resId);
	}

	public void setDescription(String description) {
		this.description.setText(description);
	}

	public void setImageIcon(int resId) {
		this.imageIcon.setImageResource(resId);
	}

	/**
	 * Sets the drawable as the background, not the image, and makes the view visible; nothing here
	 * hides it again.
	 */
	public void setImgDescriptionLIcon(int resId) {
		this.descIconLeft.setBackgroundResource(resId);
		this.descIconLeft.setVisibility(VISIBLE);
	}

	public void setLabel(int resId) {
		this.label.setText(resId);
	}

	public void setLabel(String label) {
		this.label.setText(label);
	}

	public void setSubDescription(int resId) {
		// Unlike the String overload, this neither checks for empty text nor changes visibility.
		this.subDescription.setText(resId);
	}

	public void setSubDescription(String subDescription) {
		// Null or empty text leaves the view as it was, both its text and its visibility.
		if (!TextUtils.isEmpty(subDescription)) {
			this.subDescription.setVisibility(VISIBLE);
			this.subDescription.setText(subDescription);
		}
	}

	private void initViews(Context context, AttributeSet attrs) {
		inflate(context, R.layout.settings_item, this);
		label = (TextView) findViewById(R.id.txtLabel);
		icon = (ImageView) findViewById(R.id.icon);
		descIconLeft = (ImageView) findViewById(R.id.imgDescIconL);
		description = (TextView) findViewById(R.id.txtDescription);
		subDescription = (TextView) findViewById(R.id.txtSubDescription);
		imageIcon = (ImageView) findViewById(R.id.imgIcon);
		// Without attributes, as from the one-argument constructor, the icon keeps its layout
		// visibility and the label and description stay as inflated.
		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable._SettingsItem);
			if (ta != null) {
				int resId = ta.getResourceId(R.styleable._SettingsItem_settingsIcon, 0);
				String labelStr = ta.getString(R.styleable._SettingsItem_settingsLabel);
				String descStr = ta.getString(R.styleable._SettingsItem_settingsDescription);
				ta.recycle();

				// A missing settingsIcon attribute yields 0, which hides the icon; label and
				// description are set even when absent, as null text.
				if (resId == 0) {
					icon.setVisibility(View.GONE);
				} else {
					this.icon.setImageResource(resId);
					this.icon.setVisibility(VISIBLE);
				}
				label.setText(labelStr);
				description.setText(descStr);
			}
		}
	}
}
