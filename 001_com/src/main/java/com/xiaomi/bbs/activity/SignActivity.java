/*
 * Shows a sign-in screen. On opening it sends a sign request, and only after that returns does it
 * fetch the sign data. It then fills SignView, the streak and rank line, and the experience award
 * text. Both requests run as network AsyncTasks, and each result is dropped when the screen is
 * finishing.
 */
package com.xiaomi.bbs.activity;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.model.QiandaoApiManager;
import com.xiaomi.bbs.model.SignData;
import com.xiaomi.bbs.model.SignResult;
import com.xiaomi.bbs.util.AsyncTaskUtils;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.widget.SignView;

import java.util.List;

public class SignActivity extends BaseActivity {
    private String TAG = SignActivity.class.getSimpleName();
    private TextView awardInfo;
    private TextView rankingInfo;
    private ScrollView scroller;
    private FrameLayout signContainer;
    private SignView signView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("签到");
        setCustomContentView(R.layout.sign_layout);
        initView();
        initSignInfo();
        LogUtil.d("TIME TICK", System.currentTimeMillis() + " onCreate");
        doQiandaoSign();
    }

    private void initView() {
        ImageView titleBarMenuBtn = (ImageView) findViewById(R.id.title_bar_menu_btn);
        titleBarMenuBtn.setImageResource(R.drawable.history_icon);
        // The history button gets an icon and a click toast, but it is hidden, so it is never
        // shown or tapped.
        titleBarMenuBtn.setVisibility(View.GONE);
        titleBarMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToastUtil.show("点击了签到历史");
            }
        });
    }

    private void initSignInfo() {
        awardInfo = (TextView) findViewById(R.id.sign_info);
        rankingInfo = (TextView) findViewById(R.id.sign_info1);
        signContainer = (FrameLayout) findViewById(R.id.sign_info_container);
        scroller = (ScrollView) findViewById(R.id.scroller);
        // The scroll view is disabled, and a one-time pre-draw listener jumps it to the bottom on
        // the first layout pass.
        scroller.setEnabled(false);
        signView = (SignView) findViewById(R.id.sign_view);
        scroller.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                ViewTreeObserver vto = scroller.getViewTreeObserver();
                if (vto.isAlive()) {
                    // Removes itself on the first call so the jump to the bottom happens only
                    // once.
                    vto.removeOnPreDrawListener(this);
                }
                scroller.fullScroll(ScrollView.FOCUS_DOWN);
                return true;
            }
        });
        signContainer.setVisibility(View.VISIBLE);
    }


    /**
     * Builds "已签{continueDay}日，今日排名{rank}" with both values in white. For example, "5" and "12"
     * give "已签5日，今日排名12".
     */
    private void setRank(String continueDay, String rank) {
        SpannableStringBuilder build = new SpannableStringBuilder();
        SpannableString ss = new SpannableString(continueDay);
        ss.setSpan(new ForegroundColorSpan(Color.WHITE),
                0,
                ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        build.append("已签").append(ss).append("日，今日排名");
        SpannableString ss1 = new SpannableString(rank);
        ss1.setSpan(new ForegroundColorSpan(Color.WHITE),
                0,
                ss1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        build.append(ss1);
        rankingInfo.setMovementMethod(LinkMovementMethod.getInstance());
        rankingInfo.setText(build);
    }

    /**
     * Line one is "明日可获{today}经验" with the number in orange. The span starts at index 4 because
     * "明日可获" is four characters, so a value of 10 colours characters 4 to 6. Line two is the
     * tomorrow value alone, in orange and 4.8 times larger.
     */
    private void setAward(int today, int tomorrow) {
        SpannableStringBuilder build = new SpannableStringBuilder();
        String award = "明日可获%s%s";
        String awardToday = today + "";
        award = String.format(award, awardToday, "经验");
        SpannableString ss = new SpannableString(award);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#ff7c29")),
                4,
                4 + awardToday.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        build.append(ss);
        build.append("\n");
        award = "" + tomorrow;
        ss = new SpannableString(award);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6600")),
                0,
                award.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new RelativeSizeSpan(4.8f), 0, award.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        build.append(ss);
        awardInfo.setText(build);
    }

    private void doQiandaoSign() {
        AsyncTask task = new AsyncTask<Void, Void, SignResult>() {

            @Override
            protected SignResult doInBackground(Void... voids) {
                LogUtil.d("TIME TICK", System.currentTimeMillis() + " newSign");
                QiandaoApiManager.BaseResult baseResult = QiandaoApiManager.newSign();
                // Returns null unless the call yields a result whose data is a SignResult.
                if (baseResult != null && baseResult.data instanceof SignResult) {
                    return (SignResult) baseResult.data;
                }
                return null;
            }

            @Override
            protected void onPostExecute(SignResult signResult) {
                if (isFinishing()) {
                    return;
                }
                LogUtil.d("TIME TICK", System.currentTimeMillis() + " newSign onPostExecute");
                // The list is loaded once the sign call finishes, whatever it returned.
                loadQiandaoList();
            }
        };
        AsyncTaskUtils.exeNetWorkTask(task);
    }

    private void loadQiandaoList() {
        AsyncTask task = new AsyncTask<Void, Void, SignData>() {

            @Override
            protected SignData doInBackground(Void... voids) {
                LogUtil.d("TIME TICK", System.currentTimeMillis() + " getSignData");
                QiandaoApiManager.BaseResult baseResult = QiandaoApiManager.getSignData();
                // Returns null unless the call yields a result whose data is a SignData.
                if (baseResult != null && baseResult.data instanceof SignData) {
                    return (SignData) baseResult.data;
                }
                return null;
            }

            @Override
            protected void onPostExecute(SignData signData) {
                if (isFinishing()) {
                    return;
                }
                LogUtil.d("TIME TICK", System.currentTimeMillis() + " getSignData onPostExecute");
                // With no data or no detail, nothing on the screen is changed.
                if (signData == null || signData.sign_data == null) {
                } else {
                    signView.bindData(signData.sign_list);
                    SignData.Detail detail = signData.sign_data;
                    setRank(detail.tdays + "", detail.rank + "");
                    List<String> rewardList = detail.reward;
                    List<String> rewardTomorrow = detail.reward_tomorrow;
                    int take, rewardTomorrowTake;
                    // Both start at -1, meaning that no experience entry was found.
                    take = rewardTomorrowTake = -1;
                    try {
                        // Takes the first entry containing "经验" and parses what is left after
                        // removing that word; "20经验" gives 20. A null list or a non-numeric
                        // remainder throws, and the catch leaves the value at -1.
                        for (String reward : rewardList) {
                            if (reward.indexOf("经验") != -1) {
                                take = Integer.parseInt(reward.replace("经验", ""));
                                break;
                            }
                        }
                        for (String reward : rewardTomorrow) {
                            if (reward.indexOf("经验") != -1) {
                                rewardTomorrowTake = Integer.parseInt(reward.replace("经验", ""));
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The award text is set only when both today's and tomorrow's experience
                    // values were parsed.
                    if (take != -1 && rewardTomorrowTake != -1) {
                        setAward(take, rewardTomorrowTake);
                    }
                }
            }
        };
        AsyncTaskUtils.exeNetWorkTask(task);
    }

    private class CustomClickSpan extends ClickableSpan {

        @Override
        public void onClick(View view) {

        }

        @Override
        public void updateDrawState(TextPaint ds) {
        }
    }
}
