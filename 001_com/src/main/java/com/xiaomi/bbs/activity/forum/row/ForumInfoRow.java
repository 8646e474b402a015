/*
 * Renders a forum's header row inside a thread view. It shows an avatar, a name and a description
 * from ForumInfoData, plus a follow button that appears only when the forum is not yet followed.
 * The constructor inflates the views, initLayout pads the row, and bind fills it each time it is
 * called. Tapping the row opens the forum's thread list through gotoForum. Tapping the button runs
 * followForum, which calls FansApi and, on success, broadcasts the follow and hides the button.
 * The hosting Context is cast to AccountActivity for the login check, so the row must sit inside
 * such an activity.
 */
package com.xiaomi.bbs.activity.forum.row;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.AccountActivity;
import com.xiaomi.bbs.activity.BbsNewsListActivity;
import com.xiaomi.bbs.activity.forum.ForumRowFactory;
import com.xiaomi.bbs.activity.forum.ForumViewItem;
import com.xiaomi.bbs.activity.forum.model.BbsThreadDetailInfo;
import com.xiaomi.bbs.activity.forum.model.FollowResult;
import com.xiaomi.bbs.activity.forum.model.ForumInfoData;
import com.xiaomi.bbs.activity.forum.widget.FollowBtn;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.FansApi;
import com.xiaomi.bbs.util.Coder;
import com.xiaomi.bbs.util.DensityUtil;
import com.xiaomi.bbs.util.ImageUtil;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.util.Utils;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class ForumInfoRow extends RelativeLayout implements ForumViewItem{

    /**
     * Kept for the network check, the AccountActivity cast and opening the board list, all of
     * which run long after construction.
     */
    private Context context;
    private SimpleDraweeView avatar;
    private TextView forumName;
    private TextView forumDescription;
    private FollowBtn followBtn;

    public ForumInfoRow(Context context) {
        this(context, null);
    }

    public ForumInfoRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForumInfoRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.forum_info_row, this);

        avatar = (SimpleDraweeView) findViewById(R.id.avatar);
        forumName = (TextView) findViewById(R.id.forum_name);
        forumDescription = (TextView) findViewById(R.id.forum_description);
        followBtn = (FollowBtn) findViewById(R.id.follow_btn);
    }

    @Override
    public void initLayout(int index, ForumRowFactory.ForumRowWrap wrap) {
        // 13.33 dp converted to pixels is used for the left, right and bottom padding, while the
        // top padding stays zero.
        int dp13_33 = DensityUtil.dip2px(13.33f);

        setPadding(dp13_33, 0, dp13_33, dp13_33);

    }

    @Override
    public void bind(ForumRowFactory.ForumRowWrap wrap) {
        // Any missing level returns before any view is touched, so the row keeps whatever an
        // earlier bind put there.
        if(wrap == null || wrap.content == null || wrap.content.getForumInfoData() == null) {
            return;
        }

        ForumInfoData infoData = wrap.content.getForumInfoData();

        String navImg = infoData.getNavImg();
        // The navigation image URL goes through ImageUtil with a size of 40 dp converted to pixels
        // and the value 50, so a compressed image is requested rather than the raw one.
        avatar.setImageURI(ImageUtil.xmTFSCompressWithQa(
                navImg, Coder.dip2px(40), 50));

        String name = infoData.getName();
        forumName.setText(name);

        // Replaced on every bind, and the lambda captures this bind's infoData, so a reused row
        // always opens the forum it currently shows.
        setOnClickListener(v -> gotoForum(infoData));

        String description = infoData.getDescription();
        // Both null and "" fall back to the forum_no_description string resource.
        if(TextUtils.isEmpty(description)) {
            description = getResources().getString(R.string.forum_no_description);
        }
        forumDescription.setText(description);
        // The else branch resets the text, the unselected state and the orange color because a
        // reused row may still carry the followed look set by handleFollowResult.
        if(infoData.getIsFollow()) {
            followBtn.setVisibility(View.GONE);
        } else {
            followBtn.setVisibility(View.VISIBLE);
            followBtn.setText("关注");
            followBtn.setSelected(false);
            followBtn.setTextColor(getResources().getColor(R.color.appOrange));
            BbsThreadDetailInfo detailData =  wrap.detailInfo;
            // Without detailInfo no new listener is set, so any listener from an earlier bind
            // stays on the button.
            if(detailData != null) {
                followBtn.setOnClickListener(v -> followForum(detailData.getForumId()));
            }
        }

    }

    void followForum(final String fid) {
        // When offline, only the network_error toast is shown and no request is sent.
        if (Utils.Network.isNetWorkConnected(context)) {

            // When checkLogin returns false, nothing more happens here.
            if(((AccountActivity)context).checkLogin()) {

                // Results are delivered on the main thread because handleFollowResult changes
                // views and shows toasts.
                FansApi.followForum(fid).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error is only logged, so the button stays visible and can be tapped
                        // again.
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Object object) {
                        handleFollowResult((BaseResult) object);
                    }

                    public void handleFollowResult(BaseResult result) {
                        // There are three outcomes. Success with FollowResult data broadcasts the
                        // follow for fid, switches the button to its followed state, hides it and
                        // toasts the server message. Success with any other data does nothing. Any
                        // non-success code toasts result.msg.
                        if (result.code == BaseResult.SUCCESS_CODE) {
                            if (result.data instanceof FollowResult) {
                                Utils.Board.broadcastFollowBoardAction(context, fid, true);
                                followBtn.setText("已关注");
                                followBtn.setSelected(true);
                                followBtn.setVisibility(View.GONE);
                                followBtn.setTextColor(getResources().getColor(R.color.all9));

                                ToastUtil.show(((FollowResult) result.data).getMessage());
                            }
                        } else {
                            ToastUtil.show(result.msg);
                        }
                    }
                });

            }
        } else {
            ToastUtil.show(R.string.network_error);
        }
    }

    public void gotoForum(ForumInfoData data) {
        String fid = data.getFid();

        // The id must be non-empty and digits only. For example, "123" opens the board, while
        // "12a" or "" returns silently.
        if(TextUtils.isEmpty(fid) || !TextUtils.isDigitsOnly(fid)) {
            return;
        }

        BbsNewsListActivity.Companion.openThreadListOfBoard(fid, context, data.getName(), "0", "0", "0", data.getNavImg());

    }
}
