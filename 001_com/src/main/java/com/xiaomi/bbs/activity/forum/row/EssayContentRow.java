/*
 * Shows the body text of an essay with mention spans and smileys. bind builds the mention spans
 * with Utils.Essay.getAtContent and then lets SmileyParser render the result into the TextView.
 * buildAtSpans works directly on the message instead: it finds mention markers with atPattern and
 * wraps each one in a CustomAtSpan carrying the user name and numeric device id.
 */
package com.xiaomi.bbs.activity.forum.row;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.forum.ForumRowFactory;
import com.xiaomi.bbs.activity.forum.ForumViewItem;
import com.xiaomi.bbs.util.DensityUtil;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.widget.MLLinkMovementMethod;
import com.xiaomi.bbs.widget.richtext.CustomAtSpan;
import com.xiaomi.bbs.widget.smiley.SmileyParser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EssayContentRow extends LinearLayout implements ForumViewItem {
    /**
     * Group 1 captures the shortest text between the opening marker sequence and the closing
     * marker. [\s\S] matches any character, so a mention may span line breaks.
     */
    private static String atPattern = "\u270f\ufe0e\u231c([\\s\\S]*?)\u231f";

    private Context context;
    private TextView contentView;

    public EssayContentRow(Context context) {
        this(context, null);
    }

    public EssayContentRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EssayContentRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.essay_content_item, this);
        contentView = (TextView) findViewById(R.id.essay_content_tv);
    }

    @Override
    public void initLayout(int type, ForumRowFactory.ForumRowWrap wrap) {
        int padding = DensityUtil.dip2px(13.3f);
        // Left, top and right each get 13.3dp of padding; the bottom gets none.
        setPadding(padding, padding, padding, 0);
    }

    @Override
    public void bind(ForumRowFactory.ForumRowWrap wrap) {
        // The link movement method routes taps on the text to its clickable spans.
        contentView.setMovementMethod(MLLinkMovementMethod.getInstance());
        // Mention spans are built first, and smileys are then applied to that builder.
        SpannableStringBuilder spannableStringBuilder = Utils.Essay.getAtContent(wrap.mContentDetailInfo.getMessage(), context);
        SmileyParser.setText(contentView, spannableStringBuilder);

    }


    @NonNull
    private SpannableStringBuilder buildAtSpans(ForumRowFactory.ForumRowWrap wrap) {
        String essayContent = wrap.mContentDetailInfo.getMessage();
        SpannableStringBuilder originalString = new SpannableStringBuilder(essayContent);

        Pattern pattern = Pattern.compile(atPattern);
        Matcher matcher = pattern.matcher(essayContent);
        List<String> matchedList = new ArrayList<>();
        // A match counts only when its captured text splits on | into exactly two parts and the
        // second part is all digits, for example name|123. Other matches are skipped, and an
        // exception inside one match is printed and that match skipped.
        while (matcher.find()) {
            try {
                String userOfModule = matcher.group(1);
                String[] userAndDeviceId = userOfModule.split("\\|");
                if (userAndDeviceId == null || userAndDeviceId.length != 2) {
                    continue;
                }
                String deviceId = userAndDeviceId[1];
                if (deviceId != null && TextUtils.isDigitsOnly(deviceId)) {
                    matchedList.add(matcher.group(0));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Walks the matches from last to first. lastIndexOf finds the occurrence, then
        // essayContent is cut at that index so an earlier copy of the same marker is found on the
        // next pass. Each replacement keeps the same text length, so positions in the builder stay
        // valid.
        for (int i = matchedList.size() - 1; i >= 0; i--) {
            String nameAndDeviceId = matchedList.get(i);
            int index = essayContent.lastIndexOf(nameAndDeviceId);
            SpannableString spannableString = new SpannableString(nameAndDeviceId);
            // Markers are stripped only to read the name and id; the span still covers the full
            // marked text.
            String plainText = nameAndDeviceId.replace("✏", "");
            plainText = plainText.replace("⌜", "");
            plainText = plainText.replace("⌟", "");
            String userNames[] = plainText.split("\\|");
            String userName = userNames[0];
            long deviceId = Long.parseLong(userNames[1]);
            spannableString.setSpan(new CustomAtSpan(userName, deviceId), 0, nameAndDeviceId.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            essayContent = essayContent.substring(0, index);
            originalString.replace(index, index + nameAndDeviceId.length(), spannableString);
        }
        return originalString;
    }

}
