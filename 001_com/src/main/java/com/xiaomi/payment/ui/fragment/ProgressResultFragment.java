/*
 * Routes a recharge that is still in progress to the progress screen that fits it. handleArguments
 * accepts only the three progressing statuses, and handleMemoryStorage requires positive mibi and
 * money denominations for the process. Once the pattern check passes, onPatternChecked picks the
 * goto method matching mStatus. Each goto method builds a new bundle with the target fragment
 * class and the continue-recharge flag and hands it to startRechargeFragment. The one-shot guard
 * field is marked AutoSavable.
 */
package com.xiaomi.payment.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.payment.R;
import com.xiaomi.payment.data.MemoryStorage;
import com.xiaomi.payment.ui.decorator.AutoSave;
import com.xiaomi.payment.ui.decorator.PatternableWithResult;

public class ProgressResultFragment extends BaseRechargeMethodFragment implements PatternableWithResult, AutoSave {

    /**
     * Status codes read from "payment_status"; handleArguments accepts only 3, 4 and 5, while 1
     * and 2 make it return false.
     */
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_FAILED = 2;
    public static final int STATUS_PROGRESSING = 3;
    public static final int STATUS_PREPAID_PROGRESSING = 4;
    public static final int STATUS_MSG_PAY_PROGRESSING = 5;

    private long mDenominationMibi;
    private long mDenominationMoney;

    private int mStatus;
    private boolean mShowContinueRecharge;

    @AutoSave.AutoSavable
    private boolean mExecutedOnce = false;

    @Override
    public View doInflateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mibi_progress_result, container, false);
    }

    @Override
    protected boolean handleMemoryStorage(MemoryStorage memoryStorage) {
        // Both amounts must be positive before the superclass handling runs; for example, a mibi
        // value of 0 returns false without reading the money amount.
        mDenominationMibi = memoryStorage.getLong(mProcessId, "payment_denomination_mibi", 0L);
        if (mDenominationMibi > 0) {
            mDenominationMoney = memoryStorage.getLong(mProcessId,
                    "payment_denomination_money", 0L);
            if (mDenominationMoney > 0) {
                return super.handleMemoryStorage(memoryStorage);
            }
        }
        return false;
    }

    @Override
    protected boolean handleArguments(Bundle arguments) {
        // A missing status reads as -1, which is rejected the same way as SUCCESS or FAILED.
        mStatus = arguments.getInt("payment_status", -1);
        mShowContinueRecharge = arguments.getBoolean("payment_show_continue_recharge",
                false);
        if (mStatus == STATUS_PROGRESSING || mStatus == STATUS_PREPAID_PROGRESSING
                || mStatus == STATUS_MSG_PAY_PROGRESSING) {
            return super.handleArguments(arguments);
        } else {
            return false;
        }
    }

    public void gotoProgressStatus() {
        Bundle args = new Bundle();
        args.putSerializable("payment_class", ProgressFragment.class);
        // The flag is copied unchanged into the next screen's arguments.
        args.putBoolean("payment_show_continue_recharge", mShowContinueRecharge);
        startRechargeFragment(args);
    }

    public void gotoPrepaidProgressStatus() {
        Bundle args = new Bundle();
        args.putSerializable("payment_class", PrepaidProgressFragment.class);
        args.putBoolean("payment_show_continue_recharge", mShowContinueRecharge);
        startRechargeFragment(args);
    }

    public void gotoMSGProgressStatus() {
        Bundle args = new Bundle();
        args.putSerializable("payment_class", MessagePayProgressFragment.class);
        args.putBoolean("payment_show_continue_recharge", mShowContinueRecharge);
        startRechargeFragment(args);
    }

    @Override
    public void onPatternChecked() {
        // The flag is set before navigating, so any later call does nothing even if the status
        // would still match.
        if (!mExecutedOnce) {
            mExecutedOnce = true;
            if (mStatus == STATUS_PROGRESSING) {
                gotoProgressStatus();
            } else if (mStatus == STATUS_PREPAID_PROGRESSING) {
                gotoPrepaidProgressStatus();
            } else if (mStatus == STATUS_MSG_PAY_PROGRESSING) {
                gotoMSGProgressStatus();
            }
        }
    }

}
