/*
 * Manages pop-up prompts for activities on the main thread, with one PromptManager per registered
 * activity kept in a static bucket. notifyActivityCreated must run for an activity before show()
 * with that activity as the context does anything, and notifyActivityDestroyed stops and clears
 * its prompts. Every show overload resolves resources and options, then ends in one of the two
 * Drawable/CharSequence variants, which pick a manager by context hash. The manager either shows
 * an immediate prompt at once or chains it after the tail of a linked queue. The shared
 * InternalHandler hides each prompt after its duration and then starts the next queued one.
 */
package com.solmero.android.widgets.popup;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;
import android.util.TypedValue;

import com.solmero.android.widgets.R;

/**
 * 内容提示工具类。
 */
@SuppressWarnings("unused")
public class Prompts {

    /**
     * Fallback wait, in milliseconds, when the theme defines no promptDuration; doShow passes it
     * straight to sendMessageDelayed.
     */
    private static final int DEFAULT_DURATION = 600;
    private static final int OPT_HIDE = 1;
    /**
     * One handler bound to the main looper, shared by every PromptManager; it carries each
     * prompt's delayed hide message.
     */
    private static final InternalHandler handler = new InternalHandler();
    /**
     * Keyed by activity hashCode, one manager per activity. show() looks the manager up with
     * context.hashCode(), so only a context that is the registered activity itself finds one.
     */
    private static final SparseArray<PromptManager> managerBucket = new SparseArray<>(5);
    /**
     * Built lazily from the first context's theme and reused for all later calls, even from
     * contexts with other themes.
     */
    private static Prompt.Options defaultOptions;

    private Prompts() {}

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
        // The style id is only set when the theme defines promptStyle; otherwise styleResId keeps
        // the Options default.
        if (theme.resolveAttribute(R.attr.promptStyle, value, true)) {
            options.styleResId = value.resourceId;
        }
        // value.data is the raw attribute integer, so a theme value of 1500 gives a 1500 ms wait.
        if (theme.resolveAttribute(R.attr.promptDuration, value, true)) {
            options.duration = value.data;
        } else {
            options.duration = DEFAULT_DURATION;
        }
        if (theme.resolveAttribute(R.attr.promptImmediately, value, true)) {
            // Boolean theme attributes resolve to non-zero data for true.
            options.immediately = value.data != 0;
        }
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
        // Cloning keeps caller edits away from the cached defaults that the plain show overloads
        // pass directly.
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
     * 返回用于显示内容提示的参数。每次调用的返回值都是通过拷贝默认参数设置而来，对返回结果的修改不影响默认的参数设置。
     * <p>
     * 与方法{@link #copyDefaultOptions(Context, long)}不同，该方法可以指定立即显示提示信息还是等待显示。
     * <p>
     * 一般情况下，不建议修改显示方式，即保持等待显示的方式，尤其对于立即显示要谨慎使用。
     *
     * @param context
     *         不管是否需要拷贝默认提示信息的参数配置，{@link Context}参数始终需要传递
     * @param immediately
     *         <code>true</code>立即显示，<code>false</code>等待显示
     *
     * @return 用于显示内容提示的参数
     */
    public static Prompt.Options copyDefaultOptions(Context context, boolean immediately) {
        Prompt.Options options = copyDefaultOptions(context);
        options.immediately = immediately;
        return options;
    }

    /**
     * 返回默认的显示内容提示的参数设置。该方法获取的是默认的参数设置，对其中设置项的任何修改都会影响默认的显示内容提示行为。
     *
     * @return 默认的显示内容提示的参数
     **/
    private static Prompt.Options getDefaultOptions(Context context) {
        // No lock guards the lazy init; the show paths that reach it require the main thread.
        if (defaultOptions == null) {
            defaultOptions = buildDefaultOptions(context);
        }
        return defaultOptions;
    }

    /**
     * 通知某个Activity当前被创建。
     *
     * @param activity
     *         执行状态变化的Activity
     */
    public static void notifyActivityCreated(Activity activity) {
        int hashCode = activity.hashCode();
        int index = managerBucket.indexOfKey(hashCode);
        // A second create for the same hash first stops the old manager, hiding and destroying its
        // prompts, so one key never maps to two live managers.
        if (index >= 0) {
            // 先关闭该Activity已有的提示信息服务。
            notifyActivityDestroyed(activity);
        }
        PromptManager manager = new PromptManager();
        managerBucket.put(hashCode, manager);
        // start() has an empty body, so the manager is ready once it is stored in the bucket.
        manager.start();
    }

    /**
     * 通知某个Activity当前被销毁。
     *
     * @param activity
     *         执行状态变化的Activity
     */
    public static void notifyActivityDestroyed(Activity activity) {
        int hashCode = activity.hashCode();
        int index = managerBucket.indexOfKey(hashCode);
        if (index >= 0) {
            PromptManager manager = managerBucket.valueAt(index);
            // The entry leaves the bucket before stop(), so later show calls for this activity
            // find no manager and drop their prompts.
            managerBucket.removeAt(index);
            manager.stop();
        }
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
        // A null icon selects the Drawable/CharSequence overload with default options.
        Prompts.show(context, null, context.getString(resId));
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
        // Passes the cached defaults object itself, not a copy.
        Prompts.show(context, imageResId, resId, getDefaultOptions(context));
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
        Prompts.show(context, imageResId, resId, copyDefaultOptions(context, duration));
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
        // The themed getDrawable exists from API 21; older releases use the deprecated
        // single-argument form.
        if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
            image = resources.getDrawable(imageResId, context.getTheme());
        } else {
            //noinspection deprecation
            image = resources.getDrawable(imageResId);
        }

        String message = resources.getString(resId);
        Prompts.show(context, image, message, options);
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
        Prompts.show(context, null, context.getString(resId), copyDefaultOptions(context, duration));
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
        Prompts.show(context, null, context.getString(resId), options);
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
        Prompts.show(context, message, getDefaultOptions(context));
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
        Prompts.show(context, message, copyDefaultOptions(context, duration));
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
        Prompts.show(context, null, message, options);
    }

