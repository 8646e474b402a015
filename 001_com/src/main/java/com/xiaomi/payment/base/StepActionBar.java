/*
 * Wraps an existing ActionBar and forwards every ActionBar method to it unchanged, so a step page
 * can be handed this type wherever an ActionBar is expected. The one addition,
 * setProgressBarIndeterminateVisibility, goes to the owning Activity instead of the bar, because
 * the activity's window draws that spinner. Title, tabs, navigation and display options all live
 * in the wrapped bar, so changes made here show on the real bar at once. The constructor is
 * package-private, so only code in this package wraps a bar.
 */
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

    /**
     * Receives only the progress call; the activity must have requested the indeterminate progress
     * window feature before setting its content, or the call shows nothing.
     */
    private final Activity mActivity;
    /**
     * The real bar; every override below delegates here, so the wrapper keeps no bar state of its
     * own.
     */
    private final ActionBar mBar;

    /**
     * Neither argument is checked; a null bar makes the first delegated call throw a
     * NullPointerException.
     */
    StepActionBar(Activity activity, ActionBar bar) {
        mActivity = activity;
        mBar = bar;
    }

    /**
     * Not an override: callers need a StepActionBar reference, not a plain ActionBar, to reach it.
     */
    public void setProgressBarIndeterminateVisibility(boolean visible) {
        mActivity.setProgressBarIndeterminateVisibility(visible);
    }

    /**
     * Custom views inflated with this context match the real bar's theme.
     */
    @Override public Context getThemedContext() { return mBar.getThemedContext(); }
    @Override public void setHomeButtonEnabled(boolean enabled) { mBar.setHomeButtonEnabled(enabled); }
    @Override public void setCustomView(View view) { mBar.setCustomView(view); }
    /**
     * LayoutParams here is ActionBar.LayoutParams, inherited as a nested type.
     */
    @Override public void setCustomView(View view, LayoutParams layoutParams) { mBar.setCustomView(view, layoutParams); }
    @Override public void setCustomView(int resId) { mBar.setCustomView(resId); }
    @Override public void setIcon(int resId) { mBar.setIcon(resId); }
    @Override public void setIcon(Drawable icon) { mBar.setIcon(icon); }
    @Override public void setLogo(int resId) { mBar.setLogo(resId); }
    @Override public void setLogo(Drawable logo) { mBar.setLogo(logo); }
    /**
     * List navigation and tab calls go straight through; whether they take effect depends on the
     * navigation mode set on the real bar.
     */
    @Override public void setListNavigationCallbacks(SpinnerAdapter adapter, OnNavigationListener callback) { mBar.setListNavigationCallbacks(adapter, callback); }
    @Override public void setSelectedNavigationItem(int position) { mBar.setSelectedNavigationItem(position); }
    @Override public int getSelectedNavigationIndex() { return mBar.getSelectedNavigationIndex(); }
    @Override public int getNavigationItemCount() { return mBar.getNavigationItemCount(); }
    @Override public void setTitle(CharSequence title) { mBar.setTitle(title); }
    @Override public void setTitle(int resId) { mBar.setTitle(resId); }
    @Override public void setSubtitle(CharSequence subtitle) { mBar.setSubtitle(subtitle); }
    @Override public void setSubtitle(int resId) { mBar.setSubtitle(resId); }
    @Override public void setDisplayOptions(int options) { mBar.setDisplayOptions(options); }
    /**
     * Only the bits in mask change; for example, options 0 with mask DISPLAY_SHOW_TITLE hides the
     * title and leaves the other options alone.
     */
    @Override public void setDisplayOptions(int options, int mask) { mBar.setDisplayOptions(options, mask); }
    @Override public void setDisplayUseLogoEnabled(boolean useLogo) { mBar.setDisplayUseLogoEnabled(useLogo); }
    @Override public void setDisplayShowHomeEnabled(boolean showHome) { mBar.setDisplayShowHomeEnabled(showHome); }
    @Override public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) { mBar.setDisplayHomeAsUpEnabled(showHomeAsUp); }
    @Override public void setDisplayShowTitleEnabled(boolean showTitle) { mBar.setDisplayShowTitleEnabled(showTitle); }
    @Override public void setDisplayShowCustomEnabled(boolean showCustom) { mBar.setDisplayShowCustomEnabled(showCustom); }
    @Override public void setBackgroundDrawable(Drawable drawable) { mBar.setBackgroundDrawable(drawable); }
    @Override public View getCustomView() { return mBar.getCustomView(); }
    @Override public CharSequence getTitle() { return mBar.getTitle(); }
    @Override public CharSequence getSubtitle() { return mBar.getSubtitle(); }
    @Override public int getNavigationMode() { return mBar.getNavigationMode(); }
    @Override public void setNavigationMode(int mode) { mBar.setNavigationMode(mode); }
    @Override public int getDisplayOptions() { return mBar.getDisplayOptions(); }
    /**
     * Tabs are made by the real bar, so a Tab given to addTab or selectTab should come from this
     * newTab.
     */
    @Override public Tab newTab() { return mBar.newTab(); }
    @Override public void addTab(Tab tab) { mBar.addTab(tab); }
    @Override public void addTab(Tab tab, boolean setSelected) { mBar.addTab(tab, setSelected); }
    @Override public void addTab(Tab tab, int position) { mBar.addTab(tab, position); }
    @Override public void addTab(Tab tab, int position, boolean setSelected) { mBar.addTab(tab, position, setSelected); }
    @Override public void removeTab(Tab tab) { mBar.removeTab(tab); }
    @Override public void removeTabAt(int position) { mBar.removeTabAt(position); }
    @Override public void removeAllTabs() { mBar.removeAllTabs(); }
    @Override public void selectTab(Tab tab) { mBar.selectTab(tab); }
    @Override public Tab getSelectedTab() { return mBar.getSelectedTab(); }
    @Override public Tab getTabAt(int index) { return mBar.getTabAt(index); }
    @Override public int getTabCount() { return mBar.getTabCount(); }
    @Override public int getHeight() { return mBar.getHeight(); }
    @Override public void show() { mBar.show(); }
    @Override public void hide() { mBar.hide(); }
    @Override public boolean isShowing() { return mBar.isShowing(); }
    /**
     * Listeners register on the real bar, so removing one must pass the same listener object.
     */
    @Override public void addOnMenuVisibilityListener(OnMenuVisibilityListener listener) { mBar.addOnMenuVisibilityListener(listener); }
    @Override public void removeOnMenuVisibilityListener(OnMenuVisibilityListener listener) { mBar.removeOnMenuVisibilityListener(listener); }
}
