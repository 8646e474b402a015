/*
 * Displays one bill record, either a recharge or a purchase, in a single detail layout.
 * handleArguments reads the record from the arguments and maps its type string to an enum, and
 * doInflateView caches the layout's views. doActivityCreated then calls one of two pairs of
 * methods: the first sets section labels and the order-number color, the second fills in values
 * from the record. Both pairs write into the same views, so only labels, the name row and the
 * amount line differ between the two kinds. handleArguments must have run before
 * doActivityCreated, because the filling methods read the record and type without checks.
 */
package com.xiaomi.payment.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.payment.R;
import com.xiaomi.payment.base.BaseFragment;
import com.xiaomi.payment.component.FormattableEditText;
import com.xiaomi.payment.data.FormatterUtils;
import com.xiaomi.payment.data.PaymentUtils;
import com.xiaomi.payment.task.BillRecordTask;
import com.xiaomi.payment.ui.decorator.Patternable;

import java.util.Calendar;

public class RecordDetailFragment extends BaseFragment implements Patternable {

    /**
     * Record supplied under the "bill_item" argument; every value shown on screen is read from it.
     */
    private BillRecordTask.Result.BillRecordItem mItemDetailData;
    /**
     * Null when the record type string matches neither known value, and then nothing is filled in.
     */
    private RECORD_DETAIL_TYPE mType;

    private TextView mTitle;
    private FormattableEditText mOrderNoEdit;
    private TextView mFirstAccountTitle;
    private TextView mFirstAccountValue;
    private TextView mSecondAccountValue;
    private TextView mNameTitle;
    private TextView mNameValue;

    private TextView mMibiTitle;
    /**
     * Amount line; for purchases it may carry gift-card usage appended after the fee.
     */
    private TextView mMibiFeeWithGiftcard;

    private TextView mTimeTitle;
    private TextView mTimeValue;

    private static enum RECORD_DETAIL_TYPE {
        recharge,
        trade;

