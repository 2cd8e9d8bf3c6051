/*
 * Base fragment that wraps the subclass content layout inside a shared base layout with an
 * optional toolbar, which it makes the host activity's action bar. onCreateView builds and caches
 * that view tree; onViewCreated binds views, creates retrofit and the request manager, then runs
 * initData. Errors from requests are shown as message dialogs rather than toasts, and the loading
 * dialog uses the same counting as BaseActivity. Receiver calls go to the host BaseActivity, so
 * the host must be one.
 */
package com.solnono.android.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solnono.android.R;
import com.solnono.android.net.response.ContentWrapper;
import com.solnono.android.net.response.Entity;
import com.solnono.android.net.response.ErrorResponse;
import com.solnono.android.net.retrofit.ApiError;

import retrofit2.Call;
import retrofit2.Retrofit;

import unnamed.Analytics;
import unnamed.ApiClient;
import unnamed.SuccessCallback;
import unnamed.CommonDialog;
import unnamed.ErrorCallback;
import unnamed.LoadingDialog;
import unnamed.PageName;
import unnamed.RequestManager;

@Instrumented
public abstract class BaseFragment extends Fragment implements ErrorCallback, SuccessCallback {
    private RequestManager requestManager;
    private Dialog progressDialog;
    /**
     * Number of unmatched showProgress calls; the dialog closes only when this returns to zero.
     */
    private int progressCount;
    private String pageName;

    /**
     * Load the layout of subclass in this field.
     */
    private View rootView;
    private Toolbar toolbar;

    public Retrofit retrofit;


    /**
     * @return the toolbar
     */
    public Toolbar getToolbar() {
        return toolbar;
    }

    protected View getRootView(){
        return rootView;
    }

    public BaseActivity getBaseActivity() {
        // The cast throws ClassCastException if the host is not a BaseActivity.
        return (BaseActivity) getActivity();
    }

    public ActionBar getActionBar() {
        return getBaseActivity().getSupportActionBar();
    }

    public boolean shouldHideToolbar() {
        return false;
    }

    protected abstract int getContentLayoutId();

    /**
     * 该Fragment的根布局
     */
    public int getBaseLayoutId() {
        // Subclasses may return another base layout, as long as it keeps a rootContainer group for
        // the content.
        return R.layout.base_fragment;
    }


    /**
     * find view from the root view
     */
    public <V extends View> V findView(int id) {
        // Only works after onCreateView has set rootView.
        return (V) rootView.findViewById(id);
    }

    /**
     * find view from specific view
     */
    protected <V extends View> V findViewIn(View view, int id){
        return (V) view.findViewById(id);
    }


    public <F extends BaseFragment> F findFragment(String tag){
        return (F) getActivity().getSupportFragmentManager().findFragmentByTag(tag);
    }

    abstract protected void initData(Bundle savedInstanceState);


