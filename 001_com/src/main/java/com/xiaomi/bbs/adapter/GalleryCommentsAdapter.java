/*
 * Fills comment rows for a gallery photo's comment list. newView inflates a row, keeps its child
 * views in a holder stored as the view tag, and makes the avatar open the author page. bindView
 * reuses that holder to show one comment's avatar, name, text and relative time. The holder's item
 * field is the state both methods share: every bind updates it, so a click opens the author of the
 * comment the row shows now.
 */
package com.xiaomi.bbs.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.GalleryAuthorPage;
import com.xiaomi.bbs.model.GalleryPhotoDetail;
import com.xiaomi.bbs.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class GalleryCommentsAdapter extends BaseDataAdapter<GalleryPhotoDetail.Comment> {

    private LayoutInflater inflater;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("M月d日 HH:mm", Locale.CHINA);

    public GalleryCommentsAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the row's child views so binding does not look them up again. item is the comment last
     * bound, and the avatar click listener reads it.
     */
    private class CommentViewHolder {
        SimpleDraweeView avatar;
        TextView name;
        TextView replyTime;
        TextView content;
        GalleryPhotoDetail.Comment item;
    }

    @Override
    public void bindView(View view, int position, GalleryPhotoDetail.Comment item) {
        // Expects a view made by newView, which set this holder as the tag. Any other view fails
        // the cast or yields a null holder.
        CommentViewHolder holder = (CommentViewHolder) view.getTag();
        holder.item = item;
        holder.avatar.setImageURI(Uri.parse(item.avatar));
        holder.name.setText(item.author);
        holder.content.setText(item.content);
        // create_time is taken as seconds. Multiplying by 1000L makes the product a long, so
        // 1500000000 becomes 1500000000000 ms without int overflow.
        holder.replyTime.setText(formatTime(item.create_time * 1000L));
    }

    @Override
    public View newView(final Context context, int position, final GalleryPhotoDetail.Comment item, ViewGroup parent) {
        final View view = inflater.inflate(R.layout.gallery_photo_detail_comment, null);

        final CommentViewHolder holder = new CommentViewHolder();
        holder.avatar = (SimpleDraweeView) view.findViewById(R.id.avatar);
        holder.name = (TextView) view.findViewById(R.id.name);
        holder.replyTime = (TextView) view.findViewById(R.id.reply_time);
        holder.content = (TextView) view.findViewById(R.id.content);
        holder.item = item;
        view.setTag(holder);
        // The listener reads the item last bound to the holder, so a recycled row opens the
        // author it currently shows.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GalleryAuthorPage.class);
                intent.putExtra("authorId", holder.item.authorid);
                context.startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Converts an epoch-millisecond time into seconds elapsed before now and lets TimeUtil word
     * it. For example, a comment from 90000 ms ago passes 90.
     */
    private String formatTime(long originMillis) {
        return TimeUtil.computeFromNowStr((System.currentTimeMillis() - originMillis) / 1000L);
    }

}
