/*
 * Input row built in code around an EditText: a horizontal layout holding a left icon, a left
 * label, the field, a clear button, a right label and a right icon. The layout's XML attributes
 * are read twice, once for its own label, icon and padding attributes and again by the inner
 * EditText. The layout listens to that field's text and focus so the clear button shows only while
 * the field is enabled, focused and non-empty. Many setters forward straight to the field or to
 * one child, a failed flag adds a custom drawable state, and setDecimalPlaces attaches a watcher
 * that trims extra decimal digits.
 */
package com.solmero.android.widgets;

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
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import unnamed.StringUtils;

public class MyEditText extends LinearLayout implements TextWatcher, View.OnFocusChangeListener {

    /**
     * Extra drawable state merged in by onCreateDrawableState while isFailed is set, so selectors
     * can style a failed input.
     */
    private static final int[] STATE_FAILED = {R.attr.state_failed};

    /**
     * Gap in pixels between the field and each neighbour. Icons and labels are padded on the side
     * facing the field, and the clear button on both sides.
     */
    private int textPadding;

    private String leftLabel;
    private String rightLabel;
    private Drawable leftIcon;
    private Drawable rightIcon;

    /**
     * Zero means no label colour was given in XML, and init then keeps the field's default text
     * colour for that label.
     */
    private int leftLabelColor;
    private int rightLabelColor;

    private int textColor;

    private EditText editText;
    private TextView txtLeftLabel;
    private TextView txtRightLabel;
    private ImageView imgLeftIcon;
    private ImageView imgRightIcon;
    private ImageView imgClear;

    /**
     * The single decimal-limiting watcher, kept so setDecimalPlaces can remove the old one before
     * adding a new one.
     */
    private DecimalWatcher decimalWatcher;

    /**
     * Drives the failed drawable state; setFailed decides when it is set back.
     */
    private boolean isFailed;

