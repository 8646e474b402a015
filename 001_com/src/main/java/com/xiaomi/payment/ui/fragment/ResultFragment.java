/*
 * Shows the outcome of a recharge, or of a recharge followed by a payment, and reports that
 * outcome to the caller. handleArguments copies the status, amounts, error, promotion and banner
 * data from the arguments. handleOnActivityCreated wires the two buttons and branches on the
 * status to a success or failure path. Each path sets a result code with a bundle, fills the icon,
 * title and summary, shows or hides the error and promotion lines, and cancels the session's
 * notification; only the success path shows the banner. The back and continue buttons both finish
 * the flow, with different flags, and continue also sets its own result code.
 */
package com.xiaomi.payment.ui.fragment;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.payment.R;
import com.xiaomi.payment.data.Image;
import com.xiaomi.payment.data.PaymentUtils;
import com.xiaomi.payment.entry.EntryManager;

import braneto.util.async.TaskManager;
import braneto.util.async.tasks.HttpBitmapTask;
import braneto.util.async.tasks.listeners.ImageViewBindingListener;

/**
 * Shows the recharge result.
 */
public class ResultFragment extends BaseRechargeMethodFragment {
    // 购买返回的resultCode
    static final int RECHARGE_RESULT_CODE_OK = 111111;

    /**
     * Amounts default to -1 when absent; a negative balance counts as unknown and is neither shown
     * nor returned.
     */
    private long mRechargeNumber;
    private long mPayNumber;
    private long mBalance;
    private int mStatus; // success 1 or fail 2
    /**
     * Defaults to 1 when the caller supplies no error code.
     */
    private int mErrorCode;
    private String mErrorDes;
    private String mRechargeResult;
    /**
     * The continue button is made visible only on success when this is true; the failure path
     * always hides it.
     */
    private boolean mShowContinueRecharge;

