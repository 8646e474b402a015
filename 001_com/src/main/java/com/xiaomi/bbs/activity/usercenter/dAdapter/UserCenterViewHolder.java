/*
 * Holder shared by the user center's adapters: each creator fills only the view fields its layout
 * has and leaves the rest null. innerViewType records which layout the holder was built for, so
 * binding code reads it instead of recomputing the type from the position.
 */
package com.xiaomi.bbs.activity.usercenter.dAdapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 我的界面ViewHolder类
 */

public class UserCenterViewHolder extends RecyclerView.ViewHolder {

    public SimpleDraweeView avatarView;
    public TextView nickNameView;
    public TextView signatureView;
    public ImageView vipLevel;


    public TextView daylyTaskTitle;
    public TextView daylyTaskText;
    public TextView daylyTaskButton;
    public ImageView daylyTaskClose;

    public ProgressBar vipProgressBar;
    public TextView vipProgressText;
    public TextView vipTips;

    public TextView recommendType;
    public TextView recommendName;
    public TextView recommendButton;
    public SimpleDraweeView recommendPic;

    public View dividerView;

    public TextView dashboardTitle;
    public TextView dashboardValue;
    public int innerViewType;

    public UserCenterViewHolder(View itemView) {
        super(itemView);

    }
}
