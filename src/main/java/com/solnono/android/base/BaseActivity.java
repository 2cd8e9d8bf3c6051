/*
 * Base screen for the app's activities. onCreate inflates the subclass layout, names the page from
 * @PageName or the class name, sets up an optional toolbar, binds views and creates the request
 * manager, then runs initData and turns any exception into a crash dialog. Requests go through
 * enqueueCall, and failures come back through handleError or onError, which hide the loading
 * dialog and show a toast. A counted loading dialog, HTML-aware message dialogs and a weakly held
 * set of broadcast listeners are shared with BaseFragment, which registers its receivers here.
 * onDestroy unregisters both receivers, calls cancelAll on the request manager and dismisses the
 * dialog.
 */
package com.solnono.android.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.ButterKnife;

import com.solmero.android.widgets.popup.SmartToast;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.message.PushAgent;
import com.solnono.android.R;
import com.solnono.android.net.response.ContentWrapper;
import com.solnono.android.net.response.Entity;
import com.solnono.android.net.response.ErrorResponse;
import com.solnono.android.net.retrofit.ApiError;
import com.solnono.android.widget.ErrorDialog;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import retrofit2.Call;
import retrofit2.Retrofit;

import unnamed.Analytics;
import unnamed.BroadcastSender;
import unnamed.SuccessCallback;
import unnamed.ApiClient;
import unnamed.CommonDialog;
import unnamed.ErrorCallback;
import unnamed.LoadingDialog;
import unnamed.PageName;
import unnamed.RequestManager;
import unnamed.UserSession;

public abstract class BaseActivity extends AppCompatActivity implements ErrorCallback, SuccessCallback {

    private NetworkStateReceiver networkReceiver;
    private BroadcastDispatcher dispatcher;
    private RequestManager requestManager;
    private Dialog progressDialog;
    /**
     * Number of unmatched showProgressDialog calls; the dialog is dismissed only when this falls
     * back to zero.
     */
    private int progressCount;
    /**
     * Set in onCreate and reported to Analytics in onResume and onPause.
     */
    private String pageName;

    /**
     * The map holds its keys weakly and each listener through a WeakReference, so registering
     * keeps neither alive; once a key is collected its entry drops out.
     */
    private Map<Object, WeakReference<BroadcastListener>> receivers = new WeakHashMap<>();
    /**
     * Controls only the page start and end events; pauseActivity and resumeActivity are reported
     * either way.
     */
    private boolean trackPageViews = true;

    /**
     * Assigned in onCreate; createService reads it, so it fails if called before then.
     */
    public Retrofit retrofit;
    /**
     * Created in onCreate, so it is bound to the main thread's looper.
     */
    public Handler handler;

    /* ---------------------------------------- Network ------------------------------------------------- */

    /**
     * 检测网络是否连接
     */
    protected void onNetworkChanged(boolean available) {
        // Only the available case is forwarded here; a lost connection is shown by the toast in
        // NetworkStateReceiver.
        if (available) {
            onNetworkAvailable();
        }
    }

    /**
     * do something while the network was detected been available(连接可用)
     */
    protected void onNetworkAvailable() {

    }

    private void registerNetworkReceiver() {
        // The null check means repeated calls register one receiver only.
        if (networkReceiver == null) {
            networkReceiver = new NetworkStateReceiver();
            IntentFilter filter = new IntentFilter("com.solmero.lender.NETWORK_STATE_CHANGED");
            BroadcastSender.register(this, networkReceiver, filter);
        }
    }

    private void unregisterReceivers() {
        BroadcastSender.unregister(this, networkReceiver);
        BroadcastSender.unregister(this, dispatcher);
    }

    /* -------------------------------------- Process Dialog -------------------------------------------- */

