/*
 * Shows a thread's rows in a RecyclerView, using the same ForumRowFactory rows and
 * position-to-type map as the list adapter. setDate replaces the rows and append adds more, and
 * both redraw the whole list. onCreateViewHolder turns a view type id back into a type string
 * through ForumRowFactory.types and builds the matching row view. A type it does not handle gets a
 * red warning label instead. Each binding runs initLayout and then bind on rows that are
 * ForumViewItem.
 */
package com.xiaomi.bbs.activity.forum;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.bbs.activity.forum.model.BbsThreadDetailList;
import com.xiaomi.bbs.activity.forum.row.ForumActivityRow;
import com.xiaomi.bbs.activity.forum.row.ForumAttachmentRow;
import com.xiaomi.bbs.activity.forum.row.ForumHideRow;
import com.xiaomi.bbs.activity.forum.row.ForumImageTableRow;
import com.xiaomi.bbs.activity.forum.row.ForumImgLinkRow;
import com.xiaomi.bbs.activity.forum.row.ForumImgRow;
import com.xiaomi.bbs.activity.forum.row.ForumLineRow;
import com.xiaomi.bbs.activity.forum.row.ForumLinkRow;
import com.xiaomi.bbs.activity.forum.row.ForumLinkTextRow;
import com.xiaomi.bbs.activity.forum.row.ForumQuoteRow;
import com.xiaomi.bbs.activity.forum.row.ForumReplyRow;
import com.xiaomi.bbs.activity.forum.row.ForumRushRow;
import com.xiaomi.bbs.activity.forum.row.ForumTableRow;
import com.xiaomi.bbs.activity.forum.row.ForumTextRow;
import com.xiaomi.bbs.activity.forum.row.ForumThreadInfoRow;
import com.xiaomi.bbs.activity.forum.row.ForumTitleRow;
import com.xiaomi.bbs.activity.forum.row.ForumVideoRow;
import com.xiaomi.bbs.activity.forum.row.ForumVoteRow;
import com.xiaomi.bbs.business.feedback.ForumFeedbackView;

import java.util.ArrayList;
import java.util.List;

public class ForumViewerAdapter2 extends RecyclerView.Adapter<ForumViewerAdapter2.RowViewHolder> {
    /**
     * Rows shown, in order; getItemCount and onBindViewHolder read them by position.
     */
    private ArrayList<ForumRowFactory.ForumRowWrap> rows = new ArrayList<>();
    /**
     * Position to view type id, filled by ForumRowFactory; getItemViewType reads it with no
     * fallback.
     */
    private SparseArray<Integer> viewTypes = new SparseArray<>();

    /**
     * Loads a full thread list and redraws everything.
     */
    public void setDate(BbsThreadDetailList forum) {
        // The type map and the rows are both reset, so a second call replaces the old rows and
        // every position keeps a type.
        viewTypes = new SparseArray<>();
        List<ForumRowFactory.ForumRowWrap> list = ForumRowFactory.create(forum, viewTypes);
        // Clears rows before addAll, so only the new rows remain.
        rows.clear();
        rows.addAll(list);
        this.notifyDataSetChanged();

    }

    /**
     * Passes the current map so the new positions get ids after the old ones. The whole list is
     * refreshed, not only the added range.
     */
    public void append(BbsThreadDetailList threadList){
        List<ForumRowFactory.ForumRowWrap> append = ForumRowFactory.append(threadList, viewTypes);
        rows.addAll(append);
        this.notifyDataSetChanged();
    }

