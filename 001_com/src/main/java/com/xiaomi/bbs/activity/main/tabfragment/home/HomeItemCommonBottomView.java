/*
 * A footer for a feed row that inflates its own layout into itself. It shows a poster name, a read
 * count, and a second count whose icon and value depend on showType.
 */
package com.xiaomi.bbs.activity.main.tabfragment.home;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.util.StringUtils;

public class HomeItemCommonBottomView extends RelativeLayout {

    private TextView posterNameView;
    private TextView likeCountView;
    private TextView readCountView;

    public static final int SHOW_TYPE_LIKES = 1;
    public static final int SHOW_TYPE_READS = 2;

    public HomeItemCommonBottomView(Context context) {
        super(context);
        initViews(context);
    }

    public HomeItemCommonBottomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context){
        final View view = LayoutInflater.from(context).inflate(R.layout.home_item_common_bottom_view, this);
        posterNameView = (TextView) view.findViewById(R.id.tvPosterName);
        likeCountView = (TextView) view.findViewById(R.id.tvThreadLikeCounts);
        readCountView = (TextView) view.findViewById(R.id.tvThreadReadCounts);
    }

    /**
     * Empty text hides the poster name and second count (GONE) but only blanks the read count
     * (INVISIBLE), so the read count keeps its space. A showType other than SHOW_TYPE_LIKES or
     * SHOW_TYPE_READS leaves the second count and its icon as they were. SHOW_TYPE_READS shows
     * replyCount with the reply icon.
     */
    public void updateDate(String posterName, String readCount, String likeCount, String replyCount, int showType){
        if(StringUtils.isEmpty(posterName)){
            posterNameView.setVisibility(GONE);
        }else{
            posterNameView.setVisibility(VISIBLE);
            posterNameView.setText(posterName);
        }

        if(StringUtils.isEmpty(readCount)){
            readCountView.setVisibility(INVISIBLE);
        }else{
            readCountView.setVisibility(VISIBLE);
            readCountView.setText(readCount);
        }

        if(SHOW_TYPE_LIKES == showType){
            setLeftDrawable(R.drawable.cms_like_icon);
            if(StringUtils.isEmpty(likeCount)){
                likeCountView.setVisibility(GONE);
            }else{
                likeCountView.setVisibility(VISIBLE);
                likeCountView.setText(likeCount);
            }
        }else if(SHOW_TYPE_READS == showType){
            setLeftDrawable(R.drawable.cms_reply_icon);
            if(StringUtils.isEmpty(replyCount)){
                likeCountView.setVisibility(GONE);
            }else{
                likeCountView.setVisibility(VISIBLE);
                likeCountView.setText(replyCount);
            }
        }

    }

    /**
     * setCompoundDrawables needs explicit bounds, so they are set to the drawable's minimum size
     * before it is placed to the left of the count text.
     */
    private void setLeftDrawable(int resId){
        Drawable drawable = getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        likeCountView.setCompoundDrawables(drawable, null, null, null);
    }

}
