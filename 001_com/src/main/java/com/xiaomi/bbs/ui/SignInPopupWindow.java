/*
 * Builds a full-screen popup that shows a two-line styled text with the day count and the reward,
 * and closes on touches outside its window. show places it near the top, starts a frame animation
 * on an image and drops that image downward with a translate animation. The constructor builds all
 * the views, so show or setDays can be called right after creation. setDays replaces the whole
 * text built in the constructor.
 */
package com.xiaomi.bbs.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.util.Coder;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.UIAdapter;

public class SignInPopupWindow extends PopupWindow {

    private ImageView mitu;
    private WindowManager wm;
    private TextView daysInfo;
    private TextView todayAward;
    private TextView tomorrowAward;
    private String reward;
    private int mDays;

    public SignInPopupWindow (Context context, int days, String reward) {
        super(context);
        this.mDays = days;
        this.reward = reward;
        initView(context);
    }

    private void initView(Context context) {
        View view = View.inflate(context, R.layout.sign_in_popup_layout, null);
        wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        setContentView(view);
        int mTitleBarHeight = UIAdapter.getInstance().getHeightPixelFromDip(200);
        // Sized to the full display, so the content layout decides what is visible.
        this.setHeight(Device.DISPLAY_HEIGHT);
        this.setWidth(Device.DISPLAY_WIDTH);

        // The background drawable is set together with outside-touchable, so touches outside the
        // content reach the interceptor below.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setOutsideTouchable(true);

        this.setTouchable(true);
        this.setFocusable(true);

        this.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean ret = false;
                // Only ACTION_OUTSIDE is consumed and dismisses the popup. Every other event
                // returns false, so the window handles it normally.
                switch (event.getAction()){
                    case MotionEvent.ACTION_OUTSIDE:
                        //point to out of window
                        dismiss();
                        ret = true;
                        break;
                }
                return ret;
            }
        });

        daysInfo = (TextView) view.findViewById(R.id.sign_info);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String days = String.valueOf(mDays);
        String dayStr = String.format("已登录%s个太阳日", days);
        // "经验" is removed from the reward text before it is shown.
        String rewardStr = reward.replace("经验", "");
        SpannableString daysStr = new SpannableString(dayStr);
        // The span starts at 3, the length of the three-character prefix, and covers only the
        // digits: days = 12 gives span 3 to 5.
        daysStr.setSpan(new ForegroundColorSpan(Color.parseColor("#ff7c29")), 3, days.length() + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(daysStr).append("\n");
        // This local shadows the reward field, which was already read above.
        SpannableString reward = new SpannableString(rewardStr);
        reward.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6600")), 0, rewardStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The reward line is drawn 4.8 times the base text size in a single colour.
        reward.setSpan(new RelativeSizeSpan(4.8f), 0, rewardStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(reward);
        daysInfo.setText(builder);
        mitu = (ImageView)view.findViewById(R.id.mitu);
    }

    public SignInPopupWindow setTodayAward(String award) {
        return this;
    }

    public SignInPopupWindow setTomorrowAward(String award) {
        return this;
    }

    public void show(View parent) {
        int h = UIAdapter.getInstance().getHeightPixelFromDip(18);
        // Anchored at the top, offset 18 dp down from the parent window.
        showAtLocation(parent, Gravity.TOP, 0, h);
        mitu.setImageResource(R.drawable.land_anim);
        // The cast requires land_anim to be an animation-list drawable; any other drawable throws
        // ClassCastException.
        AnimationDrawable animation = (AnimationDrawable) mitu.getDrawable();
        animation.start();
        int duration = 600;
        // The image moves from 25 dp above its layout position to 82 dp below it. Before KitKat
        // the status bar height is subtracted from the end point.
        int y = -Coder.dip2px(25);
        int t = Coder.dip2px(82);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            t -= Device.STATUS_BAR_HEIGHT;
        }
        TranslateAnimation dropAnimation = new TranslateAnimation(0.0f, 0.0f, y, t);
        dropAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        dropAnimation.setDuration(duration);
        dropAnimation.setRepeatCount(0);
        dropAnimation.setFillEnabled(true);
        // With fill-after, the image stays at the end position once the 600 ms drop finishes,
        // instead of jumping back.
        dropAnimation.setFillAfter(true);
        //动画设置好后要调用startNow()函数来开始动画
        mitu.setAnimation(dropAnimation);
        // startNow is needed here because setAnimation alone does not start the animation.
        dropAnimation.startNow();
    }

    public SignInPopupWindow setDays(int days) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("连续签到");
        SpannableString num = new SpannableString("" + days);
        // The count is drawn in a half-transparent colour (alpha 0x7f). The returned this allows
        // chained calls.
        num.setSpan(new ForegroundColorSpan(Color.parseColor("#7fd84315")), 0 , num.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(num).append("天");
        daysInfo.setText(builder);
        return this;
    }
}
