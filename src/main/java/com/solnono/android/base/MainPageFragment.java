/*
 * Coordinator-based fragment type for the main pages, adding no behavior.
 */
package com.solnono.android.base;

public abstract class MainPageFragment extends CoordinatorFragment {
}
