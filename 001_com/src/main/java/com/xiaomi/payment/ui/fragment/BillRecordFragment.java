/*
 * Shows the user's bill records as a paged list that loads more rows when scrolled to the end,
 * opens a detail screen on tap, and deletes a record through a context menu and a confirmation
 * dialog. BillRecordTaskAdapter loads pages into the shared BillRecordAdapter, and
 * BillReordDeleteTaskAdapter removes one row and then asks the loader to step back or fetch more.
 * mSelectPosition is written when a context menu opens and read later by the dialog and the delete
 * task. The views bound in doInflateView must exist before doActivityCreated wires listeners and
 * starts the first load.
 */
package com.xiaomi.payment.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.collect.Lists;
import com.xiaomi.payment.R;
import com.xiaomi.payment.base.BaseActivity;
import com.xiaomi.payment.base.BaseFragment;
import com.xiaomi.payment.base.BasePaymentTask;
import com.xiaomi.payment.base.BasePaymentTaskAdapter;
import com.xiaomi.payment.base.TaskManager;
import com.xiaomi.payment.data.PageableListener;
import com.xiaomi.payment.data.SortedParameter;
import com.xiaomi.payment.task.BillRecordDeleteTask;
import com.xiaomi.payment.task.BillRecordTask;
import com.xiaomi.payment.ui.adapter.BillRecordAdapter;
import com.xiaomi.payment.ui.decorator.Patternable;

import java.util.List;

public class BillRecordFragment extends BaseFragment implements Patternable {
	// UI references.
    protected ListView mRecordList;
    protected TextView mProgressText;
    protected ProgressBar mProgressBar;
    protected ProgressBar mAppendProgressBar;
    protected TextView mErrorText;
    protected ImageView mErrorIcon;
    protected View mEmptyView;
    protected Button mRetryButton;

    protected BaseActivity mActivity;
    
    private BillRecordAdapter mAdapter;
    private BillRecordTaskAdapter mTaskAdapter;
    private BillReordDeleteTaskAdapter mBillReordDeleteTaskAdapter;
    
    /**
     * Row whose context menu was last opened; -1 until any context menu has been created.
     */
    private int mSelectPosition = -1;

    @Override
    public void doCreate(Bundle savedInstanceState) {
        super.doCreate(savedInstanceState);
    }

