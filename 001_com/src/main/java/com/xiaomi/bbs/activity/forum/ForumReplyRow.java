/*
 * Renders one reply (a floor) of a forum thread as a list row, with its author, mixed text and
 * image content, quoted replies, a like button and a short list of nested replies. The constructor
 * starts an asynchronous inflation, so bind() may arrive before the child views exist; it then
 * stores the ForumRowWrap and leaves populate() to bindViews() once inflation finishes. populate()
 * rebuilds every child from wrap.detailInfo on each bind and reuses the expand flag kept on the
 * wrap. Taps reply to the floor or a nested reply, long presses open copy/report popups, and
 * clickable name spans open user profiles. A tag on the tapped TextView keeps a span click from
 * also counting as a reply tap.
 */
package com.xiaomi.bbs.activity.forum;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.AsyncLayoutInflater;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.AccountActivity;
import com.xiaomi.bbs.activity.ForumViewerActivity;
import com.xiaomi.bbs.activity.PhotoViewerActivity;
import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.activity.forum.model.BbsThreadDetailInfo;
import com.xiaomi.bbs.activity.forum.model.ThreadContent;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.ThreadApi;
import com.xiaomi.bbs.ui.ForumReportDialogFragment;
import com.xiaomi.bbs.util.Coder;
import com.xiaomi.bbs.util.DensityUtil;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.ImageUtil;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.TimeUtil;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.widget.MLLinkMovementMethod;
import com.xiaomi.bbs.widget.flowlayout.FlowLayout;
import com.xiaomi.bbs.widget.richtext.NoLineClickSpan;
import com.xiaomi.bbs.widget.richtext.RichTextUtil;
import com.xiaomi.bbs.widget.smiley.SmileyParser;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Row view built by ForumRowFactory for a reply item; initLayout() must run before images are
 * bound because it sets contentWidth.
 */
public class ForumReplyRow extends LinearLayout implements ForumViewItem {

    private SimpleDraweeView avatar;
    private TextView username;
    private TextView content;
    private TextView likeCount;
    private TextView time;
    private TextView floor;
    private TextView showMore;
    private TextView subReply;
    private ImageView likeIcon;
    private ImageView likeAnim;
    private View divider;
    private FlowLayout imageContainer;
    private LinearLayout replyListContainer;
    /**
     * Width available to the reply body, set in initLayout() and used to size the image grid into
     * three columns.
     */
    private int contentWidth;
    /**
     * Becomes true once the asynchronous inflation has attached the layout and the child views are
     * looked up; bind() checks it before touching any child view.
     */
    private boolean inflated;
    /**
     * Row data last passed to bind(); its isExpand flag survives view reuse, so the five-line
     * collapse state is restored on rebind.
     */
    private ForumRowFactory.ForumRowWrap wrap;
    /**
     * False when bind() arrived before inflation finished, so bindViews() knows it still has to
     * run populate() with the stored wrap.
     */
    private boolean bound = false;
    private Context context;
    /**
     * Background applied to the body or to a nested reply while its long-press popup is open; the
     * popup's dismiss listener sets it back to transparent.
     */
    int highlightColor = 0xffe5e5e5;
    private String logTag = getClass().getSimpleName();

    public ForumReplyRow(Context context) {
        this(context, null);
    }

    public ForumReplyRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors end here, and inflation starts immediately, so the row is empty until the
     * inflater's callback runs.
     */
    public ForumReplyRow(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflateLayout(context);
    }

    /**
     * AsyncLayoutInflater builds the layout off the main thread and calls back on it, so
     * onInflated() and bindViews() run later than the constructor.
     */
    private void inflateLayout(Context context) {
        AsyncLayoutInflater inflater = new AsyncLayoutInflater(context);
        inflater.inflate(R.layout.new_forum_viewer_reply_item, this, new AsyncLayoutInflater.OnInflateFinishedListener() {
            @Override
            public void onInflateFinished(View view, int resid, ViewGroup parent) {
                onInflated(view, resid, parent);
            }
        });
    }

    /**
     * The inflater is created with this row as parent but does not attach the view itself, so it
     * is added here before bindViews() looks up the children with findViewById.
     */
    private void onInflated(View view, int resid, ViewGroup parent) {
        parent.addView(view);
        inflated = true;
        bindViews();
    }

