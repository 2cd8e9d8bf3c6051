/*
 * Builds a single-line input row as a horizontal LinearLayout: optional left icon and label, an
 * EditText that takes the spare width, a clear button, then optional right label and icon. Styled
 * attributes from XML go both to the inner EditText and to readAttributes. The class listens to
 * its own EditText's text and focus to show the clear button only while the field is enabled,
 * focused and non-empty. setFailed adds a custom drawable state, and setDecimalPlaces attaches a
 * watcher that cuts typed decimals down to a fixed count.
 */
package com.solnono.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solnono.android.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import unnamed.StringUtils;

public class YqtEditText extends LinearLayout implements TextWatcher, View.OnFocusChangeListener {

    /**
     * The state array indicating the editText is in a failed state.
     */
    private final static int[] FAILED_STATE_SET = {R.attr.state_failed};

    /**
     * Read by onCreateDrawableState; usually true only during the refresh that setFailed triggers.
     */
    private boolean failed;

    /**
     * Cached from the inner EditText before readAttributes runs, since that method needs it.
     */
    private int defaultTextColor;
    /**
     * Horizontal gap in pixels, taken from the textPadding attribute and 0 when it is absent.
     */
    private int iconPadding;
    private int leftLabelColor;
    private int rightLabelColor;

    private String leftLabelText;
    private String rightLabelText;

    private Drawable leftIconDrawable;
    private Drawable rightIconDrawable;


    private EditText editText;
    private ImageView clearButton;
    private ImageView leftIcon;
    private ImageView rightIcon;
    private TextView leftLabel;
    private TextView rightLabel;
    private DecimalTextWatcher decimalWatcher;


    public YqtEditText(Context context) {
        super(context);
        setupViews(context, null, 0);
    }

