/*
 * Drives the wait-and-poll stage after a recharge is submitted. An AutoQuerier walks the
 * subclass's interval array and runs a countdown task for each entry. When a countdown completes,
 * a query task asks for the charge status; a query-and-pay task is used instead when the process
 * is recharge-and-pay. A waiting or network-failed result schedules the next interval while
 * entries remain. Success, failure, closure or running out of intervals moves the screen to a
 * timeout state or to ResultFragment. The denomination and gift-card flags read from session
 * memory storage are what each query sends.
 */
package com.xiaomi.payment.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.xiaomi.payment.R;
import com.xiaomi.payment.base.BasePaymentTaskAdapter;
import com.xiaomi.payment.base.TaskAdapter;
import com.xiaomi.payment.base.TaskManager;
import com.xiaomi.payment.data.MemoryStorage;
import com.xiaomi.payment.data.Session;
import com.xiaomi.payment.data.SortedParameter;
import com.xiaomi.payment.task.BaseQueryTask;
import com.xiaomi.payment.task.CountDownTask;
import com.xiaomi.payment.task.QueryAndPayTask;
import com.xiaomi.payment.task.QueryTask;

public abstract class BaseProgressFragment extends BaseRechargeMethodFragment {
    /**
     * Whether this fragment can use the back button to cancel charge process.
     */
    protected boolean mCanBack;
    
    /**
     * Copied from the arguments and handed on to ResultFragment on a plain query success; the
     * query-and-pay success bundle does not carry it.
     */
    protected boolean mShowContinueRecharge;
    
    protected boolean mUseGiftcard;
    protected boolean mUsePartnerGiftcard;

    protected long mRechargeDenomMibi;
    protected long mRechargeDenomMoney;
    
    /**
     * Created once in handleOnActivityCreated. Its index and count persist across every query
     * round of this fragment, so handleTradeWait and handleTradeRetry continue the same schedule
     * rather than restarting it.
     */
    protected AutoQuerier mQuerier;
    
    /**
     * Both query adapters are built lazily when the first countdown completes and are reused for
     * later rounds.
     */
    private QueryTaskAdapter mQueryTaskAdapter;
    private QueryAndPayTaskAdapter mQueryAndPayTaskAdapter;

    /**
     * One entry per query round, each used as the count for the countdown before that round's
     * query; the array length caps how many queries run. Example: {5, 10} allows two queries.
     */
    protected abstract int[] getQueryInterval();
    
    @Override
    protected void handleOnActivityCreated(Bundle savedInstanceState) {
        super.handleOnActivityCreated(savedInstanceState);

        // The null check keeps a repeated activity-created call on the same instance from building
        // a new querier and restarting the countdown schedule.
        if (mQuerier == null) {
            mQuerier = new AutoQuerier(getQueryInterval());
            startQueryProgress();
        }
    }

    @Override
    protected boolean handleArguments(Bundle arguments) {
        mShowContinueRecharge = arguments.getBoolean("payment_show_continue_recharge", false);
        return super.handleArguments(arguments);
    }
    
    @Override
    protected boolean handleMemoryStorage(MemoryStorage storage) {
        // Both gift-card flags default to true when absent from storage.
        mUseGiftcard = storage.getBoolean(mProcessId, "payment_use_giftcard", true);
        mUsePartnerGiftcard = storage.getBoolean(mProcessId, "payment_use_partner_giftcard", true);
        mRechargeDenomMibi = storage.getLong(mProcessId, "payment_denomination_mibi", 0);
        // Both denominations must be positive; otherwise this returns false without consulting the
        // superclass. Example: mibi 100 with money 0 yields false.
        if (mRechargeDenomMibi > 0) {
            mRechargeDenomMoney = storage.getLong(mProcessId, "payment_denomination_money", 0);
            if (mRechargeDenomMoney > 0) {
                return super.handleMemoryStorage(storage);
            }
        }
        return false;
    }

