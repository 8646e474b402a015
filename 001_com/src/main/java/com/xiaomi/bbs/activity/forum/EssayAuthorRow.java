/*
 * Shows the author header of a forum post: avatar, name, group title, device, relative post time,
 * VIP badge and a follow button. initViews inflates the layout once from the constructor.
 * initLayout sets padding, and bind fills the views from the row wrapper each time it is called.
 * Tapping the avatar opens the author's profile through a plugin launch. Tapping follow checks the
 * network and login, calls the follow API, and updates the button on the main thread.
 */
package com.xiaomi.bbs.activity.forum;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.AccountActivity;
import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.activity.forum.model.EssayDetail;
import com.xiaomi.bbs.activity.forum.model.FeelingBean;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.FansApi;
import com.xiaomi.bbs.util.Coder;
import com.xiaomi.bbs.util.DensityUtil;
import com.xiaomi.bbs.util.ImageUtil;
import com.xiaomi.bbs.util.TimeUtil;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.util.Utils;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class EssayAuthorRow extends RelativeLayout implements ForumViewItem {
    private SimpleDraweeView avatar;
    private TextView usernameView;
    private TextView timeView;
    private TextView followButton;
    private TextView groupTitleView;
    private TextView deviewView;
    /**
     * The follow path casts this to AccountActivity, so the row must be created with that kind of
     * context.
     */
    private Context context;
    private ImageView vipLevelView;

    public EssayAuthorRow(Context context) {
        this(context, null);
    }

    public EssayAuthorRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EssayAuthorRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context= context;
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.essay_author_item, this);

        avatar = (SimpleDraweeView) findViewById(R.id.essay_author_avatar);
        usernameView=(TextView) findViewById(R.id.essay_author_username);
        timeView=(TextView) findViewById(R.id.essay_author_time_tv);
        followButton = (TextView) findViewById(R.id.followBtn);
        groupTitleView= (TextView) findViewById(R.id.groupTitleView);
        deviewView= (TextView) findViewById(R.id.essay_author_device);
        vipLevelView = (ImageView) findViewById(R.id.vipLevel);

    }

    @Override
    public void initLayout(int position, ForumRowFactory.ForumRowWrap forumRowWrap) {
        // Top padding equals the title bar height. Side padding is 13.3dp and bottom padding is
        // zero.
        int top = getResources().getDimensionPixelSize(R.dimen.title_bar_height);
        int pading = Coder.dip2px(13.3f);
        setPadding(pading, top, pading, 0);
    }

    @Override
    public void bind(ForumRowFactory.ForumRowWrap forumRowWrap) {
        EssayDetail.AuthorBean authorDetailInfo = forumRowWrap.mAuthorDetailInfo;
        if(authorDetailInfo == null){
            return;
        }
        avatar.setImageURI(ImageUtil.xmTFSCompressWithQa(authorDetailInfo.getAvatar(), DensityUtil.dip2px(15f), 50));
        usernameView.setText(authorDetailInfo.getUsername());
        if (TextUtils.isEmpty(authorDetailInfo.getGrouptitle())) {
            groupTitleView.setVisibility(GONE);
        } else {
            groupTitleView.setVisibility(VISIBLE);
            groupTitleView.setText(authorDetailInfo.getGrouptitle());
        }
        // Any isFan value of zero or more hides the follow button. Only negative values show it.
        if (authorDetailInfo.getIsFan() >= 0) {
            followButton.setVisibility(View.GONE);
        } else {
            followButton.setVisibility(View.VISIBLE);
        }
        // The time and device views are updated only when content info exists. Otherwise they keep
        // their existing text.
        if(forumRowWrap.mContentDetailInfo != null ){
            setTimeText(forumRowWrap.mContentDetailInfo, timeView);
        }
        if (forumRowWrap.mContentDetailInfo != null) {
            deviewView.setText(forumRowWrap.mContentDetailInfo.getDeviceInfo());
        }
        String vipLevel = authorDetailInfo.getVipLevel();
        // The badge drawable is looked up by name; for example, level 3 resolves to
        // avatar_vip_level_3. A null level produces the name avatar_vip_level_null.
        vipLevelView.setImageResource(Utils.Resources.getDrawableId(context, "avatar_vip_level_"+vipLevel));

        // Listeners are replaced on every bind, so clicks act on the author currently bound.
        avatar.setOnClickListener(view -> onAuthorClicked(authorDetailInfo, view));
        followButton.setOnClickListener(view -> onFollowClicked(forumRowWrap, view));

    }

    private void onAuthorClicked(EssayDetail.AuthorBean authorDetailInfo, View view) {
        gotoUserInfoActivity(authorDetailInfo.getMiid(), authorDetailInfo.getUsername());
    }

    private void onFollowClicked(ForumRowFactory.ForumRowWrap forumRowWrap, View view) {
        // Reads the author id from the wrapper at click time and passes the followButton field,
        // which the result handler then updates.
        followUser(forumRowWrap.mAuthorDetailInfo.getMiid(), followButton);
    }


    private void followUser(final String toUserId, final TextView text) {
        // Without a connection only a network-error toast is shown. With one, a failed login check
        // returns before any request is sent.
        if (Utils.Network.isNetWorkConnected(context)) {
            if(!((AccountActivity)context).checkLogin()){
                return;
            }
            // Results are observed on the main thread because handleFollowResult changes the
            // button and shows toasts.
            FansApi.followUser(toUserId, "3").observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseResult>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    // Errors only print a stack trace. The button is left unchanged and no toast
                    // appears.
                    e.printStackTrace();
                }

                @Override
                public void onNext(BaseResult baseResult) {
                    handleFollowResult(baseResult);
                }

                public void handleFollowResult(BaseResult result) {

                    // Codes 200 and 202 both count as success: a follow broadcast is sent, the
                    // button is marked selected with the followed text, and the server message is
                    // toasted. Other codes only toast a non-null message.
                    if (result.code == 200 || result.code == 202) {
                        Utils.Essay.broadcastfollowAction(context, toUserId, true);
                        text.setSelected(true);
                        text.setText("已关注");
                        ToastUtil.show(result.msg);

                    } else if (result.msg != null) {
                        ToastUtil.show(result.msg);
                    }
                }
            });

        } else {
            ToastUtil.show(R.string.network_error);
        }
    }

    private void setTimeText(FeelingBean feeling , TextView textView)
    {

        if (feeling.getDateline() != null) {
            // The dateline is treated as seconds, so current millis are divided by 1000. For
            // example, now at 1000060 s and a dateline of 1000000 gives 60 s. A non-numeric
            // dateline throws NumberFormatException.
            long feelingTime = System.currentTimeMillis() / 1000 - Long.parseLong(feeling.getDateline());
            textView.setText(String.format("%s", TimeUtil.computeFromNowStr(feelingTime)));
        }

    }

    public void gotoUserInfoActivity(String authorId, String authorName) {
        Bundle bundle = new Bundle();
        bundle.putString("AuthorId", authorId);
        bundle.putString("AuthorName", authorName);
        // Author id and name travel in the extension bundle under the keys AuthorId and
        // AuthorName. The launch uses this view's context.
        new UIHelper.PluginBuilder("200001", 2).noHeader().withExtBundle(bundle).startActivity(getContext());
    }
}
