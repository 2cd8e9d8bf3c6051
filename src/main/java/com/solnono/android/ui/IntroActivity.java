/*
 * Entry screen for the guide: when the preferences already hold show_intro_page as true it opens
 * MainActivity and finishes, and otherwise it fills a ViewPager with the guide fragments. The
 * pager adapter reads this activity's fragments list directly, so that list must be built before
 * the adapter is set. Intro2Fragment.nextStep writes the flag this activity checks.
 */
package com.solnono.android.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import butterknife.BindView;

import com.solnono.android.MainActivity;
import com.solnono.android.R;
import com.solnono.android.base.BaseActivity;
import com.solnono.android.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import unnamed.PageName;
import unnamed.PreferenceStore;

@PageName(value = "GuidePage")
public class IntroActivity extends BaseActivity {
    @BindView(R.id.pager)
    ViewPager pager;

    List<BaseFragment> fragments;

    FragmentsPagerAdapter pagerAdapter;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // After the guide has been completed once, a start goes straight on to the main screen.
        if (PreferenceStore.getPreferences(this, "solnono").getBoolean("show_intro_page", false)) {
            startActivityOf(MainActivity.class);
            finish();
            // Returning skips the pager setup, which would otherwise run on an activity that is
            // already finishing.
            return;
        }
        fragments = new ArrayList<>();
        // Only one fragment is added, so the pager shows a single page.
        fragments.add(new Intro2Fragment());
        pagerAdapter = new FragmentsPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        // The guide offers no up navigation, and the null check avoids a NullPointerException when
        // the theme has no action bar.
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_intro;
    }

    /**
     * An inner class, so getCount and getItem can read fragments; each position indexes straight
     * into the list, one page per entry.
     */
    class FragmentsPagerAdapter extends FragmentPagerAdapter {
        public FragmentsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }
}
