/*
 * Links each tab to the id of its radio button; the constants come in the order home, social,
 * finance, mine.
 */
package com.solnono.android.main;

import com.solnono.android.R;

/**
 * The main screen's tabs. Each radio button carries its tab's name as its tag.
 */
public enum MainTab {
    HomePage(R.id.rbTabHome),
    Social(R.id.rbTabSocial),
    Finance(R.id.rbTabFinance),
    Mine(R.id.rbTabMine);

    private final int id;

    MainTab(int id) {
        this.id = id;
    }

    /**
     * The id of the tab's radio button.
     */
    public int getId() {
        return id;
    }
}