    /* --------------------------------------------- life cycle ------------------------------------------- */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Class<?> clazz = this.getClass();
        // A @PageName annotation overrides the simple class name for Analytics.
        PageName pageName = clazz.getAnnotation(PageName.class);
        if (pageName != null) {
            this.pageName = pageName.value();
        } else {
            this.pageName = clazz.getSimpleName();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // base view
        if (rootView != null)
            return rootView;
        rootView = inflater.inflate(getBaseLayoutId(), container, false);
        // content
        try {
            ViewGroup viewGroup = findViewIn(rootView,R.id.rootContainer);
            // A failure to inflate the content is printed and leaves just the base layout.
            inflater.inflate(getContentLayoutId(), viewGroup, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        toolbar = findViewIn(rootView,R.id.toolbar);
        if (toolbar != null) {
            // The title is cleared before the toolbar becomes the activity's action bar.
            toolbar.setTitle("");
            getBaseActivity().setSupportActionBar(toolbar);

        }
        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding uses the cached rootView, which is the same view passed in.
        ButterKnife.bind(this, rootView);
        // Exceptions here, including from initData, close the progress dialog and show
        // crashDialog, as in BaseActivity.
        try {
            retrofit = ApiClient.getRetrofit();
            requestManager = new RequestManager(this);
            initData(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
            hideLoading(true);
            showMessage(getString(R.string.crashDialog));
        }
    }

    // stub here,override it for sub-classes
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // remove all receivers
        removeReceiver(this);

    }

    @Override
    public void onPause() {
        VdsAgent.onFragmentPause(this);
        super.onPause();
        Analytics.trackPageEnd(getPageName());
    }

    @Override
    public void onResume() {
        VdsAgent.onFragmentResume(this);
        super.onResume();
        Analytics.trackPageStart(getPageName());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }


    /* -------------------------------------------------- delegation -------------------------------------- */
    public void removeReceiver(Object key) {
        getBaseActivity().removeReceiver(key);
    }

    public void addReceiver(Object key, BaseActivity.BroadcastListener receiver) {
        getBaseActivity().addReceiver(key, receiver);
    }

    /* ----------------------------------------errorCallback implement ----------------------------------*/
    public void handleError(Throwable t) {
        // The throwable's message, or the default API error text, reaches onError.
        ErrorResponse errorResponse = new ErrorResponse();
        // Unlike BaseActivity, a response object is always built, so onError here always has a
        // message to show.
        errorResponse.setMessage(RequestManager.orDefaultError(t == null ? null : t.getMessage()));
        if (t != null && t instanceof ApiError) {
            onError(((ApiError) t).getTag(), errorResponse);
        }else{
            onError(null, errorResponse);
        }
    }

    @Override
    public void call(Object o) {
        handleError((Throwable) o);
    }

    /* ---------------------------------------- ajax(enqueue request) ------------------------------------ */
    public <T extends Entity> void enqueueCall(Call<ContentWrapper<T>> call, SuccessCallback<T> callback) {
        // Works only after onViewCreated has created requestManager.
        requestManager.enqueue(call, callback);
    }

    @Override
    public void onError(Call call, ErrorResponse errorResponse) {
        try {
            // The loading dialog loses one count, then the message is shown in a dialog.
            hideLoading();
            showMessage(errorResponse.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /* ----------------------------------------- process dialog ---------------------------------------------- */
    private Dialog getProgressDialog() {
        if (progressDialog == null || !progressDialog.isShowing()) {
            // A showing dialog is reused; otherwise a new one is built on the host activity.
            progressDialog = new LoadingDialog(getBaseActivity());
        }
        return progressDialog;
    }

    public void showProgress(boolean cancelable) {
        Dialog dlg = getProgressDialog();
        dlg.setCancelable(cancelable);
        if (!dlg.isShowing()) {
            VdsAgent.showDialog(dlg);
        }
        // Example: two showProgress calls give 2; the dialog closes on the second
        // hideLoading(false), or at once with hideLoading(true).
        progressCount++;
    }

    public void hideLoading(boolean close) {
        progressCount--;
        if (close)
            progressCount = 0;
        else if (progressCount < 0)
            progressCount = 0;
        if (progressCount == 0 && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showLoading() {
        showProgress(true);
    }

    public void hideLoading() {
        hideLoading(false);
    }

    /* ----------------------------------------  dialog for this fragment ------------------------------ */
    public void showMessage(CharSequence prompt) {
        // Leads to showDialogWithDismiss with a null title, so the tipString title is used.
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
        CommonDialog dlg = new CommonDialog(getBaseActivity());
        if (title == null) {
            dlg.setTitle(getString(R.string.tipString));
        } else {
            dlg.setTitle(title);
        }
        // A String message is parsed as HTML; any other CharSequence is shown as given.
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

    /* --------------------------------------------activity ----------------------------------------- */
    public void startActivityOf(Class<? extends Activity> activity) {
        Intent intent = new Intent(getActivity(), activity);
        startActivity(intent);
    }

    /**
     * get third-part page name mapped
     */
    public String getPageName() {
        // Null until onCreate has run.
        return pageName;
    }

}
