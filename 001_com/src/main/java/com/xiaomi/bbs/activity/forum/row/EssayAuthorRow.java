/*
 * Shows the author header of an essay: avatar, name, group title, post time, device text, VIP
 * badge and a follow button. The constructors inflate the layout and look up the child views. The
 * forum list then calls initLayout to set padding and bind to fill the views from a ForumRowWrap.
 * Tapping the button runs followUser, which sends a follow request. On success it switches the
 * button to its followed state and sets the static ForumRowFactory.firstFollow flag, which later
 * bind calls read to choose the button state.
 */
package com.xiaomi.bbs.activity.forum.row;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.AccountActivity;
import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.activity.forum.ForumRowFactory;
import com.xiaomi.bbs.activity.forum.ForumViewItem;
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
    private Context context;
    private SimpleDraweeView avatar;
    private TextView usernameView;
    private TextView timeView;
    TextView followButton;
    private TextView groupTitleView;
    private TextView deviceView;
    private ImageView vipLevelView;


    public EssayAuthorRow(Context context) {
        this(context, null);
    }

    public EssayAuthorRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EssayAuthorRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.essay_author_item, this);
        avatar = (SimpleDraweeView) findViewById(R.id.essay_author_avatar);
        usernameView = (TextView) findViewById(R.id.essay_author_username);
        timeView = (TextView) findViewById(R.id.essay_author_time_tv);
        followButton = (TextView) findViewById(R.id.followBtn);
        groupTitleView = (TextView) findViewById(R.id.authir_row_grouptitle);
        deviceView = (TextView) findViewById(R.id.essay_author_device);
        vipLevelView = (ImageView) findViewById(R.id.authir_row_vip_level);
        // Resets the static flag kept in ForumRowFactory, so bind treats the author as not yet
        // followed until followUser succeeds from this point on.
        ForumRowFactory.firstFollow = false;
    }

    @Override
    public void initLayout(int type, ForumRowFactory.ForumRowWrap wrap) {

        // The top padding equals the title bar height, so the header starts below the bar; the
        // sides get 13.3dp converted to pixels.
        final int paddingTop = getResources().getDimensionPixelSize(R.dimen.title_bar_height);
        final int paddingLeft = Coder.dip2px(13.3f);
        setPadding(paddingLeft, paddingTop, paddingLeft, 0);

    }

    @Override
    public void bind(ForumRowFactory.ForumRowWrap wrap) {
        // Without author info nothing is rebound, so every view keeps whatever it showed before.
        if(wrap.mAuthorDetailInfo == null) {
            return;
        }
        EssayDetail.AuthorBean data = wrap.mAuthorDetailInfo;
        avatar.setImageURI(ImageUtil.xmTFSCompressWithQa(data.getAvatar(), DensityUtil.dip2px(15), 50));
        usernameView.setText(data.getUsername());

        if (TextUtils.isEmpty(data.getGrouptitle())) {
            groupTitleView.setVisibility(GONE);
        } else {
            groupTitleView.setVisibility(VISIBLE);
            groupTitleView.setText(data.getGrouptitle());
        }

        // There are three cases. A negative isFan value always shows the enabled orange follow
        // button. A non-negative value shows a disabled grey already-followed label once
        // firstFollow is true. A non-negative value hides the button otherwise.
        int stat = data.getIsFan();
        if (stat < 0 || ForumRowFactory.firstFollow) {
            if(stat >=0 && ForumRowFactory.firstFollow){
                followButton.setSelected(true);
                followButton.setText("已关注");
                followButton.setVisibility(VISIBLE);
                followButton.setEnabled(false);
                followButton.setTextColor(context.getResources().getColor(R.color.all9));
            }else {
                followButton.setSelected(false);
                followButton.setText("关注");
                followButton.setTextColor(context.getResources().getColor(R.color.appOrange));
                followButton.setVisibility(VISIBLE);
                followButton.setEnabled(true);
            }
        } else {
            followButton.setVisibility(GONE);
        }

        // Time and device text come from the content info, not the author info, and stay unchanged
        // when the content info is absent.
        if (wrap.mContentDetailInfo != null) {
            showTimeAgo(wrap.mContentDetailInfo, timeView);
            deviceView.setText(wrap.mContentDetailInfo.getDeviceInfo());
        }

        // The badge is looked up by resource name, so level 3 gives the drawable
        // avatar_vip_level_3.
        String vipLeveStr = data.getVipLevel();
        vipLevelView.setImageResource(Utils.Resources.getDrawableId(context, "avatar_vip_level_" + vipLeveStr));

        avatar.setOnClickListener(v -> UIHelper.gotoUserInfoActivity(getContext(), data.getMiid(), data.getUsername()));

        // The click reads the miid from wrap when it happens and passes this same button so it can
        // be updated on success.
        followButton.setOnClickListener(v -> followUser(wrap.mAuthorDetailInfo.getMiid(), followButton));
    }


    /**
     * Needs a network connection and a logged-in user. The context is cast to AccountActivity, so
     * any other context type throws ClassCastException here. Results are observed on the Android
     * main thread, so the button and toast can be changed directly.
     */
    void followUser(final String uid, final TextView button) {
        boolean network = Utils.Network.isNetWorkConnected(context);
        if (!network) {
            ToastUtil.show(R.string.network_error);
            return;
        }
        if (((AccountActivity) context).checkLogin()) {
            FansApi.followUser(uid, "3")
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseResult>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Errors are only printed, and the button keeps its enabled follow
                            // state.
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(BaseResult result) {
                            handleFollowResult(result);
                        }


                        public void handleFollowResult(BaseResult result) {
                            // Code 202 is handled the same as the success code. On success a
                            // follow broadcast tagged authorRow is sent, the button becomes a
                            // disabled selected label, and firstFollow is set so later bind calls
                            // keep that state. On failure the flag is cleared and any message is
                            // shown.
                            if (result.code == BaseResult.SUCCESS_CODE || result.code == 202) {
                                Utils.Essay.broadcastfollowAction(context, uid, true,"authorRow");
                                button.setSelected(true);
                                button.setText("已关注");
                                button.setEnabled(false);
                                ForumRowFactory.firstFollow = true;
                                ToastUtil.show(result.msg);
                            } else {
                                ForumRowFactory.firstFollow = false;
                                if (result.msg != null) {
                                    ToastUtil.show(result.msg);
                                }
                            }
                        }
                    });
        }
    }


    private void showTimeAgo(FeelingBean info, TextView textView) {
        // The dateline is a seconds timestamp string, and the elapsed seconds go to TimeUtil; for
        // example, now 1000 and dateline 940 pass 60. A null dateline leaves the old text, and a
        // non-numeric one makes parseLong throw NumberFormatException.
        if (info.getDateline() != null) {
            long timeStamp = System.currentTimeMillis() / 1000;
            long represent = Long.parseLong(info.getDateline());
            CharSequence result = TimeUtil.computeFromNowStr(timeStamp - represent);
            textView.setText(String.format("%s", result));
        }
    }


}
