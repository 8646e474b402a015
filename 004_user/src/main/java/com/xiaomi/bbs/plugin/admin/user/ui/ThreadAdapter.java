/*
 * Shows one list row per thread, with its subject and a check box. Tapping the box flips the
 * item's own checked flag, so the selection lives on the data objects and not on the reused views.
 * Each row keeps its item as a tag, and one shared click listener reads that tag to open the
 * thread viewer with the thread's id and author id.
 */
package com.xiaomi.bbs.plugin.admin.user.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.xiaomi.bbs.activity.ForumViewerActivity;
import com.xiaomi.bbs.adapter.BaseDataAdapter;
import com.xiaomi.bbs.model.MyThreadInfo;
import com.xiaomi.bbs.plugin.PluginActivityRoot;
import com.xiaomi.bbs.plugin.admin.user.R;

public class ThreadAdapter extends BaseDataAdapter<MyThreadInfo> {

    public ThreadAdapter(Context context) {
        super(context);
    }

    @Override
    public View newView(Context context, int position, final MyThreadInfo data, ViewGroup parent) {
        // The row is inflated with no parent, and the context argument is ignored in favour of
        // mContext.
        return LayoutInflater.from(mContext).inflate(R.layout.thread_list_item, null, false);
    }

    @Override
    public void bindView(View view, int position, final MyThreadInfo data) {
        TextView tv = (TextView) view.findViewById(R.id.thread_list_item_text);
        final CheckBox cb = (CheckBox) view.findViewById(R.id.thread_list_item_check);
        tv.setText(data.getSubject());
        cb.setChecked(data.isChecked());
        cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                data.setChecked(!data.isChecked());
            }
        });
        bindBackground(view, position);
        view.setTag(data);
        view.setOnClickListener(mOnClickListener);
    }

    /**
     * The padding is saved first and put back afterwards because setting a background resource can
     * replace the view's padding with the drawable's own padding.
     */
    protected void bindBackground(View view, int position) {
        int bottom = view.getPaddingBottom();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int left = view.getPaddingLeft();
        view.setBackgroundResource(R.drawable.v6_common_listitem_selector);
        view.setPadding(left, top, right, bottom);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                MyThreadInfo threadInfo = (MyThreadInfo) v.getTag();
                if (threadInfo != null) {
                    String tid = threadInfo.getTid();
                    if (!TextUtils.isEmpty(tid)) {
                        // The adapter must be built with a PluginActivityRoot context because of
                        // this cast. Rows whose tid is empty do nothing when tapped.
                        ForumViewerActivity.viewThread((PluginActivityRoot) mContext, tid, "",
                                threadInfo.getAuthorid(), 0);
                    }
                }
            }
        }
    };
}
