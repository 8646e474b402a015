package com.xiaomi.payment.base;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AndroidRuntimeException;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.UUID;

/**
 * One step of a payment flow, shown by a {@link StepActivity}. A step starts further steps (in its
 * own activity or in another one), hands a result back to the step that started it when it
 * finishes, or jumps back to an earlier step marked with a flag. Its lifecycle reaches subclasses
 * through the do* methods.
 */
public class StepFragment extends Fragment {

    private static final String KEY_INFO = "payment_step_fragment_info";

    /**
     * On recreation this is replaced by the saved info, so the token, flags, hidden state and
     * routing survive, and the constructor's token is dropped.
     */
    FragmentInfo mInfo = new FragmentInfo();
    /**
     * A step that never sets a result answers cancelled.
     */
    int mResultCode = Activity.RESULT_CANCELED;
    /**
     * The result is not saved with the step: a recreated step answers cancelled again until set.
     */
    Bundle mResultData;

    public StepFragment() {
        // A random token names the step's fragment tag and addresses results to it.
        mInfo.mToken = UUID.randomUUID().toString();
    }

    // ---- lifecycle, handed on to the do* methods ----

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        doAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without saved info, the one made in the constructor stays.
        if (savedInstanceState != null && savedInstanceState.getParcelable(KEY_INFO) != null) {
            mInfo = savedInstanceState.getParcelable(KEY_INFO);
        }
        doCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // By default a step has no view.
        return doInflateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        doActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        doStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        doResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        doPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        doStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        doDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        doDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The info is written before the subclass's own state.
        outState.putParcelable(KEY_INFO, mInfo);
        doSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return doOptionsItemSelected(item);
    }

    /**
     * A step started in another activity answers here: a jump back goes on from this step, a
     * step's result arrives as doFragmentResult, anything else as doActivityResult.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A step works only inside a StepActivity; elsewhere this cast fails.
        StepActivity activity = (StepActivity) getActivity();
        // A jump back is looked at first and goes on from this step downward, this step included.
        if (data != null && data.hasExtra(StepActivity.KEY_JUMP_BACK_RESULT)) {
            JumpBackResultInfo info = data.getParcelableExtra(StepActivity.KEY_JUMP_BACK_RESULT);
            activity.jumpBack(this, info);
        } else if (data != null && data.hasExtra(StepActivity.KEY_FRAGMENT_RESULT_WHO)) {
            // The first step of the activity started for a result answers here. Its data may be
            // null.
            doFragmentResult(requestCode, resultCode, data.getBundleExtra(StepActivity.KEY_FRAGMENT_RESULT));
        } else {
            doActivityResult(requestCode, resultCode, data);
        }
    }

    public void doAttach(Activity activity) {
    }

    public void doCreate(Bundle savedInstanceState) {
    }

    public View doInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void doActivityCreated(Bundle savedInstanceState) {
    }

    public void doStart() {
    }

    public void doResume() {
    }

    public void doPause() {
    }

    public void doStop() {
    }

    public void doDestroy() {
    }

    public void doDetach() {
    }

    public void doSaveInstanceState(Bundle outState) {
    }

    public void doActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public boolean doOptionsItemSelected(MenuItem item) {
        return false;
    }

    /** The result of a step this one started for a result. */
    public void doFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    /** A later step jumped back to this one (it carries the flag that was asked for). */
    public void doJumpBackResult(int resultCode, Bundle data) {
    }

    /** Back finishes the step. */
    public void doBackPressed() {
        // Finishes with the current result, cancelled unless one was set.
        finish();
    }

    // Hooks of the step's enter and exit animations.
    protected void onAnimationStart() {
    }

    protected void onAnimationEnd() {
    }

    protected void onEnterAnimationEnd() {
    }

    protected void onBackAnimationEnd() {
    }

    // ---- steps ----

    public StepActionBar getMiuiActionBar() {
        // A new wrapper on each call. Null when the activity has no action bar.
        ActionBar bar = getActivity().getActionBar();
        return bar == null ? null : new StepActionBar(getActivity(), bar);
    }

    /** Asks the activity's window for a feature (e.g. the action bar's progress) while it still can. */
    public boolean requestWindowFeature(int featureId) {
        // The window throws once its content is added. That case reads as false.
        try {
            return getActivity().requestWindowFeature(featureId);
        } catch (AndroidRuntimeException e) {
            return false;
        }
    }

    /** Back, as if the user pressed it: the activity hands it to its top step. */
    public void onBackPressed() {
        // The activity hands back to its top step, which need not be this one.
        getActivity().onBackPressed();
    }

    public Context getThemedContext() {
        ActionBar actionBar = getMiuiActionBar();
        // Without an action bar, the activity itself is the context.
        return actionBar != null ? actionBar.getThemedContext() : getActivity();
    }

    /** Marks this step, so that a later finish(flag) can find it. */
    public void addFlag(String flag) {
        mInfo.mFlags.add(flag);
    }

    boolean hasFlag(String flag) {
        return mInfo.mFlags.contains(flag);
    }

    public void setResult(int resultCode) {
        // Clears any data set before.
        setResult(resultCode, null);
    }

    public void setResult(int resultCode, Bundle data) {
        // Read only when the step finishes or jumps back, so a later call overwrites an earlier
        // one.
        mResultCode = resultCode;
        mResultData = data;
    }

    /** Closes this step; its result goes to the step that started it. */
    public void finish() {
        ((StepActivity) getActivity()).finishFragment(this);
    }

    /** Jumps back to the latest step marked with the flag, and closes that one too. */
    public void finish(String flag) {
        // The flagged step closes too, and the result goes where that step sends its own.
        finish(flag, true);
    }

    /**
     * Closes the steps after the latest one marked with the flag. That step gets this step's
     * result through doJumpBackResult, or, when closeFlagged is true, is closed as well.
     */
    public void finish(String flag, boolean closeFlagged) {
        ((StepActivity) getActivity()).jumpBack(this,
                new JumpBackResultInfo(mResultCode, mResultData, flag, closeFlagged));
    }

    public void startFragment(Class<? extends StepFragment> fragmentClass, Bundle arguments) {
        // No flag, in this activity, with no result back.
        startFragment(fragmentClass, arguments, null, null);
    }

    /** Starts a step, in the given activity (null: this one), marked with the flag when it is given. */
    public void startFragment(Class<? extends StepFragment> fragmentClass, Bundle arguments, String flag,
            Class<? extends StepActivity> activityClass) {
        ((StepActivity) getActivity()).startFragment(this, fragmentClass, arguments, -1, flag, activityClass);
    }

    protected void startFragmentForResult(Class<? extends StepFragment> fragmentClass, Bundle arguments,
            int requestCode, String flag) {
        // In this activity. A negative code asks for no result, so nothing comes back.
        startFragmentForResult(fragmentClass, arguments, requestCode, flag, null);
    }

    /** As startFragment; when the step finishes, its result comes to doFragmentResult. */
    protected void startFragmentForResult(Class<? extends StepFragment> fragmentClass, Bundle arguments,
            int requestCode, String flag, Class<? extends StepActivity> activityClass) {
        ((StepActivity) getActivity()).startFragment(this, fragmentClass, arguments, requestCode, flag,
                activityClass);
    }
}
