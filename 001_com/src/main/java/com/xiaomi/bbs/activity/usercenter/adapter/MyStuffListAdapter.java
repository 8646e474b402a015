/*
 * Adapts a list of user entries into rows that show an avatar, user name, signature, group title
 * and a follow button. newView inflates a row and stores its child views in a ViewHolder tag, and
 * bindView reads them back, fills them from the item and recomputes the button's state. A tap on
 * the button goes through the listener from MyStuffClickListener.create to handleFollowClick,
 * which either starts a follow request or opens a private chat. A successful follow sets the
 * item's follow flag to 1 and refreshes the list, so the next bind turns the button into the chat
 * button.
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
import com.xiaomi.bbs.activity.BaseActivity;
import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.activity.forum.widget.FollowBtn;
import com.xiaomi.bbs.adapter.BaseDataAdapter;
import com.xiaomi.bbs.model.MyStuffListInfo;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.FansApi;
import com.xiaomi.bbs.util.DensityUtil;
import com.xiaomi.bbs.util.ImageUtil;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class MyStuffListAdapter extends BaseDataAdapter<MyStuffListInfo> {

    public static final String TAG = MyStuffListAdapter.class.getSimpleName();
    /**
     * Avatar size in pixels for 40dp, passed with quality 75 to ImageUtil.xmTFSCompressWithQa when
     * the avatar URL is built.
     */
    private int avatarSize = DensityUtil.dip2px(40f);
    /**
     * Kept for resources and casts: handleFollowClick casts it to BaseActivity and followUser
     * casts it to AccountActivity, so the adapter must be created with an activity of both types
     * or those clicks throw ClassCastException.
     */
    private Context activityContext;

    public MyStuffListAdapter(Context context) {
        super(context);
        this.activityContext = context;
    }

    @Override
    public View newView(Context context, int i, MyStuffListInfo myStuffListInfo, ViewGroup viewGroup) {
        View view = View.inflate(context, R.layout.my_stuff_list_item, null);
        ViewHolder holder = new ViewHolder();
        holder.avatar = (SimpleDraweeView) view.findViewById(R.id.my_stuff_avatar);
        holder.userName = (TextView) view.findViewById(R.id.userName);
        holder.essayDesc = (TextView) view.findViewById(R.id.essay_desc_tv);
        holder.groupTitle = (TextView) view.findViewById(R.id.groupTitle);
        holder.followBtn = (FollowBtn) view.findViewById(R.id.followBtn);
        // The title color does not depend on the item, so it is set once per inflated row rather
        // than on every bind.
        holder.followBtn.getTitleView().setTextColor(activityContext.getResources().getColorStateList(R.color.follow_btn_text_color4));
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, int i, MyStuffListInfo myStuffListInfo) {
        // The view must come from newView, whose tag holds the ViewHolder.
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.avatar.setImageURI(ImageUtil.xmTFSCompressWithQa(myStuffListInfo.getAvatar(), avatarSize, 75));
        if (TextUtils.isEmpty(myStuffListInfo.getSignhtml())) {
            holder.essayDesc.setText("Ta还没有完善个人签名");
        }else{
            holder.essayDesc.setText(myStuffListInfo.getSignhtml());
        }
        // Both branches set visibility because a recycled row may still carry the other state from
        // a previous item.
        if (TextUtils.isEmpty(myStuffListInfo.getGroupTitle())) {
            holder.groupTitle.setVisibility(View.GONE);
        } else {
            holder.groupTitle.setVisibility(View.VISIBLE);
            holder.groupTitle.setText(myStuffListInfo.getGroupTitle());
        }
        holder.userName.setText(myStuffListInfo.getUserName());

        // 关注按钮点击监听
        holder.followBtn.setOnClickListener(MyStuffClickListener.create(this, myStuffListInfo));

        updateFollowState(myStuffListInfo, holder.followBtn);
    }

    /**
     * Picks one of three button states. A flag of 1 shows a selected grey chat button. Otherwise,
     * if the entry's miid equals the logged-in user id, the button is hidden. Any other case shows
     * an unselected orange follow button. The self check runs only when the flag is not 1.
     */
    private void updateFollowState(MyStuffListInfo myStuffListInfo, FollowBtn followBtn) {
        String login_user_id = LoginManager.getInstance().getUserId();
        if (myStuffListInfo.getIsFollow() == 1) {
            followBtn.setVisibility(View.VISIBLE);
            followBtn.setText("私信");
            followBtn.setSelected(true);
            followBtn.setTextColor(activityContext.getResources().getColor(R.color.all9));
        } else {
            if (TextUtils.equals(myStuffListInfo.getMiid(), login_user_id)) {
                followBtn.setVisibility(View.GONE);
            } else {
                followBtn.setVisibility(View.VISIBLE);
                followBtn.setText("关注");
                followBtn.setSelected(false);
                followBtn.setTextColor(activityContext.getResources().getColor(R.color.appOrange));
            }
        }
    }

    /**
     * Without a network connection this only shows the network error toast. A flag of 0 starts a
     * follow, and any other value opens a chat with the entry's user name and miid.
     */
    final void handleFollowClick(MyStuffListInfo info) {
        if (Utils.Network.isNetWorkConnected(activityContext)) {
            if (info.getIsFollow() == 0) {
                followUser(info);
            } else {
                UIHelper.openChatDetail((BaseActivity) activityContext, info.getUserName(), 0, info.getMiid());
            }
        } else {
            ToastUtil.show(R.string.network_error);
        }
    }

    private void followUser(final MyStuffListInfo info) {
        //如果没有登录，先登录
        if (!((AccountActivity) activityContext).checkLogin()) {
            return;
        }
        FansApi.followUser(info.getMiid(), "0")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable t) {
                       t.printStackTrace();
                    }

                    @Override
                    public void onNext(Object o) {
                        handleFollowResult((BaseResult) o);
                    }

                    private void handleFollowResult(BaseResult result) {
                        // On success the server message is shown, the flag becomes 1 and
                        // notifyDataSetChanged rebinds every row, so this entry's button turns
                        // into the chat button. On failure the server message, or a fixed fallback
                        // text when it is null, is shown and the flag is left as is.
                        if (result.code == BaseResult.SUCCESS_CODE) {
                            ToastUtil.show(result.msg);
                            info.setIsFollow(1);
                            notifyDataSetChanged();
                        } else {
                            if (result.msg != null) {
                                ToastUtil.show(result.msg);
                            } else {
                                ToastUtil.show("关注失败");
                            }
                        }
                    }
                });
    }

    public class ViewHolder {
        private SimpleDraweeView avatar;
        private TextView userName;
        private TextView essayDesc;
        private TextView groupTitle;
        private FollowBtn followBtn;
    }

    /**
     * Static entry point that forwards a follow-button click for the given item to the adapter's
     * handleFollowClick.
     */
    static void onFollowClick(MyStuffListAdapter adapter, MyStuffListInfo info, View v) {
        adapter.handleFollowClick(info);
    }
}
