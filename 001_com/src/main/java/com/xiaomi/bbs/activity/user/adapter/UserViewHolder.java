/*
 * A RecyclerView.ViewHolder shared by this package's adapters. It carries public view fields that
 * each adapter fills for its own layout, and a field an adapter does not set stays null.
 * UserHomeAdapter fills the medal and product fields, and UserPhotoAdapter fills image and desc.
 * UserQandAAdapter sets none of them and reads the item view's tag instead.
 */
package com.xiaomi.bbs.activity.user.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.activity.forum.widget.EssayCardWidget;
import com.xiaomi.bbs.widget.flowlayout.FlowLayout;

public class UserViewHolder extends RecyclerView.ViewHolder {

    public ImageView ivShowMedal;
    public FlowLayout flowLayout;
    public TextView subjectView;
    public TextView readCountView;
    public TextView replyCountView;
    public TextView createTimeView;
    public TextView forwardView;
    public LinearLayout imgContainer;

    public TextView threadTitle;
    public TextView threadContent;

    public SimpleDraweeView singleImgView;
    public EssayCardWidget essayCardWidget;

    public TextView isAuthUserView;
    public TextView groupTitleView;
    public TextView regTimeView;
    public TextView signatureView;
    public TextView desc;
    public SimpleDraweeView avatarView;
    public TextView authorView;

    public SimpleDraweeView threadImage;
    public SimpleDraweeView image;

    public View contentContainer;
    public LinearLayout productContainer;

    public TextView deviceView;
    public TextView likeCountView;
    public LinearLayout medalContainer;
    public ImageView ivMedalArrow;
    public ImageView ivProductArrow;
    public TextView timeView;
    public View medalEmptyView;
    public View productEmptyView;
    public TextView followBtn;
    public TextView showMoreView;
    public TextView regionView;

    public TextView yearView;

    /**
     * Passes only itemView to the superclass. Adapters assign the fields after construction, so a
     * holder made for a UserCenterEmptyView has every field null.
     */
    public UserViewHolder(View itemView) {
        super(itemView);
    }
}
