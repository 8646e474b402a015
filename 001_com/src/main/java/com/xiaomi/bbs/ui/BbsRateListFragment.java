/*
 * Lists every rating left on one thread; the thread id arrives under EXTRA_BBS_TID in the fragment
 * arguments. onCreateView sets the title, styles the list and starts one request, but only when
 * arguments exist. ThreadApi.getRateList emits BaseResult values on the main thread, and the
 * rate_list entry of a result's data map, when it is an ArrayList, replaces the adapter contents.
 * Each row shows the rater with VIP styling, a relative time computed from the rating's dateline,
 * and the message with its score. Tapping the name opens the rater's profile.
 */
package com.xiaomi.bbs.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.BaseActivity;
import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.adapter.BaseDataAdapter;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.ThreadApi;
import com.xiaomi.bbs.util.Coder;
import com.xiaomi.bbs.util.TimeUtil;
import com.xiaomi.bbs.widget.BbsRateItemInfo;
import com.xiaomi.bbs.widget.EmptyLoadingViewPlus;
import com.xiaomi.bbs.widget.listview.XMBaseListView;
import com.xiaomi.bbs.widget.richtext.RichTextUtil;

import java.util.ArrayList;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class BbsRateListFragment extends Fragment {
    public static final String EXTRA_BBS_TID = "extra_bbs_tid";

    private BaseDataAdapter<BbsRateItemInfo> adapter;

    private XMBaseListView listView;
    private String threadId;
    EmptyLoadingViewPlus loadingView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.base_list_view, container, false);
        // The cast requires the host activity to be a BaseActivity; the title is set even when
        // arguments are missing and nothing loads.
        BaseActivity activity = (BaseActivity) getActivity();
        activity.setTitle("全部评分");
        Bundle arguments = getArguments();
        if (arguments != null) {
            threadId = arguments.getString(EXTRA_BBS_TID);
            listView = (XMBaseListView) root.findViewById(android.R.id.list);
            listView.setBackgroundColor(getResources().getColor(R.color.tab_btn_p));
            // Adds 17dp of horizontal padding on each side, converted to pixels for the current
            // screen density.
            listView.setPadding(Coder.dip2px(17), 0, Coder.dip2px(17), 0);
            loadingView = (EmptyLoadingViewPlus) root.findViewById(R.id.loading);
            initAdapter();
            listView.setAdapter(adapter);
            loadRateList();
        }
        return root;
    }

    private void loadRateList() {
        ThreadApi.getRateList(threadId)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> loadingView.startLoading(false))
                .subscribe(new Subscriber<BaseResult>() {
                    @Override
                    public void onCompleted() {
                        // Completion and error both stop the loading view, so a failed request
                        // does not leave it running; on error the list stays as it was and no
                        // message is shown.
                        loadingView.stopLoading(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingView.stopLoading(true);
                    }

                    @Override
                    public void onNext(BaseResult result) {
                        handleResult(result);
                    }

                    public void handleResult(BaseResult result) {
                        // Expects data to be a Map holding an ArrayList under rate_list. Any other
                        // shape, null included, is ignored and the list keeps its previous
                        // contents. The list is passed on unchecked, so its elements must already
                        // be BbsRateItemInfo for binding to work.
                        if (result != null && result.data != null && result.data instanceof Map) {
                            Object rtemp = ((Map) result.data).get("rate_list");
                            if (rtemp != null && rtemp instanceof ArrayList) {
                                loadingView.onFinish();
                                adapter.updateData((ArrayList) rtemp);
                            }
                        }
                    }
                });
    }

    private void initAdapter() {
        adapter = new BaseDataAdapter<BbsRateItemInfo>(getActivity()) {

            @Override
            public void bindView(View convertView, int position, BbsRateItemInfo item) {
                bindItemView(convertView, position, item);
            }

            @Override
            public View newView(Context context, int position, BbsRateItemInfo item, ViewGroup parent) {
                return createItemView(context, position, item, parent);
            }

            public View createItemView(Context context, int position, BbsRateItemInfo item, ViewGroup parent) {
                return LayoutInflater.from(BbsRateListFragment.this.getActivity()).inflate(R.layout.rate_list_item, parent, false);
            }

            public void bindItemView(View convertView, int position, BbsRateItemInfo item) {
                TextView name = (TextView) convertView.findViewById(R.id.rate_list_item_name);
                TextView time = (TextView) convertView.findViewById(R.id.rate_list_item_time);
                TextView message = (TextView) convertView.findViewById(R.id.rate_list_item_message);

                // The author text is built from the name plus the rater's VIP type and level, so
                // it may carry styling beyond the plain name.
                CharSequence authorSpan = RichTextUtil.getNewsListItemAuthor(BbsRateListFragment.this.getActivity(), item.getAuthor(), item.getUviptype(), item.getUviplevel());
                name.setText(authorSpan);
                showRelativeTime(item.getDateline(), time);
                message.setText(RichTextUtil.getRateListItemSpan(BbsRateListFragment.this.getActivity(), item.getMessage(), item.getScore()));
                // A new listener is attached on every bind, so a recycled row opens the profile of
                // the item it currently shows.
                name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UIHelper.gotoUserInfoActivity(BbsRateListFragment.this.getActivity(), item.getAuthorid(), item.getAuthor());
                    }
                });
            }
        };
    }

    private void showRelativeTime(long dateline, TextView timeView) {
        // dateline is in seconds, so the current time is converted from milliseconds before
        // subtracting. For example, 90000 ms becomes 90 s, and a dateline of 30 gives a delta of
        // 60 seconds for the formatter; a dateline in the future gives a negative delta.
        long currentTime = System.currentTimeMillis() / 1000;
        long delta = currentTime - dateline;
        timeView.setText(TimeUtil.computeFromNowStr(delta));
    }

}
