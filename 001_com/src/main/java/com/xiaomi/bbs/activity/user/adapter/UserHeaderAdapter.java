/*
 * Renders the single profile header cell on the user page from a BbsUserInfoDetail and wires up
 * its buttons. The layout helper places the cell below the status and title bars, and
 * onCreateViewHolder registers its banner as the zoom view of the CustomRecyclerView. Each bind
 * looks the views up again into fields, fills them, asks FansApi whether the logged-in user
 * follows this user, and attaches click listeners. followState is shared by that check, the follow
 * and unfollow request, and the button text: 1 means following. The owning fragment is held weakly
 * and told about medal toggles, profile edits and follow changes.
 */
package com.xiaomi.bbs.activity.user.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.AccountActivity;
import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.activity.forum.model.FollowResult;
import com.xiaomi.bbs.activity.user.UserFragment;
import com.xiaomi.bbs.activity.usercenter.FollowerFragment;
import com.xiaomi.bbs.activity.usercenter.FollowingFragment;
import com.xiaomi.bbs.activity.usercenter.MyForumFragment;
import com.xiaomi.bbs.model.BbsUserInfoDetail;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.FansApi;
import com.xiaomi.bbs.ui.zoom.CustomRecyclerView;
import com.xiaomi.bbs.util.DensityUtil;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.ImageUtil;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import java.lang.ref.WeakReference;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class UserHeaderAdapter extends DelegateAdapter.Adapter<UserViewHolder> {

    private Context context;
    /**
     * Package-private so the static header click handlers can read miId.
     */
    BbsUserInfoDetail userInfo;
    private CustomRecyclerView recyclerView;
    /**
     * 1 when the logged-in user follows this user; set by checkFollowStatus, reset to 0 when
     * logged out, and flipped by followUser after a successful request.
     */
    private int followState = 0;
    /**
     * Starts collapsed; only toggleMedal flips it.
     */
    private boolean medalExpanded = false;
    /**
     * Filled on every bind so the follow and medal helpers can update the most recently bound
     * header after an async result or a click.
     */
    private TextView userNameView,
            groupView,
            locationView,
            ageView,
            followCountView,
            fansCountView,
            interactiveCountView,
            followButton;
    private ImageView genderView, medalIcon, followIcon;
    private View followContainer, fansContainer, interactiveContainer, statsLayout;
    private SingleLayoutHelper layoutHelper;
    /**
     * A weak reference, so the adapter does not keep the fragment reachable.
     */
    private WeakReference<UserFragment> fragmentRef;

    public UserHeaderAdapter(Context context, UserFragment fragment, BbsUserInfoDetail userInfo,
                             CustomRecyclerView recyclerView) {
        this.context = context;
        this.userInfo = userInfo;
        this.recyclerView = recyclerView;
        this.fragmentRef = new WeakReference<>(fragment);
    }

    /**
     * The top margin is status bar height plus title bar height; for example, a 60px status bar
     * and a 144px title bar give 204px. The bottom margin is added only when isMaster is 0.
     */
    @Override
    public LayoutHelper onCreateLayoutHelper() {
        layoutHelper = new SingleLayoutHelper();
        int topBarHeight = Device.STATUS_BAR_HEIGHT
                + context.getResources().getDimensionPixelSize(R.dimen.title_bar_height);
        layoutHelper.setMarginTop(topBarHeight);
        layoutHelper.setBgColor(context.getResources().getColor(R.color.white));
        if (userInfo.isMaster == 0) {
            layoutHelper.setMarginBottom(context.getResources().getDimensionPixelOffset(R.dimen.dimenPx60));
        }
        return layoutHelper;
    }

    /**
     * Each created holder sets its banner as the recycler's top zoom view with weight 1.2.
     */
    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.user_header_cell_layout, parent, false);
        recyclerView.setTopZoomView(view.findViewById(R.id.banner));
        recyclerView.getTopZoom().setWeight(1.2f);
        return new UserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        View view = holder.itemView;
        SimpleDraweeView avatar = (SimpleDraweeView) view.findViewById(R.id.avatarView);
        ImageView levelView = (ImageView) view.findViewById(R.id.ivUserStar);
        TextView signHtml = (TextView) view.findViewById(R.id.signHtml);
        followContainer = view.findViewById(R.id.followContainer);
        fansContainer = view.findViewById(R.id.fansContainer);
        interactiveContainer = view.findViewById(R.id.interactiveContainer);
        userNameView = (TextView) view.findViewById(R.id.userName);
        groupView = (TextView) view.findViewById(R.id.userGroup);
        locationView = (TextView) view.findViewById(R.id.userLocation);
        ageView = (TextView) view.findViewById(R.id.userAge);
        genderView = (ImageView) view.findViewById(R.id.ivUserGender);
        followCountView = (TextView) view.findViewById(R.id.follow_count);
        fansCountView = (TextView) view.findViewById(R.id.fans_count);
        interactiveCountView = (TextView) view.findViewById(R.id.interactive_count);
        statsLayout = view.findViewById(R.id.user_stats_layout);

        followButton = (TextView) view.findViewById(R.id.followBtn);
        followIcon = (ImageView) view.findViewById(R.id.avatarFollow);

        medalIcon = (ImageView) view.findViewById(R.id.ivShowMedal);

        userNameView.setText(userInfo.username);
        // Only network URLs, as URLUtil.isNetworkUrl checks them, are loaded.
        // ImageUtil.xmTFSCompressWithQa gets 70dp converted to pixels and 80.
        if (userInfo.avatar != null && !TextUtils.isEmpty(userInfo.avatar)) {
            if (URLUtil.isNetworkUrl(userInfo.avatar)) {
                avatar.setImageURI(ImageUtil.xmTFSCompressWithQa(userInfo.avatar,
                        DensityUtil.dip2px(70), 80));
            }
        }
        if (userInfo.signHtml != null && !TextUtils.isEmpty(userInfo.signHtml)) {
            signHtml.setText(userInfo.signHtml);
        }
        if (userInfo.uvipLevel != null && !TextUtils.isEmpty(userInfo.uvipLevel)) {
            String uvipLevel = userInfo.uvipLevel;
            if (uvipLevel == null) {
                uvipLevel = "0";
            }
            // The level picks a drawable by name: uvipLevel 3 looks up user_info_level_3.
            levelView.setImageResource(Utils.Resources.getDrawableId(context, "user_info_level_" + uvipLevel));
        }
        // Empty counts leave whatever text the layout already holds.
        if (!TextUtils.isEmpty(userInfo.follows)) {
            followCountView.setText(userInfo.follows);
        }
        if (!TextUtils.isEmpty(userInfo.fans)) {
            fansCountView.setText(userInfo.fans);
        }
        if (!TextUtils.isEmpty(userInfo.forums)) {
            interactiveCountView.setText(userInfo.forums);
        }
        if (!TextUtils.isEmpty(userInfo.groupTitle)) {
            groupView.setText(userInfo.groupTitle);
        }


        if (!TextUtils.isEmpty(userInfo.city)) {
            userInfo.city.replace('\t', ' ');
            // indexOf(9) looks for a tab character, because the result of replace is not stored,
            // so tabs stay in the string. If there is no tab, spaceIndex is -1 and the whole
            // city is shown.
            int spaceIndex = userInfo.city.indexOf(9);
            String location = spaceIndex >= 0 ? userInfo.city.substring(0, spaceIndex) : userInfo.city;
            locationView.setText(location);
        } else {
            // An empty city or an age of -1 hides that field only when isMaster is 0. Otherwise
            // the field stays visible, and its click listener opens profile editing.
            if (userInfo.isMaster == 0) {
                locationView.setVisibility(View.GONE);
            }
        }
        if (userInfo.age != -1) {
            ageView.setText(String.valueOf(userInfo.age));
        } else {
            if (userInfo.isMaster == 0) {
                ageView.setVisibility(View.GONE);
            }
        }
        // gender 1 shows the men icon, any other non-zero value shows the women icon, and 0 hides
        // the icon.
        if (userInfo.gender != 0) {
            Drawable menDrawable = context.getResources().getDrawable(R.drawable.icon_user_center_men);
            Drawable womenDrawable = context.getResources().getDrawable(R.drawable.icon_user_center_women);
            genderView.setImageDrawable(userInfo.gender == 1 ? menDrawable : womenDrawable);
            genderView.setVisibility(View.VISIBLE);
        } else {
            genderView.setVisibility(View.GONE);
        }
        // When isMaster is 1 the follow button is hidden and the stats row gets 30dp bottom
        // padding. Both are set on every bind, so a rebound view never keeps the other case's
        // state.
        if (userInfo.isMaster == 1) {
            followButton.setVisibility(View.GONE);
            statsLayout.setPadding(0, 0, 0, DensityUtil.dip2px(30));
        } else {
            statsLayout.setPadding(0, 0, 0, 0);
            followButton.setVisibility(View.VISIBLE);
        }
        // Follow status is queried again on every bind, and listeners are attached to the freshly
        // looked-up views.
        checkFollowStatus();
        bindClickListeners();
    }

    private void bindClickListeners() {
        followContainer.setOnClickListener(UserHeaderClickListener.create(this));
        fansContainer.setOnClickListener(UserHeaderSecondClickListener.create(this));
        interactiveContainer.setOnClickListener(UserHeaderThirdClickListener.create(this));
        followButton.setOnClickListener(UserHeaderFourthClickListener.create(this));
        followIcon.setOnClickListener(UserHeaderFifthClickListener.create(this));
        medalIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMedal();
            }
        });
        // Location and age clicks do something only when isMaster is 1, when they open profile
        // editing.
        locationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userInfo.isMaster == 1) {
                    fragmentRef.get().onEditProfileClick();
                }
            }
        });
        ageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userInfo.isMaster == 1) {
                    fragmentRef.get().onEditProfileClick();
                }
            }
        });
    }

    /**
     * Opens the following list for this user, passing miId under the miid key.
     */
    static void onFirstHeaderClick(UserHeaderAdapter adapter, View v) {
        Bundle bundle = new Bundle();
        bundle.putString("miid", adapter.userInfo.miId);
        Utils.DispatchAction.toFragment(v, FollowingFragment.class.getName(), bundle);
    }

    /**
     * Opens the follower list for this user under the same miid key.
     */
    static void onSecondHeaderClick(UserHeaderAdapter adapter, View v) {
        Bundle bundle = new Bundle();
        bundle.putString("miid", adapter.userInfo.miId);
        Utils.DispatchAction.toFragment(v, FollowerFragment.class.getName(), bundle);
    }

    /**
     * Opens MyForumFragment for this user under the same miid key.
     */
    static void onThirdHeaderClick(UserHeaderAdapter adapter, View v) {
        Bundle bundle = new Bundle();
        bundle.putString("miid", adapter.userInfo.miId);
        Utils.DispatchAction.toFragment(v, MyForumFragment.class.getName(), bundle);
    }

    /**
     * The follow button opens a chat when already following and follows otherwise; the avatar
     * follow icon always goes straight to followUser.
     */
    static void onFourthHeaderClick(UserHeaderAdapter adapter, View v) {
        adapter.onFollowClicked();
    }

    static void onFifthHeaderClick(UserHeaderAdapter adapter, View v) {
        adapter.followUser();
    }

    /**
     * The arrow icon is swapped to match the new state, and the fragment is told only while it is
     * still reachable.
     */
    private void toggleMedal() {
        medalExpanded = !medalExpanded;
        Drawable medalDrawable = medalExpanded ? context.getResources().getDrawable(R.drawable.icon_user_up)
                : context.getResources().getDrawable(R.drawable.icon_user_down);
        medalIcon.setImageDrawable(medalDrawable);
        UserFragment fragment = fragmentRef.get();
        if (fragment != null) {
            fragment.onShowMedalClick(medalExpanded);
        }
    }
    /**
     * Following shows a selected button reading 私信 (private message) and the avatar follow icon;
     * otherwise the button reads 关注 (follow) and the icon is hidden. The fragment is told either
     * way.
     */
    private void updateFollowState() {
        UserFragment fragment =  fragmentRef.get();
        if (isFollow()) {
            followButton.setSelected(true);
            followButton.setText("私信");
            followIcon.setVisibility(View.VISIBLE);
            if (fragment != null) {
                fragment.onFollowButtonClick(true, userInfo.username);
            }

        } else {
            followButton.setSelected(false);
            followButton.setText("关注");
            followIcon.setVisibility(View.GONE);
            if (fragment != null) {
                fragment.onFollowButtonClick(false, userInfo.username);
            }
        }
    }
    public boolean isFollow() {
        return followState == 1;
    }
    /**
     * Logged out, followState is set to 0 but the button is not redrawn here. The context must be
     * an AccountActivity or the cast throws ClassCastException. A result is applied on the main
     * thread only for a success code with FollowResult data.
     */
    private void checkFollowStatus() {
        LoginManager loginManager = LoginManager.getInstance();
        if (!loginManager.hasLogin()) {
            followState = 0;
        } else {
            boolean checked = ((AccountActivity) context).checkLogin();
            if (checked) {
                FansApi.isFollowUser(loginManager.getUserId(), userInfo.miId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<BaseResult>() {
                            @Override public void onCompleted() { }

                            @Override public void onError(Throwable e) {
                                e.printStackTrace();
                            }

                            @Override public void onNext(BaseResult baseResult) {
                                if (baseResult != null) {
                                    if (baseResult.code == BaseResult.SUCCESS_CODE && baseResult.data instanceof FollowResult) {
                                        FollowResult followResult = (FollowResult) baseResult.data;
                                        followState = followResult.getIsfollow();
                                        updateFollowState();
                                    }
                                }
                            }
                        });
            }
        }
    }

    public void onFollowClicked() {
        if (isFollow()) {
            UIHelper.openChatDetail((AccountActivity) context, userInfo.username, 0, userInfo.miId);
        } else {
            followUser();
        }
    }

    /**
     * The request follows or unfollows depending on the current followState. On a success code the
     * state is flipped, the change is broadcast with the new value and the userHeader source, and
     * the button is redrawn. Any other code only shows the server message.
     */
    final void followUser() {
        if (Utils.Network.isNetWorkConnected(context)) {
            boolean isLogin = ((AccountActivity) context).checkLogin();
            if (isLogin) {
                getFollowObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseResult>() {
                    @Override public void onCompleted() { }

                    @Override public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override public void onNext(BaseResult baseResult) {
                        if (baseResult.code == BaseResult.SUCCESS_CODE) {
                            ToastUtil.show(baseResult.msg);
                            // Flipping before the broadcast means isFollow already reports the new
                            // state. For example, followState 0 sends a follow request, success
                            // sets it to 1, and the broadcast says followed.
                            followState = isFollow() ? 0 : 1;
                            Utils.Essay.broadcastfollowAction(context, userInfo.miId, isFollow(),
                                    "userHeader");
                            updateFollowState();
                        } else {
                            ToastUtil.show(baseResult.msg);
                        }
                    }
                });
            }
        } else {
            ToastUtil.show(R.string.network_error);
        }
    }

    /**
     * followState 0 sends a follow request, and any other value sends an unfollow request.
     */
    private Observable<BaseResult> getFollowObservable() {
        return followState == 0 ? FansApi.followUser(userInfo.miId, "4") :
                FansApi.cancelFollowUser(userInfo.miId, "4");
    }

    /**
     * The section always holds exactly one header row.
     */
    @Override
    public int getItemCount() {
        return 1;
    }

    /**
     * One fixed view type, since the section only ever holds this one cell.
     */
    @Override
    public int getItemViewType(int position) {
        return 5;
    }

}
