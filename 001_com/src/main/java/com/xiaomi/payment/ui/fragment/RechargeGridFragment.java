/*
 * Loads the recharge methods available for a payment and shows them in a grid. startRecharge first
 * obtains a process id through StartProcessTask when none exists, then queries RechargeTypeTask
 * with the price and the channels. Both task adapters switch the shared views between the loading,
 * error-with-retry and grid states. A successful result is split into a capped favorites list,
 * which gets a "more" entry on non-pad devices, and a full list. One shared RechargeGridAdapter
 * shows whichever list applies. Tapping an item either expands to the full list or opens the first
 * method's entry fragment and uploads an analytics event.
 */
package com.xiaomi.payment.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xiaomi.payment.R;
import com.xiaomi.payment.base.BaseActivity;
import com.xiaomi.payment.base.BasePaymentTaskAdapter;
import com.xiaomi.payment.base.TaskListener;
import com.xiaomi.payment.base.TaskManager;
import com.xiaomi.payment.data.PaymentUtils;
import com.xiaomi.payment.data.Session;
import com.xiaomi.payment.data.SortedParameter;
import com.xiaomi.payment.recharge.Recharge;
import com.xiaomi.payment.recharge.RechargeManager;
import com.xiaomi.payment.recharge.RechargeMethod;
import com.xiaomi.payment.recharge.RechargeType;
import com.xiaomi.payment.task.RechargeTypeTask;
import com.xiaomi.payment.task.StartProcessTask;
import com.xiaomi.payment.task.UploadAnalyticsTask;
import com.xiaomi.payment.ui.RechargeMethodEntryActivity;
import com.xiaomi.payment.ui.adapter.RechargeGridAdapter;
import com.xiaomi.payment.ui.item.RechargeGridItem;

import java.util.ArrayList;

public class RechargeGridFragment extends BaseRechargeFragment {

    /**
     * Only the first two favorite types, in result order, go into the favorites list; later
     * favorite types appear only in the full list.
     */
    private static final int MAX_FAVORITE_COUNT = 2;
    private RechargeGridAdapter mGridAdapter;
    private RechargeTypeTaskAdapter mAdapter;

    private StartProcessTaskAdapter mStartProcessTaskAdapter;

    private GridView mGridView;

    private ProgressBar mProgressBar;

    private TextView mProgressText;
    private View mEmptyView;

    private ImageView mErrorIcon;

    private TextView mErrorText;

    private Button mRetryButton;

    /**
     * True only when the "more" entry was appended, which is one of the conditions for showing the
     * favorites grid.
     */
    private boolean mIsShowFavorite;

    /**
     * Set in doActivityCreated and passed to RechargeTypeTaskAdapter when it is first created.
     */
    private BaseActivity mActivity;

    /**
     * Both lists are filled by initRechargeAdapterData and read by the two build methods.
     */
    private ArrayList<RechargeType> mFavoriteRecharges = new ArrayList<RechargeType>();
    private ArrayList<RechargeType> mAllRecharges = new ArrayList<RechargeType>();

