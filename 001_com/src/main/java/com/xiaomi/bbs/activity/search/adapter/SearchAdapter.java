/*
 * Renders search hits as list rows. newView inflates the row layout, and bindView fills it from
 * one SearchInfo. It colors each literal match of the shared keyword in the subject and summary,
 * and shows the author with a formatted time and the reply and view counts. Tapping a row hides
 * the soft keyboard and opens the thread by tid, board name and author id. A keyword set with
 * setKeyword applies only to rows bound after it is set.
 */
package com.xiaomi.bbs.activity.search.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.ForumViewerActivity;
import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.activity.search.model.SearchInfo;
import com.xiaomi.bbs.adapter.BaseDataAdapter;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.KeyBoardUtils;
import com.xiaomi.bbs.util.TimeUtil;
import com.xiaomi.bbs.util.Utils;

public class SearchAdapter extends BaseDataAdapter<SearchInfo> {

    /**
     * Null until setKeyword is called; while it is null or empty, text is shown without highlight.
     */
    private String keyword;
    private Activity activity;

    public SearchAdapter(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void bindView(View root, int pos, final SearchInfo info) {
        TextView summary = (TextView) root.findViewById(R.id.summary);
        TextView subject = (TextView) root.findViewById(R.id.subject);
        TextView author = (TextView) root.findViewById(R.id.author);

        TextView replyCount = (TextView) root.findViewById(R.id.reply_count);
        TextView viewCount = (TextView) root.findViewById(R.id.view_count);
        ImageView postNum = (ImageView) root.findViewById(R.id.reply_icon);
        ImageView readNum = (ImageView) root.findViewById(R.id.view_icon);

        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyBoardUtils.hideSoftInput(activity);
                // Device.BBS_VERSION decides the viewer: above the compared value UIHelper opens
                // the thread, otherwise ForumViewerActivity does, both with the same arguments.
                if (Device.BBS_VERSION > 20151227) {
                    UIHelper.viewThread(activity, info.tid, info.boardName, info.authorid, 0);
                } else {
                    ForumViewerActivity.viewThread(activity, info.tid, info.boardName, info.authorid, 0);
                }
            }
        });

        // The subject comes from the JSON "subject" key, which Gson stores in hint.
        highlightText(subject, info.hint);
        highlightText(summary, info.summary);
        bindAuthor(info, author);

        replyCount.setText(String.valueOf(info.replies));
        viewCount.setText(String.valueOf(info.views));

        postNum.setImageDrawable(activity.getResources().getDrawable(getDrawableId(activity, "post_num_icon")));
        readNum.setImageDrawable(activity.getResources().getDrawable(getDrawableId(activity, "read_num_icon")));
    }

    // Highlight the matched keyword.
    private void highlightText(TextView textView, String text) {
        // With an empty keyword, String.replace would insert the font tag between every character,
        // so either side being empty skips markup.
        if (TextUtils.isEmpty(keyword) || TextUtils.isEmpty(text)) {
            textView.setText(text);
            return;
        }
        // replace is literal, case-sensitive and hits every match. For example, keyword "mi" in
        // "mi mix" gives two font-wrapped "mi" pieces, which Html.fromHtml turns into orange
        // spans.
        textView.setText(Html.fromHtml(text.replace(keyword, "<font color='#ff6600'>" + keyword + "</font>")));
    }
    
    @Override
    public View newView(Context context, int position, SearchInfo info,
                        ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.search_list_item, null);
        return root;
    }

    private void bindAuthor(SearchInfo info, TextView author){
        // dateline is multiplied by 1000 as a long before formatting; the result is the author, a
        // space, then the time.
        String authorAndTime = String.format("%s %s", info.author, 
                TimeUtil.formatTimeBasic(info.dateline * 1000));
        author.setText(authorAndTime);
    }

    private int getDrawableId(Activity activity, String name) {
        return Utils.Resources.getDrawableId(activity, name);
    }
}
