/*
 * Shows the preset and editable top-up amounts for one payment-tool channel, shows the money each
 * amount costs, and hands the chosen amount to a channel-specific payment screen. handleArguments
 * copies the denomination list, bounds, warning threshold and content hint out of the
 * PaytoolRechargeMethod. handleOnActivityCreated then binds these to the grid and wires the
 * listeners. Grid taps, grid edits and selectDenomination all write mSelectedDenominationMibi and
 * refresh the money text. The recharge button reads that field in dispatchPaytool, checks it
 * against the min/max bounds, and starts the payment fragment chosen by the method's channel.
 */
package com.xiaomi.payment.ui.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.payment.R;
import com.xiaomi.payment.data.CheckableArrayAdapter;
import com.xiaomi.payment.data.PaymentUtils;
import com.xiaomi.payment.entry.EntryManager;
import com.xiaomi.payment.recharge.PaytoolRechargeMethod;
import com.xiaomi.payment.ui.TranslucentActivity;
import com.xiaomi.payment.ui.component.DenominationEditText;
import com.xiaomi.payment.ui.component.DenominationGridView;

import java.util.ArrayList;

public class PaytoolFragment extends BaseRechargeMethodFragment {

    private TextView mDenominationHint;
    private DenominationGridView mDenominationGrid;
    private TextView mDenominationMoneyText;

    private PaytoolRechargeMethod mPaytoolRechargeMethod;
    /**
     * Preset amounts shown in the grid; in plain recharge mode the first entry is the default
     * selection.
     */
    private ArrayList<Long> mDenominationMibis;
    /**
     * Inclusive bounds enforced by dispatchPaytool, and used to clamp the default amount in
     * recharge-and-pay mode.
     */
    private long mMinDenominationMibi;
    private long mMaxDenominationMibi;
    /**
     * Amounts at or above this value get the styled "with tip" text; a value of 0 or less turns
     * the styled text off.
     */
    private long mWarnDenominationMibi;
    private String mCurrencyUnit;
    private Button mRechargeButton;
    private TextView mContentHintText;
    /**
     * Single source of the amount to pay, written by both grid listeners and selectDenomination
     * and read only by dispatchPaytool; it stays 0 until something is selected.
     */
    private long mSelectedDenominationMibi = 0;

    private String mContentHint;
    private String mContentHintTitle;
    private String mContentHintUrl;

