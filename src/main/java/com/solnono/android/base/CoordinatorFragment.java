/*
 * Fragment whose base layout holds a CoordinatorLayout, driven by a ToolbarController built in
 * initData, and which takes part in the options menu.
 */
package com.solnono.android.base;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;

import com.solnono.android.R;

import unnamed.ToolbarController;

public abstract class CoordinatorFragment extends BaseFragment {

    private ToolbarController coordinator;

    public CoordinatorFragment() {
        // Without this, onCreateOptionsMenu below would never be called for this fragment.
        setHasOptionsMenu(true);
    }

    public ToolbarController getCoordinator(){
        return coordinator;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // A subclass that overrides initData must call super, or getCoordinator returns null.
        CoordinatorLayout coordinatorLayout = findViewIn(getRootView(),R.id.coordinatorLayout);
        coordinator = new ToolbarController(getActivity(),coordinatorLayout);
    }


    @Override
    public int getBaseLayoutId(){
        return R.layout.coordinator_floating;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // setDisplayOptions replaces every flag, so only the title stays and the home-as-up set in
        // BaseActivity is cleared.
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
        super.onCreateOptionsMenu(menu, inflater);
    }


}