    private void startQueryProgress() {
        // Shows the initial progress with count 0, since no query has run yet, and then starts the
        // first countdown.
        gotoProgressStatus(mRechargeDenomMibi, null, mQuerier.getQueryCount());
        mQuerier.queryNext();
    }
    
    /**
     * Subclasses override this to draw the waiting state. The base only disables back navigation,
     * which gotoTimeoutFailedStatus re-enables.
     */
    protected void gotoProgressStatus(long rechargeNumber, String errDesc, int count) {
        setCanBack(false);
    }
    
    protected void gotoTimeoutFailedStatus(long rechargeNumber) {
        setCanBack(true);
    }

    /**
     * Status 1 marks success; the banner links are added only when the result reports a banner.
     */
    protected void gotoSuccessStatus(QueryTask.Result result) {
        Bundle bundle = new Bundle();
        bundle.putInt("payment_status", 1);
        bundle.putLong("payment_recharge_fee", result.mRechargeFee);
        bundle.putLong("payment_balance", result.mBalance);
        bundle.putString("payment_result_activity", result.mHint);
        bundle.putString("payment_result_activity_link", result.mHintUrl);
        bundle.putBoolean("payment_show_continue_recharge", mShowContinueRecharge);
        bundle.putSerializable("payment_class", ResultFragment.class);
        bundle.putBoolean("hasBanner", result.mHasBanner);
        if (result.mHasBanner) {
        	bundle.putString("bannerPicUrl", result.mBannerPicUrl);
        	bundle.putString("bannerToUrl", result.mBannerToUrl);
        }
        startRechargeFragment(bundle);
    }

    /**
     * Adds the paid fee and the result string; unlike the query-only overload, it carries no
     * banner data or continue-recharge flag.
     */
    protected void gotoSuccessStatus(QueryAndPayTask.Result result) {
        Bundle bundle = new Bundle();
        bundle.putInt("payment_status", 1);
        bundle.putLong("payment_recharge_fee", result.mRechargeFee);
        bundle.putLong("payment_pay_fee", result.mPayFee);
        bundle.putLong("payment_balance", result.mBalance);
        bundle.putString("payment_result", result.mResult);
        bundle.putString("payment_result_activity", result.mHint);
        bundle.putString("payment_result_activity_link", result.mHintUrl);
        bundle.putSerializable("payment_class", ResultFragment.class);
        startRechargeFragment(bundle);
    }

    /**
     * Status 2 marks failure. The compiler picks this overload only where the argument's static
     * type is QueryAndPayTask.Result, as in QueryAndPayTaskAdapter.handleTradeSuccess.
     */
    public void gotoFailStatus(int errCode, String errDesc, QueryAndPayTask.Result result) {
        Bundle bundle = new Bundle();
        bundle.putInt("payment_status", 2);
        bundle.putLong("payment_recharge_fee", result.mRechargeFee);
        bundle.putInt("payment_error", errCode);
        bundle.putString("payment_error_des", errDesc);
        bundle.putString("payment_result", result.mResult);
        bundle.putString("payment_result_activity", result.mHint);
        bundle.putString("payment_result_activity_link", result.mHintUrl);
        bundle.putSerializable("payment_class", ResultFragment.class);
        startRechargeFragment(bundle);
    }
    
    /**
     * Inside BaseQueryTaskAdapter the result's static type is a type parameter bounded by
     * BaseQueryTask.Result, so this overload is the one called there even for query-and-pay
     * results. It puts no recharge fee or result string in the bundle.
     */
    public void gotoFailStatus(int errCode, String errDesc, BaseQueryTask.Result result) {
        Bundle bundle = new Bundle();
        bundle.putInt("payment_status", 2);
        bundle.putInt("payment_error", errCode);
        bundle.putString("payment_error_des", errDesc);
        bundle.putString("payment_result_activity", result.mHint);
        bundle.putString("payment_result_activity_link", result.mHintUrl);
        bundle.putSerializable("payment_class", ResultFragment.class);
        startRechargeFragment(bundle);
    }
    
