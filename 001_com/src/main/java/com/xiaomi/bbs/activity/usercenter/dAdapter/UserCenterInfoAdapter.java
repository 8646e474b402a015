/*
 * Shows the signed-in user's header cell: avatar, nickname, signature and a VIP level badge. Each
 * bind reloads the user from LoginManager instead of using the constructor's copy, and skips
 * everything when no user is available. Tapping the avatar opens the user fragment and records a
 * statistics event. The badge gets a shared click listener, and handleInfoClick opens the member
 * center. After the next layout, the avatar's bottom edge is recorded for getAvatarBottomHeight.
 */
package com.xiaomi.bbs.activity.usercenter.dAdapter;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.member.MemberCenterFragment;
import com.xiaomi.bbs.activity.user.UserFragment;
import com.xiaomi.bbs.model.BbsUserInfoDetail;
import com.xiaomi.bbs.util.DensityUtil;
import com.xiaomi.bbs.util.ImageUtil;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.util.mistat.BBSMiStatInterface;
import com.xiaomi.bbs.xmsf.account.LoginManager;

public class UserCenterInfoAdapter extends DelegateAdapter.Adapter<UserCenterViewHolder> {
    private BbsUserInfoDetail userInfo;
    private Context context;
    private int avatarSize;
    private int avatarBottom;

    public UserCenterInfoAdapter(Context context, final BbsUserInfoDetail userInfo) {
        this.context = context;
        this.userInfo = userInfo;
        // Avatar size in pixels, converted from 53 dp and used when requesting the compressed
        // avatar image.
        avatarSize = DensityUtil.dip2px(53);
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new SingleLayoutHelper();
    }

    @Override
    public UserCenterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the view RecyclerView layout
        // params without adding it to the parent.
        View view = LayoutInflater.from(context).inflate(R.layout.user_center_info_cell_layout, parent, false);
        final UserCenterViewHolder viewHolder = new UserCenterViewHolder(view);

        viewHolder.avatarView = (SimpleDraweeView) view.findViewById(R.id.avatar);
        viewHolder.nickNameView = (TextView) view.findViewById(R.id.nickNameView);
        viewHolder.signatureView = (TextView) view.findViewById(R.id.signatureView);
        viewHolder.vipLevel = (ImageView) view.findViewById(R.id.vipLevel);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final UserCenterViewHolder holder, int position) {
        // Overwrites the field on every bind so the cell reflects the current login state; a null
        // user makes the bind return early.
        userInfo = LoginManager.getInstance().getBbsUserInfoDetail();

        if (holder.nickNameView == null || userInfo == null) {
            return;
        }
        holder.nickNameView.setText(userInfo.username);
        holder.signatureView.setText(userInfo.signHtml);
        holder.avatarView.setImageURI(ImageUtil.xmTFSCompressWithQa(userInfo.avatar, avatarSize,75));

        // Empty or non-digit levels fall back to 0: "5" gives 5, while "" or "v5" give 0.
        int uVipIcon = TextUtils.isEmpty(userInfo.uvipLevel) || !TextUtils.isDigitsOnly(userInfo.uvipLevel) ? 0 : Integer.parseInt(userInfo.uvipLevel);
        updateVipIcon(uVipIcon, holder.vipLevel);
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.DispatchAction.toFragment(v, UserFragment.class.getName(), null);
                BBSMiStatInterface.recordCountEvent("mine_avatar", "click");
            }
        });

        // The listener removes itself on its first call, so avatarBottom is captured once per bind
        // after layout; returning true lets that draw proceed.
        holder.avatarView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                holder.avatarView.getViewTreeObserver().removeOnPreDrawListener(this);

                avatarBottom = holder.avatarView.getBottom();
                return true;
            }
        });

        holder.vipLevel.setOnClickListener(InfoClickListener.getInstance());
    }

    /**
     * 会员等级图标的点击事件，打开会员中心
     */
    static void handleInfoClick(View v) {
        Utils.DispatchAction.toFragment(v, MemberCenterFragment.class.getName(), null);
    }

    /**
     * Returns 0 until the avatar has gone through a pre-draw after a bind.
     */
    public int getAvatarBottomHeight() {
        return avatarBottom;
    }

    private void updateVipIcon(int uVipIcon, ImageView vipLevel) {
        // Looks up the drawable by name, so level 3 resolves new_avatar_vip_level_3; a drawable
        // must exist for every level that can arrive.
        int id = Utils.Resources.getDrawableId(vipLevel.getContext(), "new_avatar_vip_level_" + uVipIcon);
        vipLevel.setImageResource(id);
    }

    /**
     * Horizontal gradient from color1 at x 0 to color2 at viewWidth; CLAMP repeats the end colors
     * beyond that span.
     */
    @NonNull
    private LinearGradient createGradient(int viewWidth, int color1, int color2) {
        Shader.TileMode mode = Shader.TileMode.CLAMP;
        return new LinearGradient(0, 0, viewWidth, 0, new int[]{color1, color2}, null, mode);
    }

    /**
     * Constant type 2 for the single item; the login adapter uses 1.
     */
    @Override
    public int getItemViewType(int position) {
        return 2;
    }

    @Override
    public int getItemCount() {
        return 1;
    }
}
