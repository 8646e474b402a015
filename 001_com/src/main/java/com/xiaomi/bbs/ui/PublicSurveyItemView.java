/*
 * List item that renders one campaign: a full-width banner, title, description and a gradient
 * price. Type 1 adds supporter count, amount raised and a progress row; other types show
 * applicants and trial count instead. onFinishInflate resolves the child views and loads the price
 * font, and bind must run after it. bind then calls updateState, which compares the current time
 * in seconds with start_time and end_time to pick not-started, ended or running, and starts one of
 * two TimerTextView countdowns. When the not-started countdown finishes it hides itself and calls
 * the OnStartListener.
 */
package com.xiaomi.bbs.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.model.PublicSurveyInfo;
import com.xiaomi.bbs.util.Coder;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.ImageUtil;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.widget.TimerTextView;

public class PublicSurveyItemView extends BaseListItem<PublicSurveyInfo.SurveyInfo> {
    private static final String LOG_TAG = "PublicSurveyItemView";
    private Context context;
    private SimpleDraweeView surveyImage;
    private TextView surveyTitle, surveyContent, surveyState, surveyPrice,
            surveyProgressText;
    private TextView surveyMoney;
    private TextView surveyPeople;
    private TimerTextView surveyDate, commingSoonText;
    private ProgressBar surveyProgress;
    private ImageView surveyTriangle, surveyBadge;
    private RelativeLayout progressLayout, infoLayout;
    /**
     * Rebuilt on every bind to span the measured width of the price digits, then installed on
     * surveyPrice's paint.
     */
    private Shader shader;
    /**
     * The two end colors of the price gradient, running from orange to red.
     */
    private int[] gradientColors = { Color.parseColor("#ff6709"),
            Color.parseColor("#e53935") };

    /**
     * Called only when a not-started countdown reaches zero; while it is null, nothing is
     * notified.
     */
    private OnStartListener startListener;

    public interface OnStartListener {
        void onStart();
    }

    /**
     * Loaded in onFinishInflate and replaced by Typeface.DEFAULT if loading fails, so after
     * inflation it is never null.
     */
    Typeface typeface = null;