    /**
     * Hooks called by the query adapter around each network call: after the progress dialog is
     * shown, and after it is dismissed.
     */
    protected void onQueryBegin() {
    }
    
    protected void onQueryEnd() {
    }
    
    protected class QueryAndPayTaskAdapter extends 
        BaseQueryTaskAdapter<QueryAndPayTask, QueryAndPayTask.Result> {
        
        /**
         * These shadow the fragment's gift-card fields. They hold the values passed to start, and
         * they are what onPrepareParameters sends.
         */
        protected boolean mUseGiftcard;
        protected boolean mUsePartnerGiftcard;
        
        public QueryAndPayTaskAdapter(Context context, Session session, TaskManager taskManager) {
            super(context, taskManager, new QueryAndPayTask(context, session));
        }
        
        public void start(long rechargeMibi, boolean useGiftcard, boolean usePartnerGiftcard) {
            mUseGiftcard = useGiftcard;
            mUsePartnerGiftcard = usePartnerGiftcard;
            start(rechargeMibi);
        }
        
        @Override
        protected SortedParameter onPrepareParameters() {
            // Extends the shared processId and mibi parameters with the two gift-card flags.
            SortedParameter parameter = super.onPrepareParameters();
            parameter.add("useGiftcard", mUseGiftcard);
            parameter.add("usePartnerGiftcard", mUsePartnerGiftcard);
            return parameter;
        }
        
        @Override
        protected void handleTradeSuccess(QueryAndPayTask.Result result) {
            super.handleTradeSuccess(result);
            // Runs after the charge itself reported TRADE_SUCCESS. Only pay status 200 leads to
            // the success screen. Each listed status maps to its own error code and message, and
            // any other status falls back to code 1 with the common message.
            if (result.mPayStatus == 200) {
                gotoSuccessStatus(result);
            } else if (result.mPayStatus == 1985) {
                gotoFailStatus(1, getString(R.string.mibi_error_expired_summary), result);
            } else if (result.mPayStatus == 2001) {
                gotoFailStatus(4, getString(R.string.mibi_error_mili_summary), result);
            } else if (result.mPayStatus == 1986) {
                gotoFailStatus(7, getString(R.string.mibi_error_has_bought_summary), result);
            } else if (result.mPayStatus == 1990) {
                gotoFailStatus(8, getString(R.string.mibi_error_user_id_mismatch_summary), result);
            } else if (result.mPayStatus == 1991) {
                gotoFailStatus(13, getString(R.string.mibi_error_illegal_order_summary), result);
            } else if (result.mPayStatus == 1993) {
                gotoFailStatus(9, getString(R.string.mibi_error_frozen_summary), result);
            } else {
                gotoFailStatus(1, getString(R.string.mibi_error_common_summary), result);
            }
        }
    }
    
    private class QueryTaskAdapter extends BaseQueryTaskAdapter<QueryTask, QueryTask.Result> {
        public QueryTaskAdapter(Context context, Session session, TaskManager taskManager) {
            super(context, taskManager, new QueryTask(context, session));
        }
        
        @Override
        protected void handleTradeSuccess(QueryTask.Result result) {
            super.handleTradeSuccess(result);
            gotoSuccessStatus(result);
        }
    }
    
