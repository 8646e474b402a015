/*
 * Shows a post's body text with tappable mention links and smiley images. bind sets a link
 * movement method, builds mention spans through a shared utility, and passes the result to the
 * smiley parser, which sets it on the text view. parseAtSpans does the mention step within this
 * class. It finds marker-wrapped name|id mentions and replaces each with a CustomAtSpan that
 * carries the name and numeric id.
 */
package com.xiaomi.bbs.activity.forum;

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
     * Group 1 captures the text between the opening markers and the closing marker. The lazy
     * quantifier keeps adjacent mentions separate.
     */
    private static String atPattern = "\u270f\ufe0e\u231c([\\s\\S]*?)\u231f"; // @格式
    private TextView contentView;
    private Context context;

    public EssayContentRow(Context context) {
        this(context, null);
    }

    public EssayContentRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EssayContentRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.essay_content_item, this);

        contentView = (TextView) findViewById(R.id.essay_content_tv);

    }

    @Override
    public void initLayout(int position, ForumRowFactory.ForumRowWrap forumRowWrap) {
        int padding = DensityUtil.dip2px(13.3f);
        setPadding(padding, padding, padding, 0);
    }

    @Override
    public void bind(ForumRowFactory.ForumRowWrap forumRowWrap) {
        // Without a link movement method, clickable spans are drawn but do not respond to taps.
        contentView.setMovementMethod(MLLinkMovementMethod.getInstance());
        // Requires mContentDetailInfo to be set, since it is dereferenced here without a check.
        SpannableStringBuilder ssb = Utils.Essay.getAtContent(forumRowWrap.mContentDetailInfo.getMessage(), context);
        SmileyParser.setText(contentView, ssb);
    }

    @NonNull
    private SpannableStringBuilder parseAtSpans(ForumRowFactory.ForumRowWrap forumRowWrap) {
        String content = forumRowWrap.mContentDetailInfo.getMessage();
        SpannableStringBuilder ssb = new SpannableStringBuilder(content);
        Matcher matcher = Pattern.compile(atPattern).matcher(content);
        List<String> patternStringList = new ArrayList<String>();
        // A match is kept only when its inner text splits into exactly two parts on the pipe and
        // the second part is digits. For example, abc|123 qualifies, but abc and abc|x1 do not.
        while (matcher.find()) {
            try {
                String name_id = matcher.group(1);
                String[] name_ids = name_id.split("\\|");
                if(name_ids != null && name_ids.length==2)
                {
                    String miid = name_ids[1];
                    if(miid != null && TextUtils.isDigitsOnly(miid)){
                        patternStringList.add(matcher.group(0)); // 只处理能够转成id的@{}，识别为@功能，否则不识别
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Walks matches backwards and cuts content before each one, so lastIndexOf finds the right
        // copy when the same mention appears twice. The later copy is replaced first, and the next
        // search sees only the text before it.
        for (int i = patternStringList.size() - 1; i >= 0; i--) {
            String pattern = patternStringList.get(i);
            int startIndex = content.lastIndexOf(pattern);
            SpannableString name_span = new SpannableString(pattern);
            // Splitting on the pipe gives the display name and the id for the span; for example,
            // abc|123 yields abc and 123.
            String name_ids[] = pattern.replace("\u270f", "").replace("\u231c", "").replace("\u231f", "").split("\\|");
            String name = name_ids[0];
            long funcId = Long.parseLong(name_ids[1]);
            name_span.setSpan(new CustomAtSpan(name, funcId), 0, pattern.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            content = content.substring(0, startIndex);
            // The span replaces text of the same length, so the offsets of earlier matches in ssb
            // stay valid.
            ssb.replace(startIndex, startIndex + pattern.length(), name_span);
        }
        return ssb;
    }

}