    private Dialog getProgressDialog() {
        // A dialog that is already showing is reused, so nested calls share one window; a missing
        // or dismissed one is replaced by a new LoadingDialog.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new LoadingDialog(this);
        }
        return progressDialog;
    }

    public void showProgressDialog(boolean cancelable) {
        Dialog dlg = getProgressDialog();
        dlg.setCancelable(cancelable);
        // A finishing activity gets no dialog, but the count still rises so that the matching hide
        // keeps the count balanced.
        if (!isFinishing()) {
            if (!dlg.isShowing()) {
                VdsAgent.showDialog(dlg);
            }
        }
        progressCount++;
    }

    public void hideProgressDialog(boolean close) {
        // Example: two shows leave the count at 2; the first hide(false) makes it 1 and the dialog
        // stays; the second makes it 0 and dismisses it. hide(true) goes straight to 0, and an
        // extra hide at 0 is clamped back from -1.
        progressCount--;
        if (close)
            progressCount = 0;
        else if (progressCount < 0)
            progressCount = 0;
        if (progressCount == 0 && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Always cancelable; pair each call with one hideLoading.
     */
    public void showLoading() {
        showProgressDialog(true);
    }

    public void hideLoading() {
        hideProgressDialog(false);
    }


    /**
     * Shows the dialog at once and also returns it, so the caller can dismiss it later.
     */
    public Dialog createConfirmDialog(CharSequence title, CharSequence message, CharSequence positiveButtonText, CharSequence negativeButtonText, DialogInterface.OnClickListener clickListener) {
        CommonDialog dlg = new CommonDialog(this);
        if (!TextUtils.isEmpty(title))
            dlg.setTitle(title);
        // A plain String is parsed as HTML, while a Spanned or other CharSequence is shown as
        // given.
        if (message instanceof String){
            dlg.setContent(Html.fromHtml(message.toString()));
        }
        else{
            dlg.setContent(message);
        }
        dlg.showButtons(DialogInterface.BUTTON_POSITIVE);
        // A null button text leaves that button's text as the dialog sets it.
        if (positiveButtonText != null)
            dlg.setButtonText(DialogInterface.BUTTON_POSITIVE, positiveButtonText);
        if (negativeButtonText != null)
            dlg.setButtonText(DialogInterface.BUTTON_NEGATIVE, negativeButtonText);
        dlg.setClickListener(clickListener);
        dlg.show();
        return dlg;
    }


    /**
     * find view,save the code of (View)findViewById(id)
     */
    public <V extends View> V findView(int id) {
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // where the result is assigned.
        return (V) findViewById(id);
    }


    /**
     * find fragment by tab,save the code of getSupportFragmentManager().findFragmentByTag(tag)
     */
    public <F extends BaseFragment> F findFragment(String tag){
        return (F) getSupportFragmentManager().findFragmentByTag(tag);
    }



    /**
     * Init data(do something once) ,like get some arguments from intent.
     * This function will be called once the activity is created.
     */
    protected abstract void initData(Bundle savedInstanceState);

    /* --------------------------------------- Message Prompt ----------------------------------------- */
    public void showMessage(CharSequence prompt) {
        // Goes through showConfirmDialog and showTitledDialog to showDialogWithDismiss, with a
        // null title and a button that only dismisses.
        showConfirmDialog(prompt, getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                dialog.dismiss();
            }
        });
    }

    public void showConfirmDialog(CharSequence message, CharSequence buttonText,
                                  DialogInterface.OnClickListener clickListener) {
        showTitledDialog(null, message, buttonText, clickListener);
    }

    public void showTitledDialog(CharSequence title, CharSequence mesage, CharSequence buttonText,
                                 DialogInterface.OnClickListener clickListener) {
        showDialogWithDismiss(title, mesage, buttonText, clickListener, null);
    }

    public void showDialogWithDismiss(CharSequence title, CharSequence mesage, CharSequence buttonText,
                                      DialogInterface.OnClickListener clickListener, DialogInterface.OnDismissListener dismissListener) {
        CommonDialog dlg = new CommonDialog(this);
        // A null title falls back to the tipString resource; an empty string is kept as given.
        if(title == null){
            dlg.setTitle(getString(R.string.tipString));
        }else {
            dlg.setTitle(title);
        }
        if (mesage instanceof String) {
            dlg.setContent(Html.fromHtml(mesage.toString()));
        } else
            dlg.setContent(mesage);
        dlg.showButtons(DialogInterface.BUTTON_POSITIVE);
        dlg.setButtonText(DialogInterface.BUTTON_POSITIVE, buttonText);
        dlg.setClickListener(clickListener);
        if (dismissListener != null) {
            dlg.setOnDismissListener(dismissListener);
        }
        dlg.show();
    }

    /* ------------------------------------------- Activity --------------------------------------- */

    public void startActivityOf(Class<? extends Activity> activity) {
        Intent intent = new Intent(this, activity);
        startActivity(intent);
    }

    /* ------------------------------------ broadcast ------------------------------------------ */
    public interface BroadcastListener {

        void onBroadcast(Context context, Intent intent);
    }


    /**
     * The key must be the same object that was passed to addReceiver, since the map compares keys
     * with equals.
     */
    public void removeReceiver(Object key) {
        receivers.remove(key);
    }

    public void addReceiver(Object key, BroadcastListener receiver) {
        // The dispatcher is created and registered on the first addReceiver for the four actions
        // below; later calls only add entries to the map.
        if (dispatcher == null) {
            dispatcher = new BroadcastDispatcher();
            IntentFilter filter = new IntentFilter();
            filter.addAction("solmero.com.action.LOGIN");
            filter.addAction("solmero.com.action.LOGOUT");
            filter.addAction("solmero.com.action.UPDATE_PROFILE");
            filter.addAction("com.solmero.lender.SWITCH_MAIN_TAB");
            BroadcastSender.register(this, dispatcher, filter);
        }
        // Putting the same key again replaces its earlier listener.
        receivers.put(key, new WeakReference<>(receiver));
    }

    /*----------------------------implement ErrorCallback ----------------------------------*/
    public void handleError(Throwable t) {
        // Both branches pass a null response, so onError shows its fallback toast for any
        // throwable; an ApiError only adds its tag.
        if (t != null && t instanceof ApiError) {
            onError(((ApiError) t).getTag(), null);
        }else{
            onError(null,null);
        }
    }

    @Override
    public void call(Object o) {
        // Any argument that is not a Throwable throws ClassCastException here.
        handleError((Throwable) o);
    }

    /* ---------------------------------------- ajax(enqueue request) ------------------------------------ */
    public <T extends Entity> void enqueueCall(Call<ContentWrapper<T>> call, SuccessCallback<T> callback) {
        // requestManager is created in onCreate before initData, so calls from initData onward can
        // use it.
        requestManager.enqueue(call, callback);
    }

    @Override
    public void onError(Call call, ErrorResponse errorResponse) {
        try {
            // The loading dialog loses one count on each error; the toast appears whether or not
            // the dialog closes.
            hideLoading();
            new ErrorDialog(this);
            if (errorResponse != null) {
                // Status 2018 logs the user out before the message is shown.
                if (errorResponse.getStatus() == 2018) {
                    UserSession.getInstance().logout();

                }
                else if (errorResponse.getStatus() >= 2000 && errorResponse.getStatus() > 3000) {


                }
                // Every non-null response shows its message as a toast.
                SmartToast.show(this, errorResponse.getMessage());
            }
            else {
                // Used when no response is given, which is every error that comes through
                // handleError.
                SmartToast.show(this, "\u672a\u77e5\u9519\u8bef");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* ---------------------------------------------------------------------------------------------*/
    public <T> T createService(Class<T> serviceClass) {
        return retrofit.create(serviceClass);
    }

    // set true by default
    public void setTrackPageViews(boolean trackPageViews) {
        this.trackPageViews = trackPageViews;
    }

    private class NetworkStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "available" extra counts as no connection.
            if (intent.getBooleanExtra("available", false))
                onNetworkChanged(true);
            else {
                onNetworkChanged(false);
                SmartToast.show(BaseActivity.this, R.string.errorInternetConnectivity);
            }
        }
    }

    private class BroadcastDispatcher extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Entries whose listener has already been collected are skipped, and every other
            // listener gets the same intent.
            Iterator<Object> iterator = receivers.keySet().iterator();
            WeakReference<BroadcastListener> listenerWeakReference;
            BroadcastListener listener;
            while (iterator.hasNext()) {
                listenerWeakReference = receivers.get(iterator.next());
                if (listenerWeakReference != null && listenerWeakReference.get() != null) {
                    listener = listenerWeakReference.get();
                    listener.onBroadcast(context, intent);
                }
            }
        }
    }

    /* ---------------------------------------- lifecycle ------------------------------------------ */
    protected abstract int getLayoutId();


    /**
     * Get third-part page name mapped for the activity.
     * Override it if you want to configure page name for the activity.
     */
    public String getPageName() {
        // Null until onCreate has run.
        return pageName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        // Steps here run in order: services and retrofit first, then the layout, then the page
        // name, toolbar and view binding, and initData last, so it can use views and requests.
        PushAgent.getInstance(this).onAppStart();
        // Ready before the content, whose <fragment> tags may create services as they inflate.
        retrofit = ApiClient.getRetrofit();
        // The layout is inflated with no parent and then set as the content view.
        View rootView = this.getLayoutInflater().inflate(getLayoutId(), null);
        setContentView(rootView);
        Class<?> clazz = this.getClass();
        // A @PageName annotation overrides the simple class name as the analytics name.
        PageName pageName = clazz.getAnnotation(PageName.class);
        if (pageName != null) {
            this.pageName = pageName.value();
        } else {
            this.pageName = clazz.getSimpleName();
        }

        Toolbar toolbar = findView(R.id.toolbar);
        if (toolbar != null) {
            // Only a layout with a toolbar id gets it as the action bar; otherwise the theme's
            // action bar, if any, is configured below.
            setSupportActionBar(toolbar);
        }
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        // bind view
        ButterKnife.bind(this, rootView);

        // prepare request
        requestManager = new RequestManager(this);

        try {
            initData(savedInstanceState);
        } catch (Exception e) {
            // Passing true resets the count, so a dialog shown before the failure is closed.
            hideProgressDialog(true);
            showMessage(getString(R.string.crashDialog));
        }
        // Registered after initData, so network events reach the subclass only once its data is
        // set up.
        registerNetworkReceiver();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Every subclass gets the global menu; the action bar shadow is removed.
        getMenuInflater().inflate(R.menu.global, menu);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setElevation(0f);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Cleanup runs after super.onDestroy; any failure in it is printed and does not stop the
        // activity from being destroyed.
        super.onDestroy();
        try {
            unregisterReceivers();
            requestManager.cancelAll();

            if (progressDialog != null)
                progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        VdsAgent.onOptionsItemSelected(this, item);
        // The toolbar's up button acts like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            VdsAgent.handleClickResult(new Boolean(true));
            return true;
        }
        boolean handled = super.onOptionsItemSelected(item);
        VdsAgent.handleClickResult(new Boolean(handled));
        return handled;
    }

    // 监听activity的onResume, onPause事件
    @Override
    public void onPause() {
        super.onPause();
        Analytics.pauseActivity(this);
        // The page end and start events use the name set in onCreate.
        if (trackPageViews) {
            Analytics.trackPageEnd(getPageName());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.resumeActivity(this);
        // Matches the trackPageEnd call in onPause for the same page name.
        if (trackPageViews) {
            Analytics.trackPageStart(getPageName());
        }
    }


}
