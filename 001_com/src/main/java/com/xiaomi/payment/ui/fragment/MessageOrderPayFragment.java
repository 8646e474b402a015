/*
 * Shows the goods amount in mibi and its money price for a text-message order, and keeps both
 * amounts for the result screen. handleArguments reads the order id and the two amounts from the
 * arguments bundle, and handleOnActivityCreated formats them into two labels. showProgressResult
 * stores the amounts in session memory, then opens ProgressResultFragment with the given status.
 */
package com.xiaomi.payment.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.payment.R;
import com.xiaomi.payment.component.ProgressButton;
import com.xiaomi.payment.data.MemoryStorage;
import com.xiaomi.payment.data.PaymentUtils;

public class MessageOrderPayFragment extends BaseRechargeMethodFragment {
    /**
     * Starts as an empty string, but handleArguments overwrites it, with null if the bundle has no
     * chargeOrderId.
     */
    protected String mChargeOrderId = "";
    protected TextView mGoodsInfo;
    protected TextView mDenom;
    protected ProgressButton mButtonConfirm;
    protected Long mGoodsPriceInMoney;
    protected Long mGoodsPriceInMibi;

    @Override
    public View doInflateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.mibi_msg_order_info, container, false);
        mGoodsInfo = (TextView) root.findViewById(R.id.goods_info);
        mDenom = (TextView) root.findViewById(R.id.denom);
        mButtonConfirm = (ProgressButton) root.findViewById(R.id.button_confirm);

        return root;
    }

    @Override
    protected void handleOnActivityCreated(Bundle savedInstanceState) {
        super.handleOnActivityCreated(savedInstanceState);

        // Formats the values that handleArguments has already read.
        mGoodsInfo.setText(getResources().getString(R.string.mibi_msg_telecom_order_goods,
                PaymentUtils.getSimplePrice(mGoodsPriceInMibi)));
        mDenom.setText(getResources().getString(R.string.mibi_msg_telecom_order_denom,
                PaymentUtils.getSimplePrice(mGoodsPriceInMoney)));

    }

    @Override
    protected boolean handleArguments(Bundle arguments) {
        mChargeOrderId = arguments.getString("chargeOrderId");
        // Bundle.getLong returns 0 for a missing key, so missing amounts are shown as zero.
        mGoodsPriceInMoney = arguments.getLong("payment_denomination_money");
        mGoodsPriceInMibi = arguments.getLong("payment_denomination_mibi");
        return super.handleArguments(arguments);
    }

    /**
     * Stores both amounts in the session's memory storage under mProcessId, then opens
     * ProgressResultFragment with the given status.
     */
    protected void showProgressResult(int status) {
        MemoryStorage memoryStorage = getSession().getMemoryStorage();
        memoryStorage.put(mProcessId, "payment_denomination_mibi", mGoodsPriceInMibi);
        memoryStorage.put(mProcessId, "payment_denomination_money", mGoodsPriceInMoney);
        Bundle arguments = new Bundle();
        arguments.putInt("payment_status", status);
        arguments.putSerializable("payment_class", ProgressResultFragment.class);
        startRechargeFragment(arguments);
    }


}
