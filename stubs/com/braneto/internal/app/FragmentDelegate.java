/*
 * Stand-in for the phone system framework's FragmentDelegate (outside code): gives a fragment its
 * action bar above its own view, and its options menu in the split action menu at the bottom
 * (a PhoneActionMenuView, or a TabletActionMenuView on a screen 600dp wide or more), or in an
 * immersion pop-up; a tap on an item goes to the fragment's onOptionsItemSelected.
 */
package com.braneto.internal.app;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupMenu;

import com.braneto.internal.view.menu.ActionMenuPresenter;
import com.braneto.internal.view.menu.ActionMenuView;
import com.braneto.internal.view.menu.PhoneActionMenuView;
import com.braneto.internal.view.menu.TabletActionMenuView;
import com.braneto.internal.widget.ActionBarOverlayLayout;

import braneto.app.ActionBar;

public class FragmentDelegate implements MenuItem.OnMenuItemClickListener {
    private final Fragment mFragment;
    private int mExtraThemeRes;
    private Context mThemedContext;
    private ActionBar mActionBar;
    private ActionBarOverlayLayout mView;
    private ActionMenuPresenter mPresenter;
    private boolean mImmersionMenuEnabled;
    private PopupMenu mImmersionMenu;

    public FragmentDelegate(Fragment fragment) {
        mFragment = fragment;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(ViewGroup container, Bundle savedInstanceState) {
        Context context = getThemedContext();
        View content = ((IFragment) mFragment).onInflateView(LayoutInflater.from(context), container,
                savedInstanceState);
        mActionBar = new ActionBar(context);
        ActionMenuView menuView = context.getResources().getConfiguration().smallestScreenWidthDp >= 600
                ? new TabletActionMenuView(context, null) : new PhoneActionMenuView(context);
        mView = new ActionBarOverlayLayout(context, mActionBar.getView(), content, menuView);
        mPresenter = new ActionMenuPresenter(context, this);
        mPresenter.setMenuView(menuView);
        invalidateOptionsMenu();
        return mView;
    }

    public View getView() {
        return mView;
    }

    public void onStop() {
        dismissImmersionMenu(false);
    }

    public void onPostResume() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public ActionBar getActionBar() {
        return mActionBar;
    }

    public MenuInflater getMenuInflater() {
        return new MenuInflater(getThemedContext());
    }

    public ActionMode startActionMode(ActionMode.Callback callback) {
        return mFragment.getActivity().startActionMode(callback);
    }

    public void setExtraThemeRes(int resId) {
        mExtraThemeRes = resId;
        mThemedContext = null;
    }

    public Context getThemedContext() {
        if (mThemedContext == null) {
            mThemedContext = mExtraThemeRes == 0 ? mFragment.getActivity()
                    : new ContextThemeWrapper(mFragment.getActivity(), mExtraThemeRes);
        }
        return mThemedContext;
    }

    public boolean requestWindowFeature(int featureId) {
        return mFragment.getActivity().requestWindowFeature(featureId);
    }

    /** Drops the menu shown; the next invalidateOptionsMenu builds it again. */
    public void updateOptionsMenu(int mode) {
        if (mPresenter != null) {
            mPresenter.updateMenuView(null);
        }
    }

    /** Asks the fragment for its options menu anew and shows its items. */
    public void invalidateOptionsMenu() {
        if (mPresenter != null) {
            Menu menu = newMenu();
            mPresenter.updateMenuView(fillOptionsMenu(menu) ? menu : null);
        }
    }

    public void setImmersionMenuEnabled(boolean enabled) {
        mImmersionMenuEnabled = enabled;
    }

    public void showImmersionMenu() {
        showImmersionMenu(mView, null);
    }

    public void showImmersionMenu(View touchedView, ViewGroup parent) {
        if (!mImmersionMenuEnabled || touchedView == null) {
            return;
        }
        dismissImmersionMenu(false);
        mImmersionMenu = new PopupMenu(getThemedContext(), touchedView);
        if (fillOptionsMenu(mImmersionMenu.getMenu())) {
            mImmersionMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    return FragmentDelegate.this.onMenuItemClick(item);
                }
            });
            mImmersionMenu.show();
        }
    }

    public void dismissImmersionMenu(boolean withAnimation) {
        if (mImmersionMenu != null) {
            mImmersionMenu.dismiss();
            mImmersionMenu = null;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return mFragment.onOptionsItemSelected(item);
    }

    private boolean fillOptionsMenu(Menu menu) {
        IFragment fragment = (IFragment) mFragment;
        if (!fragment.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu)) {
            return false;
        }
        fragment.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return true;
    }

    private Menu newMenu() {
        return new PopupMenu(getThemedContext(), mView).getMenu();
    }
}
