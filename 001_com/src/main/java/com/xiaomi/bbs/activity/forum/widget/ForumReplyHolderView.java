/*
 * Bottom bar of a forum post screen that inflates its layout and sends taps on the reply hint,
 * reply panel, like panel and share button to the host ForumViewerActivity. Each handler first
 * checks the constructor's context type, so taps do nothing when that context is any other object,
 * including a wrapper around the activity. setShareUnclickable swaps the share icon for a disabled
 * image and stops its clicks.
 */
package com.xiaomi.bbs.activity.forum.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.ForumViewerActivity;

public class ForumReplyHolderView extends RelativeLayout {

    private TextView  submitView;
    private EditText  replyEditText;

    private TextView  replyHoldView;
    private ImageView emojiView;
    private ImageView photoView;

    private View      showModeView;
    private View      replyModeView;

    public ForumReplyHolderView(Context context) {
        this(context, null);
    }

    public ForumReplyHolderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForumReplyHolderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.new_forum_viewer_bottom_view, this);

        submitView = (TextView) findViewById(R.id.reply_submit);
        replyHoldView = (TextView) findViewById(R.id.reply_hold);
        emojiView = (ImageView) findViewById(R.id.emoji);
        photoView = (ImageView) findViewById(R.id.photo);

        showModeView = findViewById(R.id.showMode);
        replyModeView = findViewById(R.id.replyMode);

        replyEditText = (EditText) findViewById(R.id.forum_viewer_bottom_goto_reply);

        replyHoldView.setOnClickListener(view -> {
            // The context is the one captured from the constructor, the same one the layout was
            // inflated with.
            if (context instanceof ForumViewerActivity) {
                ((ForumViewerActivity) context).toReply();
            }
        });

        findViewById(R.id.forum_viewer_reply_panel).setOnClickListener(view -> {
            if (context instanceof ForumViewerActivity) {
                ((ForumViewerActivity) context).scrollToReply();
            }
        });
        findViewById(R.id.forum_viewer_like_panel).setOnClickListener(view -> {
            if (context instanceof ForumViewerActivity) {
                ((ForumViewerActivity) context).onClickLike();
            }
        });
        findViewById(R.id.share_btn).setOnClickListener(view -> {
            if (context instanceof ForumViewerActivity) {
                ((ForumViewerActivity) context).onShareClick(true);
            }
        });
    }

    public void setShareUnclickable(){
        // The view is looked up again here rather than kept in a field; the cast requires
        // share_btn to be an ImageView in the layout.
        ImageView shareView = (ImageView) findViewById(R.id.share_btn);
        shareView.setImageResource(R.drawable.share_icon_unable);
        // A disabled view does not fire its click listener, so the share handler set in initViews
        // stops running.
        shareView.setEnabled(false);
    }

}
