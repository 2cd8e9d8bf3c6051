/*
 * Draws a toast-type window with an optional icon and a message, scaling its content with a bouncy
 * spring on each show. The constructor builds the view, window parameters and spring once; show()
 * and hide() only attach or detach the view through the application's WindowManager. The static
 * show overloads mirror Prompts, resolving resources and theme-based default options. All
 * instances share one PromptManager and are forced into its queue, so toasts from any context
 * appear one after another, each for its duration.
 */
package com.solmero.android.widgets.popup;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmero.android.widgets.R;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;

/**
 * 自适应的内容提示。
 */
public class SmartToast extends Prompt.PromptImpl {

    /**
     * Fallback wait in milliseconds when the theme lacks smartToastDuration.
     */
    private static final int DEFAULT_DURATION = 600;
    /**
     * One queue shared by every context; it is not registered in the activity bucket, so no
     * activity notifications are needed first.
     */
    private static final Prompts.PromptManager manager = new Prompts.PromptManager();
    /**
     * Built once from the first caller's theme and reused afterwards.
     */
    private static Prompt.Options defaultOptions;

    /**
     * Spring whose value is applied as the content's scale factor.
     */
    private Spring spring;
    private View view;
    private WindowManager.LayoutParams layoutParams;

    private SmartToast(Context context, Drawable icon, CharSequence message, Prompt.Options options) {
        super(context, icon, message, options);
        // Inflated without a parent; the window layout comes from params built below, not from the
        // root's XML layout attributes.
        final View view = LayoutInflater.from(context).inflate(R.layout.layout_smart_toast, null);

        TextView txtvMessage = (TextView) view.findViewById(R.id.txtvSmartToastMessage);
        txtvMessage.setText(message);

        ImageView image = (ImageView) view.findViewById(R.id.imgvSmartToastTopIcon);
        // The icon view only becomes visible when an icon is given; otherwise it keeps the
        // layout's own visibility.
        if (icon != null) {
            image.setVisibility(View.VISIBLE);
            image.setImageDrawable(icon);
        }

        final int styleResId = options.styleResId;
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // A positive style id reads size, gravity and animation from the style; otherwise the
        // window wraps content and is centred.
        if (styleResId > 0) {
            applyStyle(context, styleResId, params);
        } else {
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
        }
        params.format = PixelFormat.TRANSLUCENT;
        // A toast-type window marked not touchable and not focusable, so touches and key input go
        // to the window beneath.
        params.type = WindowManager.LayoutParams.TYPE_TOAST;
        params.setTitle("");
        params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                       | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                       | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.packageName = context.getPackageName();

        final View layout = view.findViewById(R.id.layoutSmartToast);
        Spring spring = SpringSystem.create().createSpring();
        // High bounciness and moderate speed make the content overshoot full size before settling.
        spring.setSpringConfig(SpringConfig.fromBouncinessAndSpeed(24.0, 6.0));
        spring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                // 根据弹簧的当前值缩放提示内容
                float value = (float) spring.getCurrentValue();
                // Scaling the inner layout rather than the root keeps the window size fixed while
                // the content grows.
                layout.setScaleX(value);
                layout.setScaleY(value);
            }
        });

        this.spring = spring;
        this.view = view;
        this.layoutParams = params;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void applyStyle(Context context, int resId, WindowManager.LayoutParams params) {
        TypedArray a = null;
        try {
            a = context.obtainStyledAttributes(resId, R.styleable.SmartToast);
            final TypedValue value = new TypedValue();

            int width;
            if (a.getValue(R.styleable.SmartToast_android_layout_width, value)) {
                // Dimensions convert to pixels; at density 2.0, a 100dp width gives 200 px.
                if (TypedValue.TYPE_DIMENSION == value.type) {
                    width = (int) value.getDimension(context.getResources().getDisplayMetrics());
                } else {
                    // Non-dimension values pass through as raw data, such as the MATCH_PARENT (-1)
                    // and WRAP_CONTENT (-2) enum constants.
                    width = value.data;
                }
            } else {
                width = WindowManager.LayoutParams.WRAP_CONTENT;
            }

            int height;
            if (a.getValue(R.styleable.SmartToast_android_layout_height, value)) {
                if (TypedValue.TYPE_DIMENSION == value.type) {
                    height = (int) value.getDimension(context.getResources().getDisplayMetrics());
                } else {
                    height = value.data;
                }
            } else {
                height = WindowManager.LayoutParams.WRAP_CONTENT;
            }

            // Missing gravity falls back to centre.
            int gravity = a.getInteger(R.styleable.SmartToast_android_layout_gravity, Gravity.CENTER);

            params.width = width;
            params.height = height;

            // Relative gravities such as START become absolute LEFT or RIGHT for the current
            // layout direction, which requires API 17.
            if (Build.VERSION_CODES.JELLY_BEAN_MR1 <= Build.VERSION.SDK_INT) {
                int layoutDirection = context.getResources().getConfiguration().getLayoutDirection();
                gravity = Gravity.getAbsoluteGravity(gravity, layoutDirection);
            }
            params.gravity = gravity;

            // 0 leaves the window without a custom animation style.
            params.windowAnimations = a.getResourceId(R.styleable.SmartToast_android_windowAnimationStyle, 0);
        } finally {
            if (a != null) {
                // Recycling in finally releases the TypedArray even if reading a value throws.
                a.recycle();
            }
        }
    }

    /**
     * 构建默认显示内容提示的参数设置。
     *
     * @param context
     *         读取主题属性时使用的上下文
     *
     * @return 构建好的默认的显示内容提示的参数
     */
    private static Prompt.Options buildDefaultOptions(Context context) {
        final Prompt.Options options = new Prompt.Options();
        final Resources.Theme theme = context.getTheme();
        final TypedValue value = new TypedValue();
        if (theme.resolveAttribute(R.attr.smartToastStyle, value, true)) {
            options.styleResId = value.resourceId;
        }
        // value.data is the raw integer, used as milliseconds.
        if (theme.resolveAttribute(R.attr.smartToastDuration, value, true)) {
            options.duration = value.data;
        } else {
            options.duration = DEFAULT_DURATION;
        }
        // immediately is left at its Options default, and show() forces it to false anyway.
        return options;
    }

    /**
     * 返回用于显示的内容提示的参数设置。每次调用的返回值都是通过拷贝默认参数设置而来，对返回结果的修改不影响默认的参数设置。
     * <p>
     * 实际使用中，一般情况下仅需修改其中的几个值，其它的值保持为默认的参数设置。
     *
     * @param context
     *         读取主题属性时使用的上下文
     *
     * @return 用于显示内容提示的参数
     */
    public static Prompt.Options copyDefaultOptions(Context context) {
        // The clone protects the cached defaults from caller edits.
        return getDefaultOptions(context).clone();
    }

    /**
     * 返回用于显示内容提示的参数。每次调用的返回值都是通过拷贝默认参数设置而来，对返回结果的修改不影响默认的参数设置。
     * <p>
     * 实际使用中，一般情况下仅需修改其中的几个配置，其它的配置保持为默认的配置。
     *
     * @param duration
     *         提示信息等待的时间
     *
     * @return 用于显示内容提示的参数
     */
    public static Prompt.Options copyDefaultOptions(Context context, long duration) {
        Prompt.Options options = copyDefaultOptions(context);
        options.duration = duration;
        return options;
    }

    /**
     * 返回默认的显示内容提示的参数设置。该方法获取的是默认的参数设置，对其中设置项的任何修改都会影响默认的显示内容提示行为。
     *
     * @return 默认的显示内容提示的参数
     **/
    private static Prompt.Options getDefaultOptions(Context context) {
        if (defaultOptions == null) {
            defaultOptions = buildDefaultOptions(context);
        }
        return defaultOptions;
    }

    /**
     * 使用资源文件中的字符串信息进行显示。
     *
     * @param context
     *         显示内容提示时使用的上下文
     * @param resId
     *         提示信息在资源文件中的ID
     */
    public static void show(Context context, int resId) {
        show(context, context.getString(resId));
    }

    /**
     * 使用资源文件中的图片和字符串信息进行显示。
     *
     * @param context
     *         显示内容提示时使用的上下文
     * @param resId
     *         提示信息在资源文件中的ID
     * @param imageResId
     *         内容提示信息上部的图片在资源文件中的ID
     */
    public static void show(Context context, int imageResId, int resId) {
        // Passes the cached defaults object itself, which show() then mutates.
        show(context, imageResId, resId, getDefaultOptions(context));
    }

    /**
     * 使用资源文件中的图片和字符串信息进行显示，并设置显示的时间。
     *
     * @param context
     *         显示内容提示时使用的上下文
     * @param imageResId
     *         内容提示信息上部的图片在资源文件中的ID
     * @param resId
     *         提示信息在资源文件中的ID
     * @param duration
     *         提示信息等待的时间
     */
    public static void show(Context context, int imageResId, int resId, long duration) {
        show(context, imageResId, resId, copyDefaultOptions(context, duration));
    }

    /**
     * 使用资源文件中的图片和字符串信息进行显示，并按照指定的配置信息进行相关的配置。
     *
     * @param context
     *         显示内容提示时使用的上下文
     * @param resId
     *         提示信息在资源文件中的ID
     * @param imageResId
     *         内容提示信息上部的图片在资源文件中的ID
     * @param options
     *         内容提示信息对象的参数设置
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void show(Context context, int imageResId, int resId, Prompt.Options options) {
        Resources resources = context.getResources();

        Drawable image;
        if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
            image = resources.getDrawable(imageResId, context.getTheme());
        } else {
            //noinspection deprecation
            image = resources.getDrawable(imageResId);
        }

        String message = resources.getString(resId);
        show(context, image, message, options);
    }

    /**
     * 使用资源文件中的字符串信息进行显示，并设置显示的时间。
     *
     * @param context
     *         显示内容提示时使用的上下文
     * @param resId
     *         提示信息在资源文件中的ID
     * @param duration
     *         提示信息等待的时间
     */
    public static void show(Context context, int resId, long duration) {
        show(context, context.getString(resId), duration);
    }

    /**
     * 使用资源文件中的字符串信息进行显示，并指定进行显示时的状态。
     *
     * @param context
     *         显示内容提示时使用的上下文
     * @param options
     *         内容提示信息对象的参数设置
     * @param resId
     *         提示信息在资源文件中的ID
     */
    public static void show(Context context, int resId, Prompt.Options options) {
        show(context, context.getString(resId), options);
    }

    /**
     * 使用资源文件中的字符串信息进行显示，并对字符串的格式进行设置。
     *
     * @param context
     *         显示内容提示时使用的上下文
     * @param resId
     *         提示信息在资源文件中的ID
     * @param formatArgs
     *         字符串格式参数
     */
    public static void show(Context context, int resId, Object... formatArgs) {
        // Formats the resource string with the arguments before display, e.g. "%d items" with 3
        // gives "3 items".
        show(context, context.getString(resId, formatArgs));
    }

    /**
     * 显示简单的内容提示。
     *
     * @param context
     *         显示内容提示信息时使用的上下文
     * @param message
     *         提示信息的文本
     */
    public static void show(Context context, CharSequence message) {
        show(context, message, getDefaultOptions(context));
    }

    /**
     * 显示简单的内容提示。
     *
     * @param context
     *         显示内容提示信息时使用的上下文
     * @param message
     *         提示信息的文本
     * @param duration
     *         提示信息等待的时间
     */
    public static void show(Context context, CharSequence message, long duration) {
        show(context, message, copyDefaultOptions(context, duration));
    }

    /**
     * 显示简单的内容提示信息。
     *
     * @param context
     *         显示内容提示信息时使用的上下文
     * @param message
     *         提示信息的文本
     * @param options
     *         内容提示信息对象的参数设置
     */
    public static void show(Context context, CharSequence message, Prompt.Options options) {
        show(context, null, message, options);
    }

    /**
     * 显示带有图标的内容提示信息。
     *
     * @param context
     *         显示内容提示信息时使用的上下文
     * @param message
     *         提示信息的文本
     * @param icon
     *         显示在提示信息上方的图标
     */
    public static void show(Context context, Drawable icon, CharSequence message) {
        show(context, icon, message, getDefaultOptions(context));
    }

    /**
     * 显示带有图标的内容提示信息。
     *
     * @param context
     *         显示内容提示信息时使用的上下文
     * @param message
     *         提示信息的文本
     * @param icon
     *         显示在提示信息上方的图标
     * @param duration
     *         提示信息等待的时间
     */
    public static void show(Context context, Drawable icon, CharSequence message, long duration) {
        show(context, icon, message, copyDefaultOptions(context, duration));
    }

    /**
     * 显示带有图标的内容提示信息。
     *
     * @param context
     *         显示内容提示信息时使用的上下文
     * @param message
     *         提示信息的文本
     * @param icon
     *         显示在提示信息上方的图标
     * @param options
     *         内容提示信息对象的参数设置
     */
    public static void show(Context context, Drawable icon, CharSequence message, Prompt.Options options) {
        // The shared manager and window calls must stay on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("The prompt must work in MAIN thread.");
        }

        // A preset prompt in options replaces the newly built toast; icon and message are then
        // unused.
        Prompt prompt = options.prompt == null
                        ? new SmartToast(context, icon, message, options)
                        : options.prompt;
        // Forcing queue mode also writes into the passed options, including the shared defaults
        // when an overload passes them.
        options.immediately = false;
        manager.show(prompt, options);
    }

    @Override
    public void hide() {
        // The view only has a parent while attached, so a second hide does nothing.
        if (view.getParent() != null) {
            ((WindowManager) getContext().getApplicationContext()
                                         .getSystemService(Context.WINDOW_SERVICE)).removeView(view);
            // Resetting the spring to 0 without animation makes the next show grow from nothing.
            spring.setCurrentValue(0);
        }
    }

    @Override
    public boolean isShowing() {
        // Attachment to a window is the only showing state kept.
        return view.getParent() != null;
    }

    @Override
    public void show() {
        // The application context's WindowManager is used here and in hide, so add and remove
        // reach the same manager.
        Context context = getContext().getApplicationContext();
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Detaching first avoids adding a view that already has a parent, which WindowManager
        // rejects.
        if (view.getParent() != null) {
            manager.removeView(view);
        }
        manager.addView(view, layoutParams);
        // Animates the scale from its current value, 0 after a hide, up to 1 with a bounce.
        spring.setEndValue(1.0);
    }

}
