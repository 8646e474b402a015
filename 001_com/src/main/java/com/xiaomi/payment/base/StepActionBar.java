package com.xiaomi.payment.base;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.SpinnerAdapter;

/**
 * A step's action bar: the activity's own bar, plus the framework's indeterminate progress in it
 * (setProgressBarIndeterminateVisibility), which a step shows while its page loads.
 */
public class StepActionBar extends ActionBar {

    private final Activity mActivity;
    private final ActionBar mBar;

    /**
     * Made by StepFragment.getMiuiActionBar, a new wrapper on each call. It keeps no state of its
     * own, so any two wrappers of one activity act on the same bar.
     */
    StepActionBar(Activity activity, ActionBar bar) {
        mActivity = activity;
        mBar = bar;
    }

    public void setProgressBarIndeterminateVisibility(boolean visible) {
        // Goes to the activity's window, not the bar. It shows only if the window got the
        // indeterminate-progress feature before its content was set
        // (StepFragment.requestWindowFeature).
        mActivity.setProgressBarIndeterminateVisibility(visible);
    }

    /**
     * Every member below hands the call on to the activity's bar unchanged, so reading back gives
     * what that bar holds.
     */
    @Override public Context getThemedContext() { return mBar.getThemedContext(); }
    @Override public void setHomeButtonEnabled(boolean enabled) { mBar.setHomeButtonEnabled(enabled); }
    @Override public void setCustomView(View a0) { mBar.setCustomView(a0); }
    @Override public void setCustomView(View a0, LayoutParams a1) { mBar.setCustomView(a0, a1); }
    /**
     * A layout resource, inflated by the wrapped bar.
     */
    @Override public void setCustomView(int a0) { mBar.setCustomView(a0); }
    @Override public void setIcon(int a0) { mBar.setIcon(a0); }
    @Override public void setIcon(Drawable a0) { mBar.setIcon(a0); }
    @Override public void setLogo(int a0) { mBar.setLogo(a0); }
    @Override public void setLogo(Drawable a0) { mBar.setLogo(a0); }
    @Override public void setListNavigationCallbacks(SpinnerAdapter a0, OnNavigationListener a1) { mBar.setListNavigationCallbacks(a0, a1); }
    @Override public void setSelectedNavigationItem(int a0) { mBar.setSelectedNavigationItem(a0); }
    @Override public int getSelectedNavigationIndex() { return mBar.getSelectedNavigationIndex(); }
    @Override public int getNavigationItemCount() { return mBar.getNavigationItemCount(); }
    @Override public void setTitle(CharSequence a0) { mBar.setTitle(a0); }
    @Override public void setTitle(int a0) { mBar.setTitle(a0); }
    @Override public void setSubtitle(CharSequence a0) { mBar.setSubtitle(a0); }
    @Override public void setSubtitle(int a0) { mBar.setSubtitle(a0); }
    /**
     * The second value is a mask: only its bits change. With (DISPLAY_SHOW_TITLE,
     * DISPLAY_SHOW_TITLE | DISPLAY_SHOW_HOME) the title shows, home hides and every other option
     * stays.
     */
    @Override public void setDisplayOptions(int a0) { mBar.setDisplayOptions(a0); }
    @Override public void setDisplayOptions(int a0, int a1) { mBar.setDisplayOptions(a0, a1); }
    @Override public void setDisplayUseLogoEnabled(boolean a0) { mBar.setDisplayUseLogoEnabled(a0); }
    @Override public void setDisplayShowHomeEnabled(boolean a0) { mBar.setDisplayShowHomeEnabled(a0); }
    @Override public void setDisplayHomeAsUpEnabled(boolean a0) { mBar.setDisplayHomeAsUpEnabled(a0); }
    @Override public void setDisplayShowTitleEnabled(boolean a0) { mBar.setDisplayShowTitleEnabled(a0); }
    @Override public void setDisplayShowCustomEnabled(boolean a0) { mBar.setDisplayShowCustomEnabled(a0); }
    @Override public void setBackgroundDrawable(Drawable a0) { mBar.setBackgroundDrawable(a0); }
    @Override public View getCustomView() { return mBar.getCustomView(); }
    @Override public CharSequence getTitle() { return mBar.getTitle(); }
    @Override public CharSequence getSubtitle() { return mBar.getSubtitle(); }
    @Override public int getNavigationMode() { return mBar.getNavigationMode(); }
    @Override public void setNavigationMode(int a0) { mBar.setNavigationMode(a0); }
    @Override public int getDisplayOptions() { return mBar.getDisplayOptions(); }
    /**
     * Tabs are made by the wrapped bar, so one made here can also go to that bar directly.
     */
    @Override public Tab newTab() { return mBar.newTab(); }
    @Override public void addTab(Tab a0) { mBar.addTab(a0); }
    /**
     * The flag says whether the added tab becomes the selected one.
     */
    @Override public void addTab(Tab a0, boolean a1) { mBar.addTab(a0, a1); }
    /**
     * The number is the tab's position among the existing tabs.
     */
    @Override public void addTab(Tab a0, int a1) { mBar.addTab(a0, a1); }
    @Override public void addTab(Tab a0, int a1, boolean a2) { mBar.addTab(a0, a1, a2); }
    @Override public void removeTab(Tab a0) { mBar.removeTab(a0); }
    @Override public void removeTabAt(int a0) { mBar.removeTabAt(a0); }
    @Override public void removeAllTabs() { mBar.removeAllTabs(); }
    @Override public void selectTab(Tab a0) { mBar.selectTab(a0); }
    @Override public Tab getSelectedTab() { return mBar.getSelectedTab(); }
    @Override public Tab getTabAt(int a0) { return mBar.getTabAt(a0); }
    @Override public int getTabCount() { return mBar.getTabCount(); }
    @Override public int getHeight() { return mBar.getHeight(); }
    @Override public void show() { mBar.show(); }
    @Override public void hide() { mBar.hide(); }
    @Override public boolean isShowing() { return mBar.isShowing(); }
    @Override public void addOnMenuVisibilityListener(OnMenuVisibilityListener a0) { mBar.addOnMenuVisibilityListener(a0); }
    @Override public void removeOnMenuVisibilityListener(OnMenuVisibilityListener a0) { mBar.removeOnMenuVisibilityListener(a0); }
}
