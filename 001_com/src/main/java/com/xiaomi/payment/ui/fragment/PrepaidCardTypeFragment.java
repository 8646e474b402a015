/*
 * Lets the user pick a prepaid card carrier and a denomination, then passes both to
 * PrepaidCardNumberFragment. handleArguments reads the carriers, the default carrier position, the
 * content hint and the channel from the recharge method. handleOnActivityCreated fills the carrier
 * grid and selects the default carrier, and its listener loads that carrier's money values into
 * the denomination grid. The next button calls gotoNext directly. After a jump-back result of
 * 111111 has set mContinueRecharge, it first starts a new process through StartProcessTaskAdapter
 * and keeps the returned process id. In that mode, back finishes "FLAG_RECHARGE" instead of the
 * default handling.
 */
package com.xiaomi.payment.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.payment.R;
import com.xiaomi.payment.base.BasePaymentTaskAdapter;
import com.xiaomi.payment.base.TaskManager;
import com.xiaomi.payment.data.CheckableArrayAdapter;
import com.xiaomi.payment.data.PaymentUtils;
import com.xiaomi.payment.data.Session;
import com.xiaomi.payment.entry.EntryManager;
import com.xiaomi.payment.recharge.PrepaidCardRechargeMethod;
import com.xiaomi.payment.recharge.PrepaidCardRechargeMethod.CarrierInfo;
import com.xiaomi.payment.task.StartProcessTask;
import com.xiaomi.payment.ui.component.CarrierGridView;
import com.xiaomi.payment.ui.component.DenominationGridView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * {@link PrepaidCardTypeFragment} 预付卡充值。
 */
public class PrepaidCardTypeFragment extends BaseRechargeMethodFragment {

    /**
     * Taken from the recharge method and passed on as "payment_channel".
     */
    private String mPrepaidCardChannel;

    private ArrayList<CarrierInfo> mCarriersList;
    private HashMap<String, CarrierInfo> mCarriersMap;
    private PrepaidCardRechargeMethod mRechargeMethod;

    private CarrierGridView mCarrierGrid;
    /**
     * Index of the last carrier marked default, and 0 if none is marked.
     */
    private int mDefaultCarrierGridPos = 0;
    private DenominationGridView mDenominationGrid;
    private TextView mHint;
    private Button mNextButton;
    private String mContentHint;
    private String mContentHintTitle;
    private String mContentHintUrl;
    private TextView mContentHintText;

    /**
     * Set only by doJumpBackResult; it switches both the next button and the back key to the
     * continue-recharge paths.
     */
    private boolean mContinueRecharge = false;

