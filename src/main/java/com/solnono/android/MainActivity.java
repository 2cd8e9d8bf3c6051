/*
 * Hosts the app's bottom tabs, swapping one fragment per tab into the content frame as the radio
 * group's checked button changes, and runs start-up work once the layout is bound. initData
 * restores the last tab name, registers for broadcasts, wires the radio group to onCheckedChanged,
 * requests missing runtime permissions, checks for an upgrade and re-authenticates a stored
 * session. Tab changes flow from onCheckedChanged, or from broadcasts that check a button, into
 * switchTab, which keeps currentTab and currentFragment in step with the fragment shown. An
 * upgrade response opens a dialog whose upgrade button starts the download service.
 */
package com.solnono.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solnono.android.base.BaseActivity;
import com.solnono.android.base.BaseFragment;
import com.solnono.android.main.MainTab;
import com.solnono.android.net.response.ContentWrapper;
import com.solnono.android.net.response.VersionContent;
import com.solnono.android.net.response.account.LoginContent;
import com.solnono.android.ui.DService;
import com.solnono.android.ui.account.CheckUserActivity;
import com.solnono.android.ui.main.MainFragmentFinance;
import com.solnono.android.ui.main.MainFragmentHomePage;
import com.solnono.android.ui.main.MainFragmentMine;
import com.solnono.android.ui.main.MainFragmentSocial;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppKeys;
import unnamed.Analytics;
import unnamed.UserSession;
import unnamed.AccountApi;
import unnamed.VersionApi;
import unnamed.CommonDialog;
import unnamed.SuccessCallback;
import unnamed.PageName;
import unnamed.PushManager;

