/*
 * Builds and fills list rows for boards. newView inflates a row and stores its child views in a
 * ViewHolder set as the view's tag, and bindView reads that tag back to show the board's icon, its
 * name and a status badge. Tapping a row returns the board's fid and name to the hosting activity
 * as result code 5 and finishes it, so the adapter's context has to be a BaseActivity.
 */
package com.xiaomi.bbs.editor.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.BaseActivity;
import com.xiaomi.bbs.adapter.BaseDataAdapter;
import com.xiaomi.bbs.model.BbsBoardInfo;

public class BoardListAdapter extends BaseDataAdapter<BbsBoardInfo> {

    /**
     * Kept here so bindView can load drawables, and so the click handler can cast it to
     * BaseActivity; a context of any other kind would fail that cast when a row is tapped.
     */
    private Context context;

    public BoardListAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View newView(Context context, int position, BbsBoardInfo data, ViewGroup parent) {

        // Inflated without a parent, so the layout params written on the cell's root element are
        // not applied.
        View view = View.inflate(context, R.layout.editor_board_list_cell, null);

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.avatarView = (SimpleDraweeView) view.findViewById(R.id.avatar);
        viewHolder.titleView = (TextView) view.findViewById(R.id.title_view);
        viewHolder.postNumberView = (TextView) view.findViewById(R.id.post_number_view);
        viewHolder.followerNumberView = (TextView) view.findViewById(R.id.follower_number_view);
        viewHolder.boardTagView = (ImageView) view.findViewById(R.id.boardTagView);

        // bindView casts this tag straight back to ViewHolder, so every row it binds must have
        // been made by this method.
        view.setTag(viewHolder);

        return view;
    }

    @Override
    public void bindView(View view, int position, final BbsBoardInfo info) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();

        if (info != null) {
            viewHolder.avatarView.setImageURI(info.getIcon());
            viewHolder.titleView.setText(info.getName());

            // Status arrives as a string and is parsed to pick the badge: 1 shows the hot
            // drawable, 2 shows the new drawable, and any other number clears the image.
            int status = Integer.parseInt(info.getStatus());
            if (status == 1) {
                viewHolder.boardTagView.setImageDrawable(context.getResources().getDrawable(R.drawable.board_hot));
            } else if (status == 2) {
                viewHolder.boardTagView.setImageDrawable(context.getResources().getDrawable(R.drawable.board_new));
            } else {
                // The tag image set for status 1 or 2 is cleared here, so a recycled view does not
                // keep the previous drawable.
                viewHolder.boardTagView.setImageDrawable(null);
                viewHolder.boardTagView.setBackgroundColor(Color.TRANSPARENT);
            }

            // A new listener is set on every bind, so a recycled row always returns the board it
            // currently shows; info is final so the anonymous class can capture it.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // These extras carry the board id and display name back through the result
                    // intent to the screen that started the host activity.
                    intent.putExtra("com.xiaomi.bbs.extra_send_boardid", info.getFid());
                    intent.putExtra("com.xiaomi.bbs.extra_send_boardname", info.getName());
                    ((BaseActivity) context).setResult(5, intent);
                    ((BaseActivity) context).finish();
                }
            });


        }
    }


    /**
     * Caches a row's child views so bindView can reach them through the tag without looking them
     * up again.
     */
    public class ViewHolder {

        private SimpleDraweeView avatarView;
        private TextView titleView;
        private TextView postNumberView;
        private TextView followerNumberView;
        private ImageView boardTagView;

    }
}
