/*
 * Preference fragment that hands its view, action bar, menu inflater, theme, action modes and
 * immersion menu to a FragmentDelegate created in onCreate, while onInflateView still exposes the
 * platform's preference list inflation. It tracks whether it has an options menu and whether that
 * menu is visible. The menu is created, prepared or invalidated only when both are true and the
 * fragment is added and not hidden. Methods that use mDelegate without a null check need onCreate
 * to have run first.
 */
package braneto.preference;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.braneto.internal.app.FragmentDelegate;
import com.braneto.internal.app.IFragment;

import braneto.app.ActionBar;

public class PreferenceFragment extends android.preference.PreferenceFragment implements IFragment {
    /**
     * Null until onCreate, so setHasOptionsMenu, setMenuVisibility, onHiddenChanged and the
     * invalidate paths check it first.
     */
    private FragmentDelegate mDelegate;
    /**
     * These hold the values last passed to setHasOptionsMenu and setMenuVisibility, both starting
     * true, so the panel callbacks and invalidation can gate on them.
     */
    private boolean mHasMenu = true;
    private boolean mMenuVisible = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDelegate = new FragmentDelegate(this);
        mDelegate.onCreate(savedInstanceState);
    }

    // call when the fragment go to the stop state
    @Override
    public void onStop() {
        super.onStop();
        mDelegate.onStop();
    }

    // call when the fragment go to the post resume state
    @Override
    public void onResume() {
        super.onResume();
        // The delegate's post-resume work runs after the superclass has resumed.
        mDelegate.onPostResume();
    }

    // delegate the onCreateView to FragmentDelegate
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Final, so subclasses supply content through onInflateView; the inflater argument is not
        // passed on.
        return mDelegate.onCreateView(container, savedInstanceState);
    }

    @Override
    public View getView() {
        // Answers from the delegate rather than the superclass, so callers see the view the
        // delegate produced.
        return mDelegate.getView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDelegate.onConfigurationChanged(newConfig);
    }

    public ActionBar getActionBar() {
        return mDelegate.getActionBar();
    }

    public MenuInflater getMenuInflater() {
        return mDelegate.getMenuInflater();
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        return mDelegate.startActionMode(callback);
    }

    @Override
    public void setThemeRes(int resId) {
        mDelegate.setExtraThemeRes(resId);
    }

    @Override
    public Context getThemedContext() {
        return mDelegate.getThemedContext();
    }

    @Override
    public void setHasOptionsMenu(boolean hasMenu) {
        super.setHasOptionsMenu(hasMenu);
        // Only a real change invalidates, and only while the fragment is added and shown; the
        // superclass call always happens.
        if (mHasMenu != hasMenu) {
            mHasMenu = hasMenu;
            if (!isHidden() && isAdded() && mDelegate != null) {
                mDelegate.invalidateOptionsMenu();
            }
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (mMenuVisible != menuVisible) {
            mMenuVisible = menuVisible;
            if (!isHidden() && isAdded() && mDelegate != null) {
                mDelegate.invalidateOptionsMenu();
            }
        }
    }

    public boolean requestWindowFeature(int featureId) {
        return mDelegate.requestWindowFeature(featureId);
    }

    public void invalidateOptionsMenu() {
        if (mDelegate != null) {
            // updateOptionsMenu(1) runs whenever the delegate exists, even when the invalidate
            // below is skipped because the menu is off, hidden or detached.
            mDelegate.updateOptionsMenu(1);
            if (!isHidden() && mHasMenu && mMenuVisible && isAdded()) {
                mDelegate.invalidateOptionsMenu();
            }
        }
    }

    public void updateOptionsMenuContent() {
        // Uses the same gate as invalidateOptionsMenu but skips the updateOptionsMenu step.
        if (mDelegate != null && !isHidden() && mHasMenu && mMenuVisible && isAdded()) {
            mDelegate.invalidateOptionsMenu();
        }
    }

    @Override
    public final void onActionModeStarted(ActionMode mode) {
        // no op
    }

    @Override
    public final void onActionModeFinished(ActionMode mode) {
        // no op
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        // Only the options panel is handled; other feature ids, or a hidden, detached or disabled
        // menu, return false.
        boolean created = false;
        if (featureId == Window.FEATURE_OPTIONS_PANEL) {
            if (mHasMenu && mMenuVisible && !isHidden() && isAdded()) {
                created = onCreateOptionsMenu(menu);
            }
        }
        return created;
    }

    @Override
    public void onPreparePanel(int featureId, View view, Menu menu) {
        if (featureId == Window.FEATURE_OPTIONS_PANEL) {
            if (mHasMenu && mMenuVisible && !isHidden() && isAdded()) {
                onPrepareOptionsMenu(menu);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The default is true, so onCreatePanelMenu reports a menu for the options panel unless a
        // subclass returns false.
        return true;
    }

    // delegate the onCreateView to onInflateView
    // use the android.preference.PreferenceFragment.onCreateView to preform the original thing.
    @Override
    public View onInflateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible refreshes the menu directly, without the hasMenu and menuVisible
        // checks; onVisibilityChanged then receives the inverse of hidden.
        if (!hidden && mDelegate != null) {
            mDelegate.invalidateOptionsMenu();
        }
        onVisibilityChanged(!hidden);
    }

    /**
     * Empty hook for subclasses, called from onHiddenChanged with true when the fragment is shown.
     */
    public void onVisibilityChanged(boolean visible) {
    }

    /**
     * Set whether the immersion menu is enabled.
     *
     * @param enabled true to enable it; false to disable it.
     */
    @Override
    public void setImmersionMenuEnabled(boolean enabled) {
        mDelegate.setImmersionMenuEnabled(enabled);
    }

    /**
     * Show the immersion menu.
     */
    @Override
    public void showImmersionMenu() {
        mDelegate.showImmersionMenu();
    }

    /**
     * Show the immersion menu.
     */
    @Override
    public void showImmersionMenu(View touchedView, ViewGroup parent) {
        mDelegate.showImmersionMenu(touchedView, parent);
    }

    /**
     * Dismiss the immersion menu.
     */
    @Override
    public void dismissImmersionMenu(boolean withAnimation) {
        mDelegate.dismissImmersionMenu(withAnimation);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes any immersion menu without animation once the fragment is destroyed.
        mDelegate.dismissImmersionMenu(false);
    }
}