    public static void show(Context context, Drawable icon, CharSequence message) {
        Prompts.show(context, icon, message, getDefaultOptions(context));
    }

    public static void show(Context context, Drawable icon, CharSequence message, long duration) {
        Prompts.show(context, icon, message, copyDefaultOptions(context, duration));
    }

    public static void show(Context context, Drawable icon, CharSequence message, Prompt.OnDialogHideListener listener) {
        Prompts.show(context, icon, message, getDefaultOptions(context), listener);
    }

    public static void show(Context context, Drawable icon, CharSequence message, Prompt.Options options) {
        // All queue state and the handler live on the main thread, so any other caller is rejected
        // before touching them.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("The prompt must work in MAIN thread.");
        }

        // With no manager under this context's hash, for example an application context, nothing
        // is shown and no error is raised.
        int index = managerBucket.indexOfKey(context.hashCode());
        if (index >= 0) {
            PromptManager manager = managerBucket.valueAt(index);
            // A prompt preset in options wins; icon and message are then ignored.
            Prompt prompt = options.prompt == null
                            ? Prompt.instanceDefault(context, icon, message, options)
                            : options.prompt;
            manager.show(prompt, options);
        }
    }

    public static void show(Context context, Drawable icon, CharSequence message, Prompt.Options options,
            Prompt.OnDialogHideListener listener) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("The prompt must work in MAIN thread.");
        }

        int index = managerBucket.indexOfKey(context.hashCode());
        if (index >= 0) {
            PromptManager manager = managerBucket.valueAt(index);
            Prompt prompt = options.prompt == null
                            ? Prompt.instanceDefault(context, icon, message, options)
                            : options.prompt;
            // The listener is set on whichever prompt is used, including a preset one from
            // options.
            prompt.setOnDialogHideListener(listener);
            manager.show(prompt, options);
        }
    }

    /**
     * Handler on the main looper that turns OPT_HIDE messages into hide-and-advance steps for
     * prompt queues.
     */
    static class InternalHandler extends Handler {

        InternalHandler() {
            super(Looper.getMainLooper());
        }

        /**
         * 隐藏当前界面上的提示信息，并继续显示队列中的其它提示信息。
         */
        private void doHide(Prompt current) {
            // Skips stale messages for prompts already hidden or destroyed, such as one that was
            // dismissed before its timer fired.
            if (current.isShowing() && !current.isDestroyed()) {
                Prompt.Options options = current.getOptions();
                current.hide();
                // Queued prompts hand the screen to their successor; clearing next and previous
                // detaches the finished prompt from the list.
                if (!options.immediately) {
                    Prompt next = current.next;
                    current.next = null;
                    if (next != null) {
                        next.previous = null;
                        doShow(next);
                    } else {
                        // An emptied queue resets tail so the next show() displays at once instead
                        // of waiting.
                        current.getManager().tail = null;
                    }
                } else {
                    // Immediate prompts are only dropped from the bucket here; they never belong
                    // to the queue.
                    current.getManager().getImmediatelyBucket().remove(current.hashCode());
                }
            }
        }

        /**
         * 显示当前队列中要显示的提示信息。
         */
        private void doShow(Prompt current) {
            current.show();
            // The prompt is the message object so removeMessages(OPT_HIDE, prompt) can cancel
            // exactly this timer; duration is in milliseconds.
            sendMessageDelayed(obtainMessage(OPT_HIDE, current), current.getOptions().duration);
        }

        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case OPT_HIDE:
                    doHide((Prompt) msg.obj);
                    break;
                default:
                    super.dispatchMessage(msg);
                    break;
            }
        }
    }

    /**
     * 某个Activity所使用的提示信息服务。
     */
    static class PromptManager implements Prompt.OnPromptDismissListener {
        /**
         * Immediate prompts keyed by their hashCode, created on first use; null means none were
         * ever shown.
         */
        SparseArray<Prompt> immediatelyBucket;
        /**
         * Newest queued prompt. The queue is linked through previous/next, and the node with no
         * previous is the one on screen. After showing A, B, C: A is visible, tail is C, and each
         * hide advances one step.
         */
        Prompt tail;

        private void delete(Prompt item) {
            if (item.getOptions().immediately) {
                getImmediatelyBucket().remove(item.hashCode());
                item.destroy();
            } else {
                // Cancelling the pending hide keeps doHide from acting on a prompt being deleted.
                handler.removeMessages(OPT_HIDE, item);

                Prompt previous = item.previous;
                Prompt next = item.next;
                // No next means the item was the last node, so the queue's tail moves back or
                // clears.
                boolean isEmpty = next == null;
                if (isEmpty) {
                    this.tail = null;
                } else {
                    next.previous = previous;
                }
                if (previous != null) {
                    previous.next = next;
                } else if (!isEmpty) {
                    handler.doShow(next);
                }
                item.previous = null;
                item.next = null;
                item.destroy();
            }
        }

        private SparseArray<Prompt> getImmediatelyBucket() {
            if (immediatelyBucket == null) {
                immediatelyBucket = new SparseArray<>(1);
            }
            return immediatelyBucket;
        }

        @Override
        public void onPromptDismiss(Prompt prompt) {
            // Dismissal from the prompt itself takes the same unlink-and-destroy path as an
            // explicit delete.
            delete(prompt);
        }

        /**
         * 启动内容提示服务。
         */
        public void start() {}

        /**
         * 关闭内容提示服务。
         */
        public void stop() {
            // Immediate prompts are torn down first; a null bucket means there are none.
            int size = immediatelyBucket == null ? 0 : immediatelyBucket.size();
            Prompt item;
            for (int i = 0; i < size; i++) {
                item = immediatelyBucket.valueAt(i);
                if (item.isShowing()) {
                    handler.removeMessages(OPT_HIDE, item);
                    item.hide();
                }
                item.destroy();
            }
            if (immediatelyBucket != null) {
                immediatelyBucket.clear();
                immediatelyBucket = null;
            }

            // Walks backwards from tail through previous links, hiding any prompt still on screen
            // and destroying every node.
            while (tail != null) {
                item = tail;
                if (item.isShowing()) {
                    handler.removeMessages(OPT_HIDE, item);
                    item.hide();
                }
                tail = item.previous;
                item.previous = null;
                item.next = null;
                item.destroy();
            }
        }

        /**
         * 显示提示信息。
         */
        public void show(Prompt prompt, Prompt.Options options) {
            // Linking the manager lets doHide reach tail and the immediate bucket when the timer
            // fires.
            prompt.setManager(this);
            prompt.setOnPromptDismissListener(this);
            // Immediate prompts bypass the queue and may overlap the queued one on screen.
            if (options.immediately) {
                getImmediatelyBucket().put(prompt.hashCode(), prompt);
                handler.doShow(prompt);
            } else if (tail == null) {
                tail = prompt;
                handler.doShow(tail);
            } else {
                // Appended prompts wait until their predecessor's hide message shows them.
                Prompt current = tail;
                current.next = prompt;
                prompt.previous = current;
                tail = prompt;
            }
        }

    }

}
