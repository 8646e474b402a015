/*
 * Card showing a recommended user's avatar, name and reason, with a follow button that sends a
 * follow request. onFinishInflate looks up the child views, so bind must come after inflation;
 * bind stores the user, fills the views and wires the button to requestFollow. requestFollow keeps
 * at most one request alive through the subscription field and shows the button's loading state
 * while it runs. On success it marks the user as followed, refreshes the button and broadcasts the
 * follow. Detaching from the window cancels any pending request.
 */
package com.xiaomi.bbs.activity.forum.widget;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.forum.model.EssayRecommendUserInfo;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.FansApi;
import com.xiaomi.bbs.util.ImageUtil;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.util.Utils;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class EssayRecommendUserCard extends CardView {

    private SimpleDraweeView avatarView;
    private TextView        userNameView;
    private TextView        infoView;
    FollowBtn        followBtn;

    /**
     * Last bound user, which may be null; requestFollow and the button listener read it at click
     * time, not at bind time.
     */
    private EssayRecommendUserInfo userInfo;
    /**
     * Non-null only while a follow request is in flight; requestFollow uses it as its guard
     * against a second request.
     */
    Subscription               subscription;


    public EssayRecommendUserCard(Context context) {
        this(context, null);
    }

    public EssayRecommendUserCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EssayRecommendUserCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        // The child views are only looked up here, so a card that is never inflated from XML keeps
        // avatarView null, and bind then takes its early return.
        super.onFinishInflate();
        avatarView = (SimpleDraweeView) findViewById(R.id.avatarView);
        userNameView = (TextView) findViewById(R.id.recommendUSerName);
        infoView = (TextView) findViewById(R.id.recommendInfo);
        followBtn = (FollowBtn) findViewById(R.id.followBtn);
    }

    public void bind(EssayRecommendUserInfo userInfo) {
        this.userInfo = userInfo;
        // A null user, or a card whose views were never found, clears the card's click listener
        // and leaves the other views showing their old content; userInfo is still stored, so a
        // later follow tap on a null user does nothing.
        if (userInfo == null || avatarView == null) {
            setOnClickListener(null);
            return;
        }

        // The image request size comes from the avatar's layout-params width rather than its
        // measured width, so it is known before layout.
        int avatarSize = avatarView.getLayoutParams().width;
        if (!TextUtils.isEmpty(userInfo.getAvatar())) {
            avatarView.setImageURI(ImageUtil.xmTFSCompressWithQa(userInfo.getAvatar(), avatarSize, 75));
        } else {
            avatarView.setImageURI(Utils.Resources.getDrawableUri(R.drawable.bbs_avatar_empty));
        }
        avatarView.getHierarchy().setRoundingParams(RoundingParams.asCircle());

        userNameView.setText(userInfo.getUserName());
        infoView.setText(userInfo.getReason());

        // Each bind replaces the previous button listener; the lambda goes through requestFollow,
        // which reads the userInfo field, so it always acts on the user most recently bound.
        followBtn.setOnClickListener(view -> requestFollow());
        updateFollowState();
    }

    private void updateFollowState() {
        // A value of 1 means followed; any other value, 0 included, shows the not-followed state.
        // Selection, label and color change together, so FollowBtn's selected state and its text
        // stay in step.
        if (userInfo.getIsFollow() == 1) {
            followBtn.setSelected(true);
            followBtn.setText("已关注");
            followBtn.setTextColor(getContext().getResources().getColor(R.color.all9));
        } else {
            followBtn.setSelected(false);
            followBtn.setText("关注");
            followBtn.setTextColor(getContext().getResources().getColor(R.color.appOrange));
        }
    }

    final void requestFollow() {
        if (userInfo == null) {
            return;
        }

        // a request is already running
        if (subscription != null) {
            return;
        }

        // Callbacks are moved to the main thread because they touch views. Because observeOn posts
        // the results, a call made on the main thread assigns this field before doAfterTerminate
        // clears it. doOnSubscribe shows the spinner. After onCompleted or onError,
        // doAfterTerminate hides the spinner and nulls the field so the user can tap again.
        subscription = FansApi.followUser(userInfo.getMiid(), "5")
                               .observeOn(AndroidSchedulers.mainThread())
                               .doOnSubscribe(() -> followBtn.showLoading())
                               .doAfterTerminate(() -> {
                                   followBtn.hideLoading();
                                   subscription = null;
                               })
                               .subscribe(new Observer<BaseResult>() {
                                   @Override
                                   public void onCompleted() {
                                   }

                                   @Override
                                   public void onError(Throwable throwable) {
                                       // An error only prints the stack trace: no toast appears
                                       // and the follow state is unchanged, while doAfterTerminate
                                       // still clears the loading state.
                                       throwable.printStackTrace();
                                   }

                                   @Override
                                   public void onNext(BaseResult baseResult) {
                                       handleResult(baseResult);
                                   }

                                   public void handleResult(BaseResult baseResult) {
                                       // On success the local model is set to followed before
                                       // updateFollowState so the button shows it, and the
                                       // broadcast tells listeners elsewhere that this user was
                                       // followed, tagged with this card as its source. On failure
                                       // the server message is shown, or a fixed text when msg is
                                       // null.
                                       if (baseResult.code == BaseResult.SUCCESS_CODE) {
                                           ToastUtil.show(baseResult.msg);

                                           userInfo.setIsFollow(1);
                                           updateFollowState();

                                           Utils.Essay.broadcastfollowAction(getContext(), userInfo.getMiid(), true, "recommendCard");

                                       } else if (baseResult.msg != null) {
                                           ToastUtil.show(baseResult.msg);
                                       } else {
                                           ToastUtil.show("关注失败");
                                       }
                                   }
                               });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // unsubscribe skips doAfterTerminate, so the field is cleared and the loading state hidden
        // here to let later requestFollow calls on this card run.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
            followBtn.hideLoading();
        }
    }
}
