/*
 * Lets the user pick an amount for a pay-by-text-message recharge, then starts the server task for
 * the channel given in the fragment arguments. handleArguments copies the channel, the mibi/money
 * ratio, the denomination list and the payId for each denomination from a MsgPayRechargeMethod.
 * handleOnActivityCreated then fills the hints and the denomination grid from those fields. A
 * click on the recharge button looks up the payId of the selected denomination, builds one
 * channel-specific task adapter on first use and starts it. On success the adapter either opens a
 * follow-up recharge fragment with the order details or, for the mobile channel, hands the order
 * to the Huafubao SDK.
 */
package com.xiaomi.payment.ui.fragment;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.umpay.huafubao.Huafubao;
import com.umpay.huafubao.HuafubaoListener;
import com.xiaomi.payment.R;
import com.xiaomi.payment.base.BasePaymentTaskAdapter;
import com.xiaomi.payment.base.TaskManager;
import com.xiaomi.payment.data.CheckableArrayAdapter;
import com.xiaomi.payment.data.Client;
import com.xiaomi.payment.data.PaymentUtils;
import com.xiaomi.payment.data.Session;
import com.xiaomi.payment.data.SortedParameter;
import com.xiaomi.payment.entry.EntryManager;
import com.xiaomi.payment.recharge.MsgPayRechargeMethod;
import com.xiaomi.payment.recharge.RechargeManager.CHANNELS;
import com.xiaomi.payment.task.APITelecomMSGPayTask;
import com.xiaomi.payment.task.GameUnicomMSGPayTask;
import com.xiaomi.payment.task.MessagePayTask;
import com.xiaomi.payment.task.MobileMSGPayTask;
import com.xiaomi.payment.task.TelecomMSGPayTask;
import com.xiaomi.payment.task.WoUnicomMSGPayTask;
import com.xiaomi.payment.ui.component.DenominationGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MessageFragment extends BaseRechargeMethodFragment {
    protected DenominationGridView mDenominationGrid;
    private TextView mDenominationMoneyText;
    protected TextView mDenominationHint;
    private TextView mHint1;
    private TextView mHint2;
    private TextView mContentHintText;
    protected Button mRechargeButton;
    /**
     * Mibi amounts offered in the grid, in the order the recharge method lists them;
     * getDefaultDenomination walks this same order.
     */
    private ArrayList<Long> mDenominationMibis;
    private String mChannel;
    /**
     * Together with mMoney this is the exchange ratio used by mibiToMoney and moneyToMibi: mMoney
     * units of money correspond to mMibi mibi.
     */
    private int mMibi;
    private int mMoney;
    /**
     * Mibi amount of the current choice; while it stays 0 the recharge click does nothing.
     */
    private long mSelectedDenominationMibi = 0;
    /**
     * Maps each denomination in mibi to the payId sent with its order; handleArguments replaces
     * this empty map with the recharge method's own map.
     */
    private Map<Long, String> mPayIdMap = new HashMap<Long, String>();
    /**
     * Created on the first valid click and reused by later clicks, because mChannel is set only
     * once, in handleArguments.
     */
    private MessagePayTaskAdapter<?, ?> mCurrentTaskAdapter;
    private String mContentHint;
    private String mContentHintTitle;
    private String mContentHintUrl;
    private MsgPayRechargeMethod mRechargeMethod;

    @Override
    public View doInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.mibi_msg_pay, null);
        mDenominationHint = (TextView) fragmentView.findViewById(R.id.denomination_hint);
        mDenominationGrid = (DenominationGridView) fragmentView.findViewById(R.id.denomination);
        mDenominationMoneyText = (TextView) fragmentView.findViewById(R.id.money_value);
        mHint1 = (TextView) fragmentView.findViewById(R.id.msg_picker_hint_1_2);
        mHint2 = (TextView) fragmentView.findViewById(R.id.msg_picker_hint_2_2);
        mRechargeButton = (Button) fragmentView.findViewById(R.id.button_recharge);
        mContentHintText = (TextView) fragmentView.findViewById(R.id.contentHint);
        return fragmentView;
    }

    @Override
    protected void handleOnActivityCreated(Bundle savedInstanceState) {
        super.handleOnActivityCreated(savedInstanceState);

        // Relies on handleArguments having already set mMoney, mMibi, mChannel and the
        // denomination list; this hint shows the exchange ratio.
        CharSequence hint = Html
                .fromHtml(getString(R.string.mibi_msg_picker_hint_1_2, mMoney, mMibi));
        mHint1.setText(hint);

        // The second hint gets one format argument for the mobile channel and another for every
        // other channel.
        if (TextUtils.equals(mChannel, CHANNELS.MOBILEMSGPAY.getChannel())) {
            mHint2.setText(getString(R.string.mibi_msg_picker_hint_2_2, "0.2"));
        } else {
            mHint2.setText(getString(R.string.mibi_msg_picker_hint_2_2, "0.1"));
        }

        mDenominationGrid.setData(mDenominationMibis);
        mDenominationGrid.setUnit(getString(R.string.mibi_denomination_mibi_unit));
        // A tap on the grid updates the stored selection and the money label the same way
        // selectDenomination does, but without calling setItemSelected on the grid.
        mDenominationGrid
                .setOnItemSelectedListener(new CheckableArrayAdapter.OnItemSelectedListener<Long>() {
                    @Override
                    public void onSelected(Long item) {
                        mSelectedDenominationMibi = item;
                        mDenominationMoneyText.setText(getString(
                                R.string.mibi_recharge_value_money,
                                PaymentUtils.getSimplePrice(mibiToMoney(item))));
                    }
                });
        mRechargeButton.setOnClickListener(mRechargeButtonClickListener);

        // The content hint appears as underlined clickable text only when the recharge method
        // supplied text; a click while no URL is set does nothing.
        if (!TextUtils.isEmpty(mContentHint)) {
            mContentHintText.setVisibility(View.VISIBLE);
            mContentHintText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            mContentHintText.setText(mContentHint);
            mContentHintText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(mContentHintUrl)) {
                        Bundle arguments = new Bundle();
                        arguments.putString("payment_url", mContentHintUrl);
                        arguments.putString("payment_web_title", mContentHintTitle);

                        EntryManager entryManager = EntryManager.getInstance();
                        entryManager.enter(
                                "mibi.discounts", MessageFragment.this, arguments);
                    }
                }
            });
        } else {
            mContentHintText.setVisibility(View.GONE);
        }
    }

    @Override
    public void doResume() {
        super.doResume();
        // Turns the button back on after a click disabled it; no success path in this class turns
        // it back on, so it stays off until the fragment resumes again.
        mRechargeButton.setClickable(true);
    }

    @Override
    protected boolean handleArguments(Bundle arguments) {
        // The cast expects a MsgPayRechargeMethod under this key; if the key is missing,
        // getSerializable returns null and the next line throws a NullPointerException.
        mRechargeMethod = (MsgPayRechargeMethod) arguments
                .getSerializable("payment_recharge_method");
        mDenominationMibis = mRechargeMethod.mDenominationMibiList;
        mChannel = mRechargeMethod.mChannel;
        mMibi = mRechargeMethod.mMibi;
        mMoney = mRechargeMethod.mMoney;
        mPayIdMap = mRechargeMethod.mPayIdMap;
        mContentHint = mRechargeMethod.mContentHint;
        mContentHintTitle = mRechargeMethod.mContentHintTitle;
        mContentHintUrl = mRechargeMethod.mContentHintUrl;

        return super.handleArguments(arguments);
    }

    @Override
    protected void handleRechargePayMode() {
        handleRechargeMode();
    }

    @Override
    protected void handleRechargeMode() {
        mDenominationHint.setVisibility(View.VISIBLE);
        mDenominationGrid.setVisibility(View.VISIBLE);
        selectDenomination(getDefaultDenomination());
    }

    /**
     * Selects a denomination from code: marks it in the grid, records it for the recharge click
     * and shows its money value through mibiToMoney.
     */
    protected void selectDenomination(long denomination) {
        mDenominationGrid.setItemSelected(denomination);

        mSelectedDenominationMibi = denomination;
        mDenominationMoneyText.setText(getString(
                R.string.mibi_recharge_value_money,
                PaymentUtils.getSimplePrice(mibiToMoney(denomination))));
    }

    /**
     * In recharge-and-pay mode returns the first listed denomination that is at least getPrice(),
     * or the last entry if none is: with [10, 50, 100], a price of 30 gives 50 and a price of 200
     * gives 100. In plain recharge mode it returns the first entry. An empty list makes
     * ArrayList.get throw IndexOutOfBoundsException in both branches.
     */
    protected long getDefaultDenomination() {
        long defaultValue = 0L;

        ArrayList<Long> denominations = mDenominationMibis;
        if (isRechargeAndPay()) {
            // the smallest denomination covering the price, else the largest one
            defaultValue = denominations.get(denominations.size() - 1);
            for (long denomination : denominations) {
                if (denomination >= getPrice()) {
                    defaultValue = denomination;
                    break;
                }
            }
        } else {
            defaultValue = denominations.get(0);
        }

        return defaultValue;
    }

    protected long getSelectedDenomination() {
        return mSelectedDenominationMibi;
    }

    @Override
    protected long mibiToMoney(long mibi) {
        return mMoney * mibi / mMibi;
    }

    @Override
    protected long moneyToMibi(long money) {
        return mMibi * money / mMoney;
    }

    /**
     * Ignores the click unless a denomination above 0 is selected and mPayIdMap holds a non-empty
     * payId for it; the long key is boxed, so the lookup depends on Long equality.
     */
    private View.OnClickListener mRechargeButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final long denominationMibi = getSelectedDenomination();
            final String payId = mPayIdMap.get(denominationMibi);

            if (denominationMibi > 0 && !TextUtils.isEmpty(payId)) {
                // The adapter type follows mChannel; an unknown channel shows an error and leaves
                // mCurrentTaskAdapter null, so the next click goes through this choice again.
                if (mCurrentTaskAdapter == null) {
                    if (TextUtils.equals(mChannel, CHANNELS.MOBILEMSGPAY.getChannel())) {
                        mCurrentTaskAdapter = new MobileMSGPayTaskAdapter(getActivity(),
                                mSession, getTaskManager());
                    } else if (TextUtils.equals(mChannel, CHANNELS.WOUNICOMMSGPAY.getChannel())) {
                        mCurrentTaskAdapter = new WoUnicomMSGPayTaskAdapter(getActivity(),
                                mSession, getTaskManager());
                    } else if (TextUtils.equals(mChannel,
                            CHANNELS.GAMEUNICOMMSGPAY.getChannel())) {
                        mCurrentTaskAdapter = new GameUnicomMSGPayTaskAdapter(getActivity(),
                                mSession, getTaskManager());
                    } else if (TextUtils.equals(mChannel, CHANNELS.TELCOMMSGPAY.getChannel())) {
                        mCurrentTaskAdapter = new TelecomMSGPayTaskAdapter(getActivity(), mSession,
                                getTaskManager());
                    } else if (TextUtils.equals(mChannel, CHANNELS.APITELCOMMSGPAY.getChannel())) {
                        mCurrentTaskAdapter = new APITelecomMSGPayTaskAdapter(getActivity(),
                                mSession, getTaskManager());
                    } else {
                        MessageFragment.this.showError(R.string.mibi_msg_error, 6);
                        return;
                    }
                }
                // Disabled before starting so further taps do nothing while the order is being
                // created; handleError, handleProcessExpiredErrorCode and doResume turn it back
                // on.
                mRechargeButton.setClickable(false);
                // The channel string goes out as the mobileType request parameter.
                mCurrentTaskAdapter.start(payId, denominationMibi, mChannel);
            }
        }
    };

    /**
     * On success, passes the whole task result as a parcelable to GameUnicomMSGPayFragment,
     * together with the order id and the chosen amount in mibi and in money.
     */
    private class GameUnicomMSGPayTaskAdapter extends
            MessagePayTaskAdapter<GameUnicomMSGPayTask, GameUnicomMSGPayTask.Result> {

        public GameUnicomMSGPayTaskAdapter(Context context, Session session,
                TaskManager taskManager) {
            super(context, taskManager, new GameUnicomMSGPayTask(context, session));
        }

        @Override
        protected void handleSuccess(GameUnicomMSGPayTask.Result result) {
            super.handleSuccess(result);

            // Uses the amount recorded when the task started, not the grid's current selection.
            long mibi = mDenominationMibi;
            long money = mibiToMoney(mibi);

            Bundle rechargeOptions = new Bundle();
            rechargeOptions.putCharSequence("chargeOrderId", result.mChargeOrderId);
            rechargeOptions.putLong("payment_denomination_mibi", mibi);
            rechargeOptions.putLong("payment_denomination_money", money);
            rechargeOptions.putParcelable("payment_msg_pay_content", result);
            rechargeOptions.putSerializable("payment_class", GameUnicomMSGPayFragment.class);
            startRechargeFragment(rechargeOptions);
        }
    }

    private class WoUnicomMSGPayTaskAdapter extends
            MessagePayTaskAdapter<WoUnicomMSGPayTask, WoUnicomMSGPayTask.Result> {

        /**
         * Device identifiers read from Client at start time and added to this channel's request
         * parameters.
         */
        private String mIMEI;
        private String mMAC;

        public WoUnicomMSGPayTaskAdapter(Context context, Session session,
                TaskManager taskManager) {
            super(context, taskManager, new WoUnicomMSGPayTask(context, session));
        }

        @Override
        protected void start(String payId, long denominationMibi, String mobileType) {
            mIMEI = Client.IMEI;
            mMAC = Client.MAC;

            super.start(payId, denominationMibi, mobileType);
        }

        @Override
        protected SortedParameter onPrepareParameters() {
            SortedParameter params = super.onPrepareParameters();

            params.add("imei", mIMEI);
            params.add("mac", mMAC);

            return params;
        }

        @Override
        protected void handleSuccess(WoUnicomMSGPayTask.Result result) {
            super.handleSuccess(result);

            long mibi = mDenominationMibi;
            long money = mibiToMoney(mibi);

            Bundle rechargeOptions = new Bundle();
            rechargeOptions.putCharSequence("chargeOrderId", result.mChargeOrderId);
            rechargeOptions.putLong("payment_denomination_mibi", mibi);
            rechargeOptions.putLong("payment_denomination_money", money);
            rechargeOptions.putParcelable("payment_msg_pay_content", result);
            rechargeOptions.putSerializable("payment_class", WoUnicomMSGPayFragment.class);
            startRechargeFragment(rechargeOptions);
        }
    }

    private class TelecomMSGPayTaskAdapter extends
            MessagePayTaskAdapter<TelecomMSGPayTask, TelecomMSGPayTask.Result> {

        public TelecomMSGPayTaskAdapter(Context context, Session session,
                TaskManager taskManager) {
            super(context, taskManager, new TelecomMSGPayTask(context, session));
        }

        @Override
        protected void handleSuccess(TelecomMSGPayTask.Result result) {
            super.handleSuccess(result);

            long mibi = mDenominationMibi;
            long money = mibiToMoney(mibi);

            Bundle rechargeOptions = new Bundle();
            rechargeOptions.putCharSequence("chargeOrderId", result.mChargeOrderId);
            rechargeOptions.putCharSequence("sms_message", result.mSMSMessage);
            rechargeOptions.putCharSequence("sms_number", result.mSMSNumber);
            rechargeOptions.putLong("payment_denomination_mibi", mibi);
            rechargeOptions.putLong("payment_denomination_money", money);
            rechargeOptions.putString("payment_msgpay_channel", CHANNELS.TELCOMMSGPAY.getChannel());
            rechargeOptions.putSerializable("payment_class", TelecomMSGPayFragment.class);
            startRechargeFragment(rechargeOptions);
        }
    }

    private class APITelecomMSGPayTaskAdapter extends
            MessagePayTaskAdapter<APITelecomMSGPayTask, APITelecomMSGPayTask.Result> {

        public APITelecomMSGPayTaskAdapter(Context context, Session session,
                TaskManager taskManager) {
            super(context, taskManager, new APITelecomMSGPayTask(context, session));
        }

        @Override
        protected void handleSuccess(APITelecomMSGPayTask.Result result) {
            super.handleSuccess(result);

            long mibi = mDenominationMibi;
            long money = mibiToMoney(mibi);

            Bundle rechargeOptions = new Bundle();
            rechargeOptions.putCharSequence("chargeOrderId", result.mChargeOrderId);
            rechargeOptions.putCharSequence("message_content", result.mMessageContent);
            rechargeOptions.putCharSequence("sender_number", result.mSenderNumber);
            rechargeOptions.putLong("payment_denomination_mibi", mibi);
            rechargeOptions.putLong("payment_denomination_money", money);
            rechargeOptions.putString("payment_msgpay_channel",
                    CHANNELS.APITELCOMMSGPAY.getChannel());
            rechargeOptions.putSerializable("payment_class",
                    TelecomMSGPayFragment.class);
            startRechargeFragment(rechargeOptions);
        }
    }

    private class MobileMSGPayTaskAdapter extends
            MessagePayTaskAdapter<MobileMSGPayTask, MobileMSGPayTask.Result> {

        /**
         * Receives the Huafubao outcome: result code "0" shows the progress result for the
         * fragment's current selection, and any other code shows an error.
         */
        private HuafubaoListener mHuafubaoListener = new HuafubaoListener() {
            @Override
            public void onResult(String resultCode, String orderId) {
                if (TextUtils.equals("0", resultCode)) {
                    showProgressResult(mSelectedDenominationMibi, mibiToMoney(mSelectedDenominationMibi));
                } else {
                    showError(R.string.mibi_msg_error, 11);
                }
            }

            @Override
            public boolean onError(int errorCode, String errorMsg) {
                return false;
            }
        };

        public MobileMSGPayTaskAdapter(Context context, Session session,
                TaskManager taskManager) {
            super(context, taskManager, new MobileMSGPayTask(context, session));
        }

        @Override
        protected void handleSuccess(MobileMSGPayTask.Result result) {
            super.handleSuccess(result);

            Huafubao mHuafubao = new Huafubao(MessageFragment.this.getActivity(),
                    mHuafubaoListener);

            Map<String, String> mD = new HashMap<String, String>();
            mD.put("merId", result.mMerchantId); // 商户编号
            mD.put("goodsId", result.mGoodsId); // 商品编号
            mD.put("orderId", result.mOrderId); // 商户订单号
            mD.put("merDate", result.mMerDate); // 商户订单日期
            mD.put("amount", result.mAmount); // 交易金额
            mD.put("merPriv", result.mMerPriv); // 商户私有域
            mD.put("expand", result.mExpand); // 扩展域
            mD.put("goodsInf", result.mGoodsInfo); // 商品信息

            mHuafubao.setRequest(mD, true);

            // A notification is posted only when the task started with a nonzero amount.
            long mibi = mDenominationMibi;
            if (mibi != 0) {
                showNotification(mibi);
            }
        }
    }

    /**
     * Shared base for every channel adapter. start records the pay id, the amount and the channel,
     * and onPrepareParameters turns them into the request. A progress dialog is shown before the
     * connection and closed after it, and both failure callbacks turn the recharge button back on.
     * Subclasses override handleSuccess to decide what comes next.
     */
    abstract class MessagePayTaskAdapter<TaskType extends MessagePayTask<TaskResult>, TaskResult extends MessagePayTask.Result>
            extends BasePaymentTaskAdapter<TaskType, Void, TaskResult> {
        /**
         * Set by start; read by onPrepareParameters and by each subclass's handleSuccess.
         */
        protected long mDenominationMibi;
        protected String mPayId;
        protected String mMobileType;

        public MessagePayTaskAdapter(Context context, TaskManager taskManager, TaskType task) {
            super(context, taskManager, task);
        }

        @Override
        protected SortedParameter onPrepareParameters() {
            // chargeFee is the amount in money, converted from the recorded mibi with the
            // fragment's ratio.
            SortedParameter params = new SortedParameter();

            params.add("processId", mProcessId);
            params.add("chargeFee", mibiToMoney(mDenominationMibi));
            params.add("mobileType", mMobileType);
            params.add("payId", mPayId);

            return params;
        }

        protected void start(String payId, long denominationMibi, String mobileType) {
            mDenominationMibi = denominationMibi;
            mPayId = payId;
            mMobileType = mobileType;

            super.start();
        }

        @Override
        protected void onPreConnection() {
            showProgressDialog(getString(R.string.mibi_progress_msg_creating), false);
        }

        @Override
        protected boolean onPostConnection() {
            // Closes the dialog that onPreConnection opened.
            dismissProgressDialog();
            return true;
        }

        @Override
        protected void handleProcessExpiredErrorCode(String message, TaskResult result) {
            // Both failure paths turn the button back on so the user can retry; an expired process
            // shows the process error dialog instead of a message.
            mRechargeButton.setClickable(true);
            showProcessErrorDialog();
        }

        @Override
        protected void handleSuccess(TaskResult result) {
        }

        @Override
        protected void handleError(String message, int errorCode, TaskResult result) {
            mRechargeButton.setClickable(true);
            showError(message, errorCode);
        }
    }
}
