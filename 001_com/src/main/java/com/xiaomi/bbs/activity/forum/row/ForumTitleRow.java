/*
 * Shows the header of a thread: a title marked as draft, sticky or digest, the relative post time
 * with the channel, the view count, the author's avatar and name, and a follow button. bind fills
 * every view from the item's detail info and content. followUser sends a follow request and, on
 * success, switches the button to its followed state. The static ForumRowFactory.firstFollow flag
 * is shared between the two: it is cleared when a row is constructed and set after a successful
 * follow, and bind reads it to choose between hiding the button and showing it as already
 * followed.
 */
package com.xiaomi.bbs.activity.forum.row;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.AccountActivity;
import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.activity.forum.ForumRowFactory;
import com.xiaomi.bbs.activity.forum.ForumViewItem;
import com.xiaomi.bbs.activity.forum.model.BbsThreadDetailInfo;
import com.xiaomi.bbs.activity.forum.model.ThreadContent;
import com.xiaomi.bbs.activity.forum.widget.CenterImageSpan;
import com.xiaomi.bbs.activity.forum.widget.FollowBtn;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.FansApi;
import com.xiaomi.bbs.qanda.util.FormatUtil;
import com.xiaomi.bbs.util.StringUtils;
import com.xiaomi.bbs.util.TimeUtil;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import rx.android.schedulers.AndroidSchedulers;

public class ForumTitleRow extends RelativeLayout implements ForumViewItem {
    private Context context;
    private TextView titleView;
    private TextView infoView;
    private TextView readCountView;
    private SimpleDraweeView avatarView;
    private TextView usernameView;
    private FollowBtn followBtn;


    public ForumTitleRow(Context context) {
        this(context, null);
    }

