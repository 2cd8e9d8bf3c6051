/*
 * Shows the user's own tab: nickname and avatar, favorite and like totals, settings and message
 * toolbar items, and a pager of the user's threads and favorites. In initData a logged-out user is
 * sent to CheckUserActivity with a home-tab switch broadcast, setup under needsInit runs once, and
 * the counts reload on every call. Persona data goes from the profile request into UserSession and
 * the persona field, then refreshProfile reads account and persona on an io thread and paints them
 * on the main thread. Login, logout and profile-update broadcasts refresh at once and reload the
 * persona five seconds later through handler.
 */
package com.solnono.android.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solnono.android.R;
import com.solnono.android.base.BaseActivity;
import com.solnono.android.base.MainPageFragment;
import com.solnono.android.common.util.UserUtils;
import com.solnono.android.main.MainTab;
import com.solnono.android.net.URLChooser;
import com.solnono.android.net.response.account.LoginContent;
import com.solnono.android.net.response.account.PersonaContent;
import com.solnono.android.ui.account.CheckUserActivity;
import com.solnono.android.ui.account.SettingActivity;
import com.solnono.android.ui.child.MyFavoriteFragment;
import com.solnono.android.ui.child.MyThreadFragment;
import com.solnono.android.ui.child.TotalCountResponse;
import com.solnono.android.ui.user.UserInfoActivity;
import com.solnono.android.widget.BadgeView;
import com.solnono.android.widget.WebViewActivity;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import unnamed.AccountBroadcasts;
import unnamed.CircleCropTransformation;
import unnamed.SuccessCallback;
import unnamed.Logger;
import unnamed.PageName;
import unnamed.PersonaApi;
import unnamed.SocialApi;
import unnamed.StringUtils;
import unnamed.UserSession;

@PageName(value = "MyViewPage")
public class MainFragmentMine extends MainPageFragment implements BaseActivity.BroadcastListener {

    @BindView(R.id.txtName) TextView txtName;
    @BindView(R.id.imageAvatar) ImageView imageAvatar;
    @BindView(R.id.tablayout) TabLayout tabLayout;
    @BindView(R.id.viewPager) ViewPager viewPager;
    @BindView(R.id.txtFavCount) TextView txtFavCount;
    @BindView(R.id.txtLikeCount) TextView txtLikeCount;
    BadgeView messageBadge;

    /**
     * Both are written by refreshProfile on an io thread and read back on the main thread; persona
     * is also set by loadPersona.
     */
    LoginContent.UserAccount userAccount;
    PersonaContent.Persona persona;
    MyFavoriteFragment favoriteFragment;
    MyThreadFragment threadFragment;
    boolean needsInit = true;

    Handler handler = new Handler();

    @OnClick(R.id.layoutMine)
    public void openUserInfo() {
        startActivityOf(UserInfoActivity.class);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_main_tab_mine;
    }

