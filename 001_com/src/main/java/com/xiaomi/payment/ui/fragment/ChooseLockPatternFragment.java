/*
 * Works in two stages: mFirstPattern is null while the first drawing is awaited, and holds a copy
 * of that drawing while the confirmation is awaited. LockPatternView reports each finished drawing
 * to mChoosePatternListener, which advances to confirmation, saves the pattern, or starts over.
 * showWrong shows an error and schedules mClearPatternRunnable to clear the grid after 2 seconds.
 */
package com.xiaomi.payment.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.payment.R;
import com.xiaomi.payment.base.BaseFragment;
import com.xiaomi.payment.component.LockPatternView;
import com.xiaomi.payment.data.MibiLockPatternUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets the wallet's lock pattern: the pattern is drawn (at least
 * MibiLockPatternUtils.MIN_LOCK_PATTERN_SIZE dots), then drawn again to confirm; when both agree
 * it is saved, the lock is turned on and the screen answers RESULT_OK.
 */
public class ChooseLockPatternFragment extends BaseFragment {

    private LockPatternView mLockPatternView;
    private TextView mHeaderTextView;
    /**
     * Null means the first stage. A mismatch sets it back to null, so the user starts over from
     * the first drawing.
     */
    private List<LockPatternView.Cell> mFirstPattern;

    /**
     * Posted only by showWrong. It is removed when a new drawing starts or the pattern is cleared,
     * so a pending clear cannot wipe a drawing in progress.
     */
    private final Runnable mClearPatternRunnable = new Runnable() {
        @Override
        public void run() {
            mLockPatternView.clearPattern();
        }
    };

    @Override
    public void doCreate(Bundle savedInstanceState) {
        super.doCreate(savedInstanceState);
        setShowActionBar(false);
    }

    @Override
    public View doInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.mibi_choose_lock_pattern, container, false);
        mHeaderTextView = (TextView) v.findViewById(R.id.header_text);
        mLockPatternView = (LockPatternView) v.findViewById(R.id.lock_pattern);
        mHeaderTextView.setText(R.string.mibi_lockpattern_recording_intro_header);
        mLockPatternView.setOnPatternListener(mChoosePatternListener);
        return v;
    }

    private final LockPatternView.OnPatternListener mChoosePatternListener = new LockPatternView.OnPatternListener() {
        @Override
        public void onPatternStart() {
            mLockPatternView.removeCallbacks(mClearPatternRunnable);
        }

        @Override
        public void onPatternCleared() {
            mLockPatternView.removeCallbacks(mClearPatternRunnable);
        }

        @Override
        public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
        }

        @Override
        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            if (mFirstPattern == null) {
                // A drawing shorter than the minimum leaves the fragment in the first stage, and
                // nothing is stored.
                if (pattern.size() < MibiLockPatternUtils.MIN_LOCK_PATTERN_SIZE) {
                    showWrong(getString(R.string.mibi_lockpattern_recording_incorrect_too_short,
                            MibiLockPatternUtils.MIN_LOCK_PATTERN_SIZE));
                } else {
                    // Stores its own copy rather than keeping the list the view passed in.
                    mFirstPattern = new ArrayList<LockPatternView.Cell>(pattern);
                    mHeaderTextView.setText(R.string.mibi_lockpattern_need_to_confirm);
                    // Cleared at once, with no delay, so the confirmation starts on an empty grid.
                    mLockPatternView.clearPattern();
                }
            } else if (mFirstPattern.equals(pattern)) {
                // Saves the pattern, turns the lock on and resets the wrong-attempt count to 0,
                // all before answering RESULT_OK.
                MibiLockPatternUtils.saveMibiLockPattern(mSession, pattern);
                MibiLockPatternUtils.setMibiLockPatternEnabled(mSession, true);
                MibiLockPatternUtils.setWrongConfirmAttempts(mSession, 0);
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            } else {
                mFirstPattern = null;
                showWrong(getString(R.string.mibi_lockpattern_need_to_unlock_mismatch));
            }
        }
    };

    private void showWrong(String message) {
        mHeaderTextView.setText(message);
        mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
        mLockPatternView.removeCallbacks(mClearPatternRunnable);
        // Removing any earlier post first means only one clear is ever pending, and it runs 2000
        // ms after the latest error.
        mLockPatternView.postDelayed(mClearPatternRunnable, 2000);
    }
}
