package com.xiaomi.payment.base;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Shows the steps (StepFragment) of a payment flow one over the other, the latest on top. A step
 * started into another activity travels in its intent ("payment_fragment", its arguments and flag)
 * and becomes that activity's first step; when that first step finishes, the activity finishes
 * with the step's result for the step that started it for a result, or else with the result's
 * values as its intent's extras (for an activity that was started for a result). A jump back that finds no step with its
 * flag here finishes the activity and goes on in the one before.
 */
public class StepActivity extends braneto.app.Activity {

    /**
     * The extras that carry a step started into another activity. KEY_FRAGMENT holds the step's
     * class name.
     */
    static final String KEY_FRAGMENT = "payment_fragment";
    static final String KEY_FRAGMENT_ARGUMENTS = "payment_fragment_arguments";
    static final String KEY_FRAGMENT_FLAG = "payment_fragment_flag";
    static final String KEY_FRAGMENT_REQUEST_CODE = "payment_fragment_request_code";
    static final String KEY_FRAGMENT_RESULT = "payment_fragment_result";
    static final String KEY_FRAGMENT_RESULT_WHO = "payment_fragment_result_who";
    static final String KEY_JUMP_BACK_RESULT = "payment_jump_back_result";
    /**
     * The steps' tokens, bottom to top. Each token is also its fragment's tag.
     */
    private static final String KEY_STEPS = "payment_steps";