    @Override
    public int getBaseLayoutId() {
        return R.layout.coordinator_default_toolbar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu is not called, and the settings and
        // message items never reach the options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.setting_menu, menu);
        inflater.inflate(R.menu.message_menu, menu);

        final MenuItem messageItem = menu.findItem(R.id.actionbar_message);
        // Replaces the message item's icon with a custom layout; clicks on an action view do not
        // reach onOptionsItemSelected by themselves, so the listener below forwards them.
        MenuItemCompat.setActionView(messageItem, R.layout.actionbar_message);
        RelativeLayout notificationCount = (RelativeLayout) MenuItemCompat.getActionView(messageItem);
        notificationCount.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                onOptionsItemSelected(messageItem);
            }
        });

        TextView count = (TextView) notificationCount.findViewById(R.id.txtNumber);
        messageBadge = new BadgeView(getBaseActivity());
        messageBadge.setTargetView(count);
        messageBadge.setBadgeCount(0);
    }

    @Override
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        VdsAgent.onOptionsItemSelected(this, item);
        if (item.getItemId() == R.id.actionbar_setting) {
            startActivityOf(SettingActivity.class);
            VdsAgent.handleClickResult(new Boolean(true));
            return true;
        } else {
            if (item.getItemId() == R.id.actionbar_message) {
                // The message branch does not return early: its result comes from the base class,
                // while the settings branch always returns true.
                WebViewActivity.launch(getBaseActivity(), URLChooser.getWebUrl() + "/education/Messages", "消息");
            }
            boolean handled = super.onOptionsItemSelected(item);
            VdsAgent.handleClickResult(new Boolean(handled));
            return handled;
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        // The rest of initData still runs afterwards; loadPersona and loadCounts then skip their
        // requests through their own login and user id checks.
        if (!UserSession.getInstance().isLoggedIn()) {
            startActivityOf(CheckUserActivity.class);
            AccountBroadcasts.sendSwitchTabBroadcast(getBaseActivity(), MainTab.HomePage);
        }

        Toolbar tb = getToolbar();
        if (tb != null) {
            Menu menu = tb.getMenu();
            if (menu != null && menu.findItem(R.id.actionbar_setting) != null) {
                menu.findItem(R.id.actionbar_setting).setVisible(true);
            } else {
                tb.inflateMenu(R.menu.setting_menu);
            }

            if (menu != null && menu.findItem(R.id.actionbar_message) != null) {
                menu.findItem(R.id.actionbar_message).setVisible(true);
            } else {
                tb.inflateMenu(R.menu.message_menu);
            }
        }

        if (needsInit) {
            needsInit = false;

            getActionBar().setDisplayHomeAsUpEnabled(false);
            getCoordinator().setTitle(R.string.tab_mine);
            // Inside the needsInit guard, so addReceiver is called only once per fragment
            // instance.
            addReceiver(this, this);
            loadPersona();
            refreshProfile();

            // The two child fragments must exist before the adapter is set, because getItem
            // returns these fields rather than creating pages.
            favoriteFragment = new MyFavoriteFragment();
            threadFragment = new MyThreadFragment();
            viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager()));
            tabLayout.setupWithViewPager(viewPager);

        }
        // Outside the guard, so the totals are requested on every initData call.
        loadCounts();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (StringUtils.isEmpty(UserSession.getUserId())) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a persona reload still waiting from an account broadcast.
        handler.removeCallbacksAndMessages(null);
    }

    @Override public void onBroadcast(Context context, Intent intent) {
        if (intent == null) return;
        if (intent.getAction() == null) return;
        if (intent.getAction().equals("solmero.com.action.LOGIN") ||
            intent.getAction().equals("solmero.com.action.LOGOUT") ||
            intent.getAction().equals("solmero.com.action.UPDATE_PROFILE")) {
            // The persona request runs 5000 ms later, while refreshProfile runs at once from
            // whatever UserUtils holds now; several broadcasts in a row each queue their own
            // delayed reload.
            handler.postDelayed(new Runnable() {
                @Override public void run() {
                    loadPersona();
                }
            }, 5000);
            refreshProfile();
        }
    }

    private void refreshProfile() {
        // Emits one dummy item so the two reads in map run on the io scheduler; the mapped value
        // is null and the fields carry the data.
        Observable.just("")
            .subscribeOn(Schedulers.io())
            .map(new Func1<String, Object>() {
                @Override
                public Object call(String ignore) {
                    userAccount = UserUtils.getInstance().getUserAccount();
                    persona = UserUtils.getInstance().getPersona();
                    return null;
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(new Func1<Throwable, Object>() {
                @Override public Object call(Throwable throwable) {
                    return null;
                }
            })
            .subscribe(new SuccessCallback<Object>() {
                @Override public void call(Object ignore) {
                    // Exceptions while touching the views are only logged, for example if a view
                    // field was cleared before this result arrived.
                    try {
                        if (!StringUtils.isEmpty(UserSession.getInstance().getNickname())) {
                            txtName.setText(UserSession.getInstance().getNickname());
                        } else {
                            txtName.setText("");
                        }
                        if (persona != null && persona.getAvatarUrlLarge() != null) {
                            // Loads the large avatar as a circle-cropped bitmap, disk-cached for
                            // both source and result, with icon_mine shown while loading and on
                            // failure.
                            Glide.with(getBaseActivity())
                                .load(persona.getAvatarUrlLarge())
                                .asBitmap()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .transform(new BitmapTransformation[]{new CircleCropTransformation(getBaseActivity())})
                                .placeholder(R.mipmap.icon_mine)
                                .error(R.mipmap.icon_mine)
                                .centerCrop()
                                .into(imageAvatar);
                        } else {
                            imageAvatar.setImageResource(R.mipmap.icon_mine);
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
    }

    private void loadPersona() {
        // Does nothing when logged out, so the delayed reload queued by a logout broadcast makes
        // no request.
        if (UserSession.getInstance().isLoggedIn()) {
            PersonaApi personaApi = retrofit.create(PersonaApi.class);
            enqueueCall(personaApi.getProfile(UserSession.getUserId()),
                    new SuccessCallback<PersonaContent>() {
                        @Override
                        public void call(PersonaContent content) {
                            // The persona is stored in the session before refreshProfile runs, and
                            // refreshProfile then reads the persona again through UserUtils on the
                            // io thread.
                            UserSession.getInstance().savePersona(content.getAttributes());
                            persona = content.getAttributes();
                            refreshProfile();
                        }
                    }
            );
        }
    }

    private void loadCounts() {
        // An empty or missing user id skips both requests and leaves the count views as they were.
        if (StringUtils.isEmpty(UserSession.getUserId())) {
            return;
        }
        SocialApi api = getBaseActivity().createService(SocialApi.class);

        enqueueCall(api.getFavoritesTotalCount(UserSession.getUserId()), new SuccessCallback<TotalCountResponse>() {
            @Override
            public void call(TotalCountResponse response) {
                // Concatenating with an empty string hands setText a CharSequence, so a numeric
                // total such as 12 shows as 12 rather than being taken as a string resource id.
                txtFavCount.setText("" + response.getTotal());
            }
        });

        enqueueCall(api.getLikedTotalCount(UserSession.getUserId()), new SuccessCallback<TotalCountResponse>() {
            @Override
            public void call(TotalCountResponse response) {
                txtLikeCount.setText("" + response.getTotal());
            }
        });
    }

    //set up viewpager with two fragments: favorite/thread
    class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Fixed at two pages: position 0 is the thread list and position 1 the favorites.
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the same two instances each time; FragmentPagerAdapter calls getItem only
            // when the child fragment manager has no fragment yet for that position.
            return (position == 0) ? threadFragment : favoriteFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same order as getItem, thread title first and favorites title
            // second; any other position falls back to the base title.
            if (position == 0) {
                return "帖子";
            } else if (position == 1) {
                return "收藏";
            } else {
                return super.getPageTitle(position);
            }
        }
    }
}
