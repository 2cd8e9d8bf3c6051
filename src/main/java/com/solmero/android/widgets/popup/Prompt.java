/*
 * Defines a prompt: a short message with an optional icon shown as a transient overlay, together
 * with its options, listeners and lifecycle. The abstract base stores the content, the options, a
 * manager assigned by package code and two listeners, and destroy clears them. PromptImpl realizes
 * it as a title-less, transparent, non-touchable and non-focusable Dialog whose content scales in
 * on a spring when shown. Show registers the dismiss callback, and a later dismissal of the dialog
 * runs the hide listener and then the dismiss listener.
 */
package com.solmero.android.widgets.popup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmero.android.widgets.R;
import com.growingio.android.sdk.agent.VdsAgent;

import unnamed.NoOpSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;

public abstract class Prompt {

    /**
     * Dialog-backed prompt that also serves as its own dismiss listener.
     */
    static class PromptImpl extends Prompt implements DialogInterface.OnDismissListener {

        private final Dialog dialog;
        private Spring spring;

        /**
         * Options must be non-null because its styleResId is read unconditionally; the icon view
         * is made visible only when an icon is given.
         */
        public PromptImpl(Context context, Drawable icon, CharSequence message, Options options) {
            super(context, icon, message, options);
            final View view = LayoutInflater.from(context).inflate(R.layout.layout_prompt, null);

            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);

            TextView txtvMsg = (TextView) view.findViewById(R.id.txtvPromptMessage);
            txtvMsg.setText(message);

            ImageView imgvIcon = (ImageView) view.findViewById(R.id.imgvPromptTopIcon);
            if (icon != null) {
                imgvIcon.setVisibility(View.VISIBLE);
                imgvIcon.setImageDrawable(icon);
            }

            int styleResId = options.styleResId;

            Window window = dialog.getWindow();
            // A transparent decor background leaves only the inflated layout visible.
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);

            WindowManager.LayoutParams wlp = window.getAttributes();
            // Zero means no style, so applyStyle runs only for a positive id.
            if (styleResId > 0) {
                applyStyle(context, styleResId, wlp);
            }
            wlp.format = PixelFormat.TRANSLUCENT;
            // The flags are assigned rather than combined, replacing any set before. The window
            // keeps the screen on, lets touches pass through to what lies below and takes no key
            // focus, so taps and keys do not reach it.
            wlp.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager
                    .LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams
                    .FLAG_NOT_FOCUSABLE;
            wlp.packageName = context.getPackageName();

