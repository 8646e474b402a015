/*
 * Pays for an order by SMS through the Unicom SDK. The order details arrive as a parcelable
 * argument. Once a charge order id exists, the confirm button launches the SDK, and the SDK's
 * result callback makes the button usable again, closes the dialog and reports the outcome.
 */
package com.xiaomi.payment.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.unicom.dcLoader.Utils;
import com.xiaomi.payment.R;
import com.xiaomi.payment.task.WoUnicomMSGPayTask;

public class WoUnicomMSGPayFragment extends MessageOrderPayFragment {

    private WoUnicomMSGPayTask.Result mMSGContent;

    @Override
    protected void handleOnActivityCreated(Bundle savedInstanceState) {
        super.handleOnActivityCreated(savedInstanceState);

        mButtonConfirm.setOnClickListener(mConfirmClickListener);
    }

    @Override
    protected boolean handleArguments(Bundle arguments) {
        // Holds the SDK parameters, including the amount in fen that openSDK converts before
        // paying.
        mMSGContent = (WoUnicomMSGPayTask.Result) arguments.getParcelable("payment_msg_pay_content");
        return super.handleArguments(arguments);
    }

    private void openSDK() {
        showNotification(mGoodsPriceInMibi);

        showProgressDialog(getString(R.string.mibi_progress_msg_creating), false);
        // Disabled until the SDK callback fires, so the SDK cannot be launched twice for one
        // order.
        mButtonConfirm.setEnabled(false);

        String money = fenToYuan(mMSGContent.mMoney);
        // The SDK is initialized on every launch, right before pay.
        Utils.getInstances().initSDK(mActivity, 0);
        Utils.getInstances().pay(mActivity, mMSGContent.mAppId, mMSGContent.mCPId, mMSGContent.mChannelId,
                mMSGContent.mGameName, mMSGContent.mSoftCode, mMSGContent.mProps, money,
                mMSGContent.mOrderId, mCallBack);
    }

    /**
     * Converts a digits-only amount in fen to yuan; for example, "1050" gives "10.5", while an
     * empty or non-numeric input gives "".
     */
    private final String fenToYuan(String money) {
        return !TextUtils.isEmpty(money) && TextUtils.isDigitsOnly(money)
                ? String.valueOf(Double.parseDouble(money) / 100.0) : "";
    }

    private View.OnClickListener mConfirmClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Without a charge order id the tap does nothing.
            if (!TextUtils.isEmpty(mChargeOrderId)) {
                openSDK();
            }
        }
    };

    /**
     * call back when sdk pay pay finish. 1 支付成功 2 支付取消 3 支付失败.
     */
    private Utils.UnipayPayResultListener mCallBack = new Utils.UnipayPayResultListener() {

        @Override
        public void PayResult(String code, int flag, String error) {
            mButtonConfirm.setEnabled(true);
            dismissProgressDialog();

            // Flags 2 and 3 report the same error code 11; any other flag only makes the button
            // usable and closes the dialog.
            switch (flag) {
                case 1:
                    showProgressResult(5);
                    break;
                case 2:
                case 3:
                    showError(R.string.mibi_msg_error, 11);
                    break;
                default:
                    break;
            }
        }

    };

}