    private final ArrayList<StepFragment> mSteps = new ArrayList<StepFragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOrientation();
        // Runs before the steps are made or restored, so a subclass can read its intent first.
        handleCreate(savedInstanceState);
        // On recreation the framework has already put the step fragments back. Only the list is
        // rebuilt, in saved order, and a token with no matching fragment is skipped.
        if (savedInstanceState != null) {
            ArrayList<String> tokens = savedInstanceState.getStringArrayList(KEY_STEPS);
            if (tokens != null) {
                for (String token : tokens) {
                    Fragment f = getFragmentManager().findFragmentByTag(token);
                    if (f instanceof StepFragment) {
                        mSteps.add((StepFragment) f);
                    }
                }
            }
        } else if (mSteps.isEmpty() && getIntent().hasExtra(KEY_FRAGMENT)) {
            Class<? extends StepFragment> clazz;
            try {
                // An unknown class name throws IllegalArgumentException. A class that is no
                // StepFragment makes asSubclass throw ClassCastException.
                clazz = Class.forName(getIntent().getStringExtra(KEY_FRAGMENT)).asSubclass(StepFragment.class);
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException(e);
            }
            initFragment(clazz, getIntent().getBundleExtra(KEY_FRAGMENT_ARGUMENTS),
                    getIntent().getStringExtra(KEY_FRAGMENT_FLAG));
        }
    }

    /** Phone screens stay upright; dialog-like activities override this. */
    protected void setOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    protected void handleCreate(Bundle savedInstanceState) {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        doNewIntent(intent);
    }

    protected void doNewIntent(Intent intent) {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ArrayList<String> tokens = new ArrayList<String>();
        for (StepFragment f : mSteps) {
            // The token is the tag push gave the fragment, which onCreate looks it up by.
            tokens.add(f.mInfo.mToken);
        }
        outState.putStringArrayList(KEY_STEPS, tokens);
    }

    @Override
    public void onBackPressed() {
        doBackPressed();
    }

    /** Back goes to the top step; with no step, the activity closes. */
    public void doBackPressed() {
        if (mSteps.isEmpty()) {
            // With no step, back does what the framework does: the activity closes.
            super.onBackPressed();
        } else {
            // The top step decides. By default (StepFragment.doBackPressed) it finishes itself
            // with its current result.
            mSteps.get(mSteps.size() - 1).doBackPressed();
        }
    }

    /**
     * Shows the first step of this activity; its result goes back to the activity that started
     * this one.
     */
    public void initFragment(Class<? extends StepFragment> fragmentClass, Bundle arguments, String flag) {
        StepFragment fragment = newStep(fragmentClass, arguments, flag);
        // Only an intent started for a result carries the request code. Then this step's result
        // goes back as a step result that the caller step recognises.
        fragment.mInfo.mResultToPrevActivity = getIntent().hasExtra(KEY_FRAGMENT_REQUEST_CODE);
        push(fragment);
    }

    void startFragment(StepFragment from, Class<? extends StepFragment> fragmentClass, Bundle arguments,
            int requestCode, String flag, Class<? extends StepActivity> activityClass) {
        // Null or this activity's exact class pushes here. Any other class, a subclass too, opens
        // a new activity.
        if (activityClass == null || activityClass == getClass()) {
            StepFragment fragment = newStep(fragmentClass, arguments, flag);
            // A negative code asks for no result (startFragment passes -1).
            if (requestCode >= 0) {
                // The result is addressed by the starting step's token, which survives recreation
                // in mInfo.
                fragment.mInfo.mResultTo = from.mInfo.mToken;
                fragment.mInfo.mRequestCode = requestCode;
            }
            push(fragment);
        } else {
            Intent intent = new Intent(this, activityClass);
            intent.putExtra(KEY_FRAGMENT, fragmentClass.getName());
            intent.putExtra(KEY_FRAGMENT_ARGUMENTS, arguments);
            intent.putExtra(KEY_FRAGMENT_FLAG, flag);
            if (requestCode >= 0) {
                intent.putExtra(KEY_FRAGMENT_REQUEST_CODE, requestCode);
                // Started from the step, so the answer comes back to its onActivityResult.
                from.startActivityForResult(intent, requestCode);
            } else {
                from.startActivity(intent);
            }
        }
    }

    private StepFragment newStep(Class<? extends StepFragment> fragmentClass, Bundle arguments, String flag) {
        StepFragment fragment;
        try {
            // The step class needs a public no-argument constructor. Any failure is wrapped.
            fragment = fragmentClass.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("can't make step " + fragmentClass, e);
        }
        // Never null, so a step can read its arguments without a check.
        fragment.setArguments(arguments != null ? arguments : new Bundle());
        if (flag != null) {
            fragment.addFlag(flag);
        }
        return fragment;
    }

    private void push(StepFragment fragment) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (!mSteps.isEmpty()) {
            StepFragment top = mSteps.get(mSteps.size() - 1);
            // Kept in mInfo, so it is saved with the step.
            top.mInfo.mHidden = true;
            ft.hide(top);
        }
        ft.add(android.R.id.content, fragment, fragment.mInfo.mToken);
        // A push after the state was saved is not refused, but it can be lost if the activity is
        // then recreated.
        ft.commitAllowingStateLoss();
        // The list changes at once, though the transaction runs later, so mSteps leads the
        // fragment manager.
        mSteps.add(fragment);
    }

    /**
     * Removes the steps from index on and shows the one under them; when answer is true, the
     * result goes where the step at index sends it.
     */
    private void closeFrom(int index, boolean answer, int resultCode, Bundle data) {
        // Kept before it is removed, since its routing decides where the result goes.
        StepFragment closed = mSteps.get(index);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Removes from the top down, the step at index included.
        while (mSteps.size() > index) {
            ft.remove(mSteps.remove(mSteps.size() - 1));
        }
        if (!mSteps.isEmpty()) {
            StepFragment top = mSteps.get(mSteps.size() - 1);
            top.mInfo.mHidden = false;
            ft.show(top);
        }
        ft.commitAllowingStateLoss();
        if (!answer) {
            return;
        }
        // The activity's first step closing ends the activity too.
        if (index == 0) {
            finishWithResult(closed, resultCode, data);
        } else if (closed.mInfo.mResultTo != null) {
            // the step that gets the result may open another one at once
            for (StepFragment f : new ArrayList<StepFragment>(mSteps)) {
                // Only a step still below the closed ones can receive. If the receiver was closed
                // as well, the result is dropped.
                if (f.mInfo.mToken.equals(closed.mInfo.mResultTo)) {
                    f.doFragmentResult(closed.mInfo.mRequestCode, resultCode, data);
                }
            }
        }
    }

    private void finishWithResult(StepFragment closed, int resultCode, Bundle data) {
        // For a caller step, the bundle goes with this step's token. Otherwise the bundle's values
        // become the extras, and no data gives an empty intent.
        if (closed.mInfo.mResultToPrevActivity) {
            Intent result = new Intent();
            result.putExtra(KEY_FRAGMENT_RESULT_WHO, closed.mInfo.mToken);
            result.putExtra(KEY_FRAGMENT_RESULT, data);
            setResult(resultCode, result);
        } else {
            setResult(resultCode, data == null ? new Intent() : new Intent().putExtras(data));
        }
        finish();
    }

    void finishFragment(StepFragment fragment) {
        // A step that is not in the list finishes the whole activity with its result.
        int index = mSteps.indexOf(fragment);
        if (index < 0) {
            finishWithResult(fragment, fragment.mResultCode, fragment.mResultData);
        } else {
            closeFrom(index, true, fragment.mResultCode, fragment.mResultData);
        }
    }

    /**
     * Looks for the latest step, from the given one down, that carries the flag: it gets the
     * result, or is closed too. With none here, the activity finishes and the activity before it
     * looks on.
     */
    void jumpBack(StepFragment from, JumpBackResultInfo info) {
        int start = mSteps.indexOf(from);
        // The search starts at the given step itself, or at the top when that step isn't listed. A
        // flagged step finishing with its own flag finds itself.
        for (int i = start < 0 ? mSteps.size() - 1 : start; i >= 0; i--) {
            StepFragment f = mSteps.get(i);
            if (f.hasFlag(info.mFlag)) {
                if (info.mClose) {
                    // The flagged step and all above it close. The result goes wherever the
                    // flagged step would send its own.
                    closeFrom(i, true, info.mResultCode, info.mData);
                } else {
                    if (i + 1 < mSteps.size()) {
                        // The steps above are closed without an answer; the flagged one stays and
                        // gets the result.
                        closeFrom(i + 1, false, 0, null);
                    }
                    f.doJumpBackResult(info.mResultCode, info.mData);
                }
                return;
            }
        }
        // This reaches the activity before only when this one was started for a result. There the
        // starting step goes on searching from itself.
        Intent result = new Intent();
        result.putExtra(KEY_JUMP_BACK_RESULT, info);
        setResult(info.mResultCode, result);
        finish();
    }
}