    public PublicSurveyItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        enableRipple(false);
        setBackgroundResource(R.drawable.list_item_normal);
    }

    /**
     * Must run before bind, because it resolves every child view that bind writes to.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        surveyImage = (SimpleDraweeView) findViewById(R.id.survey_img);
        surveyTitle = (TextView) findViewById(R.id.survey_title);
        surveyContent = (TextView) findViewById(R.id.survey_content);
        surveyState = (TextView) findViewById(R.id.survey_state);
        surveyPrice = (TextView) findViewById(R.id.survey_price);
        surveyMoney = (TextView) findViewById(R.id.survey_money);
        surveyPeople = (TextView) findViewById(R.id.survey_people);
        commingSoonText = (TimerTextView) findViewById(R.id.survey_comming_soon);
        surveyDate = (TimerTextView) findViewById(R.id.survey_date);
        surveyProgress = (ProgressBar) findViewById(R.id.survey_progress);
        surveyProgressText = (TextView) findViewById(R.id.survey_progress_text);
        surveyTriangle = (ImageView) findViewById(R.id.survey_triangle);
        surveyBadge = (ImageView) findViewById(R.id.survey_name); 
        progressLayout = (RelativeLayout) findViewById(R.id.ll_survey_progress);
        infoLayout = (RelativeLayout) findViewById(R.id.rl_survey_info);

        // createFromAsset throws when the font asset cannot be read; the catch keeps inflation
        // going with the default font.
        try {
            typeface = Typeface.createFromAsset(context.getAssets(),
                    "fonts/Gotham-Medium.otf");
        } catch (Exception e) {
            e.printStackTrace();
            typeface = Typeface.DEFAULT;
        }
    }

    @Override
    public void bind(PublicSurveyInfo.SurveyInfo data) {
        // A null item only logs an error and leaves the views as the previous bind left them.
        if (data != null) {
            // 设置图片大小
            float displayWidth = Device.DISPLAY_WIDTH;
            // The banner takes the full display width at a 605:240 ratio; for example, a
            // 1080-pixel display gives a height of 1080 / 605 * 240 ≈ 428 pixels.
            surveyImage.getLayoutParams().width = (int) displayWidth;
            surveyImage.getLayoutParams().height = (int) (displayWidth / 605f * 240f);

            PipelineDraweeControllerBuilder builder = Fresco
                    .newDraweeControllerBuilder();
            // Passes the display width and 75 to ImageUtil.xmTFSCompressWithQa, then loads the
            // resulting URI with progressive rendering.
            Uri uri = Uri
                    .parse(ImageUtil.xmTFSCompressWithQa(data.img_url,
                            Device.DISPLAY_WIDTH, 75));
            ImageRequest imgRequest = ImageRequestBuilder.newBuilderWithSource(
                    uri).setProgressiveRenderingEnabled(true).build();
            builder.setImageRequest(imgRequest);
            // Handing Fresco the current controller lets it reuse that controller instead of
            // building a new one on every rebind.
            builder.setOldController(surveyImage.getController());
            surveyImage.setController(builder.build());

            // set badge for app , multi-state by id
            setBadge(data.app_icon);

            surveyTitle.setText(data.title);
            surveyContent.setText(data.desc);
            // The label shows the raw percentage, while the bar is clamped to 100; for example,
            // 130 shows "130%" with a full bar.
            surveyProgressText.setText(data.progressbar + "%");
            surveyProgress
                    .setProgress(data.progressbar >= 100 ? 100 : data.progressbar);
            surveyPrice.setTypeface(typeface);
            surveyPrice.setTextSize(20);

            // The price digits get a 20dp size and the one trailing currency character 12dp. For
            // example, price 99 gives "99元" with spans [0,2) and [2,3).
            Spannable span = new SpannableString(data.price + "元");
            span.setSpan(
                    new AbsoluteSizeSpan(Coder.dip2px(20)),
                    0,
                    String.valueOf(data.price).length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
            );
            span.setSpan(new AbsoluteSizeSpan(Coder.dip2px(12)), String
                            .valueOf(data.price).length(),
                    String.valueOf(data.price).length() + 1,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
            );
            surveyPrice.setText(span);
            // Type 1 shows supporters, amount raised and the progress row. Every other type shows
            // applicants and the trial count and hides the progress row.
            if (data.type == 1) {
                surveyPeople.setText(data.total_member + "人支持");
                surveyMoney.setText("已筹" + data.total_amount + "元");
                progressLayout.setVisibility(View.VISIBLE);

                // Places the triangle marker at the clamped progress point along the bar, 10
                // pixels to its left. For example, 50% on a 400-pixel bar gives 50 * 400 / 100 -
                // 10 = 190. getWidth is 0 before the bar is laid out, which gives -10.
                Matrix matrix = new Matrix();
                int endProgress = data.progressbar < 100 ? data.progressbar : 100;
                matrix.postTranslate(
                        endProgress * surveyProgress.getWidth()
                                / 100 - 10, 0);
                surveyTriangle.setImageMatrix(matrix);
            } else {
                surveyPeople.setText(data.total_member + "人申请");
                progressLayout.setVisibility(View.GONE);
                surveyMoney.setText("试用" + data.tryout_num + "件");
            }
            // Clears any coming-soon countdown and listener left from an earlier bind before
            // updateState decides whether to start a new one.
            commingSoonText.stopCountDown();
            commingSoonText.setOnTimerListener(null);
            commingSoonText.setText("");

            updateState(surveyDate, data);

            // The gradient runs from the top-left corner to the end of the digits and the view's
            // height, and mirrors beyond that. measureText uses the paint's own 20sp size, not the
            // span sizes.
            float startX = 0;
            float startY = 0;
            float endX = startX
                    + surveyPrice.getPaint().measureText(span, 0,
                    String.valueOf(data.price).length());
            float endY = startY + surveyPrice.getHeight();
            shader = new LinearGradient(startX, startY, endX, endY,
                    gradientColors, null, Shader.TileMode.MIRROR);
            surveyPrice.getPaint().setShader(shader);
        } else {
            LogUtil.e(LOG_TAG, "bind data is null");
        }
    }

    /**
     * First clears the date countdown, so a timer from an earlier bind cannot keep ticking or fire
     * onFinish on this item. Times are in seconds: now <= start_time means not started, now >=
     * end_time means ended, and anything else means running. The start check wins if both
     * conditions hold.
     */
    private void updateState(final TimerTextView textView, final PublicSurveyInfo.SurveyInfo info) {
        textView.stopCountDown();
        textView.setOnTimerListener(null);
        textView.setText("");
        // 如果测试未开始
        if (System.currentTimeMillis() / 1000 <= info.start_time) {
            surveyState.setBackground(getResources().getDrawable(
                    R.drawable.ssp_rank_item_summary));
            surveyState.setText("未开始");
            infoLayout.setVisibility(View.GONE);

            commingSoonText.setVisibility(View.VISIBLE);
            showUpcomingCountdown(commingSoonText, textView, info);

        } else if (System.currentTimeMillis() / 1000 >= info.end_time) {
            // 已结束
            infoLayout.setVisibility(View.VISIBLE);
            textView.stopCountDown();
            textView.setOnTimerListener(null);
            textView.setText("已结束");
            surveyState.setBackground(getResources().getDrawable(
                    R.drawable.ssp_rank_item_summary));
            surveyState.setText("已结束");
            commingSoonText.setVisibility(View.GONE);
        } else {
            surveyState.setBackground(getResources().getDrawable(
                    R.drawable.searchbar_bg));
            surveyState.setText("进行中");

            commingSoonText.setVisibility(View.GONE);
            infoLayout.setVisibility(View.VISIBLE);
            showRunningCountdown(textView, info);
        }
    }

    /**
     * Counts down to start_time, converted from seconds to milliseconds; for example, a start 600
     * seconds away gives 600000. On finish it stops, clears and hides itself and calls
     * startListener; any change to the running layout is left to that listener.
     */
    private void showUpcomingCountdown(final TimerTextView commingSoonText,
                                       final TimerTextView countdownView, PublicSurveyInfo.SurveyInfo data) {
        commingSoonText.setPrefixText("还有");
        // The 1000L forces long arithmetic, so large second values do not overflow an int.
        final long displayTime = (data.start_time * 1000L - System
                .currentTimeMillis());
        commingSoonText.setTime(displayTime);
        commingSoonText.setSuffixText("开始");
        commingSoonText.startCountDown();
        commingSoonText.setOnTimerListener(new TimerTextView.TimerListener() {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                commingSoonText.stopCountDown();
                commingSoonText.setOnTimerListener(null);
                commingSoonText.setText("");
                commingSoonText.setVisibility(View.GONE);
                if (startListener != null) {
                    startListener.onStart();
                }   
            }
        });
    }

    /**
     * Counts down to end_time in the same way. On finish, only this text view switches to the
     * ended label; surveyState keeps its running label until updateState runs again.
     */
    private void showRunningCountdown(final TimerTextView textView, PublicSurveyInfo.SurveyInfo data) {
        textView.setPrefixText("剩余");
        final long displayTime = (data.end_time * 1000L - System
                .currentTimeMillis());
        textView.setTime(displayTime);
        textView.startCountDown();
        textView.setOnTimerListener(new TimerTextView.TimerListener() {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                textView.stopCountDown();
                textView.setText("已结束");
            }
        });
    }

    /**
     * Maps app_icon values 1 to 6 to badge images. Any other value, including 0, hides the badge,
     * so a recycled row never keeps an earlier badge.
     */
    private void setBadge(int appIcon) {
        switch (appIcon) {
            case 1:
                surveyBadge.setVisibility(View.VISIBLE);
                surveyBadge.setImageResource(R.drawable.survey_new_product);
                break;
            case 2:
                surveyBadge.setVisibility(View.VISIBLE);
                surveyBadge.setImageResource(R.drawable.survey_first);
                break;
            case 3:
                surveyBadge.setVisibility(View.VISIBLE);
                surveyBadge.setImageResource(R.drawable.survey_hot);
                break;
            case 4:
                surveyBadge.setVisibility(View.VISIBLE);
                surveyBadge.setImageResource(R.drawable.survey_commond);
                break;
            case 5:
                surveyBadge.setVisibility(View.VISIBLE);
                surveyBadge.setImageResource(R.drawable.survey_try);
                break;
            case 6:
                surveyBadge.setVisibility(View.VISIBLE);
                surveyBadge.setImageResource(R.drawable.survey_raising);
                break;
            default:
                surveyBadge.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Read only when a not-started countdown finishes, so it can be set before or after bind.
     */
    public void setOnStartListener(OnStartListener startListener) {
        this.startListener = startListener;
    }

}