    public ForumTitleRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForumTitleRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews(context);
    }


    private void initViews(Context context) {
        inflate(context, R.layout.forum_title_row_layout, this);
        this.titleView = (TextView) findViewById(R.id.mainTitle);
        this.infoView = (TextView) findViewById(R.id.info);
        this.readCountView = (TextView) findViewById(R.id.read_count);
        this.avatarView = (SimpleDraweeView) findViewById(R.id.avatar);
        this.usernameView = (TextView) findViewById(R.id.username);
        this.followBtn = (FollowBtn) findViewById(R.id.follow_btn);
        // Resets the shared flag for each newly built title row, so an author who was already
        // followed before this row existed gets a hidden button rather than a followed one.
        ForumRowFactory.firstFollow = false;
    }

    @Override
    public void initLayout(int position, ForumRowFactory.ForumRowWrap item) {
        // Only the row at position 0 gets top padding equal to the title bar height; at other
        // positions the padding is left unchanged.
        if (position == 0) {
            setPadding(0, getResources().getDimensionPixelSize(R.dimen.title_bar_height), 0, 0);
        }
    }

    @Override
    public void bind(ForumRowFactory.ForumRowWrap item) {
        // When content is present, td is dereferenced without a check, so detailInfo must be
        // non-null whenever content is.
        BbsThreadDetailInfo td = item.detailInfo;
        ThreadContent content = item.content;
        if (content != null) {
            SpannableStringBuilder sb = new SpannableStringBuilder();
            // 如果当前状态是草稿
            if (TextUtils.equals(td.getStatus(), "6")) {
                sb.append("[草稿]");
            }

            // 判断是否置顶或者精华
            boolean isSticky = isSticky(td);
            boolean isDigest = isDigest(td);
            if (isDigest && isSticky) {
                sb.append("置顶 精华 ").append(content.getTxt());
                // The spans replace fixed character ranges of the builder with centered icons:
                // with no prefix, 0–2 is the sticky label and 3–5 the digest label, and the space
                // at offset 2 stays between them.
                sb.setSpan(new CenterImageSpan(context, R.drawable.forum_sticky_big, 4), 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                sb.setSpan(new CenterImageSpan(context, R.drawable.forum_digest_big, 4), 3, 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else if (isDigest && !isSticky) {
                sb.append("精华 ").append(content.getTxt());
                sb.setSpan(new CenterImageSpan(context, R.drawable.forum_digest_big, 4), 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else if (!isDigest && isSticky) {
                sb.append("置顶 ").append(content.getTxt());
                sb.setSpan(new CenterImageSpan(context, R.drawable.forum_sticky_big, 4), 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else if (!isDigest && !isSticky) {
                if (content != null && StringUtils.notEmpty(content.getTxt())) {
                    sb.append(content.getTxt());
                }
            }

            titleView.setText(sb);

            // 标题下的文字解析
            long time = System.currentTimeMillis() / 1000 - td.getDateline();
            String timeStr = TimeUtil.computeFromNowStr(time);
            String forumChannel = td.getChannelId();//频道
            infoView.setText(String.format("%s %s", timeStr, forumChannel));
            Integer readCount = td.getViews();
            // A missing view count is shown as 0 rather than passed to the formatter as null.
            readCount = readCount == null ? 0 : readCount;
            readCountView.setText(String.format("%d  阅读", readCount));

            // 作者信息
            String avatarId = td.getAvatar();
            // The avatar and the name, and their click handlers, are set only when the values are
            // non-empty; both handlers open the author's profile.
            if (avatarId != null && !TextUtils.isEmpty(avatarId)) {
                avatarView.setImageURI(avatarId);
                avatarView.setOnClickListener(v -> UIHelper.gotoUserInfoActivity(v.getContext(), td.getAuthorid(), td.getAuthor()));
            }

            String userName = td.getAuthor();
            if (userName != null && !TextUtils.isEmpty(userName)) {
                usernameView.setText(userName);
                usernameView.setOnClickListener(v -> UIHelper.gotoUserInfoActivity(v.getContext(), td.getAuthorid(), td.getAuthor()));
            }


            // Three follow states. Already followed, with no follow made since this row was built,
            // hides the button. Followed after a follow made in this row shows a disabled,
            // selected button. Anything else shows an enabled button that calls followUser.
            if (td.getFollow() && !ForumRowFactory.firstFollow) {
                followBtn.setVisibility(GONE);
            } else if (td.getFollow() && ForumRowFactory.firstFollow) {
                //这里则展示已关注状态
                followBtn.setVisibility(VISIBLE);
                followBtn.setText("已关注");
                followBtn.setSelected(true);
                followBtn.setTextColor(getResources().getColor(R.color.allC));
                followBtn.setEnabled(false);
                followBtn.setOnClickListener(v -> followUser(td.getAuthorid(), td));
            } else {
                followBtn.setVisibility(VISIBLE);
                followBtn.setText("关注");
                followBtn.setSelected(false);
                followBtn.setTextColor(getResources().getColor(R.color.appOrange));
                followBtn.setEnabled(true);
                followBtn.setOnClickListener(v -> followUser(td.getAuthorid(), td));
            }

            //自己发的帖子不需要显示关注字样
            String userId = LoginManager.getInstance().getUserId();
            if (TextUtils.equals(userId, td.getAuthorid())) {
                followBtn.setVisibility(GONE);
            }
        }
    }

    final void followUser(String authorId, final BbsThreadDetailInfo task) {
        if (!Utils.Network.isNetWorkConnected(context)) {
            ToastUtil.show(R.string.network_error);
            return;
        }
        // The context is cast to AccountActivity, so this row must be hosted in one; when
        // checkLogin returns false, no request is sent.
        if (!((AccountActivity) context).checkLogin()) {
            return;
        }

        rx.Observer<BaseResult> observer = new rx.Observer<BaseResult>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(BaseResult baseResult) {
                handleFollowResult(baseResult);
            }

            public void handleFollowResult(BaseResult r) {
                // Both the success code and 202 are treated as a completed follow. The task's
                // follow flag, the button and the shared firstFollow flag are all updated, so a
                // later bind shows the followed state instead of hiding the button.
                if (r.code == BaseResult.SUCCESS_CODE || r.code == 202) {
                    task.setFollow(true);
                    followBtn.setSelected(true);
                    followBtn.setText("已关注");
                    followBtn.setEnabled(false);
                    followBtn.setTextColor(getResources().getColor(R.color.allC));
                    ForumRowFactory.firstFollow = true;
                    ToastUtil.show(r.msg);
                } else {
                    if (r.msg != null) {
                        ToastUtil.show(r.msg);
                    }
                }
            }
        };
        // Results are observed on the main thread because handleFollowResult changes views and
        // shows toasts; errors are only printed.
        FansApi.followUser(authorId, "3").observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    private boolean isSticky(BbsThreadDetailInfo td) {
        return FormatUtil.parseInt(td.getDisplayorder()) > 0;
    }

    private boolean isDigest(BbsThreadDetailInfo td) {
        return FormatUtil.parseInt(td.getDigest()) > 0;
    }
}