@PageName(value = "YQTTabBarViewPage")
public class MainActivity
        extends BaseActivity
        implements RadioGroup.OnCheckedChangeListener, BaseActivity.BroadcastListener {
    /**
     * Filled by MainActivity_ViewBinding, so these fields can't be private; each child button's
     * tag holds a MainTab name that onCheckedChanged reads.
     */
    @BindView(R.id.rgTabs)
    RadioGroup rgTabs;
    @BindView(R.id.txtUnread)
    TextView txtUnread;

    /**
     * Fragment last shown by switchTab; null until the first switch, which onBackPressed allows
     * for.
     */
    private BaseFragment currentFragment;

    private static final int permissionRequestCode = AppKeys.nextRequestCode();

    /**
     * Bundle key holding a MainTab name, read in initData to restore the tab.
     */
    private final String lastTabKey = "lastTab";

    /**
     * Name of the MainTab shown, or null before the first switch; switchTab compares against it to
     * skip reselecting and uses it as the tag to find the fragment to detach.
     */
    private String currentTab;

    /**
     * Kept in a field so startDownloadService can change the text of the dialog while it still
     * shows.
     */
    CommonDialog upgradeDialog;

    /**
     * With force false the dialog has cancel and upgrade buttons and any click dismisses it; with
     * force true only the upgrade button shows, it can't be cancelled, and a click starts the
     * download, then disables the button instead of dismissing, so the download can't be started
     * twice.
     */
    private void showUpgradeDialog(
            ContentWrapper<VersionContent> wrapper, final boolean force) {
        final VersionContent version = wrapper.getBody();
        upgradeDialog = new CommonDialog(this);
        upgradeDialog.setTitle(getString(R.string.main_activity_yqtUpgrade));
        upgradeDialog.setContent(version.getDescription());

        upgradeDialog.setButtonText(DialogInterface.BUTTON_NEGATIVE,
                getString(R.string.cancel));
        upgradeDialog.setButtonText(DialogInterface.BUTTON_POSITIVE,
                getString(R.string.upgrade));

        if (force) {
            upgradeDialog.setCancelable(false);

            upgradeDialog.setTitle(getString(R.string.main_activity_forceUpgrade));
            upgradeDialog.showButtons(new int[]{DialogInterface.BUTTON_POSITIVE});
            // If a cancel does arrive, the activity treats it as a back press rather than staying
            // usable without upgrading.
            upgradeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    MainActivity.this.onBackPressed();
                }
            });
        }

        // Fetched before the listener is built so the forced branch can disable it from inside the
        // click.
        final Button confirmButton = upgradeDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        upgradeDialog.setClickListener(new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialogInterface, int which) {
                // Reports the click to the analytics agent before handling it.
                VdsAgent.onClick(this, dialogInterface, which);
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    startDownloadService(version);
                }

                if (!force) {
                    dialogInterface.dismiss();
                } else {
                    confirmButton.setEnabled(false);
                }
            }
        });
        upgradeDialog.show();
    }

    /**
     * Passes the download URL, a fixed title and the version description to DService as extras.
     */
    private void startDownloadService(VersionContent content) {
        Intent intent = new Intent(this, DService.class);
        intent.putExtra("url", content.getDownloadUrl());
        intent.putExtra("title", "金橙更新");
        intent.putExtra("desc", content.getDescription());
        startService(intent);

        // From the click handler the dialog is still showing, since dismissal comes after this
        // call, so the text changes briefly for a normal upgrade and stays for a forced one.
        if (upgradeDialog != null && upgradeDialog.isShowing()) {
            upgradeDialog.setDescription("下载中...");
        }

    }

    /**
     * Appends the permission only when it is not granted; checkSelfPermission needs API 23, so
     * callers guard on SDK_INT.
     */
    @TargetApi(23)
    private void addPermissionIfDenied(String permission, ArrayList<String> list) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            list.add(permission);
        }
    }

    /**
     * With a stored session, sends its token to authenticate and, on success, replaces the stored
     * login with the response; without one nothing is sent.
     */
    private void refreshLogin() {
        AccountApi accountAPI = createService(AccountApi.class);
        if (UserSession.getInstance().getSession() != null) {
            enqueueCall(accountAPI.authenticate(UserSession.getInstance().getSession().getToken()),
                    new SuccessCallback<LoginContent>() {
                        @Override
                        public void call(LoginContent loginContent) {
                            UserSession.getInstance().saveLogin(loginContent);
                        }
                    });
        }
    }

    /**
     * Opens the dialog only when both the wrapper and its body are present; a failed request is
     * ignored.
     */
    private void checkForUpgrade() {
        VersionApi versionAPI = createService(VersionApi.class);
        versionAPI.getVersion("12001").enqueue(new Callback<ContentWrapper<VersionContent>>() {
            @Override
            public void onResponse(Call<ContentWrapper<VersionContent>> call,
                                   Response<ContentWrapper<VersionContent>> response) {
                if (response.body() != null && response.body().getBody() != null) {
                    // Status 1008 marks a forced upgrade
                    showUpgradeDialog(response.body(),
                            response.body().getStatus() == 1008);
                }
            }

            @Override
            public void onFailure(Call<ContentWrapper<VersionContent>> call, Throwable throwable) {

            }
        });
    }

    /**
     * Requests all missing permissions in one call, e.g. if only storage write is denied the array
     * has one entry; nothing is requested when all three are granted.
     */
    @TargetApi(23)
    private void requestMissingPermissions() {
        ArrayList<String> list = new ArrayList<>();
        addPermissionIfDenied("android.permission.READ_PHONE_STATE", list);
        addPermissionIfDenied("android.permission.READ_EXTERNAL_STORAGE", list);
        addPermissionIfDenied("android.permission.WRITE_EXTERNAL_STORAGE", list);
        if (list.size() > 0) {
            requestPermissions(list.toArray(new String[list.size()]), permissionRequestCode);
        }
    }

    @Override
    public void onBroadcast(Context context, Intent intent) {
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals("com.solmero.lender.SWITCH_MAIN_TAB")) {
                try {
                    // valueOf throws on a null or unknown name; the catch logs it and leaves the
                    // tab unchanged.
                    final MainTab tab = MainTab.valueOf(intent.getStringExtra("event"));
                    // Checking the button fires onCheckedChanged, so a broadcast switch still
                    // passes the login gate before switchTab.
                    rgTabs.post(new Runnable() {
                        @Override
                        public void run() {
                            rgTabs.check(tab.getId());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (intent.getAction().equals("solmero.com.action.LOGOUT")) {
                // Clicking the home button rather than calling switchTab routes through
                // onCheckedChanged like a user tap.
                findView(MainTab.HomePage.getId()).performClick();
            }
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        PushManager.getInstance().appStart(this);
        UserSession.getInstance().setNotificationEnabled(UserSession.getInstance().isNotificationEnabled());

        setTrackPageViews(false);

        // Restores the tab name before any click fires, so switchTab compares against it.
        if (currentTab == null && savedInstanceState != null) {
            currentTab = savedInstanceState.getString(lastTabKey);
        }

        // Registers this activity so onBroadcast starts receiving intents.
        addReceiver(this, this);

        // Set before the clicks below so they go through onCheckedChanged and switchTab.
        rgTabs.setOnCheckedChangeListener(this);

        findView(R.id.rbTabHome).performClick();
        // A saved tab is clicked after home so its fragment replaces home; otherwise home is
        // clicked again, which changes nothing since a checked radio button stays checked.
        if (savedInstanceState != null && savedInstanceState.getString(lastTabKey) != null) {
            currentTab = savedInstanceState.getString(lastTabKey);
            if (currentTab != null) {
                findView(MainTab.valueOf(currentTab).getId()).performClick();
            }
        } else {
            findView(R.id.rbTabHome).performClick();
        }

        // Runtime permission requests exist from API 23 on.
        if (Build.VERSION.SDK_INT >= 23) {
            requestMissingPermissions();
        }

        checkForUpgrade();
        refreshLogin();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * Detaches the shown fragment and adds the target on first use or reattaches it in one
     * transaction, so each tab keeps a single fragment tagged with its MainTab name. Returns early
     * for null or the tab already shown.
     */
    public void switchTab(MainTab tab) {
        if (tab == null || tab.name().equals(currentTab)) {
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment current = findFragment(currentTab);
        if (current != null && !current.isDetached()) {
            ft.detach(current);
        }

        // Looks up by tag first so a fragment the FragmentManager restored after recreation is
        // reused rather than duplicated.
        BaseFragment target = (BaseFragment) fm.findFragmentByTag(tab.name());
        if (target == null) {
            switch (tab) {
                case HomePage:
                    target = new MainFragmentHomePage();
                    break;
                case Social:
                    target = new MainFragmentSocial();
                    break;
                case Finance:
                    target = new MainFragmentFinance();
                    break;
                case Mine:
                    target = new MainFragmentMine();
                    break;
                default:
                    break;
            }
        }

        // A new fragment is added; one found by tag was detached earlier and is reattached below.
        if (!target.isAdded()) {
            ft.add(R.id.content_frame, target, tab.name());
        }

        if (target.isDetached()) {
            ft.attach(target);
        }

        currentFragment = target;

        // commitAllowingStateLoss lets the switch run even after state is saved, e.g. from a
        // broadcast while in the background, at the cost of the change being lost on restore.
        ft.show(target).commitAllowingStateLoss();

        currentTab = tab.name();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back leaves normally only when no fragment is set or the current one returns false from
     * shouldHideToolbar; otherwise the press is swallowed here.
     */
    @Override
    public void onBackPressed() {
        if (currentFragment == null || !currentFragment.shouldHideToolbar()) {
            super.onBackPressed();
        }
    }

    @Override
    @Instrumented
    public void onCheckedChanged(RadioGroup rg, int checkedId) {
        VdsAgent.onCheckedChanged(this, rg, checkedId);
        // The checked button's tag must be a MainTab name, or valueOf throws.
        MainTab tab = MainTab.valueOf(findView(checkedId).getTag().toString());
        // Mine needs a login: the check-user screen opens and home is checked back, which calls
        // this listener again for HomePage.
        if (tab == MainTab.Mine && !UserSession.getInstance().isLoggedIn()) {
            startActivityOf(CheckUserActivity.class);
            rgTabs.check(MainTab.HomePage.getId());
            return;
        }

        switchTab(tab);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Reports the app end with the page name of the last shown tab.
        Analytics.reportAppEnd(currentFragment.getPageName());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Shows one warning for any denial, whatever the request code; the break stops a dialog
        // per denied permission.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                showConfirmDialog(getString(R.string.permissionWarning),
                        getString(R.string.message_iKonw),
                        new DialogInterface.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(DialogInterface dialog, int which) {
                                VdsAgent.onClick(this, dialog, which);
                                dialog.dismiss();
                            }
                        });
                break;
            }
        }
    }
}