    /**
     * Shared query behaviour: sends the process id and amount, brackets the call with a progress
     * dialog, and turns the server's charge status into one of the trade handlers.
     */
    private class BaseQueryTaskAdapter<TaskType extends BaseQueryTask<TaskResult>, 
        TaskResult extends BaseQueryTask.Result> extends 
            BasePaymentTaskAdapter<TaskType, Void, TaskResult> {

        protected long mRechargeMibi;
        
        protected ProgressDialog mDialog;
        
        public BaseQueryTaskAdapter(Context context, TaskManager taskManager, TaskType task) {
            super(context, taskManager, task);
        }

        /**
         * The amount is kept so that later handlers can fall back to it when a result reports no
         * positive recharge fee.
         */
        public void start(long rechargeMibi) {
            mRechargeMibi = rechargeMibi;
            start();
        }

        @Override
        protected SortedParameter onPrepareParameters() {
            SortedParameter parameter = new SortedParameter();
            parameter.add("processId", mProcessId);
            parameter.add("mibi", mRechargeMibi);
            return parameter;
        }

        @Override
        protected void onPreConnection() {
            showProgressDialog(getString(R.string.mibi_progress_querying), false);
            onQueryBegin();
        }

        @Override
        protected boolean onPostConnection() {
            dismissProgressDialog();
            onQueryEnd();
            return true;
        }

        @Override
        protected void handleNetworkError(int errorId, int errorCode, TaskResult result) {
            // A network error is treated like a pending trade: the query is retried on the next
            // interval while any interval remains.
            handleTradeRetry(getString(errorId), errorCode, result);
        }
        
        @Override
        protected void handleProcessExpiredErrorCode(String errorDesc, TaskResult result) {
            showProcessErrorDialog();
        }
        
        @Override
        protected void handleError(String errorDesc, int errorCode, TaskResult result) {
            gotoFailStatus(errorCode, errorDesc, result);
        }

        @Override
        protected void handleSuccess(TaskResult result) {
            // TextUtils.equals is null-safe. A status matching none of the four strings, null
            // included, takes no further step and schedules no new query.
            if (TextUtils.equals(result.mChargeStatus, "TRADE_SUCCESS")) {
                handleTradeSuccess(result);
            } else if (TextUtils.equals(result.mChargeStatus, "WAIT_BUYER_PAY")) {
                handleTradeWait(result);
            } else if (TextUtils.equals(result.mChargeStatus, "TRADE_CLOSED")) {
                handleTradeClosed(result);
            } else if (TextUtils.equals(result.mChargeStatus, "TRADE_FAIL")) {
                handleTradeFailed(result);
            }
        }
        
        /**
         * Empty here; both adapters override it to move to their success screens.
         */
        protected void handleTradeSuccess(TaskResult result) {
        }
                
        protected void handleTradeFailed(TaskResult result) {
            gotoFailStatus(1, result.mErrorDesc, result);
        }
        
        protected void handleTradeClosed(TaskResult result) {
            // Example: a reported fee of 0 with 100 requested shows 100 in the timeout state.
            long rechargeFee = result.mRechargeFee;
            if (rechargeFee <= 0) {
                rechargeFee = mRechargeMibi;
            }
            gotoTimeoutFailedStatus(rechargeFee);
        }
        
        protected void handleTradeWait(TaskResult result) {
            long rechargeFee = result.mRechargeFee;
            if (rechargeFee <= 0) {
                rechargeFee = mRechargeMibi;
            }
            
            // Example with intervals {5, 10}: the first query ran after entry 0, so the index is 1
            // and the count is 1. A waiting result starts the 10 countdown and raises both to 2. A
            // second waiting result finds no entry left and ends in the timeout state.
            if (mQuerier.hasNext()) {
                gotoProgressStatus(rechargeFee, getString(R.string.mibi_progress_warning_waiting), mQuerier.getQueryCount());
                mQuerier.queryNext();
            } else {
                gotoTimeoutFailedStatus(rechargeFee);
            }
        }

        protected void handleTradeRetry(String errorDesc, int errorCode, TaskResult result) {
            long rechargeFee = result.mRechargeFee;
            if (rechargeFee <= 0) {
                rechargeFee = mRechargeMibi;
            }
            
            // Same scheduling as handleTradeWait, but when the intervals run out the error ends in
            // the failure screen instead of the timeout state.
            if (mQuerier.hasNext()) {
                gotoProgressStatus(rechargeFee, errorDesc, mQuerier.getQueryCount());
                mQuerier.queryNext();
            } else {
                gotoFailStatus(errorCode, errorDesc, result);
            }
        }
    }
    