    /**
     * Banner URLs are read only when this flag is set, so otherwise they stay null.
     */
    private boolean mHasBanner;
    private String mBannerPicUrl;
    private String mBannerToUrl;
    private ImageView mBannerView;
    private ImageView mIconView;
    private TextView mTitleText;
    private TextView mSummaryText;
    private TextView mErrorText;
    private TextView mPromotionText;
    private Button mBackButton;
    private Button mContinueButton;
    /**
     * Promotion text and its optional link; when a link is present the text becomes underlined and
     * clickable.
     */
    private String mPromotionHint;
    private String mPromotionHintUrl;
    @Override
    public View doInflateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.mibi_recharge_result, container, false);
        mBannerView = (ImageView) v.findViewById(R.id.banner);
        mIconView = (ImageView) v.findViewById(R.id.icon);
        mTitleText = (TextView) v.findViewById(R.id.title);
        mSummaryText = (TextView) v.findViewById(R.id.summary);
        mErrorText = (TextView) v.findViewById(R.id.error);
        mPromotionText = (TextView) v.findViewById(R.id.promotions);
        mBackButton = (Button) v.findViewById(R.id.button_back);
        mContinueButton = (Button) v.findViewById(R.id.button_continue);

        return v;
    }

    @Override
    protected boolean handleArguments(Bundle arguments) {
        mStatus = arguments.getInt("payment_status", -1);
        mRechargeNumber = arguments.getLong("payment_recharge_fee", -1);
        mPayNumber = arguments.getLong("payment_pay_fee", -1);
        mErrorCode = arguments.getInt("payment_error", 1);
        mErrorDes = arguments.getString("payment_error_des");
        mBalance = arguments.getLong("payment_balance", -1);
        mRechargeResult = arguments.getString("payment_result");
        mPromotionHint = arguments.getString("payment_result_activity");
        mPromotionHintUrl = arguments.getString("payment_result_activity_link");
        mShowContinueRecharge = arguments.getBoolean("payment_show_continue_recharge", false);
        mHasBanner = arguments.getBoolean("hasBanner");
        if (mHasBanner) {
            mBannerPicUrl = arguments.getString("bannerPicUrl");
            mBannerToUrl = arguments.getString("bannerToUrl");
        }
        return super.handleArguments(arguments);
    }

    @Override
    protected void handleOnActivityCreated(Bundle savedInstanceState) {
        super.handleOnActivityCreated(savedInstanceState);
        // Set before the branch, so it applies even for a status other than 1 or 2, where the
        // views keep their layout defaults and no result is set here.
        setBackButtonText(R.string.mibi_btn_finish);
        mBackButton.setOnClickListener(mBackClickListener);
        mContinueButton.setOnClickListener(mContinueClickListener);
        if (mStatus == 1) {
            gotoSuccessStatus(mRechargeNumber, mPayNumber, mBalance, mRechargeResult, mPromotionHint, mPromotionHintUrl);
        } else if (mStatus == 2) {
            gotoFailStatus(mRechargeNumber, mErrorCode, mErrorDes, mRechargeResult, mPromotionHint, mPromotionHintUrl);
        }
    }

    private void gotoSuccessStatus(long rechargeNumber, long payNumber, long balance, String result,
            String hint, String hintUrl) {
        if (mShowContinueRecharge) {
            mContinueButton.setVisibility(View.VISIBLE);
        }
        // The returned bundle carries only known values: a non-negative balance and a non-empty
        // result string.
        Bundle res = new Bundle();
        if (balance >= 0) {
            res.putLong("payment_balance", balance);
        }
        if (!TextUtils.isEmpty(result)) {
            res.putString("payment_result", result);
        }
        // mIsRechargeAndPay is inherited and decides whether the caller is told that the payment
        // also succeeded.
        setResult(
                mIsRechargeAndPay ? RESULT_RECHARGE_SUCCESS_PAY_SUCCESS : RESULT_RECHARGE_SUCCESS,
                res);
        mIconView.setImageResource(R.drawable.mibi_ic_success);
        // Recharge-and-pay shows the paid amount and both amounts. A plain recharge with a balance
        // of, say, 500 shows the recharge amount and that balance. A balance of -1 hides the
        // summary.
        if (mIsRechargeAndPay) {
            mTitleText.setText(getString(R.string.mibi_progress_success_pay_title,
                    PaymentUtils.getSimplePrice(payNumber)));
            mSummaryText.setText(getString(R.string.mibi_progress_success_pay_summary,
                    PaymentUtils.getSimplePrice(rechargeNumber),
                    PaymentUtils.getSimplePrice(payNumber)));
        } else if (balance >= 0) {
            mTitleText.setText(getString(R.string.mibi_progress_success_recharge_title,
                    PaymentUtils.getSimplePrice(rechargeNumber)));
            String balanceString = PaymentUtils.getSimplePrice(balance);
            mSummaryText.setText(getString(R.string.mibi_progress_success_recharge_summary,
                    balanceString));
        } else {
            mTitleText.setText(getString(R.string.mibi_progress_success_recharge_title,
                    PaymentUtils.getSimplePrice(rechargeNumber)));
            mSummaryText.setVisibility(View.GONE);
        }
        // Null hides the error line on success.
        setError(null);
        setPromotionHint(hint, hintUrl);
        showBanner();
        // Both outcomes cancel the notification tied to the session's uuid.
        PaymentUtils.cancelNotification(getActivity(), mSession.getUuid());
    }

    private void gotoFailStatus(long rechargeNumber, int errCode, String errDesc, String result,
            String hint, String hintUrl) {
        mContinueButton.setVisibility(View.GONE);
        Bundle res = new Bundle();
        res.putInt("payment_error", errCode);
        // The description is stored even when null, unlike the result string below.
        res.putString("payment_error_des", errDesc);
        if (!TextUtils.isEmpty(result)) {
            res.putString("payment_result", result);
        }
        // A positive recharge amount in recharge-and-pay mode means the recharge went through and
        // only the payment failed. A rechargeNumber of 0 or -1 falls back to a plain recharge
        // failure.
        if (mIsRechargeAndPay && rechargeNumber > 0) {
            setResult(RESULT_RECHARGE_SUCCESS_PAY_FAIL, res);
        } else {

            setResult(RESULT_RECHARGE_FAILED, res);
        }
        mIconView.setImageResource(R.drawable.mibi_ic_error);
        if (mIsRechargeAndPay && rechargeNumber > 0) {
            mTitleText.setText(R.string.mibi_progress_error_pay_title);
            mSummaryText.setText(getString(R.string.mibi_progress_error_pay_summary,
                    PaymentUtils.getSimplePrice(rechargeNumber)));
        } else {
            mTitleText.setText(R.string.mibi_progress_error_recharge_title);
            mSummaryText.setText(R.string.mibi_progress_error_recharge_summary);
        }
        setError(errDesc);
        setPromotionHint(hint, hintUrl);
        PaymentUtils.cancelNotification(getActivity(), mSession.getUuid());
    }

    private void setError(String errDesc) {
        if (TextUtils.isEmpty(errDesc)) {
            mErrorText.setVisibility(View.GONE);
        } else {
            mErrorText.setVisibility(View.VISIBLE);
            mErrorText.setText(errDesc);
        }
    }

    private void showBanner() {
        if (!mHasBanner) {
            mBannerView.setVisibility(View.GONE);
        } else {
            Image.ThumbnailFormat format = Image.ThumbnailFormat.getMaxWidthThumnail(getResources()
                    .getDimensionPixelSize(R.dimen.mibi_recharge_result_banner_width),
                    1);

            Drawable defaultIcon = getResources().getDrawable(R.drawable.mibi_banner_default);
            // When the resolved URL is empty, no download starts and the banner keeps its current
            // visibility, but the click listener below is still attached.
            String bannerUrl = Image.getIconImage(mBannerPicUrl, format).getUrl();
            if (!TextUtils.isEmpty(bannerUrl)) {
                // The image is loaded as a task on the default TaskManager, and the binding
                // listener is given the default banner drawable as its placeholder.
                TaskManager
                        .getDefault()
                        .add(new HttpBitmapTask(bannerUrl).addListener(new ImageViewBindingListener(
                                mBannerView).setPlaceHolderDrawable(defaultIcon)));
                mBannerView.setVisibility(View.VISIBLE);
            }
            mBannerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking with an empty target URL does nothing, since gotoDiscounts ignores
                    // it.
                    gotoDiscounts(mBannerToUrl);
                }
            });
        }
    }

    private void setPromotionHint(final String hint, final String hintUrl) {
        if (TextUtils.isEmpty(hint)) {
            mPromotionText.setVisibility(View.GONE);
        } else {
            mPromotionText.setVisibility(View.VISIBLE);
            mPromotionText.setText(hint);

            // Without a URL the hint stays plain text with no click handling.
            if (!TextUtils.isEmpty(hintUrl)) {
                mPromotionText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                mPromotionText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoDiscounts(hintUrl);
                    }
                });
            }
        }
    }

    private void gotoDiscounts(String url) {
        // Opens the "mibi.discounts" entry with the URL under "payment_url"; a null or empty URL
        // is ignored.
        if (!TextUtils.isEmpty(url)) {
            Bundle bundle = new Bundle();
            bundle.putString("payment_url", url);
            EntryManager manager = EntryManager.getInstance();
            manager.enter("mibi.discounts", this, bundle);
        }
    }

    /**
     * Sends the back button through onBackPressed instead of finishing directly.
     */
    private View.OnClickListener mBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    private View.OnClickListener mContinueClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Uses code 111111 with no bundle and the continue flag, so the caller can tell a
            // request to recharge again apart from a plain finish.
            setResult(RECHARGE_RESULT_CODE_OK);
            finish("FLAG_RECHARGE_CONTINUE", false);
        }
    };

    @Override
    public void doBackPressed() {
        // Finishes with "FLAG_RECHARGE" rather than the continue flag and sets no result code of
        // its own.
        finish("FLAG_RECHARGE", false);
    }
}