    /**
     * Looks up the child views, installs the handlers that do not depend on the bound data, and
     * populates any data that arrived during inflation.
     */
    private void bindViews() {
        avatar = (SimpleDraweeView) findViewById(R.id.forum_viewer_reply_item_avatar);
        username = (TextView) findViewById(R.id.forum_viewer_reply_item_username);
        content = (TextView) findViewById(R.id.forum_viewer_reply_content_tv);
        likeCount = (TextView) findViewById(R.id.forum_viewer_like_count);
        time = (TextView) findViewById(R.id.forum_viewer_reply_time_tv);
        floor = (TextView) findViewById(R.id.forum_viewer_reply_item_floor);
        imageContainer = (FlowLayout) findViewById(R.id.forum_viewer_reply_image_container);
        //操作
        likeIcon = (ImageView) findViewById(R.id.forum_viewer_like_icon);
        likeAnim = (ImageView) findViewById(R.id.forum_viewer_like_anim);
        showMore = (TextView) findViewById(R.id.show_more);
        subReply = (TextView) findViewById(R.id.subReply);
        replyListContainer = (LinearLayout) findViewById(R.id.replyListContainer);

        divider = findViewById(R.id.divider);

        inflated = true;
        // Adds 10dp of extra spacing between lines of the reply body, converted to pixels with the
        // current display metrics.
        content.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                10f, getResources().getDisplayMetrics()), 1f);
        // Toggles between five lines and an effectively unlimited 999 lines, changing the label
        // between "收起" and "全文" and saving the state on the wrap so a reused row shows the same
        // state.
        showMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(wrap != null) {
                    // A maximum of exactly 5 means the body is collapsed; any other value is
                    // treated as expanded.
                    if(content.getMaxLines() == 5) {
                        content.setMaxLines(999);
                        wrap.isExpand = true;
                        showMore.setText("收起");
                    }else {
                        content.setMaxLines(5);
                        wrap.isExpand = false;
                        showMore.setText("全文");
                    }
                }
            }
        });
        // Detector for the body: a confirmed single tap replies to this floor, and a long press
        // opens the copy/report popup and highlights the body.
        GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A non-null tag other than false marks that a clickable span consumed this tap;
                // the tag is cleared and no reply is started.
                Object oTag = content.getTag();
                if(oTag != null && !oTag.equals(false)) {
                    content.setTag(null);
                }else {
                    replyToThread();
                }
                return super.onSingleTapConfirmed(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                showPopupMenu(e.getRawX(), e.getRawY());
                content.setBackgroundColor(highlightColor);
            }
        });

        // The listener returns the detector's result, so when the detector does not consume an
        // event the TextView's own handling, including the link movement method, still receives
        // it.
        content.setOnTouchListener((v, event) -> forwardTouch(gestureDetector, v, event));

        // Checking the Forum
        if (isSpecialForum()) {
            // The time label loses its 3dp left padding when the forum is the one matched in
            // isSpecialForum(); in that case populate() also leaves the floor label unset.
            time.setPadding(0, 0, 0, 0);
        } else {
            time.setPadding(DensityUtil.dip2px(3f), 0, 0, 0);
        }
        // Covers the case where bind() ran before inflation completed; a row bound after inflation
        // was already populated directly by bind().
        if(!bound && wrap != null) {
            populate(wrap);
        }
    }

    /**
     * Static helper used by the body's touch listener; it passes every event to the detector and
     * returns whether the detector handled it.
     */
    static boolean forwardTouch(GestureDetector gestureDetector, View view, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * True only when a wrap with detail info is bound and its forum id is the string "1024"; with
     * no wrap bound it returns false.
     */
    private boolean isSpecialForum() {
        boolean specialForum = false;
        if (wrap != null && wrap.detailInfo != null) {
            BbsThreadDetailInfo detailInfo = wrap.detailInfo;
            String forumId = detailInfo.getForumId();
            if (forumId != null &&
                    TextUtils.isDigitsOnly(forumId) &&
                    TextUtils.equals(forumId, "1024")) {

                specialForum = true;
            }
        }
        return specialForum;
    }

    /**
     * Starts a reply to the whole floor in whichever host activity owns the row; the quoted reply
     * id is null because no nested reply is targeted, and other contexts do nothing.
     */
    private void replyToThread() {
        BbsThreadDetailInfo detailInfo = wrap.detailInfo;
        Context context = getContext();
        if(context instanceof ForumViewerActivity) {
            ((ForumViewerActivity)context).toReply(detailInfo.getPostId(),
                    detailInfo.getAuthorid(), null, detailInfo.getAuthor());
        }else if(context instanceof ForumReplyDetailActivity) {
            ((ForumReplyDetailActivity)context).toReply(detailInfo.getPostId(),
                    detailInfo.getAuthorid(), null, detailInfo.getAuthor());
        }
    }

    /**
     * Like replyToThread(), but targets a nested reply, passing its creator id and reply id as
     * strings along with the creator's name.
     */
    private void replyToReply(ForumReply forumReply) {
        BbsThreadDetailInfo detailInfo = wrap.detailInfo;
        Context context = getContext();
        if(context instanceof ForumViewerActivity) {
            ((ForumViewerActivity)context).toReply(detailInfo.getPostId(),
                    String.valueOf(forumReply.getCreateUserId()), String.valueOf(forumReply.getReplyId()), forumReply.getcUserName());
        }else if(context instanceof ForumReplyDetailActivity) {
            ((ForumReplyDetailActivity)context).toReply(detailInfo.getPostId(),
                    String.valueOf(forumReply.getCreateUserId()), String.valueOf(forumReply.getReplyId()), forumReply.getcUserName());
        }
    }

    /**
     * Sets the content width to the display width minus 110dp, plus a 50dp minimum height; pos and
     * item are not used.
     */
    @Override
    public void initLayout(int pos, ForumRowFactory.ForumRowWrap item) {
        // Example: a 1080px display at density 3 gives 1080 - 330 = 750px for contentWidth.
        contentWidth = Device.DISPLAY_WIDTH - Coder.dip2px(110f);
        setMinimumHeight(Coder.dip2px(50f));
    }

    /**
     * Stores the item and populates right away if the layout is ready; otherwise it marks the row
     * unbound so bindViews() populates it after inflation.
     */
    @Override
    public void bind(ForumRowFactory.ForumRowWrap item) {
        this.wrap = item;
        if(inflated) {
            populate(item);
        }else {
            bound = false;
        }
    }

    /**
     * Rebuilds the whole row from item.detailInfo; it needs the child views, so it runs only after
     * inflation.
     */
    private void populate(ForumRowFactory.ForumRowWrap item) {
        bound = true;
        Context context = getContext();
        // Images and nested replies are appended by this method, so the containers are cleared
        // first to avoid duplicates when a recycled row is bound again.
        imageContainer.removeAllViews();
        replyListContainer.removeAllViews();
        // Collapse state comes from the wrap rather than the view, so each item keeps its own
        // expanded or collapsed state across recycling.
        content.setMaxLines(item.isExpand ? 999 : 5);
        showMore.setText(item.isExpand ? "收起" : "全文");
        BbsThreadDetailInfo detailInfo = item.detailInfo;
        // Loads the author's avatar at a 15dp compressed size with quality 50.
        avatar.setImageURI(ImageUtil.xmTFSCompressWithQa(detailInfo.getAvatar()
                , Coder.dip2px(15f), 50));
        final String authorName = detailInfo.getAuthor();
        boolean stringNone = TextUtils.isEmpty(authorName);
        if(stringNone) {
            username.setText(context.getString(R.string.bbs_detail_nameless));
        }else {
            SpannableStringBuilder usernameSb = RichTextUtil.getReplyItemUserName(getContext(), authorName,
                    detailInfo.getUviptype(), detailInfo.getUviplevel(), detailInfo.getAuthorgroup());
            username.setText(usernameSb);
        }

        // Goes through the content parts in order: text is appended to the body, images are
        // collected for the grid, and quoted replies add text to the body and a quote block to
        // subReplyString; other types are only logged.
        List<ThreadContent> contents = detailInfo.getThreadContent();
        List<String> images = new ArrayList<>();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        StringBuilder subReplyString = new StringBuilder();
        // A null content list leaves the body empty and adds no images or quote.
        if (contents != null) {
            for (ThreadContent threadContent : contents) {
                String type = threadContent.getType();
                // Text that is null, empty or only whitespace is skipped; other text goes through
                // the @-mention processing before being appended.
                if(TextUtils.equals(ForumRowFactory.Type.TEXT, type)) {
                    String text = threadContent.getTxt();
                    if (text != null && !TextUtils.isEmpty(text.trim())) {
                        builder.append(Utils.Essay.getAtContent(text, context));
                    }
                } else if(TextUtils.equals(ForumRowFactory.Type.IMAGE, type)) {
                    images.add(threadContent.getImg());
                } else if(TextUtils.equals(ForumRowFactory.Type.REPLY_COMMENT, type)) {
                    // A quoted reply appends its reply text to the body, then adds a formatted
                    // quote header with the quoted user's name, a newline and the quoted comment
                    // for the separate quote view.
                    builder.append(threadContent.getReply());
                    subReplyString.append(getResources()
                            .getString(R.string.forumReplyQuote
                                    , threadContent.getReplyName())).append("\n").append(threadContent.getReplyComment());
                } else {
                    if (threadContent != null) {
                        LogUtil.d(logTag, threadContent.toString());
                    }
                }
            }
        }
        // An empty quote builder hides the quote view.
        setupSubReply(subReplyString);
        //parse smiley
        content.setMovementMethod(MLLinkMovementMethod.getInstance());
        SmileyParser.setText(content, builder);
        // Smiley parsing runs first and @-mention processing is then applied to the resulting
        // text, so the body carries both kinds of spans.
        content.setText(Utils.Essay.getAtContent(content.getText(), context));
        // show the "more" toggle only when the content exceeds five lines
        content.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            // Runs once just before the next draw, when the line count is known, and removes
            // itself so later draws do not run it again.
            @Override
            public boolean onPreDraw() {
                content.getViewTreeObserver().removeOnPreDrawListener(this);
                // The "more" toggle is shown only when the body has more than five lines; five or
                // fewer hides it.
                boolean goneMore = content.getLineCount() <= 5;
                showMore.setVisibility(goneMore ? GONE : VISIBLE);
                return true;
            }
        });

        // Image sizing uses contentWidth, which initLayout() must already have set.
        bindImages(context, images);
        bindTime(detailInfo, time);

        // In the forum matched by isSpecialForum() the floor label is not set here, so it keeps
        // whatever text it already had.
        if(!isSpecialForum()) {
            floor.setText(context.getString(R.string.bbs_floor_index, detailInfo.getPosition()));
        }

        // Like count and icon come from detailInfo, which likeThread() updates after a successful
        // like, so a rebind shows the new state.
        setupLikeCount(detailInfo);
        // INVISIBLE rather than GONE keeps the last row's height the same as the others.
        divider.setVisibility(item.isLast ? INVISIBLE : VISIBLE);
        likeIcon.setOnClickListener(v -> onLikeClick(v));
        // Liked only when the like status is exactly 1; null or any other value shows the unliked
        // icon.
        boolean liked = detailInfo.getLikeStatus() != null && detailInfo.getLikeStatus() == 1;
        likeIcon.setImageResource(liked ? R.drawable.forum_like_tiny : R.drawable.forum_unlike_tiny);
        avatar.setOnClickListener(v -> onAvatarClick(detailInfo, authorName, v));
        username.setOnClickListener(v -> onUsernameClick(detailInfo, authorName, v));
        // Nested replies get one TextView each, and a "show all" link is added only when the
        // server-side reply count is larger than the number of replies included.
        List<ForumReply> replies = detailInfo.getReplyList();
        // setup the sub replies
        if(replies != null && replies.size() > 0) {
            replyListContainer.setVisibility(View.VISIBLE);
            // Example: replies holds 3 items and getReplyCount() returns 10, so three reply views
            // and one "show all" link are added.
            for (int i = 0; i < replies.size(); i++) {
                buildReplyView(replies.get(i));
            }

            // setup "ShowAllReply" view
            if (detailInfo.getReplyCount() > replies.size()) {
                // Added last, after all nested reply views.
                replyListContainer.addView(buildShowAllReplyView());
            }
        } else {
            replyListContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Ignores the view and passes the click to likeThread().
     */
    private void onLikeClick(View v) {
        likeThread();
    }

    /**
     * UsernameClick to UIHelper's userinfo.
     *
     * @see UIHelper
     */
    private void onUsernameClick(BbsThreadDetailInfo detailInfo, String authorName, View v) {
        // The avatar and the name open the same profile screen, both using the floor author's id
        // and name.
        gotoUserInfoActivity(detailInfo.getAuthorid(), authorName);
    }

    /**
     * AvatarClick to UIHelper's userinfo.
     *
     * @see UIHelper
     */
    private void onAvatarClick(BbsThreadDetailInfo detailInfo, String authorName, View v) {
        gotoUserInfoActivity(detailInfo.getAuthorid(), authorName);
    }

    /**
     * sub reply in Thread's TextView.
     */
    private void setupSubReply(StringBuilder subReplyString) {
        // Gets an empty builder when the floor has no quoted reply, and hides the view in that
        // case.
        if (subReplyString.length() == 0) {
            subReply.setVisibility(GONE);
        } else {
            subReply.setVisibility(VISIBLE);
            subReply.setMovementMethod(MLLinkMovementMethod.getInstance());
            SmileyParser.setText(subReply, subReplyString.toString());
        }
    }

    /**
     * like count of the reply.
     */
    private void setupLikeCount(BbsThreadDetailInfo detailInfo) {
        // A null or zero count hides the number with INVISIBLE, so the like icon keeps its place.
        if (detailInfo.getLikeCount() != null && detailInfo.getLikeCount() > 0) {
            likeCount.setVisibility(View.VISIBLE);
            likeCount.setText(detailInfo.getLikeCount().toString());
        } else {
            likeCount.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The Reply view of the Thread.
     *
     * @return replyText
     */
    private TextView buildReplyView(final ForumReply reply) {
        // Builds one nested-reply line: clickable user names, then the smiley-parsed message, with
        // tap-to-reply and long-press-to-copy handling; the view is also added to
        // replyListContainer here.
        TextView replyText = new TextView(getContext());
        replyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.3f);
        replyText.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f
                , getResources().getDisplayMetrics()), 1.0f);
        replyText.setTextColor(getResources().getColor(R.color.forum_main_black2));
        // The message is smiley-parsed into replyText first, and that text is read back at the end
        // and appended after the name prefix.
        SmileyParser.setText(replyText, reply.getMessage());

        //parse reply username
        final String userName = reply.getcUserName();
        // An empty replied-to name gives the form "creator：message"; otherwise
        // "creator回复target：message", with each name opening its own user's profile.
        final String replyUserName = reply.getrUserName();

        // Built in order: the prefix spans first, then the parsed message appended at the end.
        SpannableStringBuilder sb = new SpannableStringBuilder();
        // Only the creator name is shown, as a standard ClickableSpan covering the name and the
        // trailing colon.
        if (TextUtils.isEmpty(replyUserName)) {
            SpannableString userSpan = new SpannableString(userName + "：");
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Marks the tap as consumed by the span so the delayed single-tap callback
                    // clears the tag instead of also starting a reply.
                    widget.setTag(true);
                    gotoUserInfoActivity(String.valueOf(reply.getCreateUserId()), userName);
                }
            };
            userSpan.setSpan(clickableSpan, 0, userSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append(userSpan);

        } else {
            SpannableString spannableString = new SpannableString(userName);
            // Both names in the reply-to form use NoLineClickSpan with the same blue; the first
            // links to the creator id.
            NoLineClickSpan clickableSpan = new NoLineClickSpan(0xff6ba2c7) {
                @Override
                public void onClick(View widget) {
                    widget.setTag(true);
                    gotoUserInfoActivity(String.valueOf(reply.getCreateUserId()), userName);
                }
            };
            spannableString.setSpan(clickableSpan, 0, spannableString.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append(spannableString);

            // Plain, non-clickable text between the two names.
            SpannableString start = new SpannableString("回复");
            sb.append(start);

            SpannableString replySpan = new SpannableString(replyUserName + "：");
            ClickableSpan clickableSpan1 = new NoLineClickSpan(0xff6ba2c7) {
                @Override
                public void onClick(View widget) {
                    widget.setTag(true);
                    gotoUserInfoActivity(String.valueOf(reply.getRepliedUserId()), replyUserName);
                }
            };
            replySpan.setSpan(clickableSpan1, 0, replySpan.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append(replySpan);

        }
        // Appends the smiley-parsed message already set on replyText, keeping its spans after the
        // name prefix.
        sb.append(replyText.getText());
        replyText.setText(sb);

        //handler reply click
        replyText.setMovementMethod(MLLinkMovementMethod.getInstance());
        // Same tap logic as the body: a span click sets the tag first, and the confirmed single
        // tap, which fires after the double-tap timeout, sees it and skips replying.
        GestureDetector gestureDetector = new GestureDetector(getContext(),
                new GestureDetector.SimpleOnGestureListener() {

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        // A non-null tag other than false means a name span handled this tap.
                        Object oTag = replyText.getTag();
                        if(oTag != null && !oTag.equals(false)) {
                            replyText.setTag(null);
                        }else {
                            replyToReply(reply);
                        }

                        return super.onSingleTapConfirmed(e);
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        // Reuses the shared popup builder without showing it, then replaces its
                        // content with a single "复制" (copy) button 60dp wide, so this popup offers
                        // copy only, not report.
                        final PopupWindow popupWindow = buildPopupWindow(e.getRawX(), e.getRawY(), true);
                        popupWindow.setWidth(Coder.dip2px(60f));
                        TextView textView = new TextView(getContext());
                        textView.setText("复制");
                        textView.setGravity(Gravity.CENTER);
                        textView.setTextColor(Color.WHITE);
                        textView.setBackgroundResource(R.drawable.qipao3);
                        // Copies only the reply's message, without the name prefix.
                        textView.setOnClickListener(v -> onCopyReplyClick(popupWindow, reply, v));
                        popupWindow.setContentView(textView);
                        replyText.setBackgroundColor(highlightColor);
                        // Replaces the dismiss listener set by buildPopupWindow(), so dismissing
                        // clears this reply's highlight rather than the body's.
                        popupWindow.setOnDismissListener(() -> clearBackground(replyText));
                        // Positioned 48dp left of and 53dp (49 + 4) above the touch point in
                        // screen coordinates.
                        popupWindow.showAtLocation(ForumReplyRow.this, Gravity.NO_GRAVITY,
                                ((int) e.getRawX()) - Coder.dip2px(48f),
                                (int) (e.getRawY() - Coder.dip2px(49F + 4f)));
                    }

                    void onCopyReplyClick(PopupWindow popupWindow, ForumReply reply, View view) {
                        copyToClipboard(popupWindow, reply.getMessage());
                    }

                    // Sets a transparent background on the view whose highlight was set at long
                    // press.
                    void clearBackground(TextView view) {
                        view.setBackground(new ColorDrawable(Color.TRANSPARENT));
                    }
                }
        );
        // The listener returns the detector's result, so events the detector does not consume
        // still reach the TextView's movement method for span clicks.
        replyText.setOnTouchListener((v, event) -> forwardReplyTouch(gestureDetector, v, event));

        // Each reply line gets 2dp of padding above and below.
        replyListContainer.addView(replyText);
        int verticalPadding = Coder.dip2px(2f);
        replyText.setPadding(0, verticalPadding, 0, verticalPadding);
        return replyText;
    }

    /**
     * Same role as forwardTouch(), used for nested reply lines.
     */
    static boolean forwardReplyTouch(GestureDetector gestureDetector, View view, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Builds a centred blue link showing the total reply count; tapping it opens the reply detail
     * screen.
     */
    private TextView buildShowAllReplyView() {
        final BbsThreadDetailInfo detailInfo = wrap.detailInfo;
        final Context context = getContext();
        final TextView showAll = new TextView(context);
        // The string resource is formatted with the full reply count from detailInfo.
        showAll.setText(context.getResources().getString(R.string.showAllReply, detailInfo.getReplyCount()));
        showAll.setGravity(Gravity.CENTER);
        showAll.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.33f);
        showAll.setTextColor(0xff6ba2c7);
        showAll.setOnClickListener(v -> openReplyDetail(context, detailInfo, v));
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Margins are set on the same LayoutParams object after it is attached, so the 8dp top
        // margin still takes effect at layout.
        showAll.setLayoutParams(layoutParams);
        layoutParams.setMargins(0, Coder.dip2px(8f), 0, 0);
        return showAll;
    }

    /**
     * Opens the reply detail only when the host is ForumViewerActivity; in any other context the
     * click does nothing.
     */
    private static void openReplyDetail(Context context, BbsThreadDetailInfo info, View view) {
        if(context instanceof ForumViewerActivity) {
            ((ForumViewerActivity)context).toReplyDetail(info.getPostId());
        }
    }

	/* build images*/
    private void bindImages(final Context context, final List<String> images) {
        // Shows the grid only when there is at least one image, and adds one fixed-size square
        // view per URL.
        imageContainer.setVisibility(images.size() > 0 ? View.VISIBLE : View.GONE);
        if (images.size() > 0) {
            for (int i = 0; i < images.size(); i++) {
                final String img = images.get(i);
                final SimpleDraweeView imageView = new SimpleDraweeView(context);
                // Three columns: a third of contentWidth minus 3dp. Example: contentWidth 750px at
                // density 3 gives 250 - 9 = 241px squares with 9px margins on each side.
                int width = contentWidth / 3 - Coder.dip2px(3f);
                // The same value is used for width and height, so every cell is square.
                final FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(width, width);
                layoutParams.setMargins(Coder.dip2px(3f), Coder.dip2px(3f),
                        Coder.dip2px(3f), Coder.dip2px(3f));
                imageView.setLayoutParams(layoutParams);
                imageView.getHierarchy().setPlaceholderImage(R.color.forum_image_place_holder);
                imageView.setImageURI(ImageUtil.xmTFSCompressWithQa(img, width, 70));
                imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                imageContainer.addView(imageView);
                //handle image click
                final int index = i;
                // Each image captures its own index so the viewer opens on the tapped picture.
                imageView.setOnClickListener(v -> onImageClick(images, index, v));
            }
        }
    }

    /**
     * Copies the URLs into an ArrayList because the intent extra used by openPhotoViewer()
     * requires that type.
     */
    private void onImageClick(final List<String> images, int i, View v) {
        ArrayList<String> photos = new ArrayList<>();
        photos.addAll(images);
        openPhotoViewer(photos, i);
    }

    /**
     * @Description like the Reply of the Thread
     */
    private void likeThread() {
        // Returns early with a network error toast when there is no connection, before reading the
        // wrap or contacting the server.
        if (!Utils.Network.isNetWorkConnected(context)) {
            ToastUtil.show(R.string.network_error);
            return;
        }
        final BbsThreadDetailInfo detailInfo = wrap.detailInfo;
        // Casts the context to AccountActivity, so the row must be hosted by an AccountActivity
        // for liking.
        AccountActivity accountActivity = (AccountActivity) getContext();
        final String threadId = detailInfo.getThreadId();
        final String postId = detailInfo.getPostId();

        // Only a floor not yet liked (status null or not 1) is liked; an already liked floor only
        // shows the "您已赞过~" toast.
        if (detailInfo.getLikeStatus() == null || detailInfo.getLikeStatus() != 1) {
            // When checkLogin() returns false, nothing else happens in this method.
            if (accountActivity.checkLogin()) {
                // Amount added to the local like count after success, taken from the logged-in
                // user's rights.
                final int likeInteractive = LoginManager.getInstance().mBbsUserInfo.rights.likeinteractive;
                Observable<BaseResult> observable = ThreadApi.like(threadId, postId
                        , true, detailInfo.getAuthorid());
                // Results are delivered on the main thread, so the callbacks can update the icon
                // and count views directly.
                observable
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<BaseResult>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                if (e != null) {
                                    e.printStackTrace();
                                }
                                // A failed request resets the icon to unliked and shows a failure
                                // toast; detailInfo is not changed.
                                likeIcon.setImageResource(R.drawable.forum_unlike_tiny);
                                ToastUtil.show(R.string.like_failed);
                            }

                            @Override
                            public void onNext(BaseResult baseResult) {
                                handleLikeResult(baseResult);
                            }

                            public void handleLikeResult(BaseResult baseResult) {
                                // Only code 200 counts as success; any other code shows the
                                // server's message and leaves the like state unchanged.
                                if (baseResult.code == 200) {
                                    detailInfo.setLikeStatus(1);
                                    // Treats a null count as 0 before adding. Example: null count
                                    // with likeInteractive 1 gives 1; count 4 gives 5.
                                    detailInfo.setLikeCount((detailInfo.getLikeCount() == null ? 0 : detailInfo.getLikeCount()) + likeInteractive);
                                    likeIcon.setImageResource(R.drawable.forum_like_tiny);
                                    likeCount.setVisibility(View.VISIBLE);
                                    likeCount.setText(detailInfo.getLikeCount().toString());
                                } else {
                                    ToastUtil.show(baseResult.msg);
                                }

                            }
                        });
            }
        } else {
            ToastUtil.show("您已赞过~");
        }
    }

    /**
     * @return {@link PopupWindow}
     * @Description show the pop menu of the Thread
     */
    private PopupWindow showPopupMenu(float x, float y) {
        // Builds the copy/report popup for the body and shows it at the touch point.
        return buildPopupWindow(x, y, false);
    }

    /**
     * Builds a 120dp by 43dp focusable popup with copy and report actions; when noShow is true the
     * caller must show it and may replace its content.
     */
    private PopupWindow buildPopupWindow(float x, float y, boolean noShow) {
        final Context context = getContext();
        final PopupWindow popupWindow = new PopupWindow(context);
        popupWindow.setHeight(Coder.dip2px(43f));
        popupWindow.setWidth(Coder.dip2px(120f));
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Both buttons dismiss the popup through copyToClipboard() or showReportDialog().
        View parent = View.inflate(context, R.layout.forum_reply_pop_layout, null);
        parent.findViewById(R.id.copy).setOnClickListener(v -> onCopyClick(popupWindow, v));
        parent.findViewById(R.id.report).setOnClickListener(v -> onReportClick(popupWindow, v));
        // Focusable, so a touch outside dismisses the popup and the dismiss listener clears the
        // highlight.
        popupWindow.setFocusable(true);
        popupWindow.setContentView(parent);
        // Clears the body highlight that the long press set; callers that reuse the popup for
        // another view replace this listener.
        popupWindow.setOnDismissListener(() -> clearHighlight());
        // Shown 68dp left of and 53dp above the touch point in screen coordinates.
        if(!noShow) {
            popupWindow.showAtLocation(ForumReplyRow.this, Gravity.NO_GRAVITY,
                    ((int) x) - Coder.dip2px(68f), (int) (y - Coder.dip2px(49F + 4f)));
        }
        return popupWindow;
    }

    /**
     * Copies the body's current displayed text, including any mention or smiley text, as plain
     * text.
     */
    final void onCopyClick(PopupWindow popupWindow, View view) {
        copyToClipboard(popupWindow, content.getText().toString());
    }

    private void onReportClick(PopupWindow popupWindow, View view) {
        showReportDialog(popupWindow);
    }

    /**
     * Undoes the body highlight that onLongPress set.
     */
    final void clearHighlight() {
        content.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Shows a copied toast, puts the text on the clipboard with the text itself as the clip label,
     * then dismisses the popup.
     */
    private void copyToClipboard(PopupWindow popupWindow, String copiedText) {
        ToastUtil.show("已复制到剪切板");
        ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText(copiedText, copiedText));
        popupWindow.dismiss();
    }


    /**
     * @Description show the report dialog for this reply
     */
    private void showReportDialog(PopupWindow popupWindow) {

        // The report dialog gets the thread id and post id of this floor and is shown with the
        // host activity's fragment manager, which needs an AccountActivity host.
        BbsThreadDetailInfo detailInfo = wrap.detailInfo;
        ForumReportDialogFragment dialogFragment = new ForumReportDialogFragment.ForumReportDialogFragmentBuilder().setThreadId(detailInfo.getThreadId())
                .setPostId(detailInfo.getPostId()).create();
        dialogFragment.show(((AccountActivity) getContext()).getSupportFragmentManager(), "ForumReportDialog");
        popupWindow.dismiss();
    }

	/**
	 * @Description thread detail time show
	 * {@link TimeUtil#computeFromNowStr(long)}
	 */

    private void bindTime(final BbsThreadDetailInfo forumReplyItem, final TextView timeTW) {
        // A null dateline leaves the time label as it was.
        if (forumReplyItem.getDateline() != null) {
            // Passes the age in seconds and appends the channel id. Example: now at 1,000,100s and
            // a dateline of 1,000,000 passes 100 to computeFromNowStr.
            timeTW.setText(String.format("%s %s",
                    TimeUtil.computeFromNowStr(
                            ((System.currentTimeMillis() / 1000)
                                    - forumReplyItem.getDateline())), forumReplyItem.getChannelId()));
        }
    }

    /**
     * Opens the user info screen through UIHelper's plugin builder, passing the id and name in the
     * extras under "AuthorId" and "AuthorName".
     */
    public void gotoUserInfoActivity(String authorId, String authorName) {
        Bundle bundle = new Bundle();
        bundle.putString("AuthorId", authorId);
        bundle.putString("AuthorName", authorName);
        new UIHelper.PluginBuilder("200001", 2)
                .noHeader()
                .withExtBundle(bundle)
                .startActivity(getContext());
    }

    /**
     * Opens PhotoViewerActivity with the full URL list and the index of the tapped image.
     */
    private void openPhotoViewer(ArrayList<String> photos, int position) {
        Context context = getContext();
        Intent intent = new Intent(context, PhotoViewerActivity.class);
        intent.putStringArrayListExtra("ext_data_list", photos);
        intent.putExtra("ext_cur_index", position);
        intent.putExtra("ext_subject", "");
        context.startActivity(intent);
    }
}
