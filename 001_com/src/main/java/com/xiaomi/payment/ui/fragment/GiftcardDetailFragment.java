/*
 * Shows the details of one gift card item passed in the arguments. doInflateView finds the views
 * and handleArguments reads the item. doActivityCreated fills in the balances, the activity text
 * and the expiry date, and colours the balance and unit by card state. A launch button appears for
 * the linked app only when that app is installed and has a title.
 */
package com.xiaomi.payment.ui.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.xiaomi.payment.R;
import com.xiaomi.payment.base.BaseFragment;
import com.xiaomi.payment.data.PaymentUtils;
import com.xiaomi.payment.task.GiftcardTask;
import com.xiaomi.payment.ui.decorator.Patternable;

import java.util.Calendar;

public class GiftcardDetailFragment extends BaseFragment implements Patternable {
    private Button mPackageButton;
    private TextView mUnitText;
    private TextView mAvailableBalanceText;
    private TextView mAmountText;
    private TextView mActivityText;
    private TextView mExpiredTimeText;
    
    private GiftcardTask.Result.GiftcardItem mData;
    
    @Override
    public View doInflateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.mibi_giftcard_detail, container, false);
        mAvailableBalanceText = (TextView) v.findViewById(R.id.available);
        mUnitText = (TextView) v.findViewById(R.id.unit);
        // Makes the unit label look bold through its paint.
        mUnitText.getPaint().setFakeBoldText(true);
        mAmountText = (TextView) v.findViewById(R.id.total_amount_value);
        mActivityText = (TextView) v.findViewById(R.id.activity_value);
        mExpiredTimeText = (TextView) v.findViewById(R.id.expired_time_value);
        mPackageButton = (Button) v.findViewById(R.id.button_package);
        return v;
    }

    @Override
    protected boolean handleArguments(Bundle savedInstanceState) {
        // Later code uses this item without a null check, so the arguments must include
        // "payment_detail_giftcard".
        mData = (GiftcardTask.Result.GiftcardItem) savedInstanceState.getSerializable("payment_detail_giftcard");
        return super.handleArguments(savedInstanceState);
    }

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);
        
        setTitle(R.string.mibi_detail_giftcard_title);
        
        // The available and total balances are both formatted with getSimplePrice.
        String availableBalance = PaymentUtils.getSimplePrice(mData.mGiftcardAvailableBalance);
        mAvailableBalanceText.setText(availableBalance);
        String totalBalance = PaymentUtils.getSimplePrice(mData.mGiftcardTotalBalance);
        mAmountText.setText(totalBalance);
        
        mActivityText.setText(mData.mActivityDesc);
        
        Resources res = getResources();
        
        Calendar cal = Calendar.getInstance();
        // mExpiredTime is read as epoch milliseconds and formatted with the localized date pattern
        // resource.
        cal.setTimeInMillis(mData.mExpiredTime);
        mExpiredTimeText.setText(DateFormat.format(getString(R.string.mibi_format_date), cal).toString());
        
        // States are checked in order, so a card that is both expired and frozen is shown as
        // expired.
        if (mData.mIsExpiredOrEmpty) {
            mAvailableBalanceText.setTextColor(res.getColor(R.color.mibi_text_color_giftcard_item_expired));
            mUnitText.setText(R.string.mibi_giftcard_denom);
            mUnitText.setTextColor(res.getColor(R.color.mibi_text_color_giftcard_item_expired));
        } else if (mData.mIsFrozen) {
            mAvailableBalanceText.setTextColor(res.getColor(R.color.mibi_text_color_giftcard_item_frozen));
            mUnitText.setText(R.string.mibi_giftcard_denom_frozen);
            mUnitText.setTextColor(res.getColor(R.color.mibi_text_color_giftcard_item_frozen));
        } else {
            mAvailableBalanceText.setTextColor(res.getColor(R.color.mibi_text_color_giftcard_item_available));
            mUnitText.setText(R.string.mibi_giftcard_denom_available);
            // In the available state the unit uses a separate unit colour rather than the balance
            // colour.
            mUnitText.setTextColor(res.getColor(R.color.mibi_text_color_giftcard_item_unit));
        }
        // The button is shown only when the package name is non-empty, the app is installed and an
        // app title exists. Otherwise it keeps its layout visibility.
        if (!TextUtils.isEmpty(mData.mPackageName)) {
            // A final copy, so the click listener can capture it.
            final String packageName = mData.mPackageName;
            if (PaymentUtils.isAppExists(getActivity(), packageName) &&
                    !TextUtils.isEmpty(mData.mAppTitle)) {
                mPackageButton.setText(mData.mAppTitle);
                mPackageButton.setVisibility(View.VISIBLE);
                mPackageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PaymentUtils.launchApp(getActivity(), packageName);
                    }
                });
            }
        }
    }
}
