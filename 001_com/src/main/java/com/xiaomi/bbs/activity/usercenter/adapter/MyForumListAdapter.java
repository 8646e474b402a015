/*
 * Binds a list of forum boards showing avatar, name, description and an optional follow button.
 * setMiid records whose board list is shown and works out once whether that is the logged-in user;
 * bindView uses that to hide follow buttons, so setMiid should be called before rows are bound.
 * Tapping an avatar sends tracking events and opens the board's thread list. Tapping the follow
 * button calls the follow API and hides that button once the server confirms.
 */
package com.xiaomi.bbs.activity.usercenter.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.AccountActivity;
import com.xiaomi.bbs.activity.BbsNewsListActivity;
import com.xiaomi.bbs.activity.forum.model.FollowResult;
import com.xiaomi.bbs.activity.forum.widget.FollowBtn;
import com.xiaomi.bbs.adapter.BaseDataAdapter;
import com.xiaomi.bbs.model.MyForumListInfo;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.FansApi;
import com.xiaomi.bbs.util.DensityUtil;
import com.xiaomi.bbs.util.ImageUtil;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.util.TrackUtil;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import java.util.HashMap;
import java.util.Map;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class MyForumListAdapter extends BaseDataAdapter<MyForumListInfo> {

    private int avatarSize = DensityUtil.dip2px(40);

    /**
     * Id of the user whose boards are listed; isOwnProfile compares it with the logged-in user id.
     */
    private String miid;
    private boolean isOwnProfile;

    public MyForumListAdapter(Context context) {
        super(context);
    }

    @Override
    public View newView(Context context, int position, MyForumListInfo object, ViewGroup parent) {
        View view = View.inflate(context, R.layout.my_stuff_list_item, null);
        ViewHolder holder = new ViewHolder();
        holder.avatarView = (SimpleDraweeView)view.findViewById(R.id.my_stuff_avatar);
        holder.nameView = (TextView) view.findViewById(R.id.userName);
        holder.extraView = (TextView) view.findViewById(R.id.extraView);
        holder.descView =  (TextView) view.findViewById(R.id.essay_desc_tv);
        holder.followBtn = (FollowBtn) view.findViewById(R.id.followBtn);
        view.setTag(holder);
        return view;
    }

    /**
     * isOwnProfile is computed only here, so a later login or logout does not change it until
     * setMiid is called again.
     */
    public void setMiid(String miid) {
        this.miid = miid;
        this.isOwnProfile = isOwnProfile();
    }

    private boolean isOwnProfile() {
        LoginManager accountManager = LoginManager.getInstance();
        // True only when someone is logged in and their id equals miid exactly; TextUtils.equals
        // treats two nulls as equal.
        return accountManager.hasLogin() && TextUtils.equals(accountManager.getUserId(), miid);
    }

    @Override
    public void bindView(View view, int position, MyForumListInfo forum) {
        final ViewHolder holder = (ViewHolder) view.getTag();
        holder.avatarView.setImageURI(
                ImageUtil.xmTFSCompressWithQa(forum.getNavimg(), avatarSize, 75));

        holder.nameView.setText(forum.getName());
        // The extra line is always hidden in this list.
        holder.extraView.setVisibility(View.GONE);

        // Whitespace-only descriptions count as empty and show the placeholder; otherwise the
        // untrimmed text is shown.
        if (! TextUtils.isEmpty(forum.getDescription().trim())) {
            holder.descView.setText(forum.getDescription());
        } else {
            holder.descView.setText("版块暂无简介");
        }

        // The button appears only on someone else's board list, and only for boards whose isfollow
        // is not 1.
        if (isOwnProfile) {
            holder.followBtn.setVisibility(View.GONE);
        } else {
            if (forum.getIsfollow() == 1) {
                holder.followBtn.setVisibility(View.GONE);
            } else {
                holder.followBtn.setSelected(true);
                holder.followBtn.setVisibility(View.VISIBLE);
            }
        }

        // 打开版块帖子列表
        holder.avatarView.setOnClickListener(MyForumClickListener.create(this, forum));
        holder.followBtn.setOnClickListener(MyForumHolderClickListener.create(this, forum, holder));
    }

    /**
     * Requires mContext to be an AccountActivity, because it is cast to call checkLogin; nothing
     * is sent when checkLogin returns false. The response is observed on the main thread, so the
     * button and the toast can be updated directly.
     */
    final void followForum(final MyForumListInfo forum, final FollowBtn followBtn) {
        if(((AccountActivity)mContext).checkLogin()){
            FansApi.followForum(String.valueOf(forum.getForumId()))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseResult>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // Errors are only printed; the button stays visible.
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(BaseResult result) {
                            handleResult(result);
                        }

                        public void handleResult(BaseResult result) {
                            // On success the button is hidden and the FollowResult message is
                            // toasted, provided data has that type; any other code toasts the
                            // server's msg instead.
                            if(result.code == BaseResult.SUCCESS_CODE) {
                                if(result.data instanceof FollowResult) {
                                    followBtn.setVisibility(View.GONE);
                                    ToastUtil.show(((FollowResult) result.data).getMessage());
                                }
                            } else {
                                ToastUtil.show(result.msg);
                            }
                        }
                    });
        }

    }

    public class ViewHolder {
        private SimpleDraweeView avatarView;
        private TextView nameView;
        private TextView extraView;
        private TextView descView;//版块简介
        private FollowBtn followBtn;
    }

    static void openBoard(MyForumListAdapter adapter, MyForumListInfo forum, View v) {
        // Concatenating with "" stores a null name as the text "null" in the tracking map.
        Map map = new HashMap<>();
        map.put("boardName", "" + forum.getName());
        TrackUtil.track("2_morefourm", map);
        TrackUtil.track2("f", "", forum.getForumId());
        BbsNewsListActivity.Companion.openThreadListOfBoard(forum.getForumId(), adapter.mContext, forum.getName(),
                "0", "0", "0", forum.getNavimg());
    }

    /**
     * Passes this row's own button to followForum, so a successful follow hides only that row's
     * button.
     */
    static void onFollowClick(MyForumListAdapter adapter, MyForumListInfo forum, ViewHolder holder, View v) {
        adapter.followForum(forum, holder.followBtn);
    }
}
