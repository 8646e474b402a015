/*
 * Renders one system-message row: bind fills a subject line with a leading icon, rebuilds a single
 * reply entry (avatar, user name, optional signed score, message, time), toggles an optional
 * quote, wires a click that opens the related thread, and picks read or unread backgrounds. Views
 * are looked up once in onFinishInflate, so bind must only run after inflation has finished. The
 * read state comes either from the message status or from a static flag on MyThreadNewsActivity
 * that every row shares.
 */
package com.xiaomi.bbs.ui;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.MyThreadNewsActivity;
import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.model.SystemMsgInfo;
import com.xiaomi.bbs.util.ImageUtil;
import com.xiaomi.bbs.util.UIAdapter;
import com.xiaomi.bbs.widget.BaseUserCentralMessageItem;
import com.xiaomi.bbs.widget.CenteredImageSpan;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MySystemMsgInfoItem extends BaseUserCentralMessageItem<SystemMsgInfo.SystemMessage> {

    /**
     * Overlay shown by showCover; hiddenCover uses INVISIBLE rather than GONE, so the overlay
     * keeps its layout space while hidden.
     */
    protected View cover;

    protected ImageView color;

    /**
     * Radius in pixels of the dot drawn into color on every bind, converted once from 8 dip when
     * the item is constructed.
     */
    protected int colorImageRadius = UIAdapter.getInstance().getHeightPixelFromDip(8);

    protected TextView title;

    private TextView subjectText;

    private LinearLayout replyContainer;

    private TextView quotesText;

    protected View contentContainer;



    public MySystemMsgInfoItem(final Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        cover = findViewById(R.id.cover);
        color = (ImageView) findViewById(R.id.color);
        title = (TextView) findViewById(com.xiaomi.passport.R.id.title);
        subjectText = (TextView) findViewById(R.id.subject_text);
        replyContainer = (LinearLayout) findViewById(R.id.reply_container);
        quotesText = (TextView) findViewById(R.id.quotes_text);
        contentContainer = findViewById(R.id.content_container);
    }

    public void showCover() {
        cover.setVisibility(View.VISIBLE);
    }

    public void hiddenCover() {
        cover.setVisibility(View.INVISIBLE);
    }

    public void bind(final SystemMsgInfo.SystemMessage systemMessage) {
        color.setImageBitmap(ImageUtil.drawCirclePoint(null, colorImageRadius));

        SpannableStringBuilder subjectStringBuilder = new SpannableStringBuilder();
        // The image span covers the single placeholder character, so the icon is drawn in its
        // place; two spaces then separate the icon from the subject text.
        SpannableString imageSpanString = new SpannableString("a");
        ImageSpan imageSpan = new CenteredImageSpan(getContext(),
                R.drawable.reply_subject_icon);
        imageSpanString.setSpan(imageSpan, 0, imageSpanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        subjectStringBuilder.append(imageSpanString);
        subjectStringBuilder.append("  " + systemMessage.systemMsgExtra.subject);
        subjectText.setText(subjectStringBuilder);

        // Clearing first keeps recycled rows from stacking reply entries, so each bind leaves
        // exactly one freshly inflated reply item in the container.
        replyContainer.removeAllViews();
        View replyItem = View.inflate(getContext(), R.layout.my_pager_reply_item, null);
        SimpleDraweeView avatar = (SimpleDraweeView) replyItem.findViewById(R.id.head_img);
        avatar.setImageURI(Uri.parse(systemMessage.avatar));

        TextView userName = (TextView) replyItem.findViewById(R.id.user_name);
        userName.setText(systemMessage.systemMsgExtra.userName);

        CharSequence replyMessage;
        // A zero score shows the plain message; otherwise a colored, signed score prefix comes
        // first. For example, -5 becomes "- 5," in one color and 3 becomes "+ 3," in the other,
        // each followed by two spaces and the message.
        if (systemMessage.systemMsgExtra.score != 0) {
            replyMessage = new SpannableStringBuilder();
            SpannableString scoreSpan;
            if (systemMessage.systemMsgExtra.score < 0) {
                int score = 0 - systemMessage.systemMsgExtra.score;
                scoreSpan = new SpannableString("- " + Math.abs(score) + ",");
                scoreSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#ff5252")), 0, scoreSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else{
                scoreSpan = new SpannableString("+ " +systemMessage.systemMsgExtra.score+",");
                scoreSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#8dc63f")), 0, scoreSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            ((SpannableStringBuilder)replyMessage).append(scoreSpan);
            ((SpannableStringBuilder)replyMessage).append("  ").append(systemMessage.systemMsgExtra.message);
        } else {
            replyMessage = systemMessage.systemMsgExtra.message;
        }

        TextView replyText = (TextView) replyItem.findViewById(R.id.reply_text);
        replyText.setText(replyMessage);

        final String createTime = systemMessage.createTime;
        // createTime is epoch seconds held as a digit string; an empty or non-numeric value skips
        // the date, leaving the newly inflated date view as laid out. Seconds are multiplied by
        // 1000, so "1000" becomes 1,000,000 ms.
        if (!TextUtils.isEmpty(createTime) && TextUtils.isDigitsOnly(createTime)) {
            Date itemDate = new Date(Long.parseLong(createTime) * 1000);
            Calendar itemCalendar = Calendar.getInstance();
            itemCalendar.setTime(itemDate);
            Calendar current = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat;
            // Dates in the current calendar year drop the year, and dates in any other year show
            // it; both formats use the default locale and time zone.
            if (current.get(Calendar.YEAR) != itemCalendar.get(Calendar.YEAR)) {
                simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            } else {
                simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm");
            }

            final String dateText = simpleDateFormat.format(itemDate);
            TextView date = (TextView) replyItem.findViewById(R.id.date);
            date.setText(dateText);
        }


        replyContainer.addView(replyItem);
        // An empty desc hides the quote with GONE so it takes no space in the row.
        if (!TextUtils.isEmpty(systemMessage.systemMsgExtra.desc)) {
            quotesText.setVisibility(View.VISIBLE);
            quotesText.setText(systemMessage.systemMsgExtra.desc);
        } else {
            quotesText.setVisibility(View.GONE);
        }

        // The listener captures this bind's message and a later bind replaces it, so a recycled
        // row opens the thread of the message it currently shows.
        contentContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.viewThread(getContext(), systemMessage.systemMsgExtra.threadId,
                        "", systemMessage.systemMsgExtra.authorId,
                        0, systemMessage.systemMsgExtra.position, false);
            }
        });

        // Status 2 or the shared isReadAll flag selects the read backgrounds for all three views;
        // every other case restores the unread ones, which recycled rows rely on.
        if(systemMessage.status==2||MyThreadNewsActivity.isReadAll){
            contentContainer.setBackgroundResource(R.drawable.my_thread_item_isread_bg);
            subjectText.setBackgroundResource(R.drawable.reply_subject_text_isread_bg);
            quotesText.setBackgroundResource(R.drawable.my_pager_msg_quote_isread_bg);
        }else{
            contentContainer.setBackgroundResource(R.drawable.my_thread_item_bg);
            subjectText.setBackgroundResource(R.drawable.reply_subject_text_bg);
            quotesText.setBackgroundResource(R.drawable.my_pager_msg_quote_bg);
        }
    }
}
