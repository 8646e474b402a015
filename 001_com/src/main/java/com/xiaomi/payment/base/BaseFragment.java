/*
 * Abstract fragment base that checks its arguments and session storage when created, drives the
 * host's action bar from a set of cached fields, and ties a TaskHolder to its own lifecycle. Each
 * setter compares the new value with the cached one, marks the action bar dirty on a change and
 * calls updateActionBar. That call redraws only after setUpActionBar has run in doActivityCreated.
 * A theme flag picks either a custom dialog-style bar or the standard bar. Tasks are created after
 * setup, started once per start/stop pair, retained or stopped in doStop, and destroyed in
 * doDestroy. Back presses pass only while mCanBack holds.
 */
package com.xiaomi.payment.base;

import android.app.ActionBar;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.xiaomi.payment.R;
import com.xiaomi.payment.component.SimpleDialogFragment;
import com.xiaomi.payment.data.Client;
import com.xiaomi.payment.data.MemoryStorage;
import com.xiaomi.payment.data.PaymentUtils;
import com.xiaomi.payment.data.Session;

/**
 * The base fragment class.
 */
public abstract class BaseFragment extends DecoratableFragment {

    /**
     * Bundle key that doSaveInstanceState sets to true in every saved state.
     */
    private static final String KEY_FRAGMENT_SAVE_INSTANCE = "fragment_save_instance";

    /**
     * The session.
     */
    protected Session mSession;

    /**
     * The hosting activity.
     */
    protected BaseActivity mActivity;

    /**
     * Exposed as the TaskManager through getTaskManager; its doCreate, doStart, doRetain, doStop
     * and doDestory calls follow this fragment's callbacks, and animations call uiPending and
     * uiReady on it.
     */
    private TaskHolder mTaskHolder = new TaskHolder();

    /**
     * If use dialog action bar.
     */
    boolean mUseDialogActionBar = false;

    /**
     * If action bar is initialized.
     */
    boolean mHasActionBarInitialized = false;

    /**
     * If need to refresh action bar.
     */
    boolean mIsActionBarDirty = false;

    /**
     * If task is started.
     */
    private boolean mTasksStarted;

    /**
     * The title of action bar.
     */
    CharSequence mTitle;

    /**
     * If show the action bar.
     */
    boolean mShowActionBar = true;

    /**
     * If can process back action.
     */
    boolean mCanBack = true;

    /**
     * If show back button.
     */
    boolean mShowBack = true;

    /**
     * The back button text.
     */
    String mBackButtonText;

    /**
     * The extra button text.
     */
    String mExtraButtonText;

    /**
     * The extra button icon resource id.
     */
    int mExtraButtonIconRes;

    /**
     * The extra button listener.
     */
    OnClickListener mExtraButtonClickListener;

    /**
     * If the fragment is paused.
     */
    private boolean mIsPaused;

    /**
     * Sets up some variables.
     */
    @Override
    public void doAttach(Activity activity) {
        super.doAttach(activity);
        try {
            // A host that is not a BaseActivity fails attach with a ClassCastException, so later
            // code may use mActivity without a cast check.
            mActivity = (BaseActivity) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement FragmentListener");
        }
    }

    @Override
    public void doCreate(Bundle savedInstanceState) {
        // Arguments are checked before the session is read; a subclass that returns false here, or
        // from handleMemoryStorage below, aborts creation with IllegalArgumentException.
        if (!handleArguments(getArguments())) {
            throw new IllegalArgumentException();
        }

        // The host must already hold a session, since its memory storage is read on the next line.
        mSession = ((BaseActivity) getActivity()).getSession();
        if (!handleMemoryStorage(mSession.getMemoryStorage())) {
            throw new IllegalArgumentException();
        }

        // super.doCreate runs only after both checks pass and mSession is set.
        super.doCreate(savedInstanceState);
    }

    /**
     * Reads only the show-action-bar flag, true when the key or the whole bundle is absent;
     * overrides should call through to keep it.
     */
    protected boolean handleArguments(Bundle arguments) {
        if (arguments != null) {
            mShowActionBar = arguments.getBoolean("payment_key_show_action_bar", true);
        }
        return true;
    }

    /**
     * Hook for subclasses to read state from the session's memory storage; returning false fails
     * creation.
     */
    protected boolean handleMemoryStorage(MemoryStorage memoryStorage) {
        return true;
    }

