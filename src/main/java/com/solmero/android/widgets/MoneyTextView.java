/*
 * Text view for amounts that draws the part from the decimal point onward in its own pixel size
 * and colour. Both values are read once while the view is built, either from XML attributes or
 * from the view's own text settings. setMoneyText applies them by wrapping that part of the text
 * in size and colour spans.
 */
package com.solmero.android.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 用于显示金额的文本框，小数部分使用单独的字号
 */
public class MoneyTextView extends TextView {

    // 小数部分的字号
    private int textSize;
    /**
     * Colour of the decimal part. Like textSize, it is not updated by later changes to the main
     * text colour or size.
     */
    private int textColor;

    public MoneyTextView(Context context) {
        super(context);
        init(context, null);
    }

    public MoneyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public MoneyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    @TargetApi(21)
    public MoneyTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init(context, attrs);
    }

    /**
     * 格式化金额
     */
    private CharSequence buildMoneyText(CharSequence text) {
        SpannableString spannableString = new SpannableString(text);
        // The spans run from the decimal point to the end, so the point shrinks too: "12.50"
        // styles ".50". This is reached only through setMoneyText, which guarantees a '.' is
        // present.
        spannableString.setSpan(new AbsoluteSizeSpan(textSize), text.toString().indexOf('.'), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(textColor), text.toString().indexOf('.'), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * 初始化
     */
    private void init(Context context, AttributeSet attrs) {
        // Views built in code skip attribute reading; the decimals then take the current text size
        // and colour.
        if (attrs == null) {
            textSize = (int) getTextSize();
            textColor = getCurrentTextColor();
            return;
        }

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable._MoneyTextView);
        // The fallbacks are the main text size in pixels and the current colour, so omitted
        // attributes leave the decimals looking like the rest of the text.
        textSize = a.getDimensionPixelSize(R.styleable._MoneyTextView_dcmTextSize, (int) getTextSize());
        textColor = a.getColor(R.styleable._MoneyTextView_dcmTextColor, getCurrentTextColor());
        a.recycle();
        // Re-applies text already set through the XML text attribute so that it gets the decimal
        // styling. Views built in code skip this.
        setMoneyText(getText());
    }

    public void setMoneyText(CharSequence money) {
        // Only text that splits into exactly two parts around a point is styled. "12.50" and ".5"
        // are styled, while "12", "1.2.3" and "12." are set plain; "12." counts as one part
        // because split drops the trailing empty part.
        setText(money == null || money.toString().split("\\.").length != 2 ? money : buildMoneyText(money));
    }

}
