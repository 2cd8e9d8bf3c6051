/*
 * Runs the settings screen: the notification switch, cache size and clearing, phone binding,
 * password change, help and about links, a server switch row and logout. initData sets the
 * sections from UserSession, shows the cache size and fills the account rows from local data, then
 * requests the profile. Both the profile response and a profile-update broadcast lead back into
 * refreshAccountRows. Clearing the cache needs a confirm dialog, runs on an io thread and then
 * resizes on the main thread. Choosing a different server logs the user out before the base URL
 * changes.
 */
package com.solnono.android.ui.account;

import android.Manifest.permission;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;

import butterknife.BindView;
import butterknife.OnClick;

import com.solnono.android.R;
import com.solnono.android.base.BaseActivity;
import com.solnono.android.common.util.EventUtil;
import com.solnono.android.common.util.GlobalEvent;
import com.solnono.android.common.util.UserUtils;
import com.solnono.android.net.URLChooser;
import com.solnono.android.net.response.EmptyContent;
import com.solnono.android.net.response.ErrorResponse;
import com.solnono.android.net.response.account.LoginContent;
import com.solnono.android.net.response.account.PersonaContent;
import com.solnono.android.ui.AboutActivity;
import com.solnono.android.widget.SettingsItem;

import retrofit2.Call;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import unnamed.AccountApi;
import unnamed.SuccessCallback;
import unnamed.FileUtils;
import unnamed.HelpPage;
import unnamed.PageName;
import unnamed.PersonaApi;
import unnamed.StringUtils;
import unnamed.UserSession;

/**
 * Implements BroadcastListener so that onBroadcast gets intents once initData registers this
 * activity through addReceiver.
 */
@PageName(value = "SettingViewPage")
public class SettingActivity extends BaseActivity implements BaseActivity.BroadcastListener {

    /**
     * These views are assigned by SettingActivity_ViewBinding and set back to null by its unbind.
     */
    @BindView(R.id.swNoti) Switch swNoti;
    @BindView(R.id.btnLogout) Button btnLogout;
    @BindView(R.id.siCache) SettingsItem siCache;
    @BindView(R.id.siPhone) SettingsItem siPhone;
    @BindView(R.id.siServer) SettingsItem siServer;
    @BindView(R.id.siChangePassword) SettingsItem siChangePassword;
    @BindView(R.id.layoutAccount) View layoutAccount;
    @BindView(R.id.layoutMessage) View layoutMessage;
    /**
     * Position in the R.array.server list. clickChangeServer recomputes it from URLChooser before
     * each dialog, and setServerType stores the picked position.
     */
    private int serverIndex = 0;
    /**
     * Account read from UserUtils. changePassword reads its main username, so it only matches what
     * the screen shows after initData or refreshAccountRows has run.
     */
    LoginContent.UserAccount userAccount;
    PersonaContent.Persona persona;