            // The spring starts at 0, so the view stays scaled to nothing until show; bounciness
            // 24, speed 5.
            final Spring spring = SpringSystem.create().createSpring();
            spring.setSpringConfig(SpringConfig.fromBouncinessAndSpeed(24, 5));
            spring.addListener(new NoOpSpringListener() {
                @Override
                public void onSpringUpdate(Spring spring) {
                    float val = (float) spring.getCurrentValue();
                    view.setScaleX(val);
                    view.setScaleY(val);
                }
            });
            this.spring = spring;
            this.dialog = dialog;
        }

        /**
         * Copies android:windowAnimationStyle from the given style into the window's animations,
         * or -1 when the attribute is missing; the finally block recycles the array even if the
         * lookup throws.
         */
        private void applyStyle(Context context, int styleResId, WindowManager.LayoutParams wlp) {
            TypedArray array = null;
            try {
                array = context.obtainStyledAttributes(styleResId, R.styleable.Prompt);
                wlp.windowAnimations = array.getResourceId(R.styleable.Prompt_android_windowAnimationStyle, -1);
            } finally {
                if (array != null) {
                    array.recycle();
                }
            }
        }

        @Override
        public void hide() {
            // Snaps the scale back to 0 without animating, then dismisses, which fires the
            // callback registered in show.
            spring.setCurrentValue(0);
            dialog.dismiss();
        }

        @Override
        public boolean isShowing() {
            return dialog.isShowing();
        }

        /**
         * Each listener is read through its getter and skipped when null, so after destroy neither
         * runs.
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            OnDialogHideListener hideListener = getOnDialogHideListener();
            if (hideListener != null) {
                hideListener.onHideOver();
            }

            OnPromptDismissListener dismissListener = getOnPromptDismissListener();
            if (dismissListener != null) {
                dismissListener.onPromptDismiss(this);
            }
        }

        @Override
        public void show() {
            // The listener is attached before showing, so any dismissal from here on reaches
            // onDismiss.
            dialog.setOnDismissListener(this);

            VdsAgent.showDialog(dialog);

            // Raising the end value after showing animates the view's scale from 0 to 1.
            spring.setEndValue(1);
        }
    }

    /**
     * prompt的配置选项
     */
    public static final class Options implements Cloneable {

        public boolean immediately;

        public long duration;

        /**
         * 无值赋0
         */
        public int styleResId;

        public Prompt prompt;

        /**
         * Package-private, so Options are created only inside this package.
         */
        Options() {
        }

        @Override
        public Options clone() {
            try {
                // Options implements Cloneable, so Object.clone makes a shallow copy: primitives
                // are copied and the prompt field still refers to the same Prompt. The catch only
                // satisfies the checked exception.
                return (Options) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * prompt消失的时会有相关消失的动画, 那个动画执行完后的回调
     */
    public interface OnDialogHideListener {
        void onHideOver();
    }

    /**
     * prompt消失的监听
     */
    public interface OnPromptDismissListener {
        void onPromptDismiss(Prompt prompt);
    }

    /**
     * 创建一个prompt
     */
    static Prompt instanceDefault(Context context,
                                  Drawable icon, CharSequence msg, Options options) {
        // Every prompt built by this factory is a PromptImpl.
        return new PromptImpl(context, icon, msg, options);
    }

    private OnDialogHideListener onDialogHideListener;
    private Context context;
    private Drawable icon;
    private CharSequence message;
    private Options options;
    private Prompts.PromptManager manager;
    /**
     * Set by destroy and never reset.
     */
    private boolean isDestroyed;
    private OnPromptDismissListener listener;

    /**
     * Package-visible references to neighbouring prompts; nothing in this class reads or writes
     * them.
     */
    Prompt previous;
    Prompt next;

    public Prompt(Context context, Drawable icon, CharSequence msg, Options options) {
        this.context = context;
        this.options = options;
        this.icon = icon;
        this.message = msg;
    }

    /**
     * 关闭Prompt
     */
    public abstract void hide();

    /**
     * 标记为已destroy并释放持有的引用
     */
    protected void destroy() {
        // Only the base references are cleared; a subclass's own dialog and spring are left in
        // place, and the getters return null afterwards.
        this.isDestroyed = true;
        this.context = null;
        this.listener = null;
        this.options = null;
        this.icon = null;
        this.message = null;
        this.manager = null;
        this.onDialogHideListener = null;
    }

    public Context getContext() {
        return context;
    }

    /**
     * 获取Prompt的图标
     */
    protected Drawable getIcon() {
        return icon;
    }

    Prompts.PromptManager getManager() {
        return manager;
    }

    /**
     * 获取Prompt的显示
     */
    protected CharSequence getMessage() {
        return message;
    }

    /**
     * Prompt消失善后的监听. 执行时间在{@link #setOnPromptDismissListener(OnPromptDismissListener)}之前
     */
    protected OnDialogHideListener getOnDialogHideListener() {
        return onDialogHideListener;
    }

    /**
     * Prompt消失的监听器. 执行时间在{@link #setOnDialogHideListener(OnDialogHideListener)}之后
     */
    protected OnPromptDismissListener getOnPromptDismissListener() {
        return listener;
    }

    Options getOptions() {
        return options;
    }

    /**
     * 是否已经destroy
     */
    protected boolean isDestroyed() {
        return isDestroyed;
    }

    /**
     * prompt是否正在显示
     */
    public abstract boolean isShowing();

    /**
     * Package-private, so only package code assigns the manager.
     */
    void setManager(Prompts.PromptManager manager) {
        this.manager = manager;
    }

    /**
     * 为Prompt设置隐藏的监听
     */
    public void setOnDialogHideListener(OnDialogHideListener onDialogHideListener) {
        this.onDialogHideListener = onDialogHideListener;
    }

    /**
     * Also package-private; PromptImpl.onDismiss invokes this listener with the dismissed prompt.
     */
    void setOnPromptDismissListener(OnPromptDismissListener listener) {
        this.listener = listener;
    }

    /**
     * 显示提示（闪动）到屏幕. 请确定不会写出重复执行此方法的逻辑。
     */
    public abstract void show();
}