    /**
     * Sets up the action bar.
     */
    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);
        // The action bar is drawn before the task holder is created.
        setUpActionBar();
        mTaskHolder.doCreate();
    }

    void setUpActionBar() {
        if (!mHasActionBarInitialized) {
            // The theme attribute is read only on the first setup, so mUseDialogActionBar stays
            // fixed for the fragment's life; later calls only clear the dirty flag.
            TypedArray array = getThemedContext().getTheme().obtainStyledAttributes(R.styleable.Mibi_DialogActionBar);
            mUseDialogActionBar = array.getBoolean(R.styleable.Mibi_DialogActionBar_mibi_useDialogActionBar, false);
            array.recycle();

            handleActionBar();
        }

        mHasActionBarInitialized = true;
        mIsActionBarDirty = false;
    }

    /**
     * Before setup, a dirty flag still asks the activity to refresh but skips handleActionBar; the
     * flag is cleared either way, because setUpActionBar later draws from the current fields.
     */
    void updateActionBar() {
        if (mHasActionBarInitialized && mIsActionBarDirty) {
            handleActionBar();
        }
        if (mIsActionBarDirty) {
            mActivity.forceUpdateActionBar();
        }
        mIsActionBarDirty = false;
    }

    /**
     * Updates the action bar no matter whether mIsActionBarDirty is true.
     */
    protected final void forceUpdateActionBar() {
        // Unlike updateActionBar, this asks the activity to refresh even when nothing changed.
        if (mHasActionBarInitialized) {
            handleActionBar();
        }
        mActivity.forceUpdateActionBar();
        mIsActionBarDirty = false;
    }

    protected void handleActionBar() {
        ActionBar actionBar = getMiuiActionBar();
        if (actionBar != null) {
            // A hidden bar skips all title and button work; setShowActionBar(true) marks the bar
            // dirty, so hidden changes are drawn once it shows again.
            if (!mShowActionBar) {
                actionBar.hide();
            } else {
                actionBar.show();
                if (mUseDialogActionBar) {
                    handlePadDialogActionBar();
                } else {
                    handleCommonActionBar();
                }
            }
        }
    }

    private void handlePadDialogActionBar() {
        ActionBar actionBar = getMiuiActionBar();
        if (actionBar != null) {
            // set up title
            if (actionBar.getCustomView() == null) {
                // The custom layout is inflated only once and then reused; the title and both
                // buttons are looked up in it on each redraw.
                actionBar.setCustomView(R.layout.mibi_custom_action_bar);
                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            }
            CharSequence title = getTitle();
            // A null or empty title falls back to the application label.
            if (TextUtils.isEmpty(title)) {
                title = mActivity.getApplicationLabel();
            }
            TextView textTitle = (TextView) actionBar.getCustomView().findViewById(R.id.title);
            textTitle.setText(title);

            // set up back button
            CharSequence backText = mBackButtonText;
            // An empty back text falls back to the cancel string.
            if (TextUtils.isEmpty(backText)) {
                backText = getString(R.string.mibi_cancel);
            }
            Button backButton = (Button) actionBar.getCustomView().findViewById(R.id.buttonLeft);
            backButton.setText(backText);
            // In this layout mShowBack disables the left button instead of hiding it.
            backButton.setEnabled(mShowBack);
            backButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes through doBackPressed so mCanBack still decides whether back proceeds.
                    doBackPressed();
                }
            });

            // set up extra button
            boolean hasExtraButton = !TextUtils.isEmpty(mExtraButtonText)
                        || mExtraButtonIconRes != 0;
            Button extraButton = (Button) actionBar.getCustomView().findViewById(R.id.buttonRight);
            // Here text wins when both text and icon are set; handleCommonActionBar prefers the
            // icon instead.
            if (hasExtraButton) {
                extraButton.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(mExtraButtonText)) {
                    extraButton.setText(mExtraButtonText);
                } else if (mExtraButtonIconRes != 0) {
                    extraButton.setBackgroundResource(mExtraButtonIconRes);
                }
                extraButton.setOnClickListener(mExtraButtonClickListener);
            } else {
                // With neither text nor icon the button is removed from layout.
                extraButton.setVisibility(View.GONE);
            }
        }
    }

    private void handleCommonActionBar() {
        ActionBar actionBar = getMiuiActionBar();
        if (actionBar != null) {
            // set up title
            CharSequence title = mTitle;
            if (TextUtils.isEmpty(title)) {
                title = mActivity.getApplicationLabel();
            }
            actionBar.setTitle(title);

            // set up back button
            boolean showBack = mShowBack;
            actionBar.setHomeButtonEnabled(showBack);
            actionBar.setDisplayHomeAsUpEnabled(showBack);
            if (!showBack) {
                // The second argument is a mask: hiding clears home-as-up, show-home and use-logo,
                // while showing sets home-as-up and clears the other two.
                actionBar.setDisplayOptions(0, ActionBar.DISPLAY_HOME_AS_UP
                        | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_USE_LOGO);
            } else {
                actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP,
                        ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME
                                | ActionBar.DISPLAY_USE_LOGO);
            }

            // set up extra button
            boolean hasExtraButton = !TextUtils.isEmpty(mExtraButtonText)
                    || mExtraButtonIconRes != 0;
            if (hasExtraButton) {
                actionBar.setDisplayShowCustomEnabled(true);
                // The extra-button layout is inflated again on each redraw that has an extra
                // button.
                actionBar.setCustomView(R.layout.mibi_custom_action_bar_extra_button);
                Button extraButton = (Button) actionBar.getCustomView().findViewById(R.id.extra);
                // An icon wins over text, e.g. text "Help" with a non-zero icon shows only the
                // icon.
                if (mExtraButtonIconRes != 0) {
                    extraButton.setBackgroundResource(mExtraButtonIconRes);
                } else if (!TextUtils.isEmpty(mExtraButtonText)) {
                    extraButton.setText(mExtraButtonText);
                }
                extraButton.setOnClickListener(mExtraButtonClickListener);
            } else {
                // With no extra button, any custom view is left unshown.
                actionBar.setDisplayShowCustomEnabled(false);
            }
        }
    }

    /**
     * Update the title in action bar.
     */
    protected final void setTitle(int resId) {
        setTitle(getString(resId));
    }

    /**
     * Update the title in action bar.
     */
    protected final void setTitle(CharSequence title) {
        // TextUtils.equals treats two nulls as equal; an unchanged title leaves the flag alone, so
        // the update below does nothing unless something else already marked it dirty.
        if (!TextUtils.equals(mTitle, title)) {
            mIsActionBarDirty = true;
        }
        mTitle = title;
        updateActionBar();
    }

    /**
     * Get the action bar title.
     */
    protected final CharSequence getTitle() {
        return mTitle;
    }

    /**
     * Update the button text.
     */
    protected final void setBackButtonText(int resId) {
        setBackButtonText(getString(resId));
    }

    /**
     * Update the button text.
     */
    protected final void setBackButtonText(String text) {
        if (!TextUtils.equals(mBackButtonText, text)) {
            mIsActionBarDirty = true;
        }
        mBackButtonText = text;
        updateActionBar();
    }

    /**
     * Set extra button in action bar.
     */
    protected final void setExtraButton(String text, int resId,
            OnClickListener clickListener) {
        // Any of the three differing marks the bar dirty; the listener is compared by reference,
        // so a new but equal listener also triggers a redraw.
        if (!TextUtils.equals(mExtraButtonText, text)) {
            mIsActionBarDirty = true;
        }
        if (mExtraButtonIconRes != resId) {
            mIsActionBarDirty = true;
        }
        if (mExtraButtonClickListener != clickListener) {
            mIsActionBarDirty = true;
        }
        mExtraButtonText = text;
        mExtraButtonIconRes = resId;
        mExtraButtonClickListener = clickListener;
        updateActionBar();
    }

    /**
     * Whether back action is allowed. This value will affect "showBack" in
     * action bar
     */
    protected final void setCanBack(boolean canBack) {
        // Sets both flags together; setShowBack changes only the button, so setCanBack(false) then
        // setShowBack(true) shows a back button whose presses are ignored.
        if (mCanBack != canBack || mShowBack != canBack) {
            mIsActionBarDirty = true;
        }
        mCanBack = canBack;
        mShowBack = canBack;
        updateActionBar();
    }

    /**
     * Whether can back.
     */
    protected final boolean getCanBack() {
        return mCanBack;
    }

    /**
     * Whether show back button.
     */
    protected final void setShowBack(boolean showBack) {
        if (mShowBack != showBack) {
            mIsActionBarDirty = true;
        }
        mShowBack = showBack;
        updateActionBar();
    }

    /**
     * Whether show back button.
     */
    protected final boolean getShowBack() {
        return mShowBack;
    }

    /**
     * Changes made while the bar is hidden are kept and drawn once it is shown.
     */
    protected final void setShowActionBar(boolean show) {
        if (mShowActionBar != show) {
            mIsActionBarDirty = true;
        }
        mShowActionBar = show;
        updateActionBar();
    }

    protected final boolean getShowActionBar() {
        return mShowActionBar;
    }

    /**
     * Saves some states before activity destroying.
     */
    @Override
    public void doSaveInstanceState(Bundle outState) {
        super.doSaveInstanceState(outState);
        outState.putBoolean(KEY_FRAGMENT_SAVE_INSTANCE, true);
    }

    /**
     * Check if fragment is paused
     */
    protected boolean isPaused() {
        return mIsPaused;
    }

    @Override
    public void doResume() {
        super.doResume();
        // mIsPaused gates showSimpleAlertDialog.
        mIsPaused = false;
    }

    @Override
    public void doPause() {
        super.doPause();
        mIsPaused = true;
    }

    @Override
    public void doStart() {
        super.doStart();

        // The activity's action bar is refreshed on each start, dirty or not.
        mActivity.forceUpdateActionBar();

        // mTasksStarted pairs each holder doStart with exactly one doStop or doRetain.
        if (!mTasksStarted) {
            mTasksStarted = true;
            mTaskHolder.doStart();
        }
    }

    @Override
    public void doStop() {
        super.doStop();

        if (mTasksStarted) {
            mTasksStarted = false;

            Activity activity = getActivity();
            // On newer platforms tasks are retained only across a configuration change and are
            // otherwise stopped; on older ones they are always stopped.
            if (Client.isLaterThanHoneycomb()) {
                // Keep tasks alive across configuration changes
                if (activity != null && activity.isChangingConfigurations()) {
                    mTaskHolder.doRetain();
                } else {
                    mTaskHolder.doStop();
                }
            } else {
                mTaskHolder.doStop();
            }
        }
    }

    @Override
    public void doDestroy() {
        super.doDestroy();
        // The holder is torn down after the superclass's destroy.
        mTaskHolder.doDestory();
    }

    /**
     * Get the session.
     */
    public final Session getSession() {
        return mSession;
    }

    /**
     * Get the task manager.
     */
    public final TaskManager getTaskManager() {
        return mTaskHolder;
    }

    @Override
    protected void onAnimationStart() {
        // Holder is told uiPending when a fragment animation starts and uiReady when it ends.
        mTaskHolder.uiPending();
    }

    @Override
    protected void onAnimationEnd() {
        mTaskHolder.uiReady();
    }

    @Override
    protected void onEnterAnimationEnd() {
        checkToHideSoftInputMethod();
    }

    @Override
    protected void onBackAnimationEnd() {
        checkToHideSoftInputMethod();
    }

    protected void checkToHideSoftInputMethod() {
        View rootView = getView();
        // Focus inside an EditText keeps the soft keyboard; with no focused view findFocus gives
        // null, which is not an EditText, so the keyboard is collapsed.
        View focusedView = rootView.findFocus();
        // Hide soft input method if it is not EditText
        if (!(focusedView instanceof EditText)) {
            PaymentUtils.collapseSoftInputMethod(getActivity(), rootView);
        }
    }

    protected final void showSimpleAlertDialog(String title, String msg, String positiveText,
            DialogInterface.OnClickListener positiveListener) {
        // While paused the dialog is dropped rather than deferred.
        if (!isPaused()) {
            SimpleDialogFragment.SimpleDialogFragmentBuilder builder = new SimpleDialogFragment.SimpleDialogFragmentBuilder(
                    1);
            builder.setTitle(title);
            builder.setMessage(msg);
            SimpleDialogFragment dialogFragment = builder.create();
            dialogFragment.setPositiveButton(positiveText, positiveListener);
            dialogFragment.setCancelable(true);
            dialogFragment.show(getFragmentManager(), "simpleDialog");
        }
    }

    @Override
    public void doBackPressed() {
        // When mCanBack is false the press is dropped and the superclass never sees it.
        if (mCanBack) {
            super.doBackPressed();
        }
    }

    /**
     * Handles the click event for back key of action bar.
     */
    @Override
    public boolean doOptionsItemSelected(MenuItem item) {
        boolean handlerd = false;
        // Only the home item is handled; other items return false so other handlers may take them.
        switch (item.getItemId()) {
            case android.R.id.home:
                doBackPressed();
                handlerd = true;
                break;
        }
        return handlerd;
    }
}
