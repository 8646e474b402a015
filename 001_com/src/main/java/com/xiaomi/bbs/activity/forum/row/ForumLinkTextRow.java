/*
 * Renders a paragraph that can embed one clickable link: txt1, then an optional label linked to a
 * URL, then txt2, joined in a SpannableStringBuilder. bind decides whether to build the text,
 * setupLink builds the spans, and LinkSpan colors the label and opens the URL through
 * ForumViewerActivity when tapped. The LinkMovementMethod set in the constructor is what routes
 * taps on the text to LinkSpan.onClick.
 */
package com.xiaomi.bbs.activity.forum.row;

import android.content.Context;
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
import com.xiaomi.bbs.activity.forum.ForumRowFactory;
import com.xiaomi.bbs.activity.forum.ForumViewItem;
import com.xiaomi.bbs.activity.forum.model.ThreadContent;

public class ForumLinkTextRow extends TextView implements ForumViewItem {

    public ForumLinkTextRow(Context context) {
        this(context, null);
    }

    public ForumLinkTextRow(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForumLinkTextRow(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupStyle(context);
    }

    private void setupStyle(Context context) {
        setTextColor(getResources().getColor(R.color.default_forum_text_color));
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()), 1f);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void initLayout(int index, ForumRowFactory.ForumRowWrap wrap) {
        // Horizontal padding uses forumDefaultPadding, and vertical padding uses the padding40px
        // dimension.
        int defaultPadding = getResources().getDimensionPixelOffset(R.dimen.forumDefaultPadding);
        int padding40Px = getResources().getDimensionPixelSize(R.dimen.padding40px);
        setPadding(defaultPadding, padding40Px, defaultPadding, padding40Px);
    }

    @Override
    public void bind(ForumRowFactory.ForumRowWrap wrap) {
        // content is used right away, so wrap and its content must be non-null.
        ThreadContent content = wrap.content;
        // A null URL clears the text unless both plain texts are there to show; the label is
        // linked only when both label and URL are non-empty.
        if(content.getUrl() != null || (content.getTxt1() != null && content.getTxt2() != null)){
            setupLink(content);
        } else {
            setText("");
        }

    }

    /**
     * Holds the most recently bound URL. Each LinkSpan keeps its own copy, so rebinding does not
     * change spans that were already built.
     */
    private String url;

    private class LinkSpan extends ClickableSpan {

        private String url;

        public LinkSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            ForumViewerActivity.onUrlClick(widget.getContext(), url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Sets only the color and skips the parent's drawing, so the default ClickableSpan
            // underline is not applied.
            ds.setColor(getResources().getColor(R.color.forum_link_text_color));
        }
    }

    private void setupLink(ThreadContent content) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(content.getTxt1());
        String label = content.getLabel();
        url = content.getUrl();

        // Example: txt1 "See ", label "here", a non-empty url and txt2 " now" give "See here now",
        // with only "here" tappable. With an empty label or URL, the label is dropped and the text
        // is just txt1 followed by txt2.
        if(!TextUtils.isEmpty(label) && !TextUtils.isEmpty(url)) {
            SpannableString labelSpan = new SpannableString(label);
            LinkSpan linkSpan = new LinkSpan(url);
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended next to the label, such as txt2,
            // outside the clickable range.
            labelSpan.setSpan(linkSpan, 0, label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(labelSpan);
        }

        builder.append(content.getTxt2());

        setText(builder);

    }
}