        /**
         * "charge" maps to recharge (note the differing spelling), "trade" maps to trade, and any
         * other value, null included, gives null.
         */
        public static RECORD_DETAIL_TYPE fromString(String type) {
            if (TextUtils.equals(type, "charge")) return recharge;
            if (TextUtils.equals(type, "trade")) return trade;
            return null;
        }
    };
    @Override
    public View doInflateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.mibi_bill_detail, container, false);

        mTitle = (TextView) v.findViewById(R.id.title);
        // Fake bold thickens the stroke of the current typeface instead of needing a bold font
        // face.
        mTitle.getPaint().setFakeBoldText(true);
        mOrderNoEdit = (FormattableEditText) v.findViewById(R.id.orderNo);
        mOrderNoEdit.getPaint().setFakeBoldText(true);
        mOrderNoEdit.setFormatType(FormatterUtils.FormatterType.TYPE_NORMAL);
        mFirstAccountTitle = (TextView) v.findViewById(R.id.account_1_title);
        mFirstAccountValue = (TextView) v.findViewById(R.id.account_1_value);
        mSecondAccountValue = (TextView) v.findViewById(R.id.account_2_value);
        mNameTitle = (TextView) v.findViewById(R.id.name_title);
        mNameValue = (TextView) v.findViewById(R.id.name_value);
        mMibiTitle = (TextView) v.findViewById(R.id.mibi_title);
        mMibiFeeWithGiftcard = (TextView) v.findViewById(R.id.mibi_value);
        mTimeTitle = (TextView) v.findViewById(R.id.time_title);
        mTimeValue = (TextView) v.findViewById(R.id.time_value);
        return v;
    }

    @Override
    protected boolean handleArguments(Bundle arguments) {
        // Expects a BillRecordItem under "bill_item"; its record type is read immediately to pick
        // the display mode.
        mItemDetailData = (BillRecordTask.Result.BillRecordItem) arguments.getSerializable("bill_item");
        String type = mItemDetailData.mBillRecordType;
        mType = RECORD_DETAIL_TYPE.fromString(type);
        return super.handleArguments(arguments);
    }

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);
        // With an unknown type no title is set and every view keeps its layout default.
        if (mType != null) {
            if (mType == RECORD_DETAIL_TYPE.recharge) {
                setTitle(R.string.mibi_detail_recharge_title);
                setRechargeDetailRes();
                setRechargeDetail();
            } else if (mType == RECORD_DETAIL_TYPE.trade) {
                setTitle(R.string.mibi_detail_consume_title);
                setTradeDetailRes();
                setTradeDetail();
            }
        }
    }

    /**
     * Only labels and the order-number color change here; the matching set...Detail method fills
     * in the values.
     */
    private void setRechargeDetailRes() {
        mTitle.setText(R.string.mibi_detail_recharge_order);
        mOrderNoEdit.setTextColor(getResources().getColor(
                R.color.mibi_text_color_record_detail_recharge_order));
        mFirstAccountTitle.setText(R.string.mibi_detail_recharge_account);
        mNameTitle.setText(R.string.mibi_detail_recharge_method);
        mMibiTitle.setText(R.string.mibi_detail_recharge_amount);
        mTimeTitle.setText(R.string.mibi_detail_recharge_time);
    }

    private void setTradeDetailRes() {
        mTitle.setText(R.string.mibi_detail_consume_order);
        mOrderNoEdit.setTextColor(getResources().getColor(
                R.color.mibi_text_color_record_detail_consume_order));
        mFirstAccountTitle.setText(R.string.mibi_detail_consume_account);
        mNameTitle.setText(R.string.mibi_detail_consume_name);
        mMibiTitle.setText(R.string.mibi_detail_consume_amount);
        mTimeTitle.setText(R.string.mibi_detail_consume_time);
    }

    private void setRechargeDetail() {
        mOrderNoEdit.setText(mItemDetailData.mBillId);
        mFirstAccountValue.setText(mItemDetailData.mBenefitID);
        mSecondAccountValue.setText(mItemDetailData.mPayUserID);
        // The name row shows the recharge channel here, whereas purchases show the record
        // description.
        mNameValue.setText(mItemDetailData.mChargeType);
        // Gift-card amounts are not shown for recharges; the line is only the full-price fee
        // placed into the mibi_fee string.
        String fee = PaymentUtils.getFullPrice(mItemDetailData.mBillFee);
        mMibiFeeWithGiftcard.setText(getString(R.string.mibi_fee, fee).toString());
        Calendar cal = Calendar.getInstance();
        // mBillTime is treated as epoch milliseconds and rendered in the device's default time
        // zone with the pattern from mibi_format_time.
        cal.setTimeInMillis(mItemDetailData.mBillTime);
        mTimeValue.setText(DateFormat.format(getString(R.string.mibi_format_time), cal).toString());
    }

    private void setTradeDetail() {
        mOrderNoEdit.setText(mItemDetailData.mBillId);
        mFirstAccountValue.setText(mItemDetailData.mBenefitID);
        mSecondAccountValue.setText(mItemDetailData.mPayUserID);
        mNameValue.setText(mItemDetailData.mBillRecordDesc);
        String fee = PaymentUtils.getFullPrice(mItemDetailData.mBillFee);
        String feeString = getString(R.string.mibi_fee, fee);

        // Gift-card text is built from two optional parts and then wrapped once. For example, a
        // mibi consume of 5 with a partner consume of 0 puts only the mibi part inside
        // mibi_fee_with_giftcard, and when both are 0 the string stays empty and the line shows
        // the fee alone.
        String giftCardString = "";
        if (mItemDetailData.mMibiGiftCardConsume > 0) {
            String mibiGiftcardConsume = PaymentUtils
                    .getSimplePrice(mItemDetailData.mMibiGiftCardConsume);
            giftCardString += getString(R.string.mibi_fee_with_mibi_giftcard, mibiGiftcardConsume);
        }
        if (mItemDetailData.mPartnerGiftCardConsume > 0) {
            String partnerGiftcardConsume = PaymentUtils
                    .getSimplePrice(mItemDetailData.mPartnerGiftCardConsume);
            giftCardString += getString(R.string.mibi_fee_with_partner_giftcard,
                    partnerGiftcardConsume, mItemDetailData.mPartnerGiftCardName);
        }
        // Wrapping only non-empty text keeps an empty gift-card frame from being appended to the
        // fee.
        if (!giftCardString.isEmpty()) {
            giftCardString = getString(R.string.mibi_fee_with_giftcard, giftCardString);
        }
        mMibiFeeWithGiftcard.setText(feeString + giftCardString);

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(mItemDetailData.mBillTime);
        mTimeValue.setText(DateFormat.format(getString(R.string.mibi_format_time), cal).toString());
    }

}