    public View doInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mibi_prepaid_card_type, container, false);
        mCarrierGrid = (CarrierGridView) view.findViewById(R.id.carriers);
        mDenominationGrid = (DenominationGridView) view.findViewById(R.id.denomination);
        mHint = (TextView) view.findViewById(R.id.prepaid_hint);
        mNextButton = (Button) view.findViewById(R.id.button_next);
        mContentHintText = (TextView) view.findViewById(R.id.contentHint);
        return view;
    }

    @Override
    protected void handleOnActivityCreated(Bundle savedInstanceState) {
        super.handleOnActivityCreated(savedInstanceState);

        addFlag("FLAG_RECHARGE_CONTINUE");

        mDenominationGrid.setOnItemSelectedListener(mDenominationChangedLister);
        mDenominationGrid.setUnitAlwaysVisible(true);
        mNextButton.setOnClickListener(mNextClickListener);

        mCarrierGrid.setData(mCarriersList);
        // One column per carrier keeps every carrier on a single row.
        mCarrierGrid.setNumColumns(mCarriersList.size()); // force it to never wrap
        mCarrierGrid.setOnItemSelectedListener(mCarrierChangedLister);

        // Guards an empty list: with 0 carriers, 0 < 0 is false, so nothing is selected.
        if (mDefaultCarrierGridPos < mCarriersList.size()) {
            mCarrierGrid.setPositionSelected(mDefaultCarrierGridPos);
        }

        if (!TextUtils.isEmpty(mContentHint)) {
            mContentHintText.setVisibility(View.VISIBLE);
            // The underline is applied whenever hint text exists, even if no URL is set to open.
            mContentHintText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            mContentHintText.setText(mContentHint);
            mContentHintText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap does nothing when no URL is configured.
                    if (!TextUtils.isEmpty(mContentHintUrl)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("payment_url", mContentHintUrl);
                        bundle.putString("payment_web_title", mContentHintTitle);
                        EntryManager manager = EntryManager.getInstance();
                        manager.enter("mibi.discounts", PrepaidCardTypeFragment.this, bundle);

                    }
                }
            });
        } else {
            mContentHintText.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean handleArguments(Bundle arguments) {
        // Unlike PrepaidCardNumberFragment, this reads the parameter rather than getArguments().
        mRechargeMethod = (PrepaidCardRechargeMethod) arguments.getSerializable("payment_recharge_method");
        mCarriersList = mRechargeMethod.mCarrierInfos;
        if (mCarriersList == null) {
            return false;
        }

        mCarriersMap = new HashMap<String, CarrierInfo>();
        for (int i = 0; i < mCarriersList.size(); i++) {
            CarrierInfo carrier = mCarriersList.get(i);
            String name = carrier.mName;
            mCarriersMap.put(name, carrier);
            // If several carriers are marked default, the last one wins. For example, in [A,
            // B(default), C(default)] the position is 2.
            if (carrier.mIsDefault) {
                mDefaultCarrierGridPos = i;
            }
        }

        mContentHint = mRechargeMethod.mContentHint;
        mContentHintTitle = mRechargeMethod.mContentHintTitle;
        mContentHintUrl = mRechargeMethod.mContentHintUrl;
        mPrepaidCardChannel = mRechargeMethod.mChannel;

        return super.handleArguments(arguments);
    }

    private void gotoNext() {
        CarrierInfo carrierInfo = mCarrierGrid.getSelectedItem();
        if (carrierInfo == null) {
            Toast.makeText(getActivity(), R.string.mibi_prepaid_error_carrier, Toast.LENGTH_SHORT).show();
            return;
        }

        // Null when no denomination has been selected yet; 0 or less is rejected as well.
        Long denominationMoney = mDenominationGrid.getSelectedItem();
        if (denominationMoney == null || denominationMoney <= 0) {
            Toast.makeText(getActivity(), R.string.mibi_prepaid_error_denomination, Toast.LENGTH_SHORT).show();
            return;
        }

        // Cloned so the original arguments stay unchanged, while keys such as
        // "payment_recharge_method", which the next fragment reads, are still carried forward.
        Bundle bundle = (Bundle) getArguments().clone();
        bundle.putString("payment_channel", mPrepaidCardChannel);
        bundle.putString("payment_carrier", carrierInfo.mName);
        bundle.putString("payment_carrier_title", carrierInfo.mTitle);
        // The mibi value is whatever mibiToMoney returns for the selected money amount.
        bundle.putLong("payment_denomination_mibi", mibiToMoney(denominationMoney));
        bundle.putLong("payment_denomination_money", denominationMoney);
        bundle.putBoolean("payment_continue_recharge", mContinueRecharge);
        bundle.putSerializable("payment_class", PrepaidCardNumberFragment.class);
        startRechargeFragment(bundle);
    }

    // refresh the denominations for the selected carrier
    private CheckableArrayAdapter.OnItemSelectedListener<CarrierInfo> mCarrierChangedLister = new CheckableArrayAdapter.OnItemSelectedListener<CarrierInfo>() {
        @Override
        public void onSelected(CarrierInfo selected) {
            // A null selection keeps the old denominations, but the hint is still reset.
            if (selected != null) {
                mDenominationGrid.setData(selected.mMoneyValues);
                mDenominationGrid.setUnit(getString(R.string.mibi_denomination_money_unit));
            }
            mHint.setText(R.string.mibi_prepaid_picker_hint_2_2_a);
        }
    };

    private CheckableArrayAdapter.OnItemSelectedListener<Long> mDenominationChangedLister = new CheckableArrayAdapter.OnItemSelectedListener<Long>() {
        @Override
        public void onSelected(Long newValue) {
            // The hint is rebuilt from HTML so the formatted price inside the string resource
            // keeps its styling.
            CharSequence styledText = Html.fromHtml(getString(R.string.mibi_prepaid_picker_hint_2_2_b,
                    PaymentUtils.getSimplePrice(newValue)));
            mHint.setText(styledText);
        }
    };

    private OnClickListener mNextClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mContinueRecharge) {
                // A new adapter is made on each tap in continue mode, so every tap asks for a
                // fresh process id.
                StartProcessTaskAdapter processTaskAdapter = new StartProcessTaskAdapter(getActivity(), getSession(),
                        getTaskManager());
                processTaskAdapter.start();
            } else {
                gotoNext();
            }
        }
    };

    private class StartProcessTaskAdapter extends BasePaymentTaskAdapter<StartProcessTask, Void, StartProcessTask.Result> {
        /**
         * A dialog owned by this adapter, apart from the fragment's showProgressDialog used on the
         * number screen.
         */
        private ProgressDialog mProgressDialog;

        public StartProcessTaskAdapter(Context context, Session session, TaskManager manager) {
            super(context, manager, new StartProcessTask(context, session));
        }

        @Override
        protected void onPreConnection() {
            // Disabling the button during the request stops parallel process starts;
            // onPostConnection enables it again.
            mNextButton.setEnabled(false);
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage(getString(R.string.mibi_progress_prepaid_creating));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected boolean onPostConnection() {
            mNextButton.setEnabled(true);
            mProgressDialog.dismiss();
            return true;
        }

        @Override
        protected void handleSuccess(StartProcessTask.Result result) {
            // Replaces the fragment's process id and registers it as a flag before gotoNext
            // forwards the arguments.
            mProcessId = result.mProcessId;
            addFlag(mProcessId);
            gotoNext();
        }

        @Override
        protected void handleError(String errorDesc, int errorCode, StartProcessTask.Result result) {
            mNextButton.setEnabled(true);
            mProgressDialog.dismiss();
            showError(errorDesc, errorCode);
        }
    }

    @Override
    public void doJumpBackResult(int resultCode, Bundle data) {
        super.doJumpBackResult(resultCode, data);
        // Only this result code turns on continue mode; it is never turned off again in this
        // class.
        if (resultCode == 111111) {
            mContinueRecharge = true;
        }
    }

    @Override
    public void doBackPressed() {
        if (mContinueRecharge) {
            finish("FLAG_RECHARGE", true);
        } else {
            super.doBackPressed();
        }
    }
}