    @Override
    public View doInflateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.mibi_bill_list, container, false);
        mRecordList = (ListView) v.findViewById(android.R.id.list);
        mProgressBar = (ProgressBar) v.findViewById(R.id.progress);
        mAppendProgressBar = (ProgressBar)v.findViewById(R.id.append_progress);
        
        mProgressText = (TextView) v.findViewById(R.id.progress_text);
        mErrorText = (TextView) v.findViewById(R.id.error);
        mErrorIcon = (ImageView) v.findViewById(R.id.error_icon);
        mEmptyView = v.findViewById(R.id.empty);
        mRetryButton = (Button) v.findViewById(R.id.button_retry);
        // The ListView shows mEmptyView instead of rows while its adapter is empty, so progress,
        // error and retry controls appear there.
        mRecordList.setEmptyView(mEmptyView);
        
        // Throws ClassCastException if the host activity is not a BaseActivity; mActivity must be
        // set here because doActivityCreated passes it to BillRecordAdapter.
        mActivity = (BaseActivity)getActivity();
        
        return v;
    }

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
    	super.doActivityCreated(savedInstanceState);
    	
        setTitle(R.string.mibi_title_bill_record);
        mAdapter = new BillRecordAdapter(mActivity);
        mTaskAdapter = new BillRecordTaskAdapter(getActivity(),
        		getTaskManager(), new BillRecordTask(
                        getActivity(), getSession()));
        mBillReordDeleteTaskAdapter = new BillReordDeleteTaskAdapter(getActivity(), getTaskManager(),
        		new BillRecordDeleteTask(getActivity(), getSession()));
        
        mRecordList.setAdapter(mAdapter);
        
        mRetryButton.setOnClickListener(mRetryButtonListener);
        // Reaching the last visible item asks for the next page; queryNextPage ignores the request
        // while a load is still running.
        mRecordList.setOnScrollListener(new PageableListener() {
        	
        	@Override
        	public void onScrollToLastItem() {
        		mTaskAdapter.queryNextPage();
        	}
        });
        
        mRecordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				// No header views are added, so the click position indexes the adapter directly.
				BillRecordTask.Result.BillRecordItem item =  mAdapter.getItem(position);
				bundle.putSerializable("bill_item", item);
				startFragment(RecordDetailFragment.class, bundle);
			}
        });
        
        mRecordList.setOnCreateContextMenuListener(mListViewCreateContextMenuListener);
                
        // Starts the first page load; the first-page branch of onPreConnection then swaps the list
        // for the progress view.
        mTaskAdapter.queryFirstPage();
    }
    
    private View.OnClickListener mRetryButtonListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Retry always reloads from the first page, not from the page that failed.
			mTaskAdapter.queryFirstPage();
		}
	};

    private View.OnCreateContextMenuListener mListViewCreateContextMenuListener = new View.OnCreateContextMenuListener() {
		
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			// The cast holds because this listener is registered on a ListView, which supplies
			// AdapterContextMenuInfo.
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
			mSelectPosition = info.position;
			
			getActivity().getMenuInflater().inflate(R.xml.mibi_bill_record_menu, menu);

			// Fallback header is the delete dialog title filled with an empty string; it is
			// replaced by the row's description when a position is known.
			String defaultMenuTile = getString(R.string.mibi_bill_delete_dialog_title, "");
			if (mSelectPosition > -1) {
				BillRecordTask.Result.BillRecordItem item = mAdapter.getItem(mSelectPosition);
				defaultMenuTile = item.mBillRecordDesc;
			}
			menu.setHeaderTitle(defaultMenuTile);
			
			MenuItem deleteItem = menu.findItem(R.id.menu_delete_item);
			// The click listener is attached again on every menu creation, because each context
			// menu is inflated fresh.
			deleteItem.setOnMenuItemClickListener(mMenuItemClickListener);
		}
	};
	
    private MenuItem.OnMenuItemClickListener mMenuItemClickListener = new MenuItem.OnMenuItemClickListener() {
		
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			if (item.getItemId() == R.id.menu_delete_item) {
				showDeleteConfirmDialog();
				return true;
			}
			// Returning false leaves other menu items to the default menu handling.
			return false;
		}
	};
    
    private void showDeleteConfirmDialog() {
    	// Without a selected row no dialog is shown.
    	if (-1 != mSelectPosition) {
			   BillRecordTask.Result.BillRecordItem item = mAdapter.getItem(mSelectPosition);
		        String billRecordType = item.mBillRecordType;
		        
		        String title = "";
		        
		        // Only "trade" and "charge" map to a title; any other type leaves title empty, so
		        // the dialog title is formatted with "".
		        if (TextUtils.equals(billRecordType, "trade")) {
					title = getString(R.string.mibi_detail_consume_title);
				} else if (TextUtils.equals(billRecordType, "charge")) {
					title = getString(R.string.mibi_detail_recharge_title);
				}
		        
		        new AlertDialog.Builder(getActivity())
		            .setTitle(getString(R.string.mibi_bill_delete_dialog_title, title))
		            .setMessage(getString(R.string.mibi_bill_delete_message, item.mBillRecordDesc))
		            .setNegativeButton(android.R.string.cancel,
		                    new DialogInterface.OnClickListener() {
		                // Cancel needs no work; the dialog closes itself when a button is clicked.
		                public void onClick(DialogInterface dialog, int which) {

		                }
		            })
		            .setPositiveButton(android.R.string.ok,
		            		new DialogInterface.OnClickListener() {
		                        public void onClick(DialogInterface dialog, int which) {
		                        	// The delete task reads mSelectPosition when it prepares its
		                        	// parameters, as it starts, and keeps it for the row it removes,
		                        	// so a later context menu on another row changes neither.
		                        	mBillReordDeleteTaskAdapter.start();
		                        }
		                    })
		            .show();
		} 
    }
    
    
    /**
     * Only the error text and icon are made visible; list, progress and retry button visibility
     * are left as they are.
     */
    protected void showError(final String errorDesc) {
        mErrorText.setText(errorDesc);
        mErrorText.setVisibility(View.VISIBLE);
        mErrorIcon.setVisibility(View.VISIBLE);
    }

	
	/**
	 * Deletes the selected record on the server and, on success, removes that row locally instead
	 * of reloading the whole list.
	 */
	private class BillReordDeleteTaskAdapter extends BasePaymentTaskAdapter<BillRecordDeleteTask,Void,BasePaymentTask.Result> {

		/**
		 * Snapshot of the row being deleted, kept apart from mSelectPosition.
		 */
		private int mDeletePosition = -1;

		public BillReordDeleteTaskAdapter(Context context,
				TaskManager taskManager, BillRecordDeleteTask task) {
			super(context, taskManager, task);
		}

		@Override
		protected SortedParameter onPrepareParameters() {
			SortedParameter params = new SortedParameter();
			mDeletePosition = mSelectPosition;
			// With no selected row the parameter set is returned empty.
			if (-1 != mSelectPosition) {
				BillRecordTask.Result.BillRecordItem item = mAdapter.getItem(mSelectPosition);
				params.add("billRecordType", item.mBillRecordType);
				params.add("billRecordId", item.mBillId);
			}
			
			return params;
		}
		@Override
		protected void handleSuccess(BasePaymentTask.Result result) {
			List<BillRecordTask.Result.BillRecordItem> data = Lists.newArrayList();
			// Rows are copied into a new list so removal happens on the copy before it is handed
			// back through updateData.
			data.addAll(mAdapter.getData());
			if (data == null || data.isEmpty()) {
				mTaskAdapter.queryFirstPage();
			} else {
				// If the list has since shrunk and the saved position is out of range, nothing is
				// removed and the page start is not stepped back.
				if (mDeletePosition > -1 && mDeletePosition < data.size())  {
					data.remove(mDeletePosition);
					//更新界面
					mAdapter.updateData(data);
					//更新页码
					mTaskAdapter.backStepPageStart();
				}
				if (data.size() == 0) {
					//如果当前界面没有数据了，显示出错信息
					showError(getString(R.string.mibi_bill_record_empty));
				} else {
					//如果当前界面数据太少就拉去更多的
					long totalNum = mTaskAdapter.getBillTotalNum();
					// Example: after a delete 9 rows remain, total is 30 and the current page
					// start is 20; 9 < 10 and 20 < 29, so another page is loaded. At page start 29
					// or above nothing is fetched.
					if (data.size() < 10 && mTaskAdapter.getCurPageStart() < totalNum - 1) {
						mTaskAdapter.queryNextPage();
					}
					
				}
			}
			
		}

		@Override
		protected void handleError(final String errorDesc, int errorCode,
				BasePaymentTask.Result result) {
			// A failed delete only shows a toast; the list and page position stay unchanged.
			Toast.makeText(mContext, errorDesc, Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Loads bill pages and drives the loading, empty and error views; the first page and later
	 * pages are treated differently throughout.
	 */
	private class BillRecordTaskAdapter extends
			BasePaymentTaskAdapter<BillRecordTask, Void, BillRecordTask.Result> {
		/**
		 * True from onPreConnection until onPostConnection; blocks queryFirstPage and
		 * queryNextPage from starting an overlapping load.
		 */
		private boolean mIsQuerying;
		/**
		 * Total record count from the most recent successful page, used by the delete adapter to
		 * decide whether more rows can be fetched.
		 */
		private long mTotalNum;
		
		public BillRecordTaskAdapter(Context context, TaskManager taskManager,
				BillRecordTask task) {
			super(context, taskManager, task);
		}
		
		@Override
		protected void onPreConnection() {
			super.onPreConnection();
			mIsQuerying = true;
			// A first-page load hides the list and shows only the progress in the empty view;
			// later pages keep the list and show the bottom spinner.
			if (mTask.isFirstPage()) {
				mRecordList.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressText.setVisibility(View.VISIBLE);
                mErrorText.setVisibility(View.GONE);
                mErrorIcon.setVisibility(View.GONE);
                mRetryButton.setVisibility(View.GONE);                
			} else {
				mAppendProgressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected boolean onPostConnection() {
			// All three progress indicators are hidden whatever page was loading, and the flag is
			// cleared before the base handling runs.
			mProgressBar.setVisibility(View.GONE);
			mProgressText.setVisibility(View.GONE);
			mAppendProgressBar.setVisibility(View.GONE);
			mIsQuerying = false;
			return super.onPostConnection();
		}
		
		@Override
		protected void handleSuccess(BillRecordTask.Result result) {
			List<BillRecordTask.Result.BillRecordItem> curPageData = result.mBillItemsList;
			// The total is updated even when the page comes back empty.
			mTotalNum = result.mTotalNum;
			
			// An empty first page shows the empty-record message; an empty later page only toasts
			// the bottom hint.
			if (curPageData == null || curPageData.isEmpty()) {
				if (isFirstPage()) {
					showError(getString(R.string.mibi_bill_record_empty));
				} else {
					String errorDes = getString(R.string.mibi_list_item_bottom_hint);
                    Toast.makeText(mContext, errorDes,
                            Toast.LENGTH_SHORT).show();
				}
			} else {
				if (isFirstPage()) {
					mAdapter.updateData(curPageData);
				} else {
					mAdapter.updateData(curPageData, true);
				}
				// The page counter advances only after a non-empty page, so an empty later page is
				// requested again on the next scroll to the end.
				nextPage();
				
			}
		}

		@Override
		protected void handleError(final String errorDesc,
				int errorCode, BillRecordTask.Result result) {
			// First-page errors appear in the empty view because no list is showing; later errors
			// are toasted so the loaded rows stay visible.
			if (isFirstPage()) {
                showError(errorDesc);
            } else {
                Toast.makeText(mContext, errorDesc,
                        Toast.LENGTH_SHORT).show();
            }
		}
		
		
        @Override
        protected void handleNetworkError(final int errorSummary,int errorCode,
        		BillRecordTask.Result result) {
        	super.handleNetworkError(errorSummary, errorCode, result);
        	// The retry button is offered only when the first page fails; later pages can be
        	// retried by scrolling to the end again.
        	if (isFirstPage()) {
				mRetryButton.setVisibility(View.VISIBLE);
			}
        }
		
		public long getBillTotalNum() {
			return mTotalNum;
		}
		
		public void backStepPageStart() {
			mTask.backStepPageStart();
		}
		
		public int getCurPageStart() {
			return mTask.getCurPageStart();
		}
		
		public boolean isFirstPage() {
			return mTask.isFirstPage();
		}
		/**
		 * Resets the task to the first page before starting; a call made while a load is running
		 * is ignored.
		 */
		public void queryFirstPage() {
			if (!mIsQuerying) {
				mTask.setFirstPage();
				start();
			}
        }
		
		/**
		 * Restarts the task at its current page, which nextPage advanced after the last non-empty
		 * result.
		 */
		public void queryNextPage() {
			if (!mIsQuerying) {
				restart();
			}
		}
		
		public void nextPage() {
			mTask.nextPage();
		}
	}
}
