/*
 * Shows a paged grid of gift card records and switches one shared view between loading, list,
 * empty and error states. doInflateView must run before doActivityCreated, because
 * doActivityCreated uses the widgets it binds. doActivityCreated builds the list adapter and a
 * paging task adapter, then wires scroll-to-end paging, item taps that open a detail screen, and a
 * retry button. It then starts the first-page query. Each successful response stores a gift card
 * value, which finish returns to the caller. Errors on the first page replace the list with an
 * error panel, while errors on later pages only show a toast.
 */
package com.xiaomi.payment.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.payment.R;
import com.xiaomi.payment.base.BaseFragment;
import com.xiaomi.payment.base.PageableTaskAdapter;
import com.xiaomi.payment.base.TaskManager;
import com.xiaomi.payment.data.PageableListener;
import com.xiaomi.payment.task.GiftcardTask;
import com.xiaomi.payment.ui.adapter.GiftcardAdatper;
import com.xiaomi.payment.ui.decorator.Patternable;

import java.io.Serializable;
import java.util.List;

public class GiftcardFragment extends BaseFragment implements
        Patternable{

    /**
     * Result code that finish passes to setResult, but only once a successful response has
     * replaced the -1 in mGiftcardValue.
     */
    public static final int RESULT_CODE_GIFTCARD = 1;

    private GridView mGiftcardGridList;

    private ProgressBar mProgressBar;

    private ProgressBar mAppendProgressBar;

    private TextView mProgressText;

    private TextView mErrorText;

    private ImageView mErrorIcon;

    private Button mRetryButton;

    /**
     * Holds -1 until handleSuccess runs; while it is -1, finish sets no result at all.
     */
    private long mGiftcardValue = -1;

    private View mEmptyView;

    private View mGiftcardDefine;

    private GiftcardAdatper mAdapter;

    private GiftcardListTaskAdapter mGiftcardListTaskAdapter;

    @Override
    public View doInflateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mibi_giftcard, null);
        mGiftcardGridList = (GridView) view.findViewById(R.id.gift_grid);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress);
        mAppendProgressBar = (ProgressBar) view.findViewById(R.id.append_progress);
        mProgressText = (TextView) view.findViewById(R.id.progress_text);
        mErrorText = (TextView) view.findViewById(R.id.error);
        mErrorIcon = (ImageView) view.findViewById(R.id.error_icon);
        mRetryButton = (Button) view.findViewById(R.id.button_retry);

        mGiftcardDefine = view.findViewById(R.id.giftcard_define);
        mEmptyView = view.findViewById(R.id.empty);
        // The GridView shows mEmptyView in its own place while the adapter has no items, so
        // loading and error widgets appear through this view.
        mGiftcardGridList.setEmptyView(mEmptyView);
        return view;
    }

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);
        setTitle(R.string.mibi_giftcard_record);
        mAdapter = new GiftcardAdatper(getActivity());
        // The task adapter runs GiftcardTask, built from mActivity and mSession, on the fragment's
        // task manager, and its callbacks below update this fragment's widgets.
        mGiftcardListTaskAdapter =  new GiftcardListTaskAdapter(getActivity(),
                    getTaskManager(), new GiftcardTask(mActivity, mSession));
        mGiftcardGridList.setAdapter(mAdapter);
        // Reaching the last item asks for the next page. The page only advances after a non-empty
        // page arrives, so an empty page does not move the page forward.
        mGiftcardGridList.setOnScrollListener(new PageableListener() {
            @Override
            public void onScrollToLastItem() {
                mGiftcardListTaskAdapter.queryNextPage();
            }
        });
        mGiftcardGridList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Bundle bundle = new Bundle();
                // Each adapter item must be Serializable for this cast, or the tap throws
                // ClassCastException.
                bundle.putSerializable("payment_detail_giftcard",
                        (Serializable) mAdapter.getItem(position));
                startFragment(GiftcardDetailFragment.class, bundle);

            }
        });

        mRetryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retry restarts from the first page, so onPreConnection resets the screen to the
                // full loading state.
                mGiftcardListTaskAdapter.queryFirstPage();

            }
        });
        mGiftcardListTaskAdapter.queryFirstPage();
        // The flag defaults to true and is written back as false the first time, so it reads true
        // only on the user's first visit; commit writes it synchronously.
        SharedPreferences preferences = mSession.getUserPreferences();
        boolean canShowBubble = preferences.getBoolean(
                "show_giftcard_bubble", true);
        if (canShowBubble) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("show_giftcard_bubble", false);
            editor.commit();
        }
    }

    @Override
    public void finish() {
        // Example: a response with value 500 makes the caller receive 500 under
        // payment_giftcard_value, while a fragment closed before any success returns no bundle.
        if (mGiftcardValue != -1) {
            Bundle bundle = new Bundle();
            bundle.putLong("payment_giftcard_value", mGiftcardValue);
            setResult(RESULT_CODE_GIFTCARD, bundle);
        }
        super.finish();
    }

    private class GiftcardListTaskAdapter extends
            PageableTaskAdapter<GiftcardTask, GiftcardTask.Result>{

        public GiftcardListTaskAdapter(Context context,
                TaskManager taskManager, GiftcardTask task) {
            super(context, taskManager, task);
        }

        @Override
        protected void onPreConnection() {
            super.onPreConnection();
            // For the first page, the grid is hidden behind the empty view with a spinner and
            // text. Error widgets left from an earlier failure are cleared, so a retry starts
            // clean. Later pages show only the small append bar.
            if (isFirstPage()) {
                mGiftcardGridList.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressText.setVisibility(View.VISIBLE);
                mRetryButton.setVisibility(View.GONE);
                mErrorIcon.setVisibility(View.GONE);
                mErrorText.setVisibility(View.GONE);
            } else {
                mAppendProgressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected boolean onPostConnection() {
            // All three progress indicators are hidden whatever the outcome, before super decides
            // what the return value is.
            mProgressBar.setVisibility(View.GONE);
            mProgressText.setVisibility(View.GONE);
            mAppendProgressBar.setVisibility(View.GONE);
            return super.onPostConnection();
        }

        @Override
        protected void handleSuccess(GiftcardTask.Result result) {
            // The value is stored even when the list is empty, so finish can still return it.
            mGiftcardValue = result.mGiftcardValue;
            List<GiftcardTask.Result.GiftcardItem> data = result.mGiftcards;
            // An empty first page shows the giftcard_define view and an empty-state icon. An empty
            // later page shows a bottom-of-list toast and skips nextPage, so scrolling again asks
            // for the same page.
            if (data == null || data.isEmpty()) {
                if (isFirstPage()) {
                    mGiftcardDefine.setVisibility(View.VISIBLE);
                    showError(getString(R.string.mibi_giftcard_empty),
                            getResources().getDrawable(
                                    R.drawable.mibi_giftcard_empty_icon));

                } else {
                    String errorDes = mContext.getResources().getString(
                            R.string.mibi_list_item_bottom_hint);
                    Toast.makeText(mContext, errorDes, Toast.LENGTH_SHORT)
                            .show();
                }
            } else {
                // The first page calls the one-argument updateData, while later pages call the
                // two-argument form with true.
                if (isFirstPage()) {
                    mAdapter.updateData(data);
                } else {
                    mAdapter.updateData(data, true);
                }
                // The page advances only after a non-empty page, so the next query asks for the
                // following page.
                nextPage();
            }

        }

        @Override
        protected void handleError(String errorDesc, int errorCode,
                GiftcardTask.Result result) {
            // showError(String) leaves the icon image unchanged, so it shows whichever drawable
            // was last set.
            if (isFirstPage()) {
                showError(errorDesc);
            } else {
                Toast.makeText(mContext, errorDesc, Toast.LENGTH_SHORT)
                        .show();
            }
        }

        @Override
        protected void handleNetworkError(int errorSummary, int errorCode,
                GiftcardTask.Result result) {
            super.handleNetworkError(errorSummary, errorCode, result);
            if (isFirstPage()) {
                // The retry button appears only for the first page, because later pages are asked
                // for again by scrolling to the end.
                mRetryButton.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * Changes only the text and visibility, and keeps the current icon image.
     */
    private void showError(String errorDesc) {
        mErrorText.setText(errorDesc);
        mErrorText.setVisibility(View.VISIBLE);
        mErrorIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the drawable first, then shares the text and visibility steps with the one-argument
     * form.
     */
    private void showError(String errorDesc, Drawable errorIcon) {
        mErrorIcon.setImageDrawable(errorIcon);
        showError(errorDesc);
    }
}