    public MyEditText(Context context) {
        super(context);
        init(context, null, 0);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void decodeAttribute(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable._MyEditText);
            if (a != null) {
                textPadding = a.getDimensionPixelSize(R.styleable._MyEditText_textPadding, 0);
                leftLabel = a.getString(R.styleable._MyEditText_leftLabel);
                rightLabel = a.getString(R.styleable._MyEditText_rightLabel);
                leftIcon = a.getDrawable(R.styleable._MyEditText_leftIcon);
                rightIcon = a.getDrawable(R.styleable._MyEditText_rightIcon);
                // Runs before init reads textColor from the EditText, so the fallback here is the
                // field's current value, 0 on first use, which init takes as no label colour.
                leftLabelColor = a.getColor(R.styleable._MyEditText_leftLabelColor, textColor);
                rightLabelColor = a.getColor(R.styleable._MyEditText_rightLabelColor, textColor);
                a.recycle();
            }
        }
    }

    /**
     * 获取子View的布局参数
     */
    private LayoutParams getChildLayoutParams() {
        LayoutParams layoutParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        return layoutParams;
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // Must run first, because every child created below reads textPadding. The label, icon and
        // colour fields it fills also decide visibility and colours at the end of init.
        decodeAttribute(context, attrs);

        this.setGravity(Gravity.CENTER);

        // 输入框
        editText = new EditText(context, attrs);
        // The field is built from this layout's own AttributeSet, so TextView attributes such as
        // text, hint or input type declared on the layout configure it. Its background and padding
        // are then replaced here.
        editText.setBackgroundColor(Color.TRANSPARENT);
        // The layout registers itself as the field's text watcher and focus listener, which is
        // what keeps the clear button's visibility current.
        editText.addTextChangedListener(this);
        editText.setPadding(0, 0, 0, 0);
        editText.setOnFocusChangeListener(this);
        textColor = editText.getTextColors().getDefaultColor();
        // Zero width with weight 1 lets the field take whatever width the icons, labels and clear
        // button leave over.
        LayoutParams params = new LayoutParams(
                0,
                ViewGroup.LayoutParams.MATCH_PARENT,
                1);
        params.gravity = Gravity.CENTER_VERTICAL;
        params.setMargins(0, 0, 0, 0);

        // 清除按钮
        imgClear = new ImageView(context);
        // Stays hidden until afterTextChanged or onFocusChange finds the field enabled, focused
        // and non-empty.
        imgClear.setVisibility(View.GONE);
        imgClear.setImageResource(R.drawable.drw_icon_delete);
        imgClear.setPadding(textPadding, 0, textPadding, 0);
        imgClear.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Clearing the text fires afterTextChanged with length 0, which hides this button
                // again.
                editText.setText("");
            }
        });
        LayoutParams clearParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // 左图标
        imgLeftIcon = new ImageView(context);
        imgLeftIcon.setPadding(0, 0, textPadding, 0);

        // 右图标
        imgRightIcon = new ImageView(context);
        imgRightIcon.setPadding(textPadding, 0, 0, 0);

        // 左标签
        txtLeftLabel = new TextView(context);
        txtLeftLabel.setGravity(Gravity.CENTER_VERTICAL);
        // Labels copy the field's default text colour and its pixel text size, so they match the
        // input unless label colours were set in XML.
        txtLeftLabel.setTextColor(editText.getTextColors().getDefaultColor());
        txtLeftLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, editText.getTextSize());
        txtLeftLabel.setPadding(0, 0, textPadding, 0);

        // 右标签
        txtRightLabel = new TextView(context);
        txtRightLabel.setGravity(Gravity.CENTER_VERTICAL);
        txtRightLabel.setTextColor(editText.getTextColors().getDefaultColor());
        txtRightLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, editText.getTextSize());
        txtRightLabel.setPadding(textPadding, 0, 0, 0);

        // The add order fixes the left-to-right order of the row.
        addView(imgLeftIcon, getChildLayoutParams());
        addView(txtLeftLabel, getChildLayoutParams());
        addView(editText, params);
        addView(imgClear, clearParams);
        addView(txtRightLabel, getChildLayoutParams());
        addView(imgRightIcon, getChildLayoutParams());

        // These replace the default colors set above with the XML label colors, where given.
        if (leftLabelColor != 0) {
            txtLeftLabel.setTextColor(leftLabelColor);
        }
        if (rightLabelColor != 0) {
            txtRightLabel.setTextColor(rightLabelColor);
        }

        // title显示
        if (StringUtils.isEmpty(leftLabel)) {
            txtLeftLabel.setVisibility(View.GONE);
        } else {
            txtLeftLabel.setText(leftLabel);
        }

        if (StringUtils.isEmpty(rightLabel)) {
            txtRightLabel.setVisibility(View.GONE);
        } else {
            txtRightLabel.setText(rightLabel);
        }

        // icon显示
        if (leftIcon == null) {
            imgLeftIcon.setVisibility(View.GONE);
        } else {
            imgLeftIcon.setImageDrawable(leftIcon);
        }

        if (rightIcon == null) {
            imgRightIcon.setVisibility(View.GONE);
        } else {
            imgRightIcon.setImageDrawable(rightIcon);
        }

        // Syncs the layout's enabled state with android:enabled as read by the field, and hides
        // the clear button when the field is disabled.
        setEnabled(editText.isEnabled());
    }

    /**
     * Watchers go onto the inner field, alongside this layout and any decimal watcher.
     */
    public void addTextChangedListener(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Uses the same rule as onFocusChange. It is rechecked on every text change, including the
        // setText calls made by the decimal watcher and by the clear button.
        if (this.isEnabled() && editText.hasFocus() && s.length() > 0) {
            imgClear.setVisibility(View.VISIBLE);
        } else {
            imgClear.setVisibility(View.GONE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public EditText getEditText() {
        return editText;
    }

    public Editable getText() {
        return editText.getText();
    }

    public boolean isFailed() {
        return isFailed;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        final int[] drawableState;
        if (isFailed) {
            // One extra slot is reserved so mergeDrawableStates has room for STATE_FAILED.
            drawableState = super.onCreateDrawableState(extraSpace + 1);
            mergeDrawableStates(drawableState, STATE_FAILED);
        } else {
            drawableState = super.onCreateDrawableState(extraSpace);
        }
        return drawableState;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (this.isEnabled() && hasFocus && getText().length() > 0) {
            imgClear.setVisibility(View.VISIBLE);
        } else {
            imgClear.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void removeTextChangedListener(TextWatcher watcher) {
        editText.removeTextChangedListener(watcher);
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // The field's focus request is posted to run after this call returns, while the layout
        // itself takes focus now through super.
        post(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
            }
        });
        return super.requestFocus(direction, previouslyFocusedRect);
    }

    /**
     * 设置小数位数
     */
    public void setDecimalPlaces(int decimalPlaces) {
        // Removing the previous watcher means only the most recent decimal limit applies.
        if (decimalWatcher != null) {
            editText.removeTextChangedListener(decimalWatcher);
        }
        decimalWatcher = new DecimalWatcher(decimalPlaces);
        editText.addTextChangedListener(decimalWatcher);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling hides the clear button at once. Enabling does not show it; that waits for the
        // next text or focus change.
        super.setEnabled(enabled);
        editText.setEnabled(enabled);
        if (!enabled) {
            imgClear.setVisibility(View.GONE);
        }
    }

    public void setFailed(boolean isFailed) {
        setFailed(isFailed, true);
    }

    /**
     * With doNotif true, the flag is set, the drawable state is rebuilt with STATE_FAILED
     * included, and the flag is then set back to false. After that, isFailed() reports false and
     * the next drawable state refresh drops the failed state. With doNotif false the flag stays
     * set. A call with the current value does nothing.
     */
    public void setFailed(boolean isFailed, boolean doNotif) {
        if (this.isFailed != isFailed) {
            this.isFailed = isFailed;

            refreshDrawableState();

            if (doNotif) {
                this.isFailed = false;
            }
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

    /**
     * Shows the icon even if none was given in XML.
     */
    public void setImgRightIcon(int resId) {
        imgRightIcon.setVisibility(View.VISIBLE);
        imgRightIcon.setImageResource(resId);
    }

    public void setInputType(int type) {
        editText.setInputType(type);
    }

    public void setLeftIcon(int resId) {
        imgLeftIcon.setVisibility(View.VISIBLE);
        imgLeftIcon.setImageResource(resId);
    }

    public void setLeftLabel(int resId) {
        txtLeftLabel.setVisibility(View.VISIBLE);
        txtLeftLabel.setText(resId);
    }

    public void setLeftLabel(CharSequence text) {
        txtLeftLabel.setVisibility(View.VISIBLE);
        txtLeftLabel.setText(text);
    }

    /**
     * Clicks are routed to the inner field, not to the layout.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        editText.setOnClickListener(l);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener l) {
        editText.setOnEditorActionListener(l);
    }

    public void setRightLabel(int resId) {
        txtRightLabel.setVisibility(View.VISIBLE);
        txtRightLabel.setText(resId);
    }

    public void setRightLabel(CharSequence text) {
        txtRightLabel.setVisibility(View.VISIBLE);
        txtRightLabel.setText(text);
    }

    public void setRightLabelClickListener(OnClickListener l) {
        txtRightLabel.setOnClickListener(l);
    }
    public void setRightLabelEbable(boolean b) {
        txtRightLabel.setEnabled(b);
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

    /**
     * Forwards to the float setTextSize, so the size is in scaled pixels; the labels keep their
     * own size.
     */
    public void setTextSize(int size) {
        editText.setTextSize(size);
    }

    public void showRightLabel(boolean show) {
        txtRightLabel.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * 小数监听器
     */
    class DecimalWatcher implements TextWatcher {

        // 小数位数
        private final int DECIMAL_SPACES;
        private final DecimalFormat FORMATTER;

        DecimalWatcher(int decimalPlaces) {
            DECIMAL_SPACES = decimalPlaces;

            // With 2 places the pattern is "###########0.00", so output always has at least one
            // integer digit and exactly two decimals, with a point whatever the locale, as
            // Double.valueOf reads it.
            String pattern = "###########0.";
            for (int i = 0; i < decimalPlaces; i++) {
                pattern += "0";
            }

            FORMATTER = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
        }

        @Override
        public void afterTextChanged(Editable text) {
            // Any exception in this block, including one from a non-numeric string, is swallowed
            // and the text stays as typed.
            try {
                String valueStr = text.toString();
                if (!StringUtils.isEmpty(valueStr)) {
                    // 不是数字时抛出异常，直接忽略
                    Double.valueOf(valueStr);
                    String[] decimalStr = valueStr.split("\\.");
                    // Text without a point, such as "12", has one part and is left alone.
                    if (decimalStr.length > 1) {
                        if (decimalStr[1] != null && decimalStr[1].length() > DECIMAL_SPACES) {
                            // 记住光标位置
                            int beginIndex = editText.getSelectionEnd();
                            int beginLength = editText.length();
                            // 超过小数位数，强制设定为小数位限制的位数
                            double rest = Double.valueOf(valueStr.substring(0, valueStr.length() - (decimalStr[1].length() - DECIMAL_SPACES)));
                            // setText runs afterTextChanged again on the new text. That text now
                            // has no extra digits, so it is left as it is.
                            editText.setText(FORMATTER.format(rest));
                            // 按文本长度的变化调整光标位置
                            int endLength = editText.length();
                            beginIndex -= (beginLength - endLength);
                            editText.setSelection(beginIndex);
                        }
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
