/*
 * Renders one feed essay as a row: the author header, dated text, an image grid, an attached card,
 * forward, reply and like counts, a follow button and a row of recommended users. The row layout
 * is inflated asynchronously in the constructor. bind stores an EssayData, and fillData writes it
 * into the views once inflation has finished; bindViews catches up on data that arrived earlier.
 * Click handlers open the essay, user pages, the photo viewer or the repost screen, or send like
 * and follow requests whose results are observed on the main thread, and callbacks compare
 * essayData with the data they started from before touching views that may have been rebound. The
 * imageWidth and imageHeight fields carry the size computed in addImageView over to the loadImage
 * call that follows it.
 */
package com.xiaomi.bbs.activity.forum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.AsyncLayoutInflater;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.AccountActivity;
import com.xiaomi.bbs.activity.ForumViewerActivity;
import com.xiaomi.bbs.activity.PhotoViewerActivity;
import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.activity.forum.model.AuthorBean;
import com.xiaomi.bbs.activity.forum.model.CardBean;
import com.xiaomi.bbs.activity.forum.model.EssayData;
import com.xiaomi.bbs.activity.forum.model.EssayRecommendUserInfo;
import com.xiaomi.bbs.activity.forum.model.FeelingBean;
import com.xiaomi.bbs.activity.forum.model.ImagesBean;
import com.xiaomi.bbs.activity.forum.widget.EssayCardWidget;
import com.xiaomi.bbs.activity.forum.widget.EssayRecommendUserCard;
import com.xiaomi.bbs.activity.forum.widget.FollowBtn;
import com.xiaomi.bbs.fragment.EssayPublishFragment;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.FansApi;
import com.xiaomi.bbs.model.api.ThreadApi;
import com.xiaomi.bbs.model.api.UserApi;
import com.xiaomi.bbs.util.DensityUtil;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.ImageUtil;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.widget.flowlayout.FlowLayout;
import com.xiaomi.bbs.widget.smiley.SmileyParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class EssayListItemView extends LinearLayout {

    private SimpleDraweeView avatar;
    FollowBtn followButton;
    private FlowLayout imageContainer;
    private TextView userName;
    private TextView forwardView;
    private TextView likeCountView;
    private TextView replyCount;
    private TextView createTime;
    private TextView deviceView;
    private TextView groupTitle;
    private TextView essayContent;
    private ImageView vipLevelIcon;
    private LinearLayout recommendUserContainer;
    private TextView showMore;
    private EssayCardWidget cardWidget;
    /**
     * Pixel size of the image most recently laid out by addImageView. loadImage reads these
     * fields, so each image's loadImage call must come right after its own addImageView call.
     */
    private double imageWidth, imageHeight;
    private int likeIconSize;
    /**
     * Side length in pixels of one multi-image grid cell: the display width minus 40dp, divided by
     * three.
     */
    private int gridItemSize;
    private int smallPadding = 0;
    private View recommendUserRow;

    /**
     * Cast to Activity and AccountActivity by the click handlers, so like, forward, follow and
     * reply taps need this view to be hosted in an AccountActivity.
     */
    Context context;
    /**
     * Read once at construction. fillData compares each post's year with this value to decide
     * whether the date shows a year.
     */
    private int currentYear;
    private EssayData essayData;
    /**
     * bindViews fills data only when this is false and essayData is set.
     */
    private boolean dataBound = false;

    /**
     * In dp. This is the bound on the longer side of a lone image, converted to pixels in
     * addImageView.
     */
    private final float maxImageSize = 183.33F;

    private SimpleDateFormat shortDateFormat = new SimpleDateFormat("MM-dd HH:mm");
    private SimpleDateFormat longDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Pixel bounds for the forward icon, applied because setCompoundDrawables draws with the
     * drawable's own bounds.
     */
    private int drawableSize = DensityUtil.dip2px(16.67F);

    /**
     * Set true in the inflation callback. Until then every view field is null, so bind only stores
     * the data.
     */
    boolean attached;

    public EssayListItemView(Context context) {
        this(context, null);
    }

    public EssayListItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EssayListItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        currentYear = Calendar.getInstance().get(Calendar.YEAR);
        smallPadding = context.getResources().getDimensionPixelOffset(R.dimen.padding_small);
        likeIconSize = DensityUtil.dip2px(16.67F);
        // AsyncLayoutInflater inflates off the main thread and delivers the callback on the main
        // thread. There the view is added, the flag is set and child views are looked up, in that
        // order, so a bind arriving in between either sees attached true with views ready, or is
        // picked up by bindViews.
        AsyncLayoutInflater asyncLayoutInflater = new AsyncLayoutInflater(context);
        asyncLayoutInflater.inflate(R.layout.news_essay_row_layout, this, (view, resid, parent) -> {
            parent.addView(view);
            attached = true;
            bindViews();
        });
    }

    /**
     * Resolves the child views of the inflated row. It must run before fillData, which
     * dereferences all of them, and it then renders any data bound while inflation was still
     * running.
     */
    final void bindViews() {
        essayContent = (TextView) findViewById(R.id.essay_content_tv);
        showMore = (TextView) findViewById(R.id.show_more);
        avatar = (SimpleDraweeView) findViewById(R.id.avatar);
        imageContainer = (FlowLayout) findViewById(R.id.imageContainer);
        userName = (TextView) findViewById(R.id.userName);
        createTime = (TextView) findViewById(R.id.essay_create_time);
        forwardView = (TextView) findViewById(R.id.essay_forward);
        replyCount = (TextView) findViewById(R.id.essay_reply_count);
        likeCountView = (TextView) findViewById(R.id.essay_like_count);
        deviceView = (TextView) findViewById(R.id.deviceView);
        groupTitle = (TextView) findViewById(R.id.grouptitle);
        cardWidget = (EssayCardWidget) findViewById(R.id.essay_card_widget);
        followButton = (FollowBtn) findViewById(R.id.followBtn);
        recommendUserRow = findViewById(R.id.recommendUserRow);
        vipLevelIcon = (ImageView) findViewById(R.id.user_vip_level);
        recommendUserContainer = (LinearLayout) findViewById(R.id.recommendUserContainer);

        if (!dataBound && essayData != null) {
            fillData(essayData);
        }
    }

    /**
     * Safe to call before inflation ends: the data is kept and rendered later by bindViews. After
     * inflation it renders at once, replacing whatever the row showed before.
     */
    public void bind(EssayData data) {
        essayData = data;
        if (attached) {
            fillData(essayData);
        } else {
            dataBound = false;
        }
    }

    /**
     * Every field is rewritten from data so that a reused row shows nothing of the previous essay.
     * The feeling bean is dereferenced at once, so data must carry one.
     */
    private void fillData(EssayData data) {
        AuthorBean author = data.getAuthor();
        FeelingBean feelingBean = data.getFeeling();
        CardBean cardBean = data.getCard();
        // The dateline is seconds since the epoch as text. For example "1500000000" becomes
        // 1500000000000 ms. Non-numeric text or values above Integer.MAX_VALUE make parseInt
        // throw.
        long timestamp = Integer.parseInt(feelingBean.getDateline()) * 1000L;
        Date date = new Date(timestamp);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        // A post from an earlier year shows its year, e.g. 2019-03-05 14:20, while one from this
        // year shows 03-05 14:20.
        if (currentYear > year) {
            createTime.setText(longDateFormat.format(date));
        } else {
            createTime.setText(shortDateFormat.format(date));
        }

        if (feelingBean.getMessage() != null && !TextUtils.isEmpty(feelingBean.getMessage())) {
            essayContent.setVisibility(VISIBLE);
            SpannableStringBuilder feelingBuilder = Utils.Essay.getAtContent(feelingBean.getMessage(), context);
            SmileyParser.getInstance();
            SmileyParser.setText(essayContent, feelingBuilder);
            // The line count is known only after layout, so it is read in a one-shot pre-draw
            // listener that removes itself before checking. More than five lines shows the
            // show-more label.
            essayContent.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    essayContent.getViewTreeObserver().removeOnPreDrawListener(this);
                    int linesCount = essayContent.getLineCount();
                    boolean shouldExpand = linesCount > 5;
                    showMore.setVisibility(shouldExpand ? View.VISIBLE : View.GONE);
                    return true;
                }
            });
        } else {
            essayContent.setVisibility(GONE);
            showMore.setVisibility(GONE);
        }
        // Set even when the text is hidden, so the handler always refers to the current feeling
        // bean.
        essayContent.setOnTouchListener((v, event) -> onContentTouch(feelingBean, v, event));

        if (author != null) {
            if (author.getUsername() != null && !TextUtils.isEmpty(author.getUsername())) {
                userName.setText(author.getUsername());
            } else {
                userName.setText("");
            }
            // URLUtil.isNetworkUrl accepts only http and https URLs. Anything else falls back to
            // the bundled empty-avatar drawable.
            if (author.getAvatar() != null && URLUtil.isNetworkUrl(author.getAvatar())) {
                avatar.setImageURI(author.getAvatar());
            } else {
                avatar.setImageURI(Utils.Resources.getDrawableUri(R.drawable.bbs_avatar_empty));
            }
            if (author.getGrouptitle() != null && !TextUtils.isEmpty(author.getGrouptitle())) {
                groupTitle.setVisibility(View.VISIBLE);
                groupTitle.setText(author.getGrouptitle());
            } else {
                groupTitle.setVisibility(View.GONE);
            }

            // The icon is looked up by resource name: a vip level of "3" resolves the drawable
            // named avatar_vip_level_3.
            if (author.getVipLevel() != null && !TextUtils.isEmpty(author.getVipLevel())) {
                String vipLevel = author.getVipLevel();
                vipLevelIcon.setVisibility(View.VISIBLE);
                vipLevelIcon.setImageResource(Utils.Resources.getDrawableId(context, "avatar_vip_level_" + vipLevel));
            } else {
                vipLevelIcon.setVisibility(View.GONE);
            }
        } else {
            userName.setText("");
            avatar.setImageURI(Utils.Resources.getDrawableUri(R.drawable.bbs_avatar_empty));
            groupTitle.setVisibility(View.GONE);
            vipLevelIcon.setVisibility(View.GONE);
        }

        if (feelingBean.getDeviceInfo() != null && !TextUtils.isEmpty(feelingBean.getDeviceInfo())) {
            deviceView.setText(feelingBean.getDeviceInfo());
        }

        Drawable forwardDrawable;
        // The icon and the enabled state both follow the forward flag, so a disabled forward
        // button also shows the greyed icon.
        if (data.isForward()) {
            forwardDrawable = getResources().getDrawable(R.drawable.share_icon);
            forwardView.setEnabled(true);
        } else {
            forwardDrawable = getResources().getDrawable(R.drawable.share_icon_unable);
            forwardView.setEnabled(false);
        }
        forwardDrawable.setBounds(0, 0, drawableSize, drawableSize);
        forwardView.setCompoundDrawables(forwardDrawable, null, null, null);

        // Zero or negative counts show the fixed label text instead of a number, and the reply
        // count below works the same way.
        if (feelingBean.getForwardTimes() <= 0) {
            forwardView.setText("转发");
        } else {

            forwardView.setText(String.valueOf(feelingBean.getForwardTimes()));
        }

        if (feelingBean.getReplies() <= 0) {
            replyCount.setText("评论");
        } else {
            replyCount.setText(String.valueOf(feelingBean.getReplies()));
        }

        // A card of type "deleted" disables the widget. innerBind is still called, with a null
        // bean as well when there is no card.
        if (cardBean != null) {
            String cardType = cardBean.getType();
            boolean disable = TextUtils.equals(cardType, "deleted");
            cardWidget.setEnabled(!disable);
        }
        cardWidget.innerBind(cardBean);

        if (feelingBean != null) {
            // Hidden first. setupImages then shows the container only when there is at least one
            // image.
            imageContainer.setVisibility(GONE);
            setupImages(feelingBean.getImages(), imageContainer);
            updateLikeStatus(feelingBean.getLikeStatus());
            replyCount.setOnClickListener(v -> UIHelper.viewEssay((Activity) context, feelingBean.getThreadId()));
            likeCountView.setOnClickListener(v -> {
                if (Utils.Network.isNetWorkConnected(context)) {
                    // The like request is sent only when the network is up and checkLogin returns
                    // true; offline it shows a network error toast.
                    if (((AccountActivity) context).checkLogin()) {
                        onClickLike(feelingBean);
                    }
                } else {
                    ToastUtil.show(R.string.network_error);
                }
            });
            // A tap anywhere else on the row opens the essay viewer. Taps on the text are consumed
            // by onContentTouch instead.
            setOnClickListener(v -> ForumViewerActivity.viewEssay(getContext(), feelingBean.getThreadId(), null, null, 0, 0));
        }

        if (author != null) {
            avatar.setOnClickListener(v -> UIHelper.gotoUserInfoActivity(getContext(), author.getMiid(), author.getUsername()));
            userName.setOnClickListener(v -> UIHelper.gotoUserInfoActivity(getContext(), author.getMiid(), author.getUsername()));
            // Follow, avatar, name and forward listeners are set only when there is an author.
            // With no author, a reused row keeps the previous row's listeners.
            followButton.setOnClickListener(v -> onFollowClick(data, author.getMiid()));
            forwardView.setOnClickListener(v -> {
                if (((AccountActivity) context).checkLogin()) {
                    openRepost(feelingBean.getThreadId(), author.getUsername(), author.getMiid());
                }
            });
        }

        // For a followed author the button stays visible only when a recommendation list exists,
        // and then acts as the toggle for the recommended-users row.
        if (isFollowed(data)) {
            followButton.setText("已关注");
            followButton.setTextColor(getResources().getColor(R.color.all9));
            followButton.setSelected(true);
            followButton.setVisibility(GONE);
            if (data.recommendInfoList == null) {
                followButton.setVisibility(GONE);
            } else {
                followButton.setVisibility(VISIBLE);
            }
        } else {
            followButton.setText("关注");
            followButton.setTextColor(getResources().getColor(R.color.appOrange));
            followButton.setSelected(false);
            followButton.setVisibility(VISIBLE);
        }

        // Also stores the list back into data and clears the previous row's cards, so the list is
        // rebuilt on each bind.
        showRecommendUsers(data, data.recommendInfoList);
    }

    // A tap on a clickable span runs that span; any other tap opens the essay.
    private boolean onContentTouch(FeelingBean feelingBean, View v, MotionEvent event) {
        int action = event.getAction();
        TextView textView = (TextView) v;
        CharSequence text = textView.getText();
        // Only the finger-up event acts, and only on spanned text. Plain text taps do nothing
        // here.
        if (text instanceof SpannedString && action == MotionEvent.ACTION_UP) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Turns the view-relative touch point into text layout coordinates by removing padding
            // and adding scroll. The layout then maps it to a line and a character offset.
            x -= textView.getTotalPaddingLeft();
            y -= textView.getTotalPaddingTop();
            x += textView.getScrollX();
            y += textView.getScrollY();
            Layout layout = textView.getLayout();
            int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            // A zero-length range at offset returns any clickable span covering that character,
            // for example an @-mention. The first one found wins.
            ClickableSpan[] spans = ((SpannedString) text).getSpans(offset, offset, ClickableSpan.class);
            if (spans.length != 0) {
                spans[0].onClick(textView);
            } else {
                UIHelper.viewEssay((Activity) context, feelingBean.getThreadId());
            }
        }
        // Returning true for every event consumes the whole gesture, so the text view's own click
        // and long-press handling never receives these touches.
        return true;
    }

    /**
     * An isFan value of -1 means not followed. Any other value, and a null author, are decided
     * here: a null author counts as not followed.
     */
    private boolean isFollowed(EssayData data) {
        return data != null && data.getAuthor() != null && data.getAuthor().getIsFan() != -1;
    }

    /**
     * For a followed author, the tap toggles the recommended-users row if a list is stored, or
     * hides the row and the button if not. Otherwise it sends a follow request. Nothing happens
     * when the network is down (a toast shows) or when checkLogin fails.
     */
    public void onFollowClick(final EssayData data, final String miId) {
        if (Utils.Network.isNetWorkConnected(context)) {
            if (((AccountActivity)context).checkLogin()) {
                if (isFollowed(data)) {
                    if (data.recommendInfoList != null) {
                        // The toggle state lives on the data, not on the view, so it survives
                        // rebinding the row.
                        data.expand = !data.expand;
                        updateExpandState(data);
                        recommendUserContainer.requestLayout();
                    } else {
                        recommendUserRow.setVisibility(GONE);
                        followButton.setVisibility(GONE);
                        followButton.hideIcon();
                    }
                } else {
                    // The loading indicator runs from subscription until the request terminates,
                    // whether it succeeds or fails. Errors are only printed.
                    FansApi.followUser(miId, "3")
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnSubscribe(() -> followButton.showLoading())
                            .doAfterTerminate(() -> followButton.hideLoading())
                            .subscribe(new Observer() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    e.printStackTrace();
                                }

                                @Override
                                public void onNext(Object o) {
                                    BaseResult result = (BaseResult) o;
                                    if (result.code == BaseResult.SUCCESS_CODE) {
                                        // The broadcast is sent whatever this row now shows, so
                                        // other rows for the same user can update too.
                                        Utils.Essay.broadcastfollowAction(context, miId, true, "essayItemRow");
                                        // The row may have been rebound to another essay while the
                                        // request ran. The button changes only if it still shows
                                        // the followed data.
                                        if (essayData == data) {
                                            followButton.setSelected(true);
                                            followButton.setText("已关注");
                                            followButton.setTextColor(getContext().getResources().getColor(R.color.all9));
                                        }
                                        // After a successful follow, users to recommend are
                                        // fetched. A response whose data is not a List is ignored.
                                        UserApi.recommendUser(miId).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
                                            @Override
                                            public void onCompleted() {

                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                e.printStackTrace();
                                            }

                                            @Override
                                            public void onNext(Object o) {
                                                final BaseResult result = (BaseResult) o;
                                                if (result.data instanceof List) {
                                                    // The row opens expanded. If the row still shows
                                                    // this data, the cards are built now; otherwise the
                                                    // list is stored on data and showRecommendUsers
                                                    // renders it at the next bind.
                                                    data.expand = true;
                                                    if (essayData == data) {
                                                        showRecommendUsers(data, (List<EssayRecommendUserInfo>) result.data);
                                                    } else {
                                                        data.recommendInfoList = (List<EssayRecommendUserInfo>) result.data;
                                                    }
                                                }
                                            }
                                        });
                                    } else {
                                        ToastUtil.show(result.msg);
                                    }
                                }
                            });
                }
            }
        } else {
            ToastUtil.show(R.string.network_error);
        }
    }

    /**
     * The button is made visible because, once a list exists, it acts as the toggle for the row.
     */
    private void updateExpandState(EssayData data) {
        followButton.setVisibility(VISIBLE);

        if (data.expand) {
            recommendUserRow.setVisibility(View.VISIBLE);
        } else {
            recommendUserRow.setVisibility(GONE);
        }
    }

    private void showRecommendUsers(EssayData data, List<EssayRecommendUserInfo> userInfoList) {
        data.recommendInfoList = userInfoList;
        recommendUserContainer.removeAllViews();

        // A null or empty list hides the row and the button's icon, and leaves the container
        // empty.
        if (userInfoList == null || userInfoList.isEmpty()) {
            recommendUserRow.setVisibility(GONE);
            followButton.hideIcon();
            return;
        } else {
            updateExpandState(data);
        }

        Resources resources = context.getResources();
        int paddingLeft = DensityUtil.dip2px(10f);
        for (int i = 0; i < userInfoList.size(); i++) {
            final EssayRecommendUserInfo item = userInfoList.get(i);
            // View.inflate with a root attaches the card to that root and returns the root, not
            // the card, so the new card is the root's last child.
            ViewGroup viewGroup = (ViewGroup) View.inflate(context, R.layout.essay_recommend_user_card, recommendUserContainer);
            EssayRecommendUserCard card = (EssayRecommendUserCard) viewGroup.getChildAt(viewGroup.getChildCount() - 1);

            int leftMargin = 0, rightMargin = 0;
            // Outer cards get padding_normal on the outside edge and inner gaps are 10dp. With
            // three users: card 0 gets padding_normal on the left, card 1 gets 10dp on the left,
            // and card 2 gets 10dp on the left and padding_normal on the right. A single user gets
            // padding_normal on both sides.
            if (i == 0) {
                leftMargin = resources.getDimensionPixelOffset(R.dimen.padding_normal);
            } else {
                leftMargin = paddingLeft;
            }

            if (i == userInfoList.size() - 1) {
                rightMargin = resources.getDimensionPixelOffset(R.dimen.padding_normal);
            } else {
                rightMargin = 0;
            }
            ((LayoutParams) card.getLayoutParams()).setMargins(leftMargin, 0, rightMargin, 0);

            card.bind(item);
            card.setOnClickListener(v -> UIHelper.gotoUserInfoActivity(getContext(), item.getMiid(), item.getUserName()));
        }
    }

    /**
     * The bundle marks the publish screen as a repost (isRT) of thread tid by the given author.
     */
    private void openRepost(String tid, String parentAuthor, String parentAuthorId) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isRT", true);
        bundle.putString("tid", tid);
        bundle.putString("parentAuthor", parentAuthor);
        bundle.putString("parentAuthorId", parentAuthorId);
        Utils.DispatchAction.toEssayFragment(context, EssayPublishFragment.class.getName(), bundle);
    }

    private void setupImages(final List<ImagesBean> images, FlowLayout imageContainer) {
        imageContainer.removeAllViews();
        if (images == null || images.isEmpty()) {
            imageContainer.setVisibility(GONE);
            return;
        } else {
            imageContainer.setVisibility(VISIBLE);
        }

        // Both branches add views the same way. addImageView picks the sizing from the list size,
        // and each view's tag holds its index.
        boolean single = images.size() == 1;

        if (single) {
            String url = images.get(0).getAttachment();
            SimpleDraweeView draweeView = new SimpleDraweeView(context);
            int index = 0;
            draweeView.setTag(index);
            addImageView(index, draweeView, imageContainer, true, images);
            loadImage(url, draweeView);
        } else {
            for (int i = 0; i < images.size(); i++) {
                String url = images.get(i).getAttachment();
                SimpleDraweeView draweeView = new SimpleDraweeView(context);
                draweeView.setTag(i);
                addImageView(i, draweeView, imageContainer, false, images);
                loadImage(url, draweeView);
            }
        }
    }

    /**
     * Sizes depend on the image count: one image is scaled to fit a square, four make a two-column
     * grid, and any other count makes a three-column grid. The result is also left in imageWidth
     * and imageHeight for loadImage, and the container's width is changed for the grid cases.
     */
    private void addImageView(int index, View view, FlowLayout imageContainer, boolean singleImage, List<ImagesBean> imagesBeans) {
        FlowLayout.LayoutParams params;

        if (imagesBeans.size() == 1) {
            ImagesBean imagesBean = imagesBeans.get(0);
            String picWidth = imagesBean.getWidth();
            String picHeight = imagesBean.getHeight();
            // The bean supplies width and height as text. Non-numeric or null values make
            // parseDouble throw.
            imageWidth = Double.parseDouble(picWidth);
            imageHeight = Double.parseDouble(picHeight);

            float size = DensityUtil.dip2px(maxImageSize);

        // The condition holds whenever either side reaches size. The longer side is then scaled to
        // size and the other keeps the ratio. With size 550px, an 1100x550 image has ratio 2 and
        // becomes 550x275. An image below size on both sides keeps its natural size.
        if (imageWidth >= size && imageHeight >= size || imageWidth >= size && imageHeight < size || (imageWidth < size && imageHeight >= size)) {
            if (imageWidth >= imageHeight) {
                double ratio = imageWidth / size;
                imageWidth = size;
                imageHeight  = imageHeight / ratio;
            } else {
                double ratio  = imageHeight / size;
                imageHeight = size;
                imageWidth = imageWidth / ratio;
            }
        }
            params = new FlowLayout.LayoutParams((int) imageWidth, (int) imageHeight);
            params.setMargins(0, smallPadding, 0, 0);
        } else if (imagesBeans.size() == 4) {
            // On a 1080px display at density 3, the cell is (1080 - 120) / 3 = 320px and the
            // container becomes 800px wide. That leaves room for two cells and a gap per row,
            // giving a 2x2 grid.
            gridItemSize = (Device.DISPLAY_WIDTH - DensityUtil.dip2px(40)) / 3;
            imageWidth = gridItemSize;
            imageHeight = gridItemSize;
            ViewGroup.LayoutParams layoutParams = this.imageContainer.getLayoutParams();
            layoutParams.width =(int) (imageWidth * 5.0 / 2);
            this.imageContainer.setLayoutParams(layoutParams);
            params = new FlowLayout.LayoutParams((int) imageWidth, (int) imageHeight);
            // Even indexes are the left column and get a gap on their right. Odd indexes get none.
            int rightMargin = (index % 2) < 1 ? smallPadding : 0;
            params.setMargins(0, smallPadding, rightMargin, 0);
        } else {
            gridItemSize = (Device.DISPLAY_WIDTH - DensityUtil.dip2px(40)) / 3;
            imageWidth = gridItemSize;
            imageHeight = gridItemSize;
            ViewGroup.LayoutParams layoutParams = this.imageContainer.getLayoutParams();
            // Full width fits three cells a row. Columns 0 and 1 get a right gap and column 2 does
            // not, e.g. index 5 gets none.
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            this.imageContainer.setLayoutParams(layoutParams);
            params = new FlowLayout.LayoutParams((int) imageWidth, (int) imageHeight);
            int rightMargin = (index % 3) < 2 ? smallPadding : 0;
            params.setMargins(0, smallPadding, rightMargin, 0);
        }

        // Each image opens the viewer on the full URL list, positioned at its own index.
        view.setOnClickListener(v -> openPhotoViewer(v.getContext(), index, getImageUrls(imagesBeans)));
        imageContainer.addView(view, params);
    }

    /**
     * Requests the image at its displayed size. The larger dimension and quality 75 are passed to
     * ImageUtil.xmTFSCompressWithQa to build the URL, and Fresco's ResizeOptions decode to the
     * same width and height.
     */
    private void loadImage(String url, SimpleDraweeView draweeView) {
        int size = (int) (imageWidth > imageHeight ? imageWidth : imageHeight);
        int quality = 75;
        Uri uri = Uri.parse(ImageUtil.xmTFSCompressWithQa(url, size, quality));
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions((int)imageWidth, (int)imageHeight))
                .setAutoRotateEnabled(true)
                .build();
        PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(draweeView.getController())
                .build();
        draweeView.setController(controller);
        draweeView.getHierarchy().setPlaceholderImage(R.color.forum_image_place_holder);
    }

    /**
     * The like is sent only when the bean is not liked yet. A liked bean shows a toast and sends
     * nothing. Errors are only printed.
     */
    public void onClickLike(FeelingBean bean) {
        if (bean != null) {
            final FeelingBean.LikeStatusBean likeStatus = bean.getLikeStatus();
            if (!likeStatus.isIsLike()) {
                ThreadApi.likeThread(bean.getThreadId())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                            }

                            @Override
                            public void onNext(Object o) {
                                BaseResult result = (BaseResult) o;
                                if (result.code == BaseResult.SUCCESS_CODE) {
                                    // The new count is broadcast, and the bean is then changed in
                                    // place, so a later bind of the same data shows the like
                                    // without a reload.
                                    Utils.Essay.broadcastLikeAction(context, bean.getThreadId(), likeStatus.getLikeCount() + 1, true);
                                    likeStatus.setIsLike(true);
                                    likeStatus.setLikeCount(likeStatus.getLikeCount() + 1);
                                    updateLikeStatus(likeStatus);
                                } else if (result.code == 502) {
                                    ToastUtil.show(result.msg);
                                    Utils.Essay.broadcastDeleteAction(context, bean.getThreadId());
                                }
                            }
                        });
            } else {
                ToastUtil.show("您已赞过~");
            }
        }
    }

    /**
     * A null status leaves the view as it is. A count of zero shows the fixed label text instead
     * of a number.
     */
    private void updateLikeStatus(FeelingBean.LikeStatusBean likeStatus) {
        if (likeStatus != null) {
            int likeCount = likeStatus.getLikeCount();
            if (likeCount == 0) {
                likeCountView.setText("赞");
            } else {
                likeCountView.setText(String.valueOf(likeCount));
            }

            boolean isLike = likeStatus.isIsLike();
            Object oldIsLiked = likeCountView.getTag();

            if (oldIsLiked == null || !oldIsLiked.equals(likeCount)) {
                likeCountView.setTag(isLike);
                Drawable likeDrawable = getLikeDrawable(isLike);
                likeCountView.setCompoundDrawables(likeDrawable, null, null, null);
            }
        }
    }

    private Drawable getLikeDrawable(boolean isLike) {
        Drawable drawable;
        if (isLike) {
            drawable = context.getResources().getDrawable(R.drawable.forum_like_big);
        } else {
            drawable = context.getResources().getDrawable(R.drawable.like_grey_big);
        }
        // setCompoundDrawables draws with these bounds, so a drawable without them would not show
        // at the intended size.
        drawable.setBounds(new Rect(0, 0, likeIconSize, likeIconSize));
        return drawable;
    }

    /**
     * Returns a new list in the same order as the beans, so the viewer's index matches the tapped
     * image. Null gives an empty list.
     */
    private ArrayList<String> getImageUrls(List<ImagesBean> imagesBeans) {
        ArrayList<String> imageUrls;
        if (imagesBeans == null) {
            imageUrls = new ArrayList<>(0);
        } else {
            imageUrls = new ArrayList<>(imagesBeans.size());
            for (ImagesBean image : imagesBeans) {
                imageUrls.add(image.getAttachment());
            }
        }
        return imageUrls;
    }

    /**
     * The photo viewer reads the URL list, the start index and an empty subject from these extras.
     */
    private void openPhotoViewer(Context context, int curIndex, ArrayList<String> imageUrls) {
        Intent intent = new Intent(context, PhotoViewerActivity.class);
        intent.putStringArrayListExtra("ext_data_list", imageUrls);
        intent.putExtra("ext_cur_index", curIndex);
        intent.putExtra("ext_subject", "");
        context.startActivity(intent);
    }

}
