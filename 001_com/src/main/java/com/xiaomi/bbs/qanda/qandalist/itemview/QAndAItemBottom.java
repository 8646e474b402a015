/*
 * A LinearLayout that inflates the bottom bar of a question row into itself and exposes setters
 * for the author, VIP level, time, reply count, and the visibility and click handler of the answer
 * button. Row classes call these setters from their bind code each time a row is rebound.
 */
package com.xiaomi.bbs.qanda.qandalist.itemview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.qanda.util.FormatUtil;

/**
 * 类型,作者,时间,vip_level,回复数,回答
 */
public class QAndAItemBottom extends LinearLayout{

    private TextView typeView;
    private TextView authorNameView;
    private TextView timeView;
    private TextView repliesView;
    private LinearLayout answerLayout;
    private ImageView vipLevelIcon;
    private TextView vipLevelView;

    /**
     * Inflation happens in the constructor, so every setter can rely on the child view fields
     * being set.
     */
    public QAndAItemBottom(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_q_and_a_bottom, this);
        typeView = (TextView) view.findViewById(R.id.tvType);
        authorNameView = (TextView) view.findViewById(R.id.tvAuthorName);
        timeView = (TextView) view.findViewById(R.id.tvTime);
        repliesView = (TextView) view.findViewById(R.id.tvReplies);
        answerLayout = (LinearLayout) view.findViewById(R.id.llAnswer);

        vipLevelIcon = (ImageView) view.findViewById(R.id.ivVipLevel);
        vipLevelView = (TextView) view.findViewById(R.id.tvVipLevel);
    }

    public void setAuthorName(String authorName) {
        authorNameView.setText(authorName);
    }

    public void setVipLevel(int vipLevel) {
        // Levels below 1, including the 0 passed for a missing user, hide both the icon and the
        // number.
        if (vipLevel < 1) {
            vipLevelIcon.setVisibility(View.GONE);
            vipLevelView.setVisibility(View.GONE);
        } else {
            vipLevelView.setText(String.valueOf(vipLevel));
            vipLevelIcon.setVisibility(View.VISIBLE);
            vipLevelView.setVisibility(View.VISIBLE);
            //第一次进行排版
            if (vipLevelIcon.getTag() == null) {
                vipLevelView.post(new Runnable() {
                    @Override
                    public void run() {
                        int baselinePadding = authorNameView.getBaseline();
                        int height = authorNameView.getHeight();
                        // The padding is the distance from the author name's baseline to its
                        // bottom; for example, a height of 60 and a baseline of 48 give a bottom
                        // padding of 12.
                        int yPadding = height - baselinePadding;
                        // If layout has not produced sizes yet, the tag stays null, so the next
                        // setVipLevel call measures again.
                        if (baselinePadding > 0 && yPadding > 0) {
                            vipLevelIcon.setPadding(0, 0, 0, yPadding);
                            vipLevelIcon.setTag(yPadding);
                        }
                    }
                });
            }
        }
    }

    public void setAnswerTime(long time) {
        // The time arrives in seconds and is converted to milliseconds, e.g. 1500000000 becomes
        // 1500000000000.
        long millisecond = time * 1000;
        String formateTime = FormatUtil.formateRelativeTime(getContext(), millisecond);
        timeView.setText(formateTime);
    }

    public void setAnswerTime(String time) {
        setAnswerTime(FormatUtil.parseLong(time));
    }

    public void setReplies(String postNum) {
        repliesView.setText(postNum);
    }

    public void setTimeVisible(boolean isShow) {
        timeView.setVisibility(isShow ? VISIBLE : GONE);
    }

    public void setAnswerVisible(boolean isShow) {
        answerLayout.setVisibility(isShow ? VISIBLE : GONE);
    }

    public void setOnClickAnswerListener(OnClickListener listener) {
        answerLayout.setOnClickListener(listener);
    }
}
