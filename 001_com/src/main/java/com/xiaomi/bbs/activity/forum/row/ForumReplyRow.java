/*
 * Renders one reply of a forum thread as a list row. The layout is inflated asynchronously, and
 * the data can arrive through bind before or after that. Whichever comes last triggers renderRow,
 * which fills the avatar, name, text, images, quotes, likes and sub-replies from the wrap's detail
 * info. Taps on the reply text or on a sub-reply route to the host activity's reply composer. A
 * long press opens a menu dialog whose choice comes back through onItemSelected. Like requests go
 * through ThreadApi, are observed on the main thread, and write the result back into the shared
 * detail info.
 */
package com.xiaomi.bbs.activity.forum.row;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import com.xiaomi.bbs.activity.forum.ForumReply;
import com.xiaomi.bbs.activity.forum.ForumReplyDetailActivity;
import com.xiaomi.bbs.activity.forum.ForumRowFactory;
import com.xiaomi.bbs.activity.forum.ForumViewItem;
import com.xiaomi.bbs.activity.forum.model.BbsThreadDetailInfo;
import com.xiaomi.bbs.activity.forum.model.ThreadContent;
import com.xiaomi.bbs.base.dialog.BaseCustomDialog;
import com.xiaomi.bbs.base.dialog.DialogInfo;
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

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 新版ForumReplyRow
 */