    public YqtEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context, attrs, 0);
    }

    public YqtEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupViews(context, attrs, defStyle);
    }

    /**
     * Read the view attributes.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        // With no attrs both label colours stay equal to the EditText's own colour.
        leftLabelColor = rightLabelColor = defaultTextColor;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, com.solmero.android.widgets.R.styleable._MyEditText);
            if (a != null) {
                iconPadding = a.getDimensionPixelSize(R.styleable._MyEditText_textPadding, 0);
                leftLabelText = a.getString(R.styleable._MyEditText_leftLabel);
                rightLabelText = a.getString(R.styleable._MyEditText_rightLabel);
                leftIconDrawable = a.getDrawable(R.styleable._MyEditText_leftIcon);
                rightIconDrawable = a.getDrawable(R.styleable._MyEditText_rightIcon);
                leftLabelColor = a.getColor(R.styleable._MyEditText_leftLabelColor, defaultTextColor);
                rightLabelColor = a.getColor(R.styleable._MyEditText_rightLabelColor, defaultTextColor);
                a.recycle();
            }
        }
    }

    private void setupViews(Context context, AttributeSet attrs, int defStyle) {
        // setupViews is called from every constructor; the order of its steps matters, as
        // described below.
        setGravity(Gravity.CENTER);

        // add editText
        editText = new EditText(context, attrs);
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.addTextChangedListener(this);
        editText.setPadding(0, 0, 0, 0);
        editText.setOnFocusChangeListener(this);

        // cache color.
        defaultTextColor = editText.getTextColors().getDefaultColor();

        // get attribute data; label colours fall back to the cached colour
        readAttributes(context, attrs);

        // Zero width with weight 1 makes the EditText fill whatever width the icons, labels and
        // clear button leave.
        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
        params.gravity = Gravity.LEFT;
        params.setMargins(0, 0, 0, 0);

        // add clearButton
        clearButton = new ImageView(context);
        // Stays hidden until afterTextChanged or onFocusChange sees an enabled, focused, non-empty
        // field.
        clearButton.setVisibility(View.GONE);
        clearButton.setImageResource(R.drawable.drw_icon_delete);
        clearButton.setPadding(iconPadding, 0, iconPadding, 0);
        clearButton.setOnClickListener(new OnClickListener() {
            @Instrumented
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Clearing the text fires afterTextChanged, which hides the button again.
                editText.setText("");
            }
        });

        LayoutParams clearButtonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

        // add leftIcon
        leftIcon = new ImageView(context);
        leftIcon.setPadding(0, 0, iconPadding, 0);

        // add rightIcon
        rightIcon = new ImageView(context);
        rightIcon.setPadding(iconPadding, 0, 0, 0);

        // add leftLabel
        leftLabel = new TextView(context);
        leftLabel.setGravity(Gravity.CENTER_VERTICAL);
        // Both labels copy the EditText's text size once; later setTextSize calls change only the
        // EditText. The colour set here is overwritten further down by the attribute colours.
        leftLabel.setTextColor(editText.getTextColors().getDefaultColor());
        leftLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, editText.getTextSize());
        leftLabel.setPadding(0, 0, iconPadding, 0);

        // add rightLabel
        rightLabel = new TextView(context);
        rightLabel.setGravity(Gravity.CENTER_VERTICAL);
        rightLabel.setTextColor(editText.getTextColors().getDefaultColor());
        rightLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, editText.getTextSize());
        rightLabel.setPadding(iconPadding, 0, 0, 0);

        // Child order sets the layout from left to right: icon, label, field, clear button, label,
        // icon.
        addView(leftIcon, getChildLayoutParams());
        addView(leftLabel, getChildLayoutParams());
        addView(editText, params);
        addView(clearButton, clearButtonParams);
        addView(rightLabel, getChildLayoutParams());
        addView(rightIcon, getChildLayoutParams());

        leftLabel.setTextColor(leftLabelColor);
        rightLabel.setTextColor(rightLabelColor);

        // Labels and icons left unset in XML are GONE, so they take no space until a setter shows
        // them.
        if (StringUtils.isEmpty(leftLabelText)) {
            leftLabel.setVisibility(View.GONE);
        } else {
            leftLabel.setText(leftLabelText);
        }
        if (StringUtils.isEmpty(rightLabelText)) {
            rightLabel.setVisibility(View.GONE);
        } else {
            rightLabel.setText(rightLabelText);
        }
        if (leftIconDrawable == null) {
            leftIcon.setVisibility(View.GONE);
        } else {
            leftIcon.setImageDrawable(leftIconDrawable);
        }
        if (rightIconDrawable == null) {
            rightIcon.setVisibility(View.GONE);
        } else {
            rightIcon.setImageDrawable(rightIconDrawable);
        }

        // ensure drawable states are enabled correctly
        setEnabled(editText.isEnabled());
    }

    private LinearLayout.LayoutParams getChildLayoutParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        return params;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The clear button needs all three: enabled, focused and at least one character.
        if (isEnabled() && editText.hasFocus() && s.length() > 0) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Get the embedded editText
     *
     * @return editText
     */
    public EditText getEditText() {
        return editText;
    }

    public Editable getText() {
        return editText.getText();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        int[] drawableState;
        if (failed) {
            // One extra slot is asked for so that state_failed can be merged into the array.
            drawableState = super.onCreateDrawableState(extraSpace + 1);
            mergeDrawableStates(drawableState, FAILED_STATE_SET);
        } else {
            drawableState = super.onCreateDrawableState(extraSpace);
        }
        return drawableState;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Mirrors afterTextChanged, so losing focus hides the clear button even when text remains.
        if (isEnabled() && hasFocus && getText().length() > 0) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // Posted so the inner EditText takes focus after this container's own request; the
        // container's result is what the caller sees.
        post(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
            }
        });
        return super.requestFocus(direction, previouslyFocusedRect);
    }

    public void setDecimalPlaces(int decimalPlaces) {
        // Removes any earlier watcher, so only one decimal limit is active at a time.
        if (decimalWatcher != null) {
            editText.removeTextChangedListener(decimalWatcher);
        }
        decimalWatcher = new DecimalTextWatcher(decimalPlaces);
        editText.addTextChangedListener(decimalWatcher);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Keeps the inner field in step with the container; a disabled field never shows the clear
        // button.
        editText.setEnabled(enabled);
        if (!enabled) clearButton.setVisibility(View.GONE);
    }

    public void setFailed(boolean failed) {
        setFailed(failed, true);
    }

    /**
     * Acts only when the value changes. With resetAfter true, failed is set back to false right
     * after the refresh, so the failed look stays only until the next drawable-state refresh. For
     * example, setFailed(true) then setFailed(false) does nothing on the second call, because
     * failed is already false.
     */
    public void setFailed(boolean failed, boolean resetAfter) {
        if (this.failed != failed) {
            this.failed = failed;
            refreshDrawableState();
            if (resetAfter)
                this.failed = false;
        }
    }

    public void setHint(int resId) {
        editText.setHint(resId);
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }


    public void setImeActionLabel(CharSequence label, int actionId) {
        editText.setImeActionLabel(label, actionId);
    }

    public void setImeOptions(int imeOptions) {
        editText.setImeOptions(imeOptions);
    }

    public void setImgRightIcon(int resId) {
        rightIcon.setVisibility(View.VISIBLE);
        rightIcon.setImageResource(resId);
    }

    public void setInputType(int inputType) {
        editText.setInputType(inputType);
    }

    public void setLeftIcon(int resId) {
        leftIcon.setVisibility(View.VISIBLE);
        leftIcon.setImageResource(resId);
    }

    public void setLeftLabel(int resId) {
        leftLabel.setVisibility(View.VISIBLE);
        leftLabel.setText(resId);
    }

    public void setLeftLabel(CharSequence charSequence) {
        leftLabel.setVisibility(View.VISIBLE);
        leftLabel.setText(charSequence);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Clicks go to the inner EditText; taps on the icons or labels do not reach this listener.
        editText.setOnClickListener(listener);
    }


    public void setOnEditorActionListener(TextView.OnEditorActionListener l) {
        editText.setOnEditorActionListener(l);
    }

    public void setRightLabel(int resId) {
        rightLabel.setVisibility(View.VISIBLE);
        rightLabel.setText(resId);
    }

    public void setRightLabel(CharSequence charSequence) {
        rightLabel.setVisibility(View.VISIBLE);
        rightLabel.setText(charSequence);
    }

    public void setRightLabelClickListener(OnClickListener listener){
        rightLabel.setOnClickListener(listener);
    }

    public void setRightLabelEbable(boolean enable){
        rightLabel.setEnabled(enable);
    }

    public void setSelection(int index) {
        editText.setSelection(index);
    }

    public void setText(int resId) {
        editText.setText(resId);
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public void setTextColor(int color) {
        editText.setTextColor(color);
    }

    public void setTextSize(int size) {
        // The plain-number TextView.setTextSize uses scaled pixels, unlike the labels, which were
        // sized in pixels at setup.
        editText.setTextSize(size);
    }

    /**
     * Keeps at most decimalPlaces digits after the point by cutting the extra digits off the end
     * of the text.
     */
    class DecimalTextWatcher implements TextWatcher {
        private final DecimalFormat formatter;

        private final int decimalPlaces;

        DecimalTextWatcher(int decimalPlaces) {
            this.decimalPlaces = decimalPlaces;
            // Example: 2 places gives "###########0.00", which always prints two decimals, so 1.0
            // becomes "1.00". Locale.US makes the separator '.' to match the split below.
            StringBuilder b = new StringBuilder("###########0.");
            for (int i = 0; i < decimalPlaces; i++)
                b.append("0");

            formatter = new DecimalFormat(b.toString(), DecimalFormatSymbols.getInstance(Locale.US));
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                String newString = s.toString();
                if (!StringUtils.isEmpty(newString)) {
                    // Only checks that the text parses as a number; non-numeric text throws, the
                    // catch ignores it, and the text stays as typed.
                    Double.valueOf(newString);
                    String[] arr = newString.split("\\.");
                    if (arr.length > 1 && arr[1] != null && arr[1].length() > decimalPlaces) {
                        int selection = editText.getSelectionEnd();
                        int len = editText.length();
                        // Example with 2 places: "12.345" with the cursor at 6 has 1 surplus
                        // digit, so "12.34" is parsed and formatted to "12.34", and the cursor
                        // moves to 6 - (6 - 5) = 5.
                        double value = Double.valueOf(newString.substring(0, newString.length() - (arr[1].length() - decimalPlaces)));
                        // setText fires this watcher again, but the new text has no surplus
                        // digits, so the second pass changes nothing.
                        editText.setText(formatter.format(value));
                        selection -= len - editText.length();
                        editText.setSelection(selection);
                    }
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    }
}
