/*
 * Fills a BaseDataAdapter with board_list_cell rows, each showing an avatar, the board's name, its
 * thread and follower counts, a hot/new tag, and a follow button for boards not yet followed.
 * newView stores the looked-up child views in a ViewHolder set as the row's tag, and bindView
 * reads them back. A follow click goes through onFollowClick to followForum, which checks the
 * network and login before calling FansApi. A row click goes through onBoardClick to openBoard.
 */
package com.xiaomi.bbs.activity.board.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.AccountActivity;
import com.xiaomi.bbs.activity.BbsNewsListActivity;
import com.xiaomi.bbs.activity.forum.model.FollowResult;
import com.xiaomi.bbs.activity.forum.widget.FollowBtn;
import com.xiaomi.bbs.adapter.BaseDataAdapter;
import com.xiaomi.bbs.model.BoardInfo;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.FansApi;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.util.TrackUtil;
import com.xiaomi.bbs.util.Utils;

import java.util.HashMap;
import java.util.Map;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class BoardListAdapter3 extends BaseDataAdapter<BoardInfo> {
    /**
     * followForum casts this to AccountActivity, so the adapter must be built with an
     * AccountActivity for follow clicks to work.
     */
    private Context context;

    public BoardListAdapter3(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View newView(Context context, int position, BoardInfo item, ViewGroup parent) {
        View contentView = View.inflate(context, R.layout.board_list_cell, null);
        ViewHolder holder = new ViewHolder();
        holder.avatarView = (SimpleDraweeView) contentView.findViewById(R.id.avatar);
        holder.titleView = (TextView) contentView.findViewById(R.id.title_view);
        holder.postNumberView = (TextView) contentView.findViewById(R.id.post_number_view);
        holder.followerNumberView = (TextView) contentView.findViewById(R.id.follower_number_view);
        holder.followBtn = (FollowBtn) contentView.findViewById(R.id.followBtn);
        holder.tagView = (ImageView) contentView.findViewById(R.id.boardTagView);
        // Storing the holder as the tag lets bindView reuse the views without calling findViewById
        // on each bind.
        contentView.setTag(holder);
        return contentView;
    }

    @Override
    public void bindView(View contentView, int position, BoardInfo item) {
        ViewHolder holder = (ViewHolder) contentView.getTag();
        // For a null item, all views keep whatever the previous bind set. Only the row click
        // listener is replaced.
        if (item != null) {
            holder.avatarView.setImageURI(item.getNavimg());
            holder.titleView.setText(item.getName());
            holder.postNumberView.setText(String.format("讨论：%d", item.getThreadTotal()));
            holder.followerNumberView.setText(String.format("关注：%d", item.getFollowers()));
            // isFollow equal to 1 means already followed, so the button is hidden. Any other value
            // shows an orange follow button.
            boolean followed = item.getIsFollow() == 1;
            if (followed) {
                holder.followBtn.setVisibility(View.GONE);
            } else {
                holder.followBtn.setVisibility(View.VISIBLE);
                holder.followBtn.setText("关注");
                holder.followBtn.setTextColor(contentView.getResources().getColor(R.color.appOrange));
                // A fresh listener is created on each bind so it carries this bind's item and
                // holder.
                holder.followBtn.setOnClickListener(BoardListAdapter3PositionClickListener.create(this, contentView, item, holder));
            }
            int status = item.getStatus();
            int resId = R.color.transparent;
            if (status == 1) {
                // hot
                resId = R.drawable.board_hot;
            } else if (status == 2) {
                //new
                resId = R.drawable.board_new;
            }
            holder.tagView.setImageResource(resId);
        }
        // This is set even for a null item; onBoardClick ignores null, so such a row does nothing
        // when tapped.
        contentView.setOnClickListener(BoardListAdapter3InfoClickListener.create(this, item));
    }

    // Called when the follow button of a cell is clicked
    static void onFollowClick(BoardListAdapter3 adapter, View contentView, BoardInfo item, ViewHolder holder, View view) {
        adapter.followForum(contentView, item.getFid(), holder.followBtn);
    }

    // Called when a cell is clicked
    static void onBoardClick(BoardListAdapter3 adapter, BoardInfo item, View view) {
        if (item != null) {
            adapter.openBoard(item);
        }
    }

    final void followForum(View contentView, String fid, FollowBtn followBtn) {
        // The network check runs first, so an offline user sees the network error toast before any
        // login check or cast takes place.
        if (!Utils.Network.isNetWorkConnected(this.context)) {
            ToastUtil.show(R.string.network_error);
            return;
        } else if (!((AccountActivity) this.context).checkLogin()) {
            return;
        }
        // Results are observed on the main thread because handleResult changes the button and
        // shows toasts.
        FansApi.followForum(fid).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
            public void onCompleted() {
            }

            public void onError(Throwable e) {
                // On failure the stack trace is printed and the button stays visible, so the user
                // can try again.
                e.printStackTrace();
            }

            public void onNext(Object o) {
                this.handleResult((BaseResult) o);
            }

            public void handleResult(BaseResult result) {
                // On success the button is hidden only when data is a FollowResult. Any other code
                // shows the server's msg instead.
                if (result.code == BaseResult.SUCCESS_CODE) {
                    if (result.data instanceof FollowResult) {
                        followBtn.setVisibility(View.GONE);
                        ToastUtil.show(((FollowResult) result.data).getMessage());
                    }
                } else {
                    ToastUtil.show(result.msg);
                }
            }
        });
    }

    final void openBoard(BoardInfo item) {
        Map param = new HashMap();
        param.put("boardName", "" + item.getName());
        TrackUtil.track("2_morefourm", param);
        TrackUtil.track2("f", "", item.getFid());
        BbsNewsListActivity.Companion.openThreadListOfBoard(item.getFid(), this.context, item.getName(), "0", "0", "0", item.getNavimg());
    }

/**
 * As an inner class, ViewHolder's private fields can still be read by the outer adapter's newView
 * and bindView.
 */
public class ViewHolder {
    private SimpleDraweeView avatarView;
    private TextView titleView;
    private TextView postNumberView;
    private TextView followerNumberView;
    private FollowBtn followBtn;
    private ImageView tagView;
}
}
