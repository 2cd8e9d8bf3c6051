/*
 * A bar of menu titles above one shared list that shows the items of whichever menu is open. The
 * setters only store settings, which are read later. setmMenuItems uses mMenuCount, showDivider
 * and the default titles to build the titles. open reads showCheck, mShowCount and the selector
 * each time a menu opens. Tapping a title toggles its menu. Tapping an item records it as that
 * menu's checked item, writes it into the title, closes the list and calls the listener with the
 * view, the position and the menu index. openMenu links these steps: it decides which item list
 * and which title a selection belongs to.
 */
package com.solnono.android.widget.dropdown;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solnono.android.R;

import java.util.List;

import unnamed.Logger;
import unnamed.OnMenuSelectedListener;

/**
 * A row of menu titles; a tap on one opens its list of items below the row, at most
 * mShowCount rows high. Picking an item puts it in the title, closes the list and tells the
 * listener. The menus are built by setmMenuItems, so the other settings go first.
 */
public class DropDownMenu extends LinearLayout {

    private int mMenuCount;
    /**
     * Most rows the list shows before it scrolls; 0 or less means no limit.
     */
    private int mShowCount;
    private boolean showCheck;
    private boolean showDivider;
    private boolean isDebug;
    private int mMenuListSelectorRes;
    private String[] defaultMenuTitle;
    /**
     * One item array per menu, indexed like the titles; it needs at least mMenuCount entries for
     * every title to open.
     */
    private List<String[]> mMenuItems;
    private OnMenuSelectedListener menuSelectedListener;

    private final LinearLayout titleBar;
    private final ListView listView;
    /**
     * Empty until setmMenuItems runs, so close called before then loops over nothing.
     */
    private TextView[] titleViews = new TextView[0];
    /**
     * Position of the checked item in each menu; every entry starts at 0, the first item.
     */
    private int[] checkedItems = new int[0];
    /** The menu whose list is open, -1 when closed. */
    private int openMenu = -1;

    public DropDownMenu(Context context) {
        this(context, null);
    }

    public DropDownMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflated into this view, providing the title bar and the list that are looked up next.
        LayoutInflater.from(context).inflate(R.layout.dropdown_menu, this, true);
        titleBar = (LinearLayout) findViewById(R.id.dropdownTitles);
        listView = (ListView) findViewById(R.id.dropdownList);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(view, position);
            }
        });
    }

    public void setmMenuCount(int menuCount) {
        this.mMenuCount = menuCount;
    }

    public void setmShowCount(int showCount) {
        this.mShowCount = showCount;
    }

    public void setShowCheck(boolean showCheck) {
        this.showCheck = showCheck;
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }

    public void setIsDebug(boolean isDebug) {
        this.isDebug = isDebug;
    }

    public void setmMenuListSelectorRes(int selectorRes) {
        this.mMenuListSelectorRes = selectorRes;
    }

    public void setDefaultMenuTitle(String[] titles) {
        this.defaultMenuTitle = titles;
    }

    public void setMenuSelectedListener(OnMenuSelectedListener listener) {
        this.menuSelectedListener = listener;
    }

    /**
     * Builds mMenuCount titles for the given item lists, each titled from the default titles and
     * with its first item checked.
     */
    public void setmMenuItems(List<String[]> menuItems) {
        this.mMenuItems = menuItems;
        // Closed before rebuilding, so no list stays open for a menu that is about to be replaced.
        close();
        titleBar.removeAllViews();
        titleViews = new TextView[mMenuCount];
        checkedItems = new int[mMenuCount];
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < mMenuCount; i++) {
            // Dividers go only between titles, so n menus get n-1 dividers.
            if (showDivider && i > 0) {
                inflater.inflate(R.layout.dropdown_menu_divider, titleBar, true);
            }
            TextView title = (TextView) inflater.inflate(R.layout.dropdown_menu_title, titleBar, false);
            // Menus beyond the end of the default titles array get an empty title.
            title.setText(defaultMenuTitle != null && i < defaultMenuTitle.length ? defaultMenuTitle[i] : "");
            // Copied to a final local so that each listener keeps its own menu index.
            final int menu = i;
            title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the open menu's title closes it; a tap on any other title switches
                    // straight to that menu.
                    if (openMenu == menu) {
                        close();
                    } else {
                        open(menu);
                    }
                }
            });
            titleBar.addView(title);
            titleViews[i] = title;
        }
    }

    private void open(int menu) {
        String[] items = mMenuItems.get(menu);
        // A new adapter each time, so the shared list always shows the menu just opened.
        listView.setAdapter(new ArrayAdapter<>(getContext(),
                showCheck ? R.layout.dropdown_menu_item_check : R.layout.dropdown_menu_item, items));
        listView.setChoiceMode(showCheck ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
        if (showCheck) {
            // Restores this menu's last choice, which the shared list lost when another menu's
            // adapter was set.
            listView.setItemChecked(checkedItems[menu], true);
        }
        if (mMenuListSelectorRes != 0) {
            listView.setSelector(mMenuListSelectorRes);
        }
        // With 10 items and mShowCount 4 the list is 4 rows high; with 3 items it is 3; the height
        // is the rows times the item height dimension.
        int rows = mShowCount > 0 ? Math.min(items.length, mShowCount) : items.length;
        LayoutParams params = (LayoutParams) listView.getLayoutParams();
        params.height = rows * getResources().getDimensionPixelSize(R.dimen.dropdown_item_height);
        listView.setLayoutParams(params);
        listView.setVisibility(VISIBLE);
        // Only the open menu's title is marked as selected.
        for (int i = 0; i < titleViews.length; i++) {
            titleViews[i].setSelected(i == menu);
        }
        openMenu = menu;
    }

    private void close() {
        listView.setVisibility(GONE);
        for (TextView title : titleViews) {
            title.setSelected(false);
        }
        openMenu = -1;
    }

    private void select(View view, int position) {
        // Read before close, which resets openMenu to -1.
        int menu = openMenu;
        checkedItems[menu] = position;
        // The title now shows the picked item in place of its default text.
        titleViews[menu].setText(mMenuItems.get(menu)[position]);
        close();
        if (isDebug) {
            Logger.logInfo("DropDownMenu", "menu " + menu + " item " + position);
        }
        if (menuSelectedListener != null) {
            menuSelectedListener.onMenuItemSelected(view, position, menu);
        }
    }
}