    /**
     * Below API 23 the check is skipped and true is returned. From API 23 on, the context's
     * current runtime grant decides.
     */
    private boolean hasPermission(String permission, Context context) {
        return Build.VERSION.SDK_INT < 23 || ContextCompat.checkSelfPermission(context, permission)
               == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * index is the position picked in the server list: 0, 1 and 2 select Product, D002 and D005. Any
     * other value only records the index and logs out. The session is cleared before the base URL
     * changes, so no login carries over to the new server.
     */
    private void setServerType(int index) {

        serverIndex = index;

        // clear login status
        UserSession.getInstance().logout();

        if (index == 0) {

            // update baseurl
            URLChooser.setBaseUrlType(URLChooser.BaseURLType.Product);

        } else if (index == 1) {

            // update baseurl
            URLChooser.setBaseUrlType(URLChooser.BaseURLType.D002);

        } else if (index == 2) {

            // update baseurl
            URLChooser.setBaseUrlType(URLChooser.BaseURLType.D005);

        }
    }

    /**
     * The argument is the null passed on from clearCacheFiles. This only recomputes and shows the
     * cache size after clearing.
     */
    private void onCacheCleaned(Object ignored) {
        showCacheSize();
    }

    /**
     * Runs on the io thread from clearCache. The external cache is cleared only when both read and
     * write storage permissions are held, while the internal cache is cleared in every case. The
     * null return is what map passes on to onCacheCleaned.
     */
    private Object clearCacheFiles(SettingActivity activity) {
        if (hasPermission(permission.READ_EXTERNAL_STORAGE, this)
            && hasPermission(permission.WRITE_EXTERNAL_STORAGE, this)) {
            FileUtils.clearExternalCache(this);
        }
        FileUtils.clearCache(this);
        return null;
    }

    /**
     * Does nothing for a guest. On success the persona is saved in UserSession and in the field,
     * then refreshAccountRows redraws the rows and re-reads persona from UserUtils.
     */
    private void loadPersona() {
        if (UserSession.getInstance().isLoggedIn()) {
            PersonaApi api = retrofit.create(PersonaApi.class);
            enqueueCall(api.getProfile(UserSession.getUserId()), new
                    SuccessCallback<PersonaContent>() {
                        @Override
                        public void call(PersonaContent content) {
                            UserSession.getInstance().savePersona(content.getAttributes());
                            persona = content.getAttributes();

                            refreshAccountRows();
                        }
                    });
        }
    }

    /**
     * Hides the server row, shows the account section when signed in and reloads the account and persona from
     * UserUtils. Without a main username, the phone row offers binding and the password row is
     * hidden. With one, the number is shown masked and the phone row is disabled.
     */
    private void refreshAccountRows() {
        siServer.setVisibility(View.GONE);

        userAccount = UserUtils.getInstance().getUserAccount();
        layoutAccount.setVisibility(UserSession.getInstance().isLoggedIn() ? View.VISIBLE : View.GONE);
        persona = UserUtils.getInstance().getPersona();
        if (userAccount == null || StringUtils.isEmpty(userAccount.getMainUsername())) {
            siPhone.setDescription(R.string.loginActivity_phone_not_bind);
            siChangePassword.setVisibility(View.GONE);
            siPhone.setEnabled(true);
        } else {
            siChangePassword.setVisibility(View.VISIBLE);
            siPhone.setDescription(StringUtils.maskPhoneNumber(userAccount.getMainUsername()));
            siPhone.setEnabled(false);
        }
    }

    /**
     * Adds the external cache folder only when it can be read. For example, 2 MB internal plus 3
     * MB external shows the formatted 5 MB. Any exception while sizing only prints the trace and
     * leaves the previous description in place.
     */
    private void showCacheSize() {
        try {

            long size = FileUtils.getFolderSize(this.getCacheDir());

            if (hasPermission(permission.READ_EXTERNAL_STORAGE, this)) {
                size += FileUtils.getFolderSize(this.getExternalCacheDir());
            }

            siCache.setDescription(FileUtils.formatSize(size));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached only from the positive button of the cleanCache dialog.
     */
    private void clearCache() {
        // clear the cache on an io thread, then refresh the shown size on the main thread
        Observable.just(this)
                .subscribeOn(Schedulers.io())
                .map(activity -> clearCacheFiles(activity))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> onCacheCleaned(result));
    }

    @Override
    public void onError(Call call, ErrorResponse errorResponse) {

    }

    @Override
    public void onBroadcast(Context context, Intent intent) {

        // Intents with no action are ignored. Only the profile-update action reloads the persona
        // from the server.
        if (intent == null || intent.getAction() == null) { return; }

        if (intent.getAction().equals("solmero.com.action.UPDATE_PROFILE")) {
            loadPersona();
        }

    }

    /**
     * Clearing waits for confirmation. The listener handed to createConfirmDialog decides what
     * each button does.
     */
    @OnClick(R.id.siCache) public void cleanCache() {
        String title = getString(R.string.xmlSetting_clearCache);
        String message = getString(R.string.xmlSetting_sureClearCache);
        String ok = getString(R.string.confirm);
        String cancel = getString(R.string.cancel);
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                // Only the positive button starts clearing. Any other button value just dismisses
                // the dialog.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    clearCache();
                }
                dialog.dismiss();
            }
        };
        createConfirmDialog(title, message, ok, cancel, okListener);
    }

    @OnClick(R.id.siHelp) public void help() {
        HelpPage.open(this);
    }

    /**
     * Uses the same main-username test as refreshAccountRows, so nothing happens while no username
     * is bound. The username is passed on as FindPasswordActivity.EXTRA_USERNAME.
     */
    @OnClick(R.id.siChangePassword) public void changePassword() {
        if ((userAccount != null) && !StringUtils.isEmpty(userAccount.getMainUsername())) {
            Intent intent = new Intent(this, FindPasswordActivity.class);
            intent.putExtra(FindPasswordActivity.EXTRA_USERNAME, userAccount.getMainUsername());
            startActivity(intent);
        }
    }

    /**
     * refreshAccountRows disables this row once a main username exists.
     */
    @OnClick(R.id.siPhone) public void bindPhone() {
        startActivityOf(BindPhoneCheckActivity.class);
    }

    @OnClick(R.id.siAbout) public void about() {
        startActivityOf(AboutActivity.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Registers the receiver first so that profile updates reach onBroadcast. Guests get the
        // logout button, the account section and the message section hidden.
        setTitle(R.string.xmlSetting_setting);
        addReceiver(this, this);
        if (!UserSession.getInstance().isLoggedIn()) {
            btnLogout.setVisibility(View.GONE);
            layoutAccount.setVisibility(View.GONE);
            layoutMessage.setVisibility(View.GONE);
        }
        // The saved state is applied before the listener is attached, so this setChecked does not
        // write back. After that, each toggle is saved to UserSession at once.
        swNoti.setChecked(UserSession.getInstance().isNotificationEnabled());
        swNoti.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UserSession.getInstance().setNotificationEnabled(isChecked);
            }
        });

        showCacheSize();

        userAccount = UserUtils.getInstance().getUserAccount();
        // The account rows are filled from local data first. loadPersona then
        // refreshes them again once the profile response arrives.
        refreshAccountRows();
        loadPersona();
    }

    /**
     * Maps the current base URL type back to its list position so the dialog preselects it. With
     * any other type, serverIndex keeps its last value. For example, on D002 the index is 1:
     * picking 1 only dismisses, while picking 0 logs out and switches to Product.
     */
    @OnClick(R.id.siServer) public void clickChangeServer() {
        if (URLChooser.getBaseUrlType() == URLChooser.BaseURLType.Product) {
            serverIndex = 0;
        } else if (URLChooser.getBaseUrlType() == URLChooser.BaseURLType.D002) {
            serverIndex = 1;
        } else if (URLChooser.getBaseUrlType() == URLChooser.BaseURLType.D005) {
            serverIndex = 2;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setSingleChoiceItems(R.array.server, serverIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Picking the server that is already selected keeps the session.
                if (serverIndex != which) {
                    setServerType(which);
                }
                dialog.dismiss();
            }
        }).create().show();
    }

    @OnClick(R.id.btnLogout) public void logout() {
        // Does nothing unless a session with a token exists. The server logout is queued with that
        // token before the local session is cleared. The event is then tracked and the screen
        // closed without waiting for the response.
        if (UserSession.getInstance().getSession() != null && UserSession.getInstance().getSession().getToken() != null) {
            enqueueCall(retrofit.create(AccountApi.class).logout(UserSession.getInstance().getSession().getToken()), new
                    SuccessCallback<EmptyContent>() {
                        @Override public void call(EmptyContent content) {
                        }
                    });
            UserSession.getInstance().logout();
            EventUtil.trackUsers(GlobalEvent.EventUsers.LOGOUT);
            onBackPressed();
        }
    }

}
