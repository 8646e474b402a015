package com.xiaomi.bbs.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.adapter.BaseDataAdapter;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.EssayApi;
import com.xiaomi.bbs.ui.EssayDeleteDialogFragment.DeleteEntity;
import com.xiaomi.bbs.util.Coder;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.util.Utils;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Adapter for the reason list; tapping a reason sends the delete request with it.
 */
class EssayDeleteDialogFragment$1 extends BaseDataAdapter {
    final EssayDeleteDialogFragment fragment;

    EssayDeleteDialogFragment$1(EssayDeleteDialogFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public View newView(Context context, int position, Object item, ViewGroup parent) {
        return this.createItemView(context, position, (DeleteEntity) item, parent);
    }

    @Override
    public void bindView(View view, int position, Object item) {
        this.bindEntity(view, position, (DeleteEntity) item);
    }

    public View createItemView(Context context, int position, DeleteEntity entity, ViewGroup parent) {
        // Views are inflated from the fragment's activity, not the context argument.
        TextView reasonView = new TextView(this.fragment.getActivity());
        reasonView.setBackgroundResource(R.drawable.pop_item_bg);
        // 17 is Gravity.CENTER; -1 is MATCH_PARENT; text size unit 2 is SP.
        reasonView.setGravity(17);
        reasonView.setLayoutParams(new AbsListView.LayoutParams(-1, Coder.dip2px(50)));
        reasonView.setPadding(Coder.dip2px(21), 0, Coder.dip2px(21), 0);
        reasonView.setTextSize(2, 16);
        return reasonView;
    }

    public void bindEntity(View view, int position, DeleteEntity entity) {
        TextView reasonView = ((TextView)view);
        reasonView.setText(entity.reason);
        // Listener is rebound on every bind so a recycled row deletes with its current reason.
        reasonView.setOnClickListener(v -> onItemClick(entity, v));
    }

    final void onItemClick(DeleteEntity deleteEntity, View v) {
        if(Utils.Network.isNetWorkConnected(this.fragment.getContext())) {
            // The reason text, not its id, is sent with the thread id; the result is observed on
            // the main thread because it shows toasts.
            EssayApi.deleteEssay(this.fragment.threadId, deleteEntity.reason).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResultObserver(this));
        }
        else {
            ToastUtil.show(R.string.network_error);
        }

        // Dismisses right away in both branches; the request result arrives after the dialog is
        // gone.
        this.fragment.dismiss();
    }

    /**
     * Handles the delete request's result on the main thread (joined here from EssayDeleteDialogFragment$1$1.java).
     */
    static final class ResultObserver implements Observer {
        final EssayDeleteDialogFragment$1 adapter;

        ResultObserver(EssayDeleteDialogFragment$1 adapter) {
            super();
            this.adapter = adapter;
        }

        @Override
        public void onNext(Object o) {
            this.handleResult(((BaseResult)o));
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
            e.printStackTrace();
            ToastUtil.show("操作失败");
        }

        public void handleResult(BaseResult result) {
            // Only code 200 broadcasts the deletion and finishes the host; the server message is shown
            // either way.
            if(result.code == 200) {
                ToastUtil.show(result.msg);
                Utils.Essay.broadcastDeleteAction(adapter.mContext, adapter.fragment.threadId);
                // Throws if no finish listener was set on the fragment.
                adapter.fragment.finishListener.finishActivity();
                return;
            }

            ToastUtil.show(result.msg);
        }
    }
}