    /**
     * Runs the pause before each query, forwards its progress to the onCount hooks, and starts the
     * query when the pause ends.
     */
    private class CountDownTaskAdapter extends TaskAdapter<CountDownTask, Integer, Void> {
        
        private int mCount;

        public CountDownTaskAdapter(TaskManager taskManager) {
            super(taskManager, new CountDownTask());
        }
        
        public void start(int count) {
            mCount = count;
            start();
        }

        @Override
        protected SortedParameter onPrepareParameters() {
            SortedParameter parameter = new SortedParameter();
            parameter.add("count", mCount);
            return parameter;
        }

        @Override
        public void onProgressUpdate(Integer count) {
            onCountDown(count.intValue());
        }

        @Override
        public void onTaskStart() {
            onCountBegin(mCount);
        }

        @Override
        public void onTaskComplete(Void unused) {
            // The end hook gets 0 whatever the last progress value was. The process's
            // recharge-and-pay flag picks which query runs, and each adapter is built on first
            // use. Every round sends the same denomination and gift-card values read from memory
            // storage.
            onCountEnd(0);
            if (mIsRechargeAndPay) {
                if (mQueryAndPayTaskAdapter == null) {
                    mQueryAndPayTaskAdapter = getQueryAndPayTaskAdapter();
                }
                mQueryAndPayTaskAdapter.start(mRechargeDenomMibi, mUseGiftcard, mUsePartnerGiftcard);
            } else {
                if (mQueryTaskAdapter == null) {
                    mQueryTaskAdapter = new QueryTaskAdapter(getActivity(), getSession(), getTaskManager());
                }
                mQueryTaskAdapter.start(mRechargeDenomMibi);
            }
        }
    }
    
    /**
     * Overridable factory, called the first time a query-and-pay round begins; later rounds reuse
     * the adapter it returned.
     */
    protected QueryAndPayTaskAdapter getQueryAndPayTaskAdapter() {
        return new QueryAndPayTaskAdapter(getActivity(), getSession(), getTaskManager());
    }
    
    protected void onCountBegin(int count) {
    }

    protected void onCountDown(int count) {
    }

    protected void onCountEnd(int count) {
    }

    /**
     * Hands out the interval entries in order. query() starts a countdown without advancing, while
     * queryNext() also advances the index, so only queryNext moves through the schedule.
     */
    public class AutoQuerier {
        
        private CountDownTaskAdapter mCountDownTaskAdapter;

        private int[] mQueryInterval;

        /**
         * Number of countdowns started, shown as the progress count; mQueryIndex is the next
         * interval entry to use.
         */
        private int mQueryCount = 0;

        private int mQueryIndex = 0;

        public AutoQuerier(int[] queryInterval) {
            mQueryInterval = queryInterval;
            mCountDownTaskAdapter = new CountDownTaskAdapter(getTaskManager());
        }

        public boolean hasNext() {
            return mQueryIndex < mQueryInterval.length;
        }
        
        public int getQueryCount() {
            return mQueryCount;
        }

        public boolean queryNext() {
            boolean ret = query();
            if (ret) {
                mQueryIndex++;
            }
            return ret;
        }

        public boolean query() {
            // Returns false once every entry is used, so queryNext then leaves the index
            // unchanged.
            if (!hasNext()) {
                return false;
            }
            
            int count = mQueryInterval[mQueryIndex];
            mCountDownTaskAdapter.start(count);
            
            mQueryCount++;
            
            return true;
        }
    }
    
    @Override
    public void doBackPressed() {
        // Back finishes the process only when allowed; gotoProgressStatus disables it and
        // gotoTimeoutFailedStatus enables it.
        if (getCanBack()) {
            finishCurrentProcess(false);
        }
    }
}
