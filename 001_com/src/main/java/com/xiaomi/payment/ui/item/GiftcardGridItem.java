/*
 * Grid cell for one gift card, showing its available balance, its activity name with the total
 * denomination, its expiry date and a unit label. bind caches the child views after inflation.
 * rebind fills them from a GiftcardItem and colors the balance and unit by state, checking expired
 * or empty first and frozen second.
 */
package com.xiaomi.payment.ui.item;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.payment.R;
import com.xiaomi.payment.data.PaymentUtils;
import com.xiaomi.payment.task.GiftcardTask;

import java.util.Calendar;

/**
 * Note: in list item mode, views in item will be reuse!
 * member variable will be point to old reuse views.
 * You need to use findViewById to update views.
 */
public class GiftcardGridItem extends LinearLayout {

    private TextView mAvailableBalance;
    private TextView mActivityAndDenomination;
    private TextView mUnit;
    private TextView mExpiredTimeText;

    public GiftcardGridItem(Context context) {
        super(context);
    }

    public GiftcardGridItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only looks up and caches the child views, which rebind then writes to, so it must run first.
     */
    public void bind(GiftcardTask.Result.GiftcardItem data) {
        mAvailableBalance = (TextView) findViewById(R.id.available);
        mActivityAndDenomination = (TextView) findViewById(R.id.activity_and_denomination);
        mUnit = (TextView) findViewById(R.id.unit);
        mExpiredTimeText = (TextView) findViewById(R.id.expired_time);
    }
    
    public void rebind(int id, GiftcardTask.Result.GiftcardItem data) {
        // Both balances are formatted with PaymentUtils.getSimplePrice before display.
        String availableBalanceStr = PaymentUtils.getSimplePrice(data.mGiftcardAvailableBalance);
        mAvailableBalance.setText(availableBalanceStr);

        String totalBalanceStr = PaymentUtils.getSimplePrice(data.mGiftcardTotalBalance);
        mActivityAndDenomination.setText(getContext().getString(R.string.mibi_giftcard_acitivity_and_denomination,
                data.mActivityDesc, totalBalanceStr));

        // mExpiredTime is epoch milliseconds; it is shown using the date pattern from the
        // mibi_format_date resource.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(data.mExpiredTime);
        Resources res = getResources();
        mExpiredTimeText.setText(getContext().getString(R.string.mibi_giftcard_expire,
                DateFormat.format(res.getString(R.string.mibi_format_date), cal).toString()));

        // Expired or empty takes priority: such a card uses the expired colors even if it is also
        // frozen.
        if (data.mIsExpiredOrEmpty) {
            mAvailableBalance.setTextColor(res.getColor(R.color.mibi_text_color_giftcard_item_expired));
            mUnit.setText(R.string.mibi_giftcard_denom);
            mUnit.setTextColor(res.getColor(R.color.mibi_text_color_giftcard_item_expired));
        } else {
            if (data.mIsFrozen) {
                mAvailableBalance.setTextColor(res.getColor(R.color.mibi_text_color_giftcard_item_frozen));
                mUnit.setText(R.string.mibi_giftcard_denom_frozen);
                mUnit.setTextColor(res.getColor(R.color.mibi_text_color_giftcard_item_frozen));
            } else {
                // A card that is neither expired, empty nor frozen uses the available color for
                // the balance and a separate unit color.
                mAvailableBalance.setTextColor(res.getColor(R.color.mibi_text_color_giftcard_item_available));
                mUnit.setText(R.string.mibi_giftcard_denom_available);
                mUnit.setTextColor(res.getColor(R.color.mibi_text_color_giftcard_item_unit));
            }
        }
    }

}