public class ForumReplyRow extends LinearLayout implements View.OnLongClickListener, ForumViewItem,
        BaseCustomDialog.OnItemSelectedListener {

    /**
     * True once renderRow has run. bind resets it when data arrives before inflation finishes, so
     * bindViews knows it must still render.
     */
    private boolean rendered = false;

    /**
     * The constructor context. It is used for host-activity checks in renderRow and
     * createShowAllView, and for the network checks in likePost and deletePost.
     */
    Context context;
    // 长按子回复时的高亮背景色
    int highlightColor = 0xFFE5E5E5;
    /**
     * Used only to log thread content items whose type renderRow does not recognise.
     */
    private String logTag = getClass().getSimpleName();

    // ui
    private SimpleDraweeView avatar;
    private TextView username;
    private ImageView bestAnswerIcon;
    TextView replyContent;
    private TextView likeCount;
    private TextView replyTime;
    private ImageView likeIcon;
    private View likeContainer;
    private ImageView likeAnim;
    private TextView floor;
    private TextView showMore;
    private TextView subReply;
    private LinearLayout replyListContainer;
    private FlowLayout imageContainer;
    private View divider;

    /**
     * Set by initLayout to the display width minus 110dp. addImages derives thumbnail size from
     * it, so initLayout must run before a render that has images.
     */
    private int itemWidth;

    // data
    private ForumRowFactory.ForumRowWrap wrap;

    // flag
    boolean inflated;
    /**
     * Holds the menu dialog from the latest long press; each long press replaces it.
     */
    private BaseCustomDialog dialog;

    public ForumReplyRow(Context context) {
        this(context, null);
    }

    public ForumReplyRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors funnel here. Inflation only starts here and finishes later, so
     * every child view field stays null until bindViews runs.
     */
    public ForumReplyRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        AsyncLayoutInflater inflater = new AsyncLayoutInflater(context);
        // AsyncLayoutInflater inflates off the main thread and calls back on the main thread. This
        // row is passed as the parent only so layout params are generated; the view is attached by
        // hand in the callback before bindViews looks children up.
        inflater.inflate(R.layout.new_forum_viewer_reply_item, this, (view, resid, parent) -> {
            parent.addView(view);
            inflated = true;
            bindViews();
        });
    }

    /**
     * Runs once after inflation. It resolves the child views, wires the text toggle, the gestures
     * and the long press, and renders any wrap that bind stored while inflation was pending.
     */
    final void bindViews() {
        avatar = (SimpleDraweeView) findViewById(R.id.forum_viewer_reply_item_avatar);
        username = (TextView) findViewById(R.id.forum_viewer_reply_item_username);
        replyContent = (TextView) findViewById(R.id.forum_viewer_reply_content_tv);
        likeCount = (TextView) findViewById(R.id.forum_viewer_like_count);
        replyTime = (TextView) findViewById(R.id.forum_viewer_reply_time_tv);
        floor = (TextView) findViewById(R.id.forum_viewer_reply_item_floor);
        imageContainer = (FlowLayout) findViewById(R.id.forum_viewer_reply_image_container);
        likeContainer = findViewById(R.id.rlLikeIconContainer);
        likeIcon = (ImageView) findViewById(R.id.forum_viewer_like_icon);
        likeAnim = (ImageView) findViewById(R.id.forum_viewer_like_anim);
        bestAnswerIcon = (ImageView) findViewById(R.id.ivBestAnswer);
        showMore = (TextView) findViewById(R.id.show_more);
        subReply = (TextView) findViewById(R.id.subReply);
        replyListContainer = (LinearLayout) findViewById(R.id.replyListContainer);
        divider = findViewById(R.id.divider);
        inflated = true;

        // Adds 10dp of extra spacing between lines, converted to pixels for the current display.
        replyContent.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()), 1.0f);

        showMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wrap != null) {
                    // A max-line count of exactly 5 is treated as the collapsed state. Expanding
                    // sets 999 as an effectively unlimited count. The state is written into the
                    // wrap so renderRow can restore it when the row is rebound.
                    if (replyContent.getMaxLines() == 5) {
                        replyContent.setMaxLines(999);
                        wrap.isExpand = true;
                        showMore.setText("\u6536\u8d77");
                    } else {
                        replyContent.setMaxLines(5);
                        wrap.isExpand = false;
                        showMore.setText("\u5168\u6587");
                    }
                }
            }
        });

        // gesture
        GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                // A long press on the reply text opens the same menu as a long press on the whole
                // row.
                ForumReplyRow.this.onLongClick(getRootView());
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // open reply
                Object extra = replyContent.getTag();
                // A tag other than null or FALSE means the tap was already handled elsewhere.
                // Clearing it makes the next plain tap open the reply composer again.
                if (extra == null || extra.equals(Boolean.FALSE)) {
                    openReply();
                } else {
                    replyContent.setTag(null);
                }
                return super.onSingleTapConfirmed(e);
            }
        });
        // The touch listener returns the detector's own result for every event on the reply text.
        replyContent.setOnTouchListener((v, event) -> gestureDetector.onTouchEvent(event));

        // Evaluated once with whatever wrap is bound at inflation time; later binds do not redo
        // this padding. Forum 1024 gets no gap before the time, and every other forum gets 3dp.
        if (isForum1024()) {
            replyTime.setPadding(0, 0, 0, 0);
        } else {
            replyTime.setPadding(DensityUtil.dip2px(3f), 0, 0, 0);
        }

        // 绑定数据
        if (!rendered && wrap != null) {
            // Renders the wrap that bind stored before inflation completed.
            renderRow(wrap);
        }

        setOnLongClickListener(this);
    }

    /**
     * True only when the bound detail info has forum id exactly "1024"; a null wrap, null info or
     * null id gives false. For example "1024" gives true and "01024" gives false.
     */
    private boolean isForum1024() {
        // 默认不是1024
        boolean is1024Forum = false;

        if (wrap != null && wrap.detailInfo != null) {
            String fid = wrap.detailInfo.getForumId();
            if (fid != null && TextUtils.isDigitsOnly(fid) && TextUtils.equals(fid, "1024")) {
                is1024Forum = true;
            }
        }

        return is1024Forum;
    }

    private void openReply() {
        // Dereferences wrap without a check, so this needs a bound row. Hosts other than the two
        // reply-capable activities do nothing.
        BbsThreadDetailInfo data = wrap.detailInfo;
        if (data != null) {
            Context context = getContext();
            if (context instanceof ForumViewerActivity) {
                ((ForumViewerActivity) context).toReply(data.getPostId(), data.getAuthorid(), null, data.getAuthor());
            } else if (context instanceof ForumReplyDetailActivity) {
                ((ForumReplyDetailActivity) context).toReply(data.getPostId(), data.getAuthorid(), null, data.getAuthor());
            }
        }
    }

    /**
     * Like openReply, but it targets a sub-reply. The post id stays the row's, while the user id,
     * reply id and name come from the sub-reply's creator.
     */
    private void replyTo(ForumReply reply) {
        BbsThreadDetailInfo data = wrap.detailInfo;

        Context context = getContext();
        if (context instanceof ForumViewerActivity) {
            ((ForumViewerActivity) context).toReply(data.getPostId(), String.valueOf(reply.getCreateUserId()), String.valueOf(reply.getReplyId()), reply.getcUserName());
        } else if (context instanceof ForumReplyDetailActivity) {
            ((ForumReplyDetailActivity) context).toReply(data.getPostId(), String.valueOf(reply.getCreateUserId()), String.valueOf(reply.getReplyId()), reply.getcUserName());
        }
    }

    @Override
    public void initLayout(int position, ForumRowFactory.ForumRowWrap rowWrap) {
        //noinspection SuspiciousNameCombination
        itemWidth = Device.DISPLAY_WIDTH - Coder.dip2px(110f);
        // 创建的时候，setMinimumHeight一个人工估算的最小高度
        setMinimumHeight(Coder.dip2px(50f));
    }

    @Override
    public void bind(ForumRowFactory.ForumRowWrap wrap) {
        // Stores the wrap first so that bindViews can render it if inflation has not finished yet.
        this.wrap = wrap;
        if (inflated) {
            renderRow(this.wrap);
        } else {
            // 刚创建的ForumReplyRow, 异步加载先返回的bind调用
            rendered = false;
        }
    }

    /**
     * Fills every child view from the wrap. Callers must only invoke it after inflation, because
     * it touches child views directly.
     */
    private void renderRow(ForumRowFactory.ForumRowWrap rowWrap) {
        rendered = true;

        Context context = getContext();
        // 清除旧数据
        imageContainer.removeAllViews();
        replyListContainer.removeAllViews();

        // Restores the expansion state the user chose for this wrap, with the matching toggle
        // label.
        replyContent.setMaxLines(rowWrap.isExpand ? 999 : 5);
        showMore.setText(rowWrap.isExpand ? "\u6536\u8d77" : "\u5168\u6587");

        // 显示
        BbsThreadDetailInfo row = rowWrap.detailInfo;
        if (row != null) {
            // 头像 大小15dp
            avatar.setImageURI(ImageUtil.xmTFSCompressWithQa(row.getAvatar(), Coder.dip2px(15f), 50));

            // 用户名
            String authorName = row.getAuthor();
            if (TextUtils.isEmpty(authorName)) {
                username.setText(context.getString(R.string.bbs_detail_nameless));
            } else {
                SpannableStringBuilder builder = RichTextUtil.getReplyItemUserName(getContext(), authorName, row.getUviptype(), row.getUviplevel(), row.getAuthorgroup());
                username.setText(builder);
            }

            // bestAnswer
            String pid = wrap.detailInfo.getPostId();
            // The best-answer icon is only updated inside ForumViewerActivity, by comparing this
            // post id to the host's best-answer id. In other hosts it keeps its current
            // visibility.
            if (this.context instanceof ForumViewerActivity) {
                String bestAnswerPid = ((ForumViewerActivity) this.context).getBestAnswerPid();
                if (pid != null && pid.equals(bestAnswerPid)) {
                    bestAnswerIcon.setVisibility(View.VISIBLE);
                } else {
                    bestAnswerIcon.setVisibility(View.GONE);
                }
            }

            List<ThreadContent> threadContent = row.getThreadContent();
            List<String> pics = new ArrayList<>();
            SpannableStringBuilder tempTxt = new SpannableStringBuilder();
            StringBuilder replyItems = new StringBuilder();
            // Walks the content in order. Text is run through @-mention processing and appended to
            // the body, and images are collected for addImages. A reply-comment appends its reply
            // text to the body and adds a quote header, a newline and the comment to replyItems.
            // Quotes are not separated from each other, so two give
            // "headerA\ncommentAheaderB\ncommentB".
            if (threadContent != null) {
                for (ThreadContent content : threadContent) {
                    String type = content.getType();
                    if (TextUtils.equals(ForumRowFactory.Type.TEXT, type)) {
                        String txt = content.getTxt();
                        // Null and whitespace-only text parts are skipped.
                        if (txt != null && !TextUtils.isEmpty(txt.trim())) {
                            tempTxt.append(Utils.Essay.getAtContent(txt, context));
                        }
                    } else if (TextUtils.equals(ForumRowFactory.Type.IMAGE, type)) {
                        pics.add(content.getImg());
                    } else if (TextUtils.equals(ForumRowFactory.Type.REPLY_COMMENT, type)) {
                        tempTxt.append(content.getReply());
                        replyItems.append(getResources().getString(R.string.forumReplyQuote, content.getReplyName())).
                                append("\n").append(content.getReplyComment());
                    } else if (content != null) {
                        // Any content type that is not recognised is only logged.
                        LogUtil.d(logTag, content.toString());
                    }
                }
            }

            // Shows the accumulated quotes, or hides the quote view when there are none.
            setupSubReply(replyItems);

            // 内容 表情转义
            replyContent.setMovementMethod(MLLinkMovementMethod.getInstance());
            // SmileyParser replaces the text with its emoticon-converted form. The view is hidden
            // when nothing remains, for example with an image-only reply.
            SmileyParser.setText(replyContent, tempTxt);
            if (replyContent.getText() == null || TextUtils.isEmpty(replyContent.getText())) {
                replyContent.setVisibility(GONE);
            } else {
                replyContent.setVisibility(VISIBLE);
            }

            // @的内容
            replyContent.setText(Utils.Essay.getAtContent(replyContent.getText(), context));

            // 是否显示全文
            replyContent.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    // The line count is only known after layout, so the check waits for the next
                    // pre-draw. The listener removes itself so it fires once per render.
                    replyContent.getViewTreeObserver().removeOnPreDrawListener(this);
                    // 只要超过5行，显示全文
                    boolean isAllShow = replyContent.getLineCount() <= 5;
                    // The toggle appears only when the text exceeds 5 lines. For example 7 lines
                    // makes it visible and 5 lines hides it.
                    showMore.setVisibility(isAllShow ? View.GONE : View.VISIBLE);
                    return true;
                }
            });

            // 图片
            addImages(context, pics);

            // 时间
            setTimeText(row, replyTime);

            // The floor label is skipped for forum 1024, so its text stays as previously set.
            if (!isForum1024()) {
                // 楼层
                floor.setText(context.getString(R.string.bbs_floor_index, row.getPosition()));
            }

            // 赞
            setupLikeCount(row);

            // 赞的底部间隔线
            divider.setVisibility(rowWrap.isLast ? View.INVISIBLE : View.VISIBLE);

            // 设置点赞按钮点击事件监听。
            likeContainer.setOnClickListener(v -> likePost());

            // 设置点赞结果。
            boolean liked = (row.getLikeStatus() != null && row.getLikeStatus() == 1);
            // Only a like status equal to 1 counts as liked; null or any other value shows the
            // unliked icon.
            likeIcon.setImageResource(liked ? R.drawable.forum_like_tiny : R.drawable.forum_unlike_tiny);

            // 设置头像的点击事件
            // 点击头像跳转到用户信息
            avatar.setOnClickListener(v -> UIHelper.gotoUserInfoActivity(getContext(), row.getAuthorid(), authorName));
            // 点击用户名跳转到用户信息
            username.setOnClickListener(v -> UIHelper.gotoUserInfoActivity(getContext(), row.getAuthorid(), authorName));

            // 子回复
            List<ForumReply> replyLst = row.getReplyList();
            // Each server-provided sub-reply gets its own view, followed by an optional "show all"
            // entry.
            if (replyLst != null && replyLst.size() > 0) {
                replyListContainer.setVisibility(View.VISIBLE);
                for (int i = 0; i < replyLst.size(); i++) {
                    addReplyView(replyLst.get(i));
                }

                // 显示查看所有回复
                if (row.getReplyCount() > replyLst.size()) {
                    // The "show all" entry is appended when the server count exceeds the inline
                    // list. For example, a count of 8 with 3 listed adds it.
                    replyListContainer.addView(createShowAllView());
                }

            } else {
                replyListContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The quote text is plain, built by renderRow, and passed through SmileyParser for emoticons.
     */
    private void setupSubReply(StringBuilder replyItems) {
        if (replyItems.length() == 0) {
            subReply.setVisibility(View.GONE);
        } else {
            subReply.setVisibility(View.VISIBLE);
            subReply.setMovementMethod(MLLinkMovementMethod.getInstance());
            SmileyParser.setText(subReply, replyItems.toString());
        }
    }

    /**
     * A null, zero or negative count hides the number with INVISIBLE, so the icon does not shift.
     */
    private void setupLikeCount(BbsThreadDetailInfo row) {
        if (row.getLikeCount() == null || row.getLikeCount() <= 0) {
            likeCount.setVisibility(View.INVISIBLE);
        } else {
            likeCount.setVisibility(View.VISIBLE);
            likeCount.setText(row.getLikeCount().toString());
        }
    }

    /**
     * Builds one sub-reply line, adds it to the container and returns it. The clickable name label
     * is put in front of the smiley-converted message.
     */
    private TextView addReplyView(final ForumReply reply) {
        TextView replyView = new TextView(getContext());
        replyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.3f);
        replyView.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()), 1.0f);
        replyView.setTextColor(getResources().getColor(R.color.forum_main_black2));
        // The message is set first so that the converted text can be read back from the view and
        // appended after the label.
        SmileyParser.setText(replyView, reply.getMessage());

        String cUserName = reply.getcUserName();
        final String rUserName = reply.getrUserName();

        SpannableStringBuilder replyLabel = new SpannableStringBuilder();
        // Without a replied-to name, the label is the creator's name plus a separator. With one,
        // it is the creator's name, a connector, then the replied-to name and separator. Each name
        // links to its own user profile.
        if (TextUtils.isEmpty(rUserName)) {
            // 盖楼
            SpannableString username = new SpannableString(cUserName + "\uff1a");
            username.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Flags the widget so that the detector's single-tap handler skips replyTo for
                    // the same tap.
                    widget.setTag(true);
                    UIHelper.gotoUserInfoActivity(getContext(), String.valueOf(reply.getCreateUserId()), cUserName);
                }
            }, 0, username.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            replyLabel.append(username);
        } else {
            // 普通回复
            SpannableString cUserNameSP = new SpannableString(cUserName);
            cUserNameSP.setSpan(new NoLineClickSpan(0xFF6BA2C7) {
                @Override
                public void onClick(View widget) {
                    widget.setTag(true);
                    UIHelper.gotoUserInfoActivity(getContext(), String.valueOf(reply.getCreateUserId()), cUserName);
                }
            }, 0, cUserNameSP.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            replyLabel.append(cUserNameSP);
            replyLabel.append("\u56de\u590d");

            SpannableString rUserNameSP = new SpannableString(rUserName + "\uff1a");

            rUserNameSP.setSpan(new NoLineClickSpan(0xFF6BA2C7) {
                @Override
                public void onClick(View widget) {
                    widget.setTag(true);
                    UIHelper.gotoUserInfoActivity(getContext(), String.valueOf(reply.getRepliedUserId()), rUserName);
                }
            }, 0, rUserNameSP.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            replyLabel.append(rUserNameSP);
        }

        replyLabel.append(replyView.getText());
        replyView.setText(replyLabel);
        replyView.setMovementMethod(MLLinkMovementMethod.getInstance());
        // Not focusable, so the parent row keeps focus.
        replyView.setFocusable(false);

        // 长按弹出复制，单击回复
        GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                // Passing tip as true returns the popup without showing it, so its size and
                // content can be replaced first.
                final PopupWindow popupWindow = showPopupWindow(e.getRawX(), e.getRawY(), true);
                popupWindow.setWidth(Coder.dip2px(60));
                TextView btn = new TextView(getContext());
                btn.setText("\u590d\u5236");
                btn.setGravity(Gravity.CENTER);
                btn.setTextColor(Color.WHITE);
                btn.setBackgroundResource(R.drawable.qipao3);

                btn.setOnClickListener(v -> copyToClipboard(popupWindow, reply.getMessage()));
                popupWindow.setContentView(btn);

                replyView.setBackgroundColor(highlightColor);
                // This listener replaces the one showPopupWindow set, so dismissing clears this
                // sub-reply's highlight rather than the main text's background.
                popupWindow.setOnDismissListener(() -> replyView.setBackground(new ColorDrawable(Color.TRANSPARENT)));
                // Places the popup 48dp left of and 53dp above the touch point, in screen
                // coordinates.
                popupWindow.showAtLocation(ForumReplyRow.this, Gravity.NO_GRAVITY, (int) e.getRawX() - Coder.dip2px(48), (int) (e.getRawY() - Coder.dip2px(53)));
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // open reply
                Object extra = replyView.getTag();
                // Taps already consumed by a name span are skipped once; other taps reply to this
                // sub-reply.
                if (extra == null || extra.equals(Boolean.FALSE)) {
                    replyTo(reply);
                } else {
                    replyView.setTag(null);
                }
                return super.onSingleTapConfirmed(e);
            }
        });
        replyView.setOnTouchListener((v, event) -> gestureDetector.onTouchEvent(event));

        replyListContainer.addView(replyView);
        int padding = Coder.dip2px(2);
        // Adds 2dp of vertical padding to the new line, after it has been added to the container.
        replyView.setPadding(0, padding, 0, padding);
        return replyView;
    }

    /**
     * Builds the "show all replies" entry, labelled with the server's total reply count.
     */
    private TextView createShowAllView() {
        BbsThreadDetailInfo row = wrap.detailInfo;

        Context context = getContext();
        TextView showAllBtn = new TextView(context);
        showAllBtn.setText(context.getResources().getString(R.string.showAllReply, row.getReplyCount()));
        showAllBtn.setGravity(Gravity.CENTER);
        showAllBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.33f);
        showAllBtn.setTextColor(0xFF6BA2C7);
        showAllBtn.setOnClickListener(v -> {
            // Checks the network first, then casts the host to AccountActivity for the login
            // check. Only a ForumViewerActivity host opens the reply detail screen.
            if (Utils.Network.isNetWorkConnected(this.context)) {
                if (((AccountActivity) this.context).checkLogin() && context instanceof ForumViewerActivity) {
                    ((ForumViewerActivity) context).toReplyDetail(row.getPostId());
                }
            } else {
                ToastUtil.show(R.string.network_error);
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        showAllBtn.setLayoutParams(params);
        // Mutates the same params object already set on the view, so the 8dp top margin still
        // applies.
        params.setMargins(0, Coder.dip2px(8), 0, 0);

        return showAllBtn;
    }

    /**
     * Lays thumbnails out in the flow grid, or hides the grid when there are no pictures.
     */
    private void addImages(Context context, final List<String> pics) {
        imageContainer.setVisibility(pics.size() > 0 ? View.VISIBLE : View.GONE);
        if (pics.size() > 0) {
            for (int i = 0; i < pics.size(); i++) {
                String sUrl = pics.get(i);
                SimpleDraweeView img = new SimpleDraweeView(context);

                // 图片居中压缩
                int firstImgSize = itemWidth / 3 - Coder.dip2px(3);
                //noinspection SuspiciousNameCombination
                FlowLayout.LayoutParams imgParams = new FlowLayout.LayoutParams(firstImgSize, firstImgSize);
                imgParams.setMargins(Coder.dip2px(3), Coder.dip2px(3), Coder.dip2px(3), Coder.dip2px(3));
                img.setLayoutParams(imgParams);
                img.getHierarchy().setPlaceholderImage(R.color.forum_image_place_holder);
                // Requests each image compressed to the thumbnail size with quality 70,
                // center-cropped over a placeholder colour.
                img.setImageURI(ImageUtil.xmTFSCompressWithQa(sUrl, firstImgSize, 70));
                img.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);

                imageContainer.addView(img);

                final int index = i;
                // Each click copies the full list and opens the viewer at the tapped index.
                img.setOnClickListener(v -> {
                    ArrayList<String> picList = new ArrayList<>();
                    picList.addAll(pics);
                    openPhotoViewer(picList, index);
                });
            }
        }
    }

    /**
     * 赞
     */
    final void likePost() {

        // 未联网，发出提示信息。
        if (!Utils.Network.isNetWorkConnected(context)) {
            // Without a network, only a toast is shown and no request is made.
            ToastUtil.show(R.string.network_error);
            return;
        }

        // Checks run in this order: network, already liked, then login. The cast means a like
        // needs an AccountActivity host.
        final BbsThreadDetailInfo row = wrap.detailInfo;
        final AccountActivity context = (AccountActivity) getContext();
        final String tid = row.getThreadId();
        final String pid = row.getPostId();

        // 当前用户已经赞过了。
        if (row.getLikeStatus() != null && row.getLikeStatus() == 1) {
            // An already-liked post only gets a toast; no request is sent.
            ToastUtil.show("\u60a8\u5df2\u8d5e\u8fc7~");
            return;
        }

        // 当前用户未登录，无法点赞
        if (context.checkLogin()) {
            // FIXME limit 没有用
            int limit = LoginManager.getInstance().mBbsUserInfo.rights.likeinteractive;
            // Results arrive on the main thread, so the callbacks can update this row's views
            // directly.
            ThreadApi.like(tid, pid, true, row.getAuthorid())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            if (e != null) {
                                e.printStackTrace();
                            }
                            // On failure the icon is reset to unliked and a failure toast is
                            // shown.
                            likeIcon.setImageResource(R.drawable.forum_unlike_tiny);
                            ToastUtil.show(R.string.like_failed);
                        }

                        @Override
                        public void onNext(Object o) {
                            handleLikeResult((BaseResult) o);
                        }

                        public void handleLikeResult(BaseResult mResult) {
                            // On success the shared detail info is marked liked. The count is
                            // updated only when the data is an AddLikeResult; otherwise the row
                            // keeps its old count, but the broadcast still carries 0.
                            if (mResult.code == BaseResult.SUCCESS_CODE) {
                                // 更新
                                row.setLikeStatus(1);
                                int likeTotal = 0;
                                if (mResult.data instanceof ThreadApi.AddLikeResult) {
                                    likeTotal = ((ThreadApi.AddLikeResult) mResult.data).likeTotal;
                                    row.setLikeCount(likeTotal);
                                }
                                likeIcon.setImageResource(R.drawable.forum_like_tiny);
                                setupLikeCount(row);
                                ToastUtil.show(R.string.like_successed);
                                // Broadcasts the post id, the new total and the liked flag through
                                // the host context.
                                Utils.Thread.broadcastPostLikeAction(ForumReplyRow.this.context, pid, likeTotal, true);
                            } else {
                                // On a non-success code the server's message is shown as is.
                                ToastUtil.show(mResult.msg);
                            }
                        }
                    });
        }
    }

    private PopupWindow showPopup(float x, float y) {
        // Shorthand that builds the popup and shows it immediately.
        return showPopupWindow(x, y, false);
    }

    /**
     * Builds a focusable 120x43dp popup from the pop layout on a transparent background. When tip
     * is true it is returned unshown for the caller to customise. By default, dismissing it clears
     * the main text's background.
     */
    final PopupWindow showPopupWindow(float x, float y, boolean tip) {
        Context context = getContext();
        PopupWindow pop = new PopupWindow(context);
        pop.setHeight(Coder.dip2px(43));
        pop.setWidth(Coder.dip2px(120));

        pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View contentView = View.inflate(context, R.layout.forum_reply_pop_layout, null);
        pop.setFocusable(true);
        pop.setContentView(contentView);

        // 消除时恢复内容背景
        pop.setOnDismissListener(() -> replyContent.setBackgroundColor(Color.TRANSPARENT));

        // 显示在当前位置
        if (!tip) {
            // Places the popup 68dp left of and 53dp above the given screen point.
            pop.showAtLocation(ForumReplyRow.this, Gravity.NO_GRAVITY, (int) x - Coder.dip2px(68), (int) (y - Coder.dip2px(53)));
        }

        return pop;
    }

    private void copyToClipboard(PopupWindow pop, String postContent) {
        // The toast is shown before the copy. The clip's label and text are both the content, and
        // the popup is optional.
        ToastUtil.show("\u5df2\u590d\u5236\u5230\u526a\u5207\u677f");
        //获取剪贴板管理器：
        ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // 创建普通字符型ClipData
        ClipData mClipData = ClipData.newPlainText(postContent, postContent);
        // 将ClipData内容放到系统剪贴板里。
        cm.setPrimaryClip(mClipData);
        if (pop != null) {
            pop.dismiss();
        }
    }

    private void showReportDialog(PopupWindow pop) {
        // 弹窗
        BbsThreadDetailInfo data = this.wrap.detailInfo;
        // Opens the report dialog for this thread and post on the host's fragment manager, which
        // needs an AccountActivity host.
        new ForumReportDialogFragment.ForumReportDialogFragmentBuilder()
                .setThreadId(data.getThreadId())
                .setPostId(data.getPostId())
                .create().show(((AccountActivity) getContext()).getSupportFragmentManager(), "ForumReportDialog");

        if (pop != null) {
            pop.dismiss();
        }
    }

    private void deletePost(final PopupWindow pop, String pid) {
        // 网络
        if (!Utils.Network.isNetWorkConnected(context)) {
            ToastUtil.show(R.string.network_error);
        } else {
            // On success the host is cast to ForumViewerActivity and reloaded, with a toast shown
            // for either result.
            ThreadApi.deletePost(pid)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(Object o) {
                            handleDeleteResult((BaseResult) o);
                        }

                        public void handleDeleteResult(BaseResult mResult) {
                            if (mResult.code == BaseResult.SUCCESS_CODE) {
                                ToastUtil.show("\u5220\u9664\u6210\u529f");
                                ForumViewerActivity forumViewerActivity = (ForumViewerActivity) context;
                                forumViewerActivity.loadData(true);
                            } else {
                                ToastUtil.show(R.string.operation_error);
                            }

                        }
                    });
        }
        // Dismissed on both the offline and the request paths, so a non-null popup is required.
        pop.dismiss();
    }

    /**
     * Set text to display reply time.
     */
    private void setTimeText(BbsThreadDetailInfo row, TextView time) {
        // The dateline and the current time are both in seconds. For example, a dateline 259200
        // seconds ago passes 259200 to computeFromNowStr, followed by a space and the channel id.
        if (null != row.getDateline()) {
            // 3天前 版块名
            time.setText(String.format("%s %s", TimeUtil.computeFromNowStr(System.currentTimeMillis() / 1000 - row.getDateline()), row.getChannelId()));
        }
    }


    /**
     * Open Photo viewer for review picture.
     *
     * @param pics     picture urls
     * @param curIndex index of the picture shown first
     */
    private void openPhotoViewer(ArrayList<String> pics, int curIndex) {
        Context context = getContext();
        // Passes the URL list, the starting index and an empty subject under the keys the photo
        // viewer reads.
        Intent intent = new Intent(context, PhotoViewerActivity.class);
        intent.putStringArrayListExtra("ext_data_list", pics);
        intent.putExtra("ext_cur_index", curIndex);
        intent.putExtra("ext_subject", "");
        context.startActivity(intent);
    }

    /**
     * 长按回复显示菜单对话框。
     *
     * @param v 此视图
     * @return 是否被消费
     */
    @Override
    public boolean onLongClick(View v) {
        // The copy and report items are always present, built in an anonymous list subclass.
        ArrayList<DialogInfo> datas = new ArrayList<DialogInfo>() {{
            add(new DialogInfo(getContext().getString(R.string.copy)));
            add(new DialogInfo(getContext().getString(R.string.report_post)));
        }};

        // The menu item is added only when the post allows it and the host is a
        // ForumViewerActivity that allows it too.
        if (wrap != null && wrap.detailInfo != null && wrap.detailInfo.canSetBestAnswer()
                && getContext() instanceof ForumViewerActivity
                && (((ForumViewerActivity) getContext()).canSetBestAnswer())) {
            // Inserted at index 0 so that "set best answer" appears first when both the post and
            // the host allow it.
            datas.add(0, new DialogInfo(getContext().getString(R.string.set_best_answer)));
        }

        dialog = new BaseCustomDialog.Builder(getContext()).setDataList(datas).
                setCanceledOnTouchOutside(true).createMiddleDialog();
        // The callback maps clicks on the dialog back to onItemSelected on this row.
        dialog.setOnItemClickListener(new BaseCustomDialog.MenuOnItemClickCallBack(datas, this, dialog));
        dialog.show();
        // Returns true so the long press is consumed.
        return true;
    }

    /**
     * 菜单项选中回调
     *
     * @param dataList 菜单项
     * @param position 选中位置
     */
    @Override
    public void onItemSelected(List<DialogInfo> dataList, int position) {
        // Items are matched by their label text, not their position, so inserting the best-answer
        // item does not shift any action.
        DialogInfo info = dataList.get(position);
        String infoString = info.getInfo();
        if (getContext().getString(R.string.set_best_answer).equals(infoString)) {
            setBestAnswer();
        } else if (getContext().getString(R.string.copy).equals(infoString)) {
            // Copies the displayed text as plain text, after smiley and @-mention processing.
            copyToClipboard(null, replyContent.getText().toString());
        } else if (getContext().getString(R.string.report_post).equals(infoString)) {
            showReportDialog(null);
        }
    }

    private void setBestAnswer() {
        // Checks both conditions again before acting, and passes a weak reference so the host can
        // reach this row without keeping it from garbage collection.
        if (wrap.detailInfo.canSetBestAnswer() && getContext() instanceof ForumViewerActivity) {
            String pid = wrap.detailInfo.getPostId();
            WeakReference<ForumReplyRow> weakReference = new WeakReference<ForumReplyRow>(this);
            ((ForumViewerActivity) getContext()).setBestAnswer(pid, weakReference);
        }
    }
}