    @Override
    public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        String type = ForumRowFactory.types.get(viewType);
        Context context=parent.getContext();
        RowViewHolder row;
        View rowView;
        if (TextUtils.equals(type, ForumRowFactory.Type.TEXT)) {
             rowView = new ForumTextRow(context);
        } else if (TextUtils.equals(type, ForumRowFactory.Type.IMAGE)) {
             rowView = new ForumImgRow(context);
        } else if (TextUtils.equals(type, ForumRowFactory.Type.REPLY)) {
             rowView = new ForumReplyRow(context);
        } else if (TextUtils.equals(type, ForumRowFactory.Type.LINK)) {
             rowView = new ForumLinkRow(context);
        } else if (TextUtils.equals(type, ForumRowFactory.Type.TITLE)) {
             rowView = new ForumTitleRow(context);
        } else if (TextUtils.equals(type, ForumRowFactory.Type.ATTACHE)) {
             rowView = new ForumAttachmentRow(context);
        } else if (TextUtils.equals(type, ForumRowFactory.Type.TABLE)) {
             rowView = new ForumTableRow(context);
        } else if (TextUtils.equals(type, ForumRowFactory.Type.IMAGE_TABLE)) {
             rowView = new ForumImageTableRow(context);
        } else if (TextUtils.equals(type, ForumRowFactory.Type.HIDE_TEXT)) {
             rowView = new ForumHideRow(context);
        } else if (TextUtils.equals(type, ForumRowFactory.Type.VIDEO)) {
             rowView = new ForumVideoRow(context);
        } else if (TextUtils.equals(type, ForumRowFactory.Type.REPLY_HEADER)) {
             rowView = new ForumReplyHeaderRow(context);
        } else if (TextUtils.equals(type, ForumRowFactory.Type.THREAD_INFO)) {
             rowView = new ForumThreadInfoRow(context);
        } else if (TextUtils.equals(type, ForumRowFactory.Type.QUOTE)) {
             rowView = new ForumQuoteRow(context);
        } else if (TextUtils.equals(type, ForumRowFactory.Type.SPLIT_LINE)) {
             rowView = new ForumLineRow(context);
        } else if (TextUtils.equals(type, ForumRowFactory.Type.VOTING)) {
             rowView = new ForumVoteRow(context);
        } else if (TextUtils.equals(type, ForumRowFactory.Type.RUSH)) {
             rowView = new ForumRushRow(context);
        } else if (TextUtils.equals(type, ForumRowFactory.Type.TEXT_LINK)) {
             rowView = new ForumLinkTextRow(context);
        } else if (TextUtils.equals(type, ForumRowFactory.Type.ACTIVITY)) {
             rowView = new ForumActivityRow(context);
        } else if (TextUtils.equals(type, ForumRowFactory.Type.IMAGE_LINK)) {
             rowView = new ForumImgLinkRow(context);
        } else if (TextUtils.equals(type, ForumRowFactory.Type.FEEDBACK)) {
             rowView = new ForumFeedbackView(context);
        } else {
             //生成一个报错的TextView
             TextView textView = new TextView(context);
             // The label shows the unhandled type in centered, bold, red 20sp text. It is not a
             // ForumViewItem, so binding never changes it.
             textView.setText("暂不支持的类型\t" + type);
             textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
             textView.setTextColor(Color.RED);
             textView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
             textView.setGravity(Gravity.CENTER);
             rowView = textView;
        }


        // The holder only wraps the view; each row view does its own layout and binding.
        row = new RowViewHolder(rowView);
        return row;
    }

    @Override
    public void onBindViewHolder(RowViewHolder holder, int position) {
        // initLayout and bind both run on every binding, so a recycled view is set up again for
        // its new position and row.
        View item = holder.itemView;
        if (item instanceof ForumViewItem) {
            ((ForumViewItem) item).initLayout(position, rows.get(position));
            ((ForumViewItem) item).bind(rows.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }
    @Override
    public int getItemViewType(int position) {
        // Every position below getItemCount needs an entry. A missing one makes get return null,
        // and unboxing that null into int throws NullPointerException.
        return viewTypes.get(position);
    }

    @Override
    public void onBindViewHolder(RowViewHolder holder, int position, List<Object> payloads) {
        // RecyclerView.Adapter's default here calls the two-argument onBindViewHolder, so payloads
        // are ignored and the row is fully rebound.
        super.onBindViewHolder(holder, position, payloads);
    }

    /**
     * Plain holder with no fields of its own; the bound data lives in the row view.
     */
    class RowViewHolder extends RecyclerView.ViewHolder {

        public RowViewHolder(View itemView) {
            super(itemView);
        }
    }
}
