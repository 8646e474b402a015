/*
 * Renders one forum content item as a single text line: plain txt1, then an optional clickable
 * label, then plain txt2. The row factory calls initLayout for padding and bind with a wrapper
 * whose content supplies the parts. setupLink assembles them into a SpannableStringBuilder and
 * sets it as the text. The label is clickable only when both label and URL are non-empty, and a
 * tap passes that URL to ForumViewerActivity.onUrlClick. The movement method set at construction
 * is what lets the span receive taps at all.
 */
package com.xiaomi.bbs.activity.forum;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.ForumViewerActivity;
import com.xiaomi.bbs.activity.forum.model.ThreadContent;

public class ForumLinkTextRow extends TextView implements ForumViewItem {
    /**
     * Holds the URL of the last bind; each LinkSpan keeps its own copy, so a click uses the URL
     * captured when that span was built.
     */
    private String url;

    public ForumLinkTextRow(Context context) {
        this(context, null);
    }

    public ForumLinkTextRow(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForumLinkTextRow(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setTextColor(getResources().getColor(R.color.default_forum_text_color));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Adds 10dp of extra line spacing, converted to pixels for the current screen density,
        // with multiplier 1 so the base line height is not scaled.
        setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()), 1);
        //让链接有点击事件
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void initLayout(int type, ForumRowFactory.ForumRowWrap wrap) {
        Resources resources = getResources();
        int padding = resources.getDimensionPixelOffset(R.dimen.forumDefaultPadding);
        int paddingTop = resources.getDimensionPixelSize(R.dimen.padding40px);
        // Top and bottom get the same padding, and the sides use the shared forum padding.
        setPadding(padding, paddingTop, padding, paddingTop);
    }

    @Override
    public void bind(ForumRowFactory.ForumRowWrap wrap) {
        ThreadContent content = wrap.content;
        // A null URL clears the text unless both plain texts are there to show. An empty or null
        // URL still shows txt1 and txt2 as plain text, with no span.
        if (content.getUrl() != null || (content.getTxt1() != null && content.getTxt2() != null)) {
            setupLink(content);
        } else {
            setText("");
        }
    }

    private void setupLink(ThreadContent content) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

        spannableStringBuilder.append(content.getTxt1());

        String label = content.getLabel();
        url = content.getUrl();

        // TextUtils.isEmpty treats null and "" alike, so a missing label or URL drops the label
        // text entirely instead of showing it unlinked.
        if (!TextUtils.isEmpty(label) && !TextUtils.isEmpty(url)) {
            SpannableString link = new SpannableString(label);
            // EXCLUSIVE_EXCLUSIVE limits the span to exactly the label characters, so the txt2
            // appended next gets no click handling.
            link.setSpan(new LinkSpan(url), 0, label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.append(link);
        }

        spannableStringBuilder.append(content.getTxt2());
        setText(spannableStringBuilder);
    }

    private class LinkSpan  extends ClickableSpan {
        private String url;
        public LinkSpan(String url) {
            super();
            this.url = url;
        }

        @Override
        public void onClick(View view) {
            ForumViewerActivity.onUrlClick(view.getContext(), url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Only the color is set; super is not called, so the default ClickableSpan link
            // styling such as the underline is not applied.
            ds.setColor(getResources().getColor(R.color.forum_link_text_color));
        }
    }
}
