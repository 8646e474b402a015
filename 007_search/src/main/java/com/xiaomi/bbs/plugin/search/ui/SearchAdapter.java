/*
 * Binds SearchInfo results into search_list_item rows. Each row shows the subject and summary with
 * the query highlighted, the author with a formatted time, and the reply and view counts with
 * their icons; a click opens the thread through ForumViewerActivity.viewThread. keyword is
 * whatever setKeyword last set, and RootFragment sets the decoded query before each page it shows.
 */
package com.xiaomi.bbs.plugin.search.ui;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.bbs.activity.ForumViewerActivity;
import com.xiaomi.bbs.adapter.BaseDataAdapter;
import com.xiaomi.bbs.plugin.search.R;
import com.xiaomi.bbs.util.TimeUtil;
import com.xiaomi.bbs.util.Utils;

public class SearchAdapter extends BaseDataAdapter<SearchInfo> {

    private Activity activity;
    private String keyword;

    public SearchAdapter(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void bindView(View itemView, int position, final SearchInfo data) {

        TextView summary = (TextView) itemView.findViewById(R.id.summary);
        TextView subject = (TextView) itemView.findViewById(R.id.subject);
        TextView author = (TextView) itemView.findViewById(R.id.author);
        TextView replyCount = (TextView) itemView.findViewById(R.id.reply_count);
        TextView viewCount = (TextView) itemView.findViewById(R.id.view_count);
        ImageView reply = (ImageView) itemView.findViewById(R.id.reply_icon);
        ImageView view = (ImageView) itemView.findViewById(R.id.view_icon);

        // A new listener is set on each bind, so a recycled row opens the thread of the data it
        // currently shows.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForumViewerActivity.viewThread(activity, data.tid, data.boardName, data.author, 0);
            }
        });

        highlightKeyword(subject, data.hint);
        highlightKeyword(summary, data.summary);
        setAuthorAndTimeTv(data, author);

        replyCount.setText(String.valueOf(data.replies));
        viewCount.setText(String.valueOf(data.views));

        reply.setImageDrawable(activity.getResources().getDrawable(getDrwableId(activity, "post_num_icon")));
        view.setImageDrawable(activity.getResources().getDrawable(getDrwableId(activity, "read_num_icon")));

    }

    /**
     * Wraps every case-sensitive literal match of keyword in an orange font tag and renders the
     * result as HTML. Example: keyword "pad" turns "new pad" into "new <font
     * color='#ff6600'>pad</font>". With no keyword or no text, the text is set as plain text.
     */
    private void highlightKeyword(TextView tv, String text) {
        if (!TextUtils.isEmpty(keyword) && !TextUtils.isEmpty(text)) {
            String newStr = text.replace(keyword, "<font color='#ff6600'>" + keyword + "</font>");
            tv.setText(Html.fromHtml(newStr));
        } else {
            tv.setText(text);
        }

    }

    @Override
    public View newView(Context context, int position, SearchInfo data, ViewGroup parent) {
        int resId = R.layout.search_list_item;
        View v = LayoutInflater.from(context).inflate(resId, null);
        return v;
    }

    private void setAuthorAndTimeTv(SearchInfo searchInfo, TextView tv) {
        // dateline is a long, so the product with 1000 is computed in long arithmetic rather than
        // wrapping in int range.
        tv.setText(String.format("%s %s", searchInfo.author, TimeUtil.formatTimeBasic(searchInfo.dateline * 1000)));
    }

    private int getDrwableId(Activity activity, String id) {
        return Utils.Resources.getDrawableId(activity, id);
    }

}
