/*
 * Guards an activity with a lock-pattern check that runs when its window gains focus or when a
 * fragment decorator asks for it. If the session has the pattern lock enabled and this process
 * allows verification, LockPatternObserver reports whether the timeout has passed. When it has,
 * the verify page is started for a result; in every other case the checked listener is notified at
 * once. mIsVerifying is true from the launch of the verify page until its result returns, survives
 * recreation, and lets canGotoPattern block repeat checks. The observer's create, save, restore
 * and destroy calls follow the activity's lifecycle.
 */
package com.xiaomi.payment.ui.decorator;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.xiaomi.payment.base.ActivityDecoratorAdapter;
import com.xiaomi.payment.base.BaseActivity;
import com.xiaomi.payment.data.LockPatternObserver;
import com.xiaomi.payment.data.MibiLockPatternUtils;
import com.xiaomi.payment.data.PaymentUtils;
import com.xiaomi.payment.data.Session;
import com.xiaomi.payment.ui.PatternActivity;

public class PatternActivityDecorator extends ActivityDecoratorAdapter {
    private static final String TAG = "PatternActivityDecorator";

    private static final int REQUEST_CODE_CHOOSE_PATTERN = 1000;
    private static final int REQUEST_CODE_VERIFY_PATTERN= 1001;

    private boolean mIsVerifying = false;

    private PatternableWithResult mCheckedListener;
    
    /**
     * Per-process switch read from memory storage, true by default. When false, checkPattern skips
     * the lock entirely and reports the pattern as checked.
     */
    private boolean mShowVerify = true;
    private Session mSession;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must be a BaseActivity; any other host makes this cast throw.
        mSession = ((BaseActivity) mActivity).getSession();

        Intent intent = mActivity.getIntent();
        // The process id is looked up first as a direct extra, then inside the
        // "payment_fragment_arguments" bundle. If both lookups fail, mShowVerify stays true.
        String processId = intent.getStringExtra("process_id");
        if(processId == null) {
            Bundle bundle = intent.getBundleExtra("payment_fragment_arguments");
            if(bundle != null) {
                processId = bundle.getString("process_id", null);
            }
        }
        if(processId != null) {
            mShowVerify = mSession.getMemoryStorage().getBoolean(processId, "show_pattern_verify", true);
        }
        

        LockPatternObserver.onCreate();
        if (savedInstanceState != null) {
            // Restoring the flag means a verify page already open before recreation is not
            // launched a second time through canGotoPattern.
            mIsVerifying = savedInstanceState.getBoolean("pattern_verify");
            LockPatternObserver.restoreInstance(savedInstanceState);
        }
    }

    @Override
    public void onDestroy() {
        LockPatternObserver.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("pattern_verify", mIsVerifying);
        LockPatternObserver.saveInstance(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            // The verify type marks the verify page itself, which must not check the pattern again
            // or it would loop; a missing extra gives -1 and checks.
            int type = mActivity.getIntent().getIntExtra("payment_pattern_type", -1);
            boolean show_pattern = true;
            // the verify type is the verify page itself
            if (type == PatternActivity.PATTERN_TYPE_VERIFY) {
                show_pattern = false;
            }
            if (show_pattern) {
                checkPattern();
            }
        }

    }

    /**
     * Example: lock enabled, mShowVerify true and the observer reporting a timeout start the
     * verify page and skip the listener. Any other combination calls onPatternChecked right away.
     */
    public void checkPattern() {
        boolean locked = false;
        if (MibiLockPatternUtils.isMibiLockPatternEnabled(mSession) && mShowVerify) {
            boolean timeout = LockPatternObserver.checkPattern();
            if(timeout) {
                locked = true;
                gotoVerifyPattern();
            }
        }
        if(!locked) {
            onPatternChecked();
        }
    }
    
    boolean canGotoPattern() {
        return !mIsVerifying;
    }

    public void gotoSetupPattern() {
        if (PaymentUtils.DEBUG) Log.v(TAG, "PatternActivityDecorator.gotoSetupPattern");

        Intent intent = new Intent(mActivity, PatternActivity.class);
        // CLEAR_TOP finishes any activities above an existing PatternActivity in the task and
        // brings that instance forward, instead of stacking a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("payment_session", mSession.getUuid());
        intent.putExtra("payment_account", mSession.getAccount());
        intent.putExtra("payment_pattern_type", PatternActivity.PATTERN_TYPE_ENABLE);
        mActivity.startActivityForResult(intent, REQUEST_CODE_CHOOSE_PATTERN);
    }

    public void gotoVerifyPattern() {
        if (PaymentUtils.DEBUG) Log.v(TAG, "PatternActivityDecorator.gotoVerifyPattern");

        // Set before the page starts, so a state save during the transition already records that a
        // verification is pending.
        mIsVerifying = true;

        Intent intent = new Intent(mActivity, PatternActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("payment_session", mSession.getUuid());
        intent.putExtra("payment_account", mSession.getAccount());
        intent.putExtra("payment_pattern_type", PatternActivity.PATTERN_TYPE_VERIFY);
        // Passes on whether the current page was opened as the entry page, false when the extra is
        // missing.
        intent.putExtra("payment_last_page_entry",
                        mActivity.getIntent().getBooleanExtra("payment_entry", false));
        mActivity.startActivityForResult(intent, REQUEST_CODE_VERIFY_PATTERN);
    }

    /**
     * Only the key's presence matters. It is absent until setAlreadyStart writes it, and that
     * stored value is false.
     */
    public static boolean firstTimeStart(Session session) {
        return !session.getUserPreferences().contains("first_time_start");
    }

    public static void setAlreadyStart(Session session) {
        SharedPreferences.Editor editor = session.getUserPreferences().edit();
        editor.putBoolean("first_time_start", false);
        editor.commit();
    }
    
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (PaymentUtils.DEBUG) {
            Log.v(TAG, "onActivityResult: requestCode: " + requestCode + " resultCode: " + resultCode);
        }
        if(requestCode == REQUEST_CODE_CHOOSE_PATTERN) {
            if(resultCode == Activity.RESULT_OK) {
                // Only a successful pattern setup restarts the observer's tick; a cancelled setup
                // leaves it unchanged.
                LockPatternObserver.startTick();
            }
        } else if(requestCode == REQUEST_CODE_VERIFY_PATTERN) {
            // RESULT_VERIFIED_OK restarts the timer, RESULT_CLOSE_SESSION cancels the session and
            // closes the activity; any other result only clears the verifying flag.
            if(resultCode == PatternActivity.RESULT_VERIFIED_OK) {
                LockPatternObserver.startTick();
            } else if(resultCode == PatternActivity.RESULT_CLOSE_SESSION) {
                mSession.closeSession(4, "user cancelled");
                mActivity.finish();
            }
            // Cleared for every verify result, close-session included, so later resumes can check
            // again.
            mIsVerifying = false;
        }
    }
    
    
    void setPatternCheckedListener(PatternableWithResult listener) {
        mCheckedListener = listener;
    }
    
    /**
     * Does nothing when no fragment has registered as the listener.
     */
    protected void onPatternChecked() {
        if (mCheckedListener != null) {
            mCheckedListener.onPatternChecked();
        }
    }
}
