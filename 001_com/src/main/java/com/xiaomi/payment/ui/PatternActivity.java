/*
 * Hosts the lock pattern screens and chooses the fragment from the "payment_pattern_type" intent
 * extra, both at creation and when a new intent arrives. The enable type shows
 * ChooseLockPatternFragment. Any other value shows ConfirmLockPatternFragment, including -1 when
 * the extra is missing. mPatternType remembers the last type so back handling can tell verify
 * apart. Verify either closes with RESULT_CLOSE_SESSION when the intent marks this as the entry
 * page, or sends the task to the back. Every other type finishes with RESULT_CANCELED.
 */
package com.xiaomi.payment.ui;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.xiaomi.payment.R;
import com.xiaomi.payment.base.BaseActivity;
import com.xiaomi.payment.base.StepFragment;
import com.xiaomi.payment.ui.decorator.Patternable;
import com.xiaomi.payment.ui.fragment.ChooseLockPatternFragment;
import com.xiaomi.payment.ui.fragment.ConfirmLockPatternFragment;

public class PatternActivity extends BaseActivity implements Patternable {

    public static final int PATTERN_TYPE_VERIFY = 0;
    public static final int PATTERN_TYPE_ENABLE = 1;
    public static final int PATTERN_TYPE_DISABLE = 2;
    public static final int PATTERN_TYPE_MODIFY = 3;
    public static final int RESULT_CLOSE_SESSION = 10;
    public static final int RESULT_VERIFIED_OK = 11;

    private StepFragment mContent = null;
    private int mPatternType;

    @Override
    protected void handleCreate(Bundle savedInstanceState) {
        super.handleCreate(savedInstanceState);
        int type = getIntent().getIntExtra("payment_pattern_type", -1);
        switchFragment(type, false);
    }
    
    public int getPatternType() {
    	return mPatternType;
    }

    @Override
    protected void doNewIntent(Intent intent) {
        // setIntent makes doBackPressed read payment_last_page_entry from this new intent rather
        // than the one that first started the activity.
        setIntent(intent);
        int type = intent.getIntExtra("payment_pattern_type", -1);
        switchFragment(type, false);
    }

    @Override
    public void doBackPressed() {
    	if (mPatternType == PATTERN_TYPE_VERIFY) {
    		boolean isEntry = getIntent().getBooleanExtra("payment_last_page_entry", false);
    		if (isEntry) {
    			setResult(RESULT_CLOSE_SESSION);
    			finish();
    		} else {
                // In this case the activity is kept alive, and the whole task is moved to the
                // background instead of finishing.
                moveTaskToBack(true);
    		}
    	} else {
        	setResult(RESULT_CANCELED);
        	finish();
    	}
    }
    
    public void switchFragment(int patternType, boolean showAnimations) {
        mPatternType = patternType;
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Animations apply only when a fragment is already shown and the caller asks for them.
        // Both internal callers pass false.
        if (mContent != null && showAnimations) {
            ft.setCustomAnimations(R.animator.mibi_fragment_slide_left_enter,
                    R.animator.mibi_fragment_slide_left_exit,
                    R.animator.mibi_fragment_slide_right_enter,
                    R.animator.mibi_fragment_slide_right_exit);
        }
        if (patternType == PATTERN_TYPE_ENABLE) {
            mContent = new ChooseLockPatternFragment();
        } else {
            mContent = new ConfirmLockPatternFragment();
        }

        // Replacing in android.R.id.content swaps out the previous fragment, and nothing is added
        // to the back stack.
        ft.replace(android.R.id.content, mContent);
        ft.commit();
    }
}
