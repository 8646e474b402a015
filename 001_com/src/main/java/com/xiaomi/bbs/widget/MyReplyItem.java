/*
 * A list row for one thread the user replied to: an icon-prefixed subject line, then one inflated
 * row per reply with its text, date and channel. onFinishInflate looks up the child views from the
 * XML layout, so the item must be inflated before bind, showCover or hiddenCover are called.
 * Tapping a reply opens the thread at that reply's position; tapping the subject opens the thread
 * itself.
 */
package com.xiaomi.bbs.widget;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.model.ReplyThreadDataInfo;
import com.xiaomi.bbs.util.ImageUtil;
import com.xiaomi.bbs.util.UIAdapter;
import com.xiaomi.bbs.widget.smiley.SmileyParser;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 我的回复详情视图
 */
public class MyReplyItem extends RelativeLayout {
    private View cover;
    private TextView subjectText;
    private LinearLayout replyContainer;
    private ImageView color;
    /**
     * The radius is 8 dp converted to pixels, and is passed to drawCirclePoint for the small
     * colour dot.
     */
    private int colorImageRadius = UIAdapter.getInstance().getHeightPixelFromDip(8);

    public MyReplyItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyReplyItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyReplyItem(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        cover = findViewById(R.id.cover);
        replyContainer = (LinearLayout) findViewById(R.id.reply_container);
        color = (ImageView) findViewById(R.id.color);
        subjectText = (TextView) findViewById(R.id.subject_text);
    }

    public void showCover() {
        cover.setVisibility(View.VISIBLE);
    }

    public void hiddenCover() {
        // INVISIBLE rather than GONE keeps the cover's space in the layout.
        cover.setVisibility(View.INVISIBLE);
    }

    public void bind(final ReplyThreadDataInfo.ThreadData data, final Activity activity)  {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // The single "a" character is only a slot for the image span, so the icon is drawn in its
        // place, followed by two spaces and the subject.
        SpannableString spannable = new SpannableString("a");
        spannable.setSpan(new CenteredImageSpan(getContext(), R.drawable.reply_subject_icon), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(spannable).append("  " + data.getSubject());
        subjectText.setText(builder);

        color.setImageBitmap(ImageUtil.drawCirclePoint(null, colorImageRadius));

        List<ReplyThreadDataInfo.ThreadData.RelayInfo> infos = data.getReplyInfos();
        // Clearing first keeps rows from an earlier bind from piling up when the item is bound
        // again.
        replyContainer.removeAllViews();
        if (infos != null) {
            for (final ReplyThreadDataInfo.ThreadData.RelayInfo info : infos) {
                View view = View.inflate(getContext(), R.layout.my_reply_detail_item, null);
                SmileyParser.getInstance();
                SmileyParser.setText((TextView) view.findViewById(R.id.detail), info.getMessage());

                // Reply datelines are seconds since the epoch as text, so they are multiplied by
                // 1000. Like drafts, they drop the year when it is the current one.
                Date date = new Date(Long.parseLong(info.getDateline()) * 1000);
                Calendar c = Calendar.getInstance();
                c.setTime(date);
                SimpleDateFormat format = Calendar.getInstance().get(Calendar.YEAR) == c
                        .get(Calendar.YEAR) ? new SimpleDateFormat("MM-dd HH:mm")
                        : new SimpleDateFormat("yyyy-MM-dd HH:mm");

                ((TextView) view.findViewById(R.id.date)).setText(format.format(date));
                String channel_id = info.getChannel_id();
                // A missing channel shows as blank text.
                if (channel_id == null) {
                    channel_id = "";
                }
                ((TextView) view.findViewById(R.id.device)).setText(channel_id);

                replyContainer.addView(view);
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // An empty position opens the thread at position 0; otherwise the reply's
                        // position is parsed as an int.
                        UIHelper.viewThread(activity, data.getTid(), data.getForum_name(), data.getAuthorid(), 0, TextUtils.isEmpty(info.getPosition()) ? 0 : Integer.parseInt(info.getPosition()), false);
                    }
                });
            }
        }
        subjectText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                UIHelper.viewThread(activity, data.getTid(), data.getForum_name(), data.getAuthorid(), 0);
            }
        });
    }
}