    private View.OnClickListener mRechargeButtonClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            dispatchPaytool();
        }
    };

    @Override
    public View doInflateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mibi_paytool, null);

        mDenominationHint = (TextView) view.findViewById(R.id.denomination_hint);
        mDenominationGrid = (DenominationGridView) view.findViewById(R.id.denomination);
        mDenominationMoneyText = (TextView) view.findViewById(R.id.money_value);
        mRechargeButton = (Button) view.findViewById(R.id.button_recharge);
        mContentHintText = (TextView) view.findViewById(R.id.contentHint);
        return view;
    }

    @Override
    protected void handleOnActivityCreated(Bundle savedInstanceState) {
        super.handleOnActivityCreated(savedInstanceState);

        mDenominationGrid.setEditable(true);
        mDenominationGrid.setUnit(getString(R.string.mibi_denomination_mibi_unit));
        // Uses the list captured in handleArguments, so the arguments must be handled before this
        // runs.
        mDenominationGrid.setData(mDenominationMibis);

        mDenominationGrid
                .setOnEditChangedListener(new DenominationEditText.OnDenominationEditChangedListener() {

                    @Override
                    public void onChange(long value) {
                        // Negative edits, such as a cleared field, are stored as 0; with a
                        // positive minimum, dispatchPaytool then rejects the amount with its range
                        // toast.
                        if (value <= 0) {
                            value = 0;
                        }
                        mSelectedDenominationMibi = value;
                        showDenominationMoneyText(mSelectedDenominationMibi);
                    }
                });

        mDenominationGrid
                .setOnItemSelectedListener(new CheckableArrayAdapter.OnItemSelectedListener<Long>() {

                    @Override
                    public void onSelected(Long value) {
                        mSelectedDenominationMibi = value;
                        showDenominationMoneyText(mSelectedDenominationMibi);
                    }
                });

        // Shows a zero amount before any selection, using the unit from the arguments.
        setDenominationMoneyText(mCurrencyUnit, "0");

        mRechargeButton.setOnClickListener(mRechargeButtonClickListener);

        // A non-empty hint becomes underlined, link-like text. A click opens the "mibi.discounts"
        // entry with the URL and title only when a URL exists; otherwise the click does nothing.
        if (!TextUtils.isEmpty(mContentHint)) {
            mContentHintText.setVisibility(View.VISIBLE);
            mContentHintText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            mContentHintText.setText(mContentHint);
            mContentHintText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(mContentHintUrl)) {
                        Bundle arguments = new Bundle();
                        arguments.putString("payment_url", mContentHintUrl);
                        arguments.putString("payment_web_title", mContentHintTitle);
                        EntryManager entryManager = EntryManager.getInstance();
                        entryManager.enter("mibi.discounts", PaytoolFragment.this, arguments);
                    }
                }
            });
        } else {
            mContentHintText.setVisibility(View.GONE);
        }
    }

    /**
     * An empty unit picks the default-currency string, which takes only the money. Any other unit
     * picks the special-unit string, formatted with the unit first and then the money.
     */
    private void setDenominationMoneyText(String unit, String money) {
        if (TextUtils.isEmpty(unit)) {
            mDenominationMoneyText.setText(getString(R.string.mibi_recharge_value_money, money));
        } else {
            mDenominationMoneyText.setText(getString(
                    R.string.mibi_recharge_value_money_special_unit, unit, money));
        }
    }

    /**
     * Same unit choice as setDenominationMoneyText, but uses the tip strings and passes them
     * through Html.fromHtml so they can carry markup.
     */
    private void setDenominationMoneyTextStyled(String unit, String money) {
        if (TextUtils.isEmpty(unit)) {
            CharSequence text = Html.fromHtml(getString(R.string.mibi_recharge_value_money_with_tip,
                    money));
            mDenominationMoneyText.setText(text);
        } else {
            CharSequence text = Html.fromHtml(getString(
                    R.string.mibi_recharge_value_money_with_tip_special_unit, unit, money));
            mDenominationMoneyText.setText(text);
        }
    }

    @Override
    public void doResume() {
        super.doResume();

        // Makes the button clickable again each time the fragment resumes.
        mRechargeButton.setClickable(true);
    }

    @Override
    protected boolean handleArguments(Bundle arguments) {
        // Expects a Serializable PaytoolRechargeMethod under "payment_recharge_method". The
        // currency unit defaults to "", which selects the default-unit money strings.
        mPaytoolRechargeMethod = (PaytoolRechargeMethod) arguments
                .getSerializable("payment_recharge_method");
        mCurrencyUnit = arguments.getString("payment_recharge_currency_unit", "");

        mDenominationMibis = mPaytoolRechargeMethod.mMibiValues;
        mMinDenominationMibi = mPaytoolRechargeMethod.mMinMibiValue;
        mMaxDenominationMibi = mPaytoolRechargeMethod.mMaxMibiValue;
        mWarnDenominationMibi = mPaytoolRechargeMethod.mWarnMibiValue;

        mContentHint = mPaytoolRechargeMethod.mContentHint;
        mContentHintTitle = mPaytoolRechargeMethod.mContentHintTitle;
        mContentHintUrl = mPaytoolRechargeMethod.mContentHintUrl;

        // Fields are filled before delegating, so the base handling already sees them set.
        return super.handleArguments(arguments);
    }

    @Override
    protected void handleRechargePayMode() {
        // Selects the default amount first, so the programmatic click below dispatches with a
        // filled-in amount rather than 0.
        handleRechargeMode();

        // Runs mRechargeButtonClickListener, and so dispatchPaytool, right away without a user
        // tap.
        mRechargeButton.performClick();
    }

    @Override
    protected void handleRechargeMode() {
        mDenominationHint.setVisibility(View.VISIBLE);
        mDenominationGrid.setVisibility(View.VISIBLE);

        selectDenomination(getDefaultDenomination());
    }

    private void showDenominationMoneyText(long value) {
        // Example: with warn 500, an amount of 500 or 800 gets the styled text and 499 the plain
        // text; with warn 0, every amount gets the plain text.
        if (value >= mWarnDenominationMibi && mWarnDenominationMibi > 0) {
            setDenominationMoneyTextStyled(mCurrencyUnit,
                    PaymentUtils.getSimplePrice(mibiToMoney(value)));
        } else {
            setDenominationMoneyText(mCurrencyUnit, PaymentUtils.getSimplePrice(mibiToMoney(value)));
        }
    }

    /**
     * Keeps the field, the grid highlight and the money text in step when an amount is chosen in
     * code.
     */
    protected void selectDenomination(long denomination) {
        mSelectedDenominationMibi = denomination;
        mDenominationGrid.setItemSelected(denomination);
        showDenominationMoneyText(denomination);
    }

    protected long getDefaultDenomination() {
        long denomination;
        // In recharge-and-pay mode the amount comes from getPrice() and is clamped to the bounds.
        // Example: with min 10 and max 1000, a price of 5 gives 10, 2000 gives 1000 and 300 stays
        // 300.
        if (isRechargeAndPay()) {
            denomination = getPrice();
            if (denomination < mMinDenominationMibi) {
                denomination = mMinDenominationMibi;
            } else if (denomination > mMaxDenominationMibi) {
                denomination = mMaxDenominationMibi;
            }
        } else {
            denomination = mDenominationMibis.get(0);
        }
        return denomination;
    }

    private void dispatchPaytool() {
        // Both bounds are inclusive, so exactly min or exactly max passes; an out-of-range amount
        // only shows a toast naming both bounds.
        if (mSelectedDenominationMibi < mMinDenominationMibi
                || mSelectedDenominationMibi > mMaxDenominationMibi) {
            Toast.makeText(
                    getActivity(),
                    getString(R.string.mibi_recharge_grid_error_denomination,
                            PaymentUtils.getSimplePrice(mMinDenominationMibi),
                            PaymentUtils.getSimplePrice(mMaxDenominationMibi)), Toast.LENGTH_SHORT)
                    .show();
        } else {
            Bundle arguments = new Bundle();
            arguments.putString("process_id", mProcessId);
            arguments.putLong("payment_denomination_mibi", mSelectedDenominationMibi);
            // The channel string picks the payment fragment class; for any other channel no
            // "payment_class" entry is put in the arguments.
            if (TextUtils.equals(mPaytoolRechargeMethod.mChannel, "ALIPAY")) {
                arguments.putSerializable("payment_class", AlipayFragment.class);
            } else if (TextUtils.equals(mPaytoolRechargeMethod.mChannel, "TENPAY")) {
                arguments.putSerializable("payment_class", TenpayFragment.class);
            } else if (TextUtils.equals(mPaytoolRechargeMethod.mChannel, "PAYPAL")) {
                arguments.putSerializable("payment_class", PaypalFragment.class);
            } else if (TextUtils.equals(mPaytoolRechargeMethod.mChannel, "UMQUICKBANKPAY")) {
                arguments.putSerializable("payment_class", NorlatixFragment.class);
            }
            // Passes the process id and chosen amount to the next screen, hosted in
            // TranslucentActivity.
            startRechargeFragment(arguments, TranslucentActivity.class);
        }
    }

}