    private View.OnClickListener mRetryButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Retry reruns the whole sequence; mProcessId decides whether the start-process step
            // is repeated or skipped.
            startRecharge();
        }
    };

    @Override
    public void doCreate(Bundle savedInstanceState) {
        super.doCreate(savedInstanceState);

        setTitle(R.string.mibi_payment_recharge_group_title);
        // On phones the back arrow is hidden; pads keep it.
        if (!PaymentUtils.isPad()) {
            setShowBack(false);
        }
    }

    @Override
    public View doInflateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.mibi_recharge_grid, viewGroup, false);

        mGridView = (GridView) view.findViewById(R.id.gridview);

        mProgressBar = (ProgressBar) view.findViewById(R.id.progress);

        mProgressText = (TextView) view.findViewById(R.id.progress_text);

        mErrorText = (TextView) view.findViewById(R.id.error);

        mErrorIcon = (ImageView) view.findViewById(R.id.error_icon);

        mEmptyView = view.findViewById(R.id.empty);

        mRetryButton = (Button) view.findViewById(R.id.button_retry);

        return view;
    }

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);

        setBackButtonText(R.string.mibi_cancel);

        mRetryButton.setOnClickListener(mRetryButtonListener);

        mActivity = (BaseActivity) getActivity();

        addFlag("FLAG_RECHARGE");

        // Loading starts only after the views, the retry listener and mActivity are set up.
        startRecharge();
    }

    private void startRecharge() {
        // With a null or empty process id, a process is started first, and its success callback
        // then calls startRechargeType.
        if (TextUtils.isEmpty(mProcessId)) {
            startProcess();
        } else {
            startRechargeType();
        }
    }

    private void startProcess() {
        // Each task adapter is created lazily on first use and reused on retries.
        if (mStartProcessTaskAdapter == null) {
            mStartProcessTaskAdapter = new StartProcessTaskAdapter(getActivity(), mSession,
                    getTaskManager());
        }
        mStartProcessTaskAdapter.start();
    }

    private void startRechargeType() {
        if (mAdapter == null) {
            mAdapter = new RechargeTypeTaskAdapter(mActivity, getSession(), getTaskManager());
        }
        // The price comes from the base fragment, and the channel list comes from RechargeManager
        // for this activity.
        mAdapter.start(mPrice, RechargeManager.getChannels(getActivity()));
    }

    private void initRechargeAdapterData(RechargeTypeTask.Result result) {
        int favoriteCount = 0;
        for (final RechargeType rechargeType : result.mRechargeTypes) {
            // Example: if favorite types sit at positions 0, 2 and 5, the favorites list gets 0
            // and 2, and all three still go into the full list.
            if (rechargeType.mFavorite && favoriteCount < MAX_FAVORITE_COUNT) {
                favoriteCount++;
                mFavoriteRecharges.add(rechargeType);
            }
            mAllRecharges.add(rechargeType);
        }

        // On pads no "more" entry is added, so mIsShowFavorite stays false and the full list is
        // shown; the "more" type string is what the click listener checks for.
        if (!PaymentUtils.isPad() && !mFavoriteRecharges.isEmpty()) {
            RechargeType rechargeMore = new RechargeType();
            rechargeMore.mFavorite = true;
            rechargeMore.mTitle = getResources().getString(R.string.mibi_recharge_grid_item_more);
            rechargeMore.mType = "more";
            rechargeMore.mLocalIconRes = R.drawable.mibi_ic_dialog_more_recharge;
            mFavoriteRecharges.add(rechargeMore);
            mIsShowFavorite = true;
        }
    }

    /**
     * Both build methods reuse the single grid adapter and listener and differ only in the list
     * they push.
     */
    private void buildFavoriteRechargeAdapter(Context context) {
        if (mGridAdapter == null) {
            mGridAdapter = new RechargeGridAdapter(context);
        }
        mGridView.setAdapter(mGridAdapter);
        mGridView.setOnItemClickListener(mOnItemClickListener);

        mGridAdapter.updateData(mFavoriteRecharges);
    }

    private void buildAllRechargeAdapter(Context context) {
        if (mGridAdapter == null) {
            mGridAdapter = new RechargeGridAdapter(context);
        }
        mGridView.setAdapter(mGridAdapter);
        mGridView.setOnItemClickListener(mOnItemClickListener);

        mGridAdapter.updateData(mAllRecharges);
    }

    /**
     * The retry button is left untouched here; only the network-error handlers make it visible.
     */
    protected void showError(String errDesc) {
        mGridView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);

        mErrorText.setText(errDesc);
        mErrorText.setVisibility(View.VISIBLE);
        mErrorIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void doFragmentResult(int requestCode, int resultCode, Bundle payload) {
        super.doFragmentResult(requestCode, resultCode, payload);

        // pass canceled and error results up
        if (resultCode == RESULT_RECHARGE_CANCELED || resultCode == RESULT_RECHARGE_ERROR) {
            setResult(resultCode, payload);
        }
    }

    @Override
    public void doJumpBackResult(int resultCode, Bundle payload) {
        super.doJumpBackResult(resultCode, payload);
        // SUCCESS, UNCERTAIN, SUCCESS_PAY_SUCCESS and SUCCESS_PAY_FAIL are passed up and close
        // this screen. FAILED is passed up but leaves the grid open. Any other code is ignored.
        if (resultCode == RESULT_RECHARGE_SUCCESS) {
            setResult(resultCode, payload);
            finish();
        } else if (resultCode == RESULT_RECHARGE_FAILED) {
            setResult(resultCode, payload);
        } else if (resultCode == RESULT_RECHARGE_UNCERTAIN) {
            setResult(resultCode, payload);
            finish();
        } else if (resultCode == RESULT_RECHARGE_SUCCESS_PAY_SUCCESS) {
            setResult(resultCode, payload);
            finish();
        } else if (resultCode == RESULT_RECHARGE_SUCCESS_PAY_FAIL) {
            setResult(resultCode, payload);
            finish();
        }
    }

    private class RechargeTypeTaskAdapter extends
            BasePaymentTaskAdapter<RechargeTypeTask, Void, RechargeTypeTask.Result> {

        /**
         * Holds values stored by start(price, channels) for onPrepareParameters; this field
         * shadows the fragment's mPrice, while mProcessId is read from the outer fragment.
         */
        private long mPrice;
        private String mChannels;

        public RechargeTypeTaskAdapter(Context context, Session session, TaskManager taskManager) {
            super(context, taskManager, new RechargeTypeTask(context, session));
        }

        /**
         * The values are stored before start() so that the request parameters built later see
         * them.
         */
        public void start(long price, String channels) {
            mPrice = price;
            mChannels = channels;
            start();
        }

        @Override
        protected SortedParameter onPrepareParameters() {
            SortedParameter parameters = new SortedParameter();
            parameters.add("processId", mProcessId);
            parameters.add("chargeFee", mPrice);
            parameters.add("channels", mChannels);

            return parameters;
        }

        @Override
        protected void onPreConnection() {
            // Loading state: the grid is hidden, and the empty view shows only the progress
            // indicator and text.
            mGridView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);

            mProgressBar.setVisibility(View.VISIBLE);
            mProgressText.setVisibility(View.VISIBLE);

            mErrorIcon.setVisibility(View.GONE);
            mErrorText.setVisibility(View.GONE);
            mRetryButton.setVisibility(View.GONE);
        }

        @Override
        protected boolean onPostConnection() {
            // Hides the progress views before the success or error handlers run; returning true
            // lets the base adapter continue.
            mProgressText.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
            return true;
        }

        @Override
        protected void handleError(String errorDesc, int errorCode, RechargeTypeTask.Result result) {
            showError(errorDesc);
        }

        @Override
        protected void handleProcessExpiredErrorCode(String serverErrorDescWithCode,
                RechargeTypeTask.Result authResult) {
            // An expired process is reported with a dialog instead of the inline error.
            showProcessErrorDialog();
        }

        @Override
        protected void handleNetworkError(int titleRes, int messageRes, RechargeTypeTask.Result object) {
            super.handleNetworkError(titleRes, messageRes, object);
            // After the base adapter handles the network error, the retry button becomes visible
            // so startRecharge can be called again.
            mRetryButton.setVisibility(View.VISIBLE);
        }

        @Override
        protected void handleSuccess(RechargeTypeTask.Result result) {

            if (result.mRechargeTypes.size() > 0) {

                mGridView.setVisibility(View.VISIBLE);
                mEmptyView.setVisibility(View.GONE);

                initRechargeAdapterData(result);

                // Favorites are shown only when the server does not ask for all types, a "more"
                // entry exists and there are more than three types. For example, five types with
                // two favorites on a phone give a three-cell grid, while three types always show
                // in full.
                if (!result.mShowAll && mIsShowFavorite && result.mRechargeTypes.size() > 3) {
                    buildFavoriteRechargeAdapter(mContext);
                } else {
                    buildAllRechargeAdapter(mContext);
                }
            } else {
                // An empty result shows the no-valid-method message in the error view.
                showError(getString(R.string.mibi_recharge_novalid_method));
            }
        }
    }

    private class StartProcessTaskAdapter extends
            BasePaymentTaskAdapter<StartProcessTask, Void, StartProcessTask.Result> {

        public StartProcessTaskAdapter(Context context, Session session, TaskManager taskManager) {
            super(context, taskManager, new StartProcessTask(context, session));
        }

        @Override
        protected void onPreConnection() {
            mGridView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);

            mProgressBar.setVisibility(View.VISIBLE);
            mProgressText.setVisibility(View.VISIBLE);

            mErrorIcon.setVisibility(View.GONE);
            mErrorText.setVisibility(View.GONE);
            mRetryButton.setVisibility(View.GONE);
        }

        @Override
        protected void handleSuccess(final StartProcessTask.Result result) {
            // Storing the id in the shared field makes later startRecharge calls skip this step;
            // the id is also added as a flag before chaining to the type query.
            mProcessId = result.mProcessId;
            addFlag(mProcessId);
            startRechargeType();
        }

        @Override
        protected void handleError(String errorDesc, int errorCode, StartProcessTask.Result result) {

            // This adapter does not override onPostConnection, so the progress views are hidden
            // here before the error is shown.
            mProgressText.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);

            showError(errorDesc);
        }

        @Override
        protected void handleNetworkError(int titleRes, int messageRes, StartProcessTask.Result object) {
            super.handleNetworkError(titleRes, messageRes, object);
            mRetryButton.setVisibility(View.VISIBLE);
        }
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if (mGridAdapter != null) {

                // The cast relies on each grid cell being a RechargeGridItem view that holds its
                // RechargeType.
                RechargeGridItem item = (RechargeGridItem) view;
                RechargeType rechargeType = item.getRechargeType();

                // The "more" entry swaps the grid to the full list instead of starting a recharge.
                if (TextUtils.equals("more", rechargeType.mType)) {

                    buildAllRechargeAdapter(view.getContext());

                } else {

                    // only the first recharge method of the type is used
                    RechargeMethod rechargeMethod = rechargeType.mRechargeMethods.get(0);
                    // The Recharge implementation is looked up by the chosen method's channel; it
                    // supplies the entry fragment class below.
                    Recharge recharge = RechargeManager.get().getRecharge(rechargeMethod.mChannel);

                    // The fragment's own arguments bundle is extended in place, so its earlier
                    // values are passed to the next screen.
                    Bundle args = getArguments();
                    args.putString("process_id", mProcessId);
                    args.putSerializable("payment_recharge_method", rechargeMethod);
                    args.putString("payment_recharge_currency_unit",
                            rechargeType.mCurrencyUnit);
                    args.putSerializable("payment_class", recharge.getEntryFragment(false));
                    startRechargeFragment(args, null, RechargeMethodEntryActivity.class);

                    // The analytics upload is started with no listener, so its result does not
                    // affect navigation.
                    SortedParameter parameters = new SortedParameter();
                    parameters.add("eventType", "chooseRechargeType");
                    parameters.add("rechargeType", rechargeType.mType);

                    UploadAnalyticsTask task = new UploadAnalyticsTask(getActivity(), mSession);
                    task.setParams(parameters);
                    getTaskManager().addAndStartTask(task, (TaskListener) null);
                }
            }
        }
    };
}
