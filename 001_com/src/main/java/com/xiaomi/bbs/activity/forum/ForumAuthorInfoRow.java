/*
 * Shows the thread author's avatar, a styled name and a signature. The avatar and the name, styled
 * by VIP type, VIP level and group through RichTextUtil, come from the thread detail info. The
 * signature comes from the content's author data and falls back to a string resource when it is
 * empty. A tap on the avatar opens the author's user page through UIHelper.PluginBuilder, passing
 * the author id and name in a bundle.
 */
package com.xiaomi.bbs.activity.forum;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.activity.forum.model.BbsThreadDetailInfo;
import com.xiaomi.bbs.activity.forum.model.ForumAuthorData;
import com.xiaomi.bbs.util.Coder;
import com.xiaomi.bbs.util.ImageUtil;
import com.xiaomi.bbs.widget.richtext.RichTextUtil;

public class ForumAuthorInfoRow extends RelativeLayout implements ForumViewItem {

    private SimpleDraweeView avatarView;
    private TextView nameView;
    private TextView signatureView;

    public ForumAuthorInfoRow(Context context) {
        this(context, null);
    }

    public ForumAuthorInfoRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForumAuthorInfoRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        inflate(context, R.layout.forum_author_row, this);
        avatarView = (SimpleDraweeView) findViewById(R.id.avatar);
        nameView = (TextView) findViewById(R.id.authorName);
        signatureView = (TextView) findViewById(R.id.authorSignature);
    }

    @Override
    public void initLayout(int position, ForumRowFactory.ForumRowWrap wrap) {
        // The same 13.33dp padding is used on all four sides.
        int padding = Coder.dip2px(13.33f);
        setPadding(padding, padding, padding, padding);
    }

    @Override
    public void bind(ForumRowFactory.ForumRowWrap wrap) {
        ForumAuthorData data = wrap.content.getAuthorData();
        BbsThreadDetailInfo detailInfo = wrap.detailInfo;

        String avatarUrl = detailInfo.getAvatar();
        // The image URL comes from ImageUtil.xmTFSCompressWithQa with a 40dp size argument.
        avatarView.setImageURI(ImageUtil.xmTFSCompressWithQa(avatarUrl, Coder.dip2px(40), 50));

        String userName = detailInfo.getAuthor();
        SpannableStringBuilder spanName = RichTextUtil.getReplyItemUserName(getContext(),
                userName,
                detailInfo.getUviptype(),
                detailInfo.getUviplevel(),
                detailInfo.getAuthorgroup());
        nameView.setText(spanName);
        // The lambda captures this bind's detailInfo; a later bind replaces the listener, so a tap
        // always uses the current author.
        avatarView.setOnClickListener(v -> onAvatarClick(detailInfo, v));

        String signh = data.getSignhtml(); // signature html
        // Both null and empty signatures fall back to the forum_no_signhtml string.
        if (TextUtils.isEmpty(signh)) {
            signh = getResources().getString(R.string.forum_no_signhtml);
        }

        signatureView.setText(signh);
    }

    final void onAvatarClick(BbsThreadDetailInfo detailInfo, View view) {
        gotoUserInfoActivity(detailInfo.getAuthorid(), detailInfo.getAuthor());
    }

    public void gotoUserInfoActivity(String authorId, String authorName) {
        Bundle bundle = new Bundle();
        bundle.putString("AuthorId", authorId);
        bundle.putString("AuthorName", authorName);
        // Launches without a header, with the bundle carrying the keys "AuthorId" and
        // "AuthorName".
        new UIHelper.PluginBuilder("200001", 2)
                .noHeader()
                .withExtBundle(bundle)
                .startActivity(getContext());
    }
}
