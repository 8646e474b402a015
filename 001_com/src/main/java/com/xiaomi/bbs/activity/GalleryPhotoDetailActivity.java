/*
 * Shows one gallery photo at full display width with its author, description, exif line, the
 * author's other photos and a paged comment list, and lets the user like, reply to, share or save
 * it. showDetail puts the photo URL, size, pid and optional low-res URL into the intent, and
 * onCreate reads them back and loads the image into the layout's photo view. The list and its
 * header views come from initListView, called either at once or after a shared-element enter
 * transition ends. fillDetail fills those views only once both they and the first detail response
 * exist, so whichever of the two arrives last triggers the fill. Comments load page by page
 * through loadDetail, which shares the loading, hasMore and page fields with the scroll listener
 * and the reply handler.
 */
package com.xiaomi.bbs.activity;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.app.SharedElementCallback;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.URLUtil;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.adapter.BaseDataAdapter;
import com.xiaomi.bbs.adapter.GalleryCommentsAdapter;
import com.xiaomi.bbs.attachment.AttachmentUtil;
import com.xiaomi.bbs.fragment.GalleryFragment;
import com.xiaomi.bbs.model.BaseMenuEntity;
import com.xiaomi.bbs.model.GalleryPhotoDetail;
import com.xiaomi.bbs.model.api.ApiManager;
import com.xiaomi.bbs.model.api.GalleryApi;
import com.xiaomi.bbs.util.Coder;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.ImageUtil;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.widget.SharePopupWindow;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GalleryPhotoDetailActivity extends MiThemeActivity {


    String TAG = GalleryPhotoDetailActivity.class.getSimpleName();

    /**
     * Both sizes are -1 when the intent carried none, which adjustPhotoSize treats as an unknown
     * size.
     */
    private int photoWidth;
    private int photoHeight;
    private SimpleDraweeView avatarView;
    private View showMoreView;
    private View moreButtonView;
    private View headerView;
    private ListView listView;
    private TextView nameView;
    private View userContainer;
    private TextView commentCountView;
    private View emptyView;
    private TextView descView;
    private LinearLayout otherPhotoContainer;
    private TextView exifView;
    private ListView menuListView;
    /**
     * Holds the first detail response and stays null until it arrives. Later pages only replace or
     * extend its comment list, so its author, counts and exif stay as first loaded.
     */
    GalleryPhotoDetail photoDetail;
    TextView likeCountView;
    private Handler handler = new Handler();
    ImageView likeButton;
    /**
     * Set from the like-list response, or set at once when the user taps like. Once it is true,
     * the like button ignores further taps.
     */
    boolean liked;
    String photoUri;
    private View containerView;
    private TextView createTimeView;
    EditText replyEdit;
    View submitView;
    ProgressDialog progressDialog;
    SharePopupWindow sharePopup;
    /**
     * Is -1 if the intent had no pid. It keys every API call and the lookup in the like-list map.
     */
    int photoPid;
    private String smallUri;
    private View titleBar;
    /**
     * When true, finish swaps in a slide-out-to-bottom exit animation.
     */
    private boolean customExit = false;

    private GalleryCommentsAdapter commentsAdapter;

    /**
     * Without transition options the custom exit defaults to on, so a plain launch leaves by
     * sliding down. A launch with options defaults to off and leaves through the transition
     * instead.
     */
    public static void showDetail(Context context, String photoUrl, int width, int height,
                                  int pid, String smallUrl, Bundle options) {
        showDetail(context, photoUrl, width, height, pid, smallUrl, options, options == null);
    }

    /**
     * The transition extra records whether options were given, and onCreate uses it to choose the
     * shared-element path. The options bundle goes to startActivity unchanged, and null means a
     * plain launch.
     */
    public static void showDetail(Context context, String photoUrl, int width, int height, int pid,
                                  String smallUrl, Bundle options, boolean customExit) {
        Intent intent = new Intent(context, GalleryPhotoDetailActivity.class);
        intent.putExtra("uri", photoUrl);
        intent.putExtra("smallUri", smallUrl);
        intent.putExtra("w", width);
        intent.putExtra("h", height);
        intent.putExtra("pid", pid);
        intent.putExtra("transition", options != null);
        intent.putExtra("customExit", customExit);
        context.startActivity(intent, options);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucent_2(false);
        // The keyboard starts hidden, and the window resizes when it opens so the reply box stays
        // in view above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.gallery_photo_detail);
        // Top padding of the status bar height keeps the content below the status bar.
        findViewById(R.id.root_view).setPadding(0, Device.STATUS_BAR_HEIGHT, 0, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            tintManager.setTintColor(Color.BLACK);
        }
        titleBar = findViewById(R.id.title_bar);
        Intent intent = getIntent();

        photoUri = intent.getStringExtra("uri");
        photoWidth = intent.getIntExtra("w", -1);
        photoHeight = intent.getIntExtra("h", -1);
        photoPid = intent.getIntExtra("pid", -1);
        boolean transition = intent.getBooleanExtra("transition", false);
        customExit = intent.getBooleanExtra("customExit", false);
        smallUri = intent.getStringExtra("smallUri");
        playEnterAnimation(transition);

        // This is the layout's photo view, which the shared-element transition lands on.
        // initListView later makes a second view with the same id and transition name as the
        // list's first header.
        SimpleDraweeView draweeView = (SimpleDraweeView) findViewById(R.id.photo);
        adjustPhotoSize(photoWidth, photoHeight, draweeView);
        // Asks for the photo scaled to the display width at quality 75. initListView and the share
        // handler build the same request, and the share handler finds the cached file only while
        // all three keep identical arguments.
        final PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                .setImageRequest(ImageRequest.fromUri(ImageUtil
                        .xmTFSCompressWithQa(photoUri, Device.DISPLAY_WIDTH, 75)));
        // The small image shows while the full one loads, but only for an http or https URL. The
        // null that fillOtherPhotos passes skips it.
        if (URLUtil.isNetworkUrl(smallUri)) {
            builder.setLowResImageRequest(ImageRequest.fromUri(smallUri));
        }
        draweeView.setController(builder.build());

        // On Lollipop and later with a transition, the cover and list wait until the enter
        // transition ends. Otherwise the cover goes away and the list is built at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && transition) {
            setupSharedElementTransition();
        } else {
            ViewGroup cover = (ViewGroup) findViewById(R.id.cover);
            cover.setVisibility(View.GONE);
            initListView();
        }

        // The paging fields still hold their initial values here (not loading, more available), so
        // this first request always goes out.
        loadDetail(1);

        // get like list
        ArrayList<Integer> pidList = new ArrayList<>();
        pidList.add(photoPid);
        GalleryApi.likeList(pidList)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // The data is expected as a map from the pid, as a string, to an Integer flag,
                    // where 1 means liked. For pid 42 the key is "42". Any other shape leaves
                    // liked false.
                    if (result.data instanceof Map) {
                        Integer likeState = (Integer) ((Map) result.data).get("" + photoPid);
                        if (likeState != null) {
                            liked = likeState.intValue() == 1;
                            // likeButton is null until initListView runs. initListView reads liked
                            // when it binds the button, so an early answer still shows.
                            if (likeButton != null) {
                                likeButton.setImageResource(liked ? R.drawable.gallery_detail_like
                                        : R.drawable.gallery_detail_unlike);
                            }
                        }
                    }
                }, Throwable::printStackTrace);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs again when the user comes back to this screen, once the first detail and the views
        // both exist. It rebinds the texts, the other-photo row and the reply handler.
        if (photoDetail != null && nameView != null) {
            fillDetail();
        }
    }

    /**
     * These fields are shared by loadDetail, the scroll listener and the reply handler. loading
     * blocks overlapping requests, page is the next page to ask for, and hasMore turns false after
     * a short page.
     */
    boolean loading = false;
    int page = 1;
    boolean hasMore = true;

    /**
     * Does nothing while a request is in flight or after the last page came back short. Inside the
     * callback, page is the parameter that was requested, while this.page is the field that is
     * advanced for the next call.
     */
    private void loadDetail(int page) {
        if (!loading && hasMore) {
            this.page = page;
            GalleryApi.detail(this.page, photoPid)
                    .doOnSubscribe(() -> loading = true)
                    .doOnCompleted(() -> loading = false)
                    .doOnError(e -> loading = false)
                    .map(result -> result.data)
                    .cast(GalleryPhotoDetail.class)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(detail -> {
                        List<GalleryPhotoDetail.Comment> comments = detail.getComments();
                        if (comments != null) {
                            // a full page of 10 comments means more may follow
                            hasMore = comments.size() == 10;
                            // For example, 10 comments on page 2 keep hasMore set and move page to
                            // 3, while 7 comments end paging.
                            if (hasMore) {
                                this.page++;
                            }
                        } else {
                            hasMore = false;
                        }
                        // The first response becomes the shown detail. Later responses only
                        // bring their comments to it, and every other field from them is dropped:
                        // page 1 again (after a reply) replaces the comments, a later page adds
                        // to them.
                        if (photoDetail == null) {
                            photoDetail = detail;
                            fillDetail();
                        } else if (page == 1) {
                            photoDetail.setComments(comments);
                            refreshComments();
                        } else if (comments != null) {
                            // Appends to the list object held by the first detail, and
                            // refreshComments hands that same list to the adapter.
                            photoDetail.getComments().addAll(comments);
                            refreshComments();
                        }
                    }, Throwable::printStackTrace);
        }
    }

    private void playEnterAnimation(boolean transition) {
        if (transition) {
            // Slides the title bar down from one own-height above its place over 300 ms. This runs
            // only when the activity opened with transition options.
            TranslateAnimation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0);
            animation.setDuration(300);
            titleBar.startAnimation(animation);
        }
    }

    /**
     * Returns without effect until both photoDetail and the views from initListView exist. It
     * reads the author, detail and exif with no null checks, so the response must carry all three.
     */
    final void fillDetail() {
        if (photoDetail != null && nameView != null) {
            nameView.setText(photoDetail.getAuthor().author);
            descView.setText(photoDetail.getDetail().desc);
            avatarView.setImageURI(Uri.parse(photoDetail.getAuthor().avatar));
            userContainer.setOnClickListener(view -> openAuthorPage(view.getContext()));
            refreshComments();
            // The like count arrives as text, and the like handler later parses it with
            // Integer.parseInt, so it must hold digits.
            likeCountView.setText(photoDetail.getDetail().like);
            showMoreView.setOnClickListener(view -> openAuthorPage(view.getContext()));
            GalleryPhotoDetail.Exif exif = photoDetail.getExif();
            // For example, type X, focus 26, aperture 1.8, shutter 1/50 and iso 100 give "X , 26mm
            // | f/1.8 | 1/50s | ISO100". iso must be an integer type for %d.
            String exifStr = String.format("%s , %smm  | f/%s | %ss | ISO%d",
                    "" + exif.type, exif.focus, exif.aperture, exif.shutter, exif.iso);
            SpannableString exifSpan = new SpannableString(exifStr);
            // The link covers only the leading type text, which the format puts first. shopUrl may
            // be a web URL or a JSON board description, and LinkSpan handles both.
            if (!TextUtils.isEmpty(exif.shopUrl) && !TextUtils.isEmpty(exif.type)) {
                exifSpan.setSpan(new LinkSpan(exif.shopUrl), 0, exif.type.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Without LinkMovementMethod the TextView would not pass taps to the span.
                exifView.setMovementMethod(LinkMovementMethod.getInstance());
            }
            exifView.setText(exifSpan);
            fillOtherPhotos();
            hideCover();
            SimpleDateFormat pattern = new SimpleDateFormat("yyyy.MM.dd");
            // dateline is in seconds. Multiplying by the long 1000L turns it into milliseconds in
            // long arithmetic, so the product does not overflow int.
            createTimeView.setText(pattern.format(new Date(photoDetail.getDetail().dateline * 1000L)));

            replyEdit = (EditText) findViewById(R.id.gallery_photo_detail_reply);
            submitView = findViewById(R.id.gallery_photo_detail_submit);
            // Trimmed empty text only shows a toast. Otherwise the reply is sent only after
            // checkLogin on the hosting activity passes.
            submitView.setOnClickListener(view -> {
                String content = replyEdit.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.show("\u8bf7\u8f93\u5165\u56de\u590d\u5185\u5bb9");
                } else if (((AccountActivity) view.getContext()).checkLogin()) {
                    GalleryApi.sendReply(content, photoPid)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(result -> {
                                LogUtil.d(TAG, "replyResult:" + result);
                                if (result != null) {
                                    ToastUtil.show(result.msg);
                                }
                                // On success the keyboard hides and the box clears. commentAdded
                                // makes the shown count one higher, and hasMore is reset so page 1
                                // reloads and replaces the comment list. If another page request
                                // is still in flight, loadDetail(1) returns without reloading.
                                Utils.SoftInput.hide(this, submitView.getWindowToken());
                                replyEdit.setText("");
                                commentAdded = true;
                                hasMore = true;
                                loadDetail(1);
                            }, e -> {
                                e.printStackTrace();
                                ToastUtil.show(e.getMessage());
                            });
                }
            });
        }
    }

    /**
     * Builds a row of thumbnails 83dp tall, each scaled to keep its aspect ratio, with 6dp padding
     * on each side. For example, if dip2px gives 249 for 83 and 18 for 6, a 400x300 photo gets
     * width 249/300*400 = 332 and a view 368 wide.
     */
    private void fillOtherPhotos() {
        // Clears the row first, because fillDetail can run again from onResume and would otherwise
        // add duplicates.
        otherPhotoContainer.removeAllViews();
        List<GalleryPhotoDetail.Pic> otherList = photoDetail.getOther();
        if (otherList != null && otherList.isEmpty() == false) {
            int height = 83;
            float itemHeight = (float) Coder.dip2px(height);
            int padding = Coder.dip2px(6.0f);
            Context context = this;
            for (GalleryPhotoDetail.Pic pic : otherList) {
                SimpleDraweeView draweeView = new SimpleDraweeView(context);
                draweeView.setPadding(padding, 0, padding, 0);
                int width = (int) ((itemHeight / (float) pic.height) * pic.width);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width + padding * 2,
                        (int) itemHeight);
                otherPhotoContainer.addView(draweeView, params);
                // Each thumbnail is requested at its computed width rather than at full size.
                draweeView.setImageURI(Uri.parse(ImageUtil.xmTFSCompressWithQa(pic.src, width, 75)));
                // A tap opens another detail screen with no small image, no transition and no
                // custom exit.
                draweeView.setOnClickListener(view -> showDetail(view.getContext(), pic.src, pic.width,
                        pic.height, pic.pid, null, null, false));
            }
        } else {
            // With no other photos, the button that leads to more of them is hidden.
            moreButtonView.setVisibility(View.GONE);
        }
    }

    /**
     * Set by a successful reply and consumed by the next refreshComments.
     */
    boolean commentAdded;

    /**
     * Toggles between the comment count and the empty view, hands the list to the adapter and
     * shows the count. The count comes from the first detail and reloads never update it, so a
     * reply just posted is added by hand once. For example, a server count of 5 shows as 6.
     */
    final void refreshComments() {
        List<GalleryPhotoDetail.Comment> commentList = photoDetail.getComments();
        if (commentList == null || commentList.size() == 0) {
            commentCountView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            commentCountView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }

        int reply = photoDetail.getDetail().comment;
        if (commentAdded) {
            commentAdded = false;
            reply += 1;
        }

        commentsAdapter.updateData(commentList);

        commentCountView.setText(getString(R.string.gallery_reply_count, reply));
    }

    private void openAuthorPage(Context context) {
        // Uses the given context only to build the intent, and starts the author page with this
        // activity.
        Intent intent = new Intent(context, GalleryAuthorPage.class);
        intent.putExtra("authorId", photoDetail.getAuthor().authorid);
        startActivity(intent);
    }

    /**
     * Sets the cover gone and attaches a 300 ms fade from opaque to clear.
     */
    private void hideCover() {
        ViewGroup cover = (ViewGroup) findViewById(R.id.cover);
        cover.setVisibility(View.GONE);
        AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setDuration(300);
        cover.setAnimation(animation);
    }

    /**
     * Runs once, either from onCreate or after the enter transition. It builds the list with the
     * photo as the first header, the info panel as the second, comment rows after them and a blank
     * footer. It then looks up the header views and wires the close button, the like button and
     * paging on scroll.
     */
    private void initListView() {
        initPopupMenu();
        listView = (ListView) findViewById(R.id.list_view);
        listView.setVisibility(View.VISIBLE);
        headerView = LayoutInflater.from(this).inflate(R.layout.gallery_photo_detail_header, null);

        SimpleDraweeView photoView = new SimpleDraweeView(this);
        photoView.setId(R.id.photo);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            photoView.setTransitionName("photo");
        }
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        // The layout params must be set before adjustPhotoSize, which reads and changes them.
        photoView.setLayoutParams(layoutParams);
        adjustPhotoSize(photoWidth, photoHeight, photoView);
        final PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                .setImageRequest(ImageRequest.fromUri(ImageUtil
                        .xmTFSCompressWithQa(photoUri, Device.DISPLAY_WIDTH, 75)));
        if (URLUtil.isHttpsUrl(smallUri)) {
            builder.setLowResImageRequest(ImageRequest.fromUri(smallUri));
        }
        photoView.setController(builder.build());

        // Adding order fixes the positions: the photo is at 0 and the info panel is at 1.
        listView.addHeaderView(photoView);
        listView.addHeaderView(headerView);

        View mListViewFooterView = new View(this);
        mListViewFooterView.setLayoutParams(new AbsListView.LayoutParams(
                -1, Coder.dip2px(60.0F)));
        listView.addFooterView(mListViewFooterView);

        commentsAdapter = new GalleryCommentsAdapter(this);
        listView.setAdapter(commentsAdapter);

        emptyView = headerView.findViewById(R.id.empty);
        descView = (TextView) findViewById(R.id.desc);

        // The listener removes itself before finish, so a second tap during the exit cannot call
        // finish again.
        findViewById(R.id.close).setOnClickListener(view -> {
            view.setOnClickListener(null);
            finish();
        });
        nameView = (TextView) findViewById(R.id.name);
        avatarView = (SimpleDraweeView) findViewById(R.id.avatar);
        userContainer = findViewById(R.id.user_container);
        moreButtonView = findViewById(R.id.more_photo);
        commentCountView = (TextView) findViewById(R.id.comment_count);
        likeCountView = (TextView) findViewById(R.id.like_count);
        exifView = (TextView) findViewById(R.id.exif);
        otherPhotoContainer = (LinearLayout) findViewById(R.id.other_photo_content);
        showMoreView = findViewById(R.id.show_more);
        containerView = findViewById(R.id.gallery_photo_detail_container);
        createTimeView = (TextView) findViewById(R.id.create_time);
        likeButton = (ImageView) findViewById(R.id.like);
        // liked may already hold the answer from the like-list request that onCreate started.
        likeButton.setImageResource(liked ? R.drawable.gallery_detail_like : R.drawable.gallery_detail_unlike);
        // Acts only on a photo not yet liked, and only after checkLogin. The button turns to liked
        // before the request and stays liked even if the server does not answer with code 200.
        likeButton.setOnClickListener(view -> {
            if (((AccountActivity) view.getContext()).checkLogin() && !liked) {
                liked = true;
                likeButton.setImageResource(R.drawable.gallery_detail_like);
                GalleryApi.like(photoPid)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(result -> {
                            // On code 200 it shows the first detail's like count plus one, so "12"
                            // becomes 13. It also sends the pid and the new count as a local
                            // broadcast under GalleryFragment.UPDATE_LIKE_COUNT.
                            if (result.data instanceof Map
                                    && "200".equals((String) ((Map) result.data).get("code"))) {
                                int likeCount = Integer.parseInt(photoDetail.getDetail().like);
                                int newCount = likeCount + 1;
                                likeCountView.setText("" + newCount);
                                Intent intent = new Intent(GalleryFragment.UPDATE_LIKE_COUNT);
                                intent.putExtra(GalleryFragment.GALLERY_PID, photoPid);
                                intent.putExtra(GalleryFragment.UPDATE_LIKE_COUNT, newCount);
                                LocalBroadcastManager.getInstance(view.getContext()).sendBroadcast(intent);
                            }
                        }, Throwable::printStackTrace);
            }
        });

        listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
            }
        });


        // Loads the next page when scrolling stops with the last adapter position in view.
        // Positions count headers and the footer: with 2 headers, 10 comments and 1 footer,
        // totalItemCount is 13, so the load fires when the last visible position is 12.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            int lastVisibleItem;
            int totalItemCount;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                if (lastVisibleItem + 1 == totalItemCount
                        && scrollState == SCROLL_STATE_IDLE) {
                    // Passes the field page, which is already advanced. loadDetail still checks
                    // loading and hasMore.
                    loadDetail(page);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                lastVisibleItem = view.getLastVisiblePosition();
                this.totalItemCount = totalItemCount;
                if (commentCountView != null) {
                }
            }
        });
    }

    /**
     * The first end callback comes with the enter transition. After 600 ms it builds the list and
     * fills in whatever detail has arrived. Any later end callback slides the title bar up out of
     * view, keeps it there, and swaps in an empty callback so later events do nothing.
     */
    @TargetApi(21)
    private void setupSharedElementTransition() {
        setEnterSharedElementCallback(new SharedElementCallback() {
            boolean firstEnd = false;

            @Override
            public void onSharedElementEnd(List<String> sharedElementNames, List<View> sharedElements,
                                           List<View> sharedElementSnapshots) {
                super.onSharedElementEnd(sharedElementNames, sharedElements, sharedElementSnapshots);
                if (!firstEnd) {
                    firstEnd = true;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            initListView();
                            fillDetail();
                        }
                    }, 600);
                } else {
                    final View viewById = findViewById(R.id.title_bar);
                    TranslateAnimation animation = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                            Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1f);
                    animation.setDuration(300);
                    animation.setFillEnabled(true);
                    // Fill-after keeps the title bar at its end position instead of snapping back
                    // when the animation ends.
                    animation.setFillAfter(true);
                    viewById.startAnimation(animation);
                    // replace with a no-op callback
                    setEnterSharedElementCallback(new SharedElementCallback() {
                    });
                }
            }
        });
    }


    /**
     * Sets the view to full display width. When the size is known, the height keeps the photo's
     * aspect ratio: on a 1080-wide display a 4000x3000 photo gives ratio 0.27 and height 810. With
     * -1 for either side the height wraps the content. The view must already have layout params.
     */
    private void adjustPhotoSize(float width, float height, SimpleDraweeView photoView) {
        if (width == -1 || height == -1) {
            ViewGroup.LayoutParams params = photoView.getLayoutParams();
            params.width = Device.DISPLAY_WIDTH;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            photoView.setScaleType(ImageView.ScaleType.FIT_START);
        } else {
            float ratio = Device.DISPLAY_WIDTH / width;
            float ratioY = Device.DISPLAY_HEIGHT / height;
            ViewGroup.LayoutParams params = photoView.getLayoutParams();
            params.width = Device.DISPLAY_WIDTH;
            params.height = (int) (height * ratio);
            photoView.setScaleType(ImageView.ScaleType.FIT_START);
        }
    }

    private void layoutBottomPanel() {
        int bottom = containerView.getBottom();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            bottom += Device.STATUS_BAR_HEIGHT;
        }
        if (bottom >= Device.DISPLAY_HEIGHT) {
            int height = headerView.getBottom();
            height += getResources().getDimensionPixelSize(R.dimen.title_bar_height)
                    + Device.STATUS_BAR_HEIGHT;

            int overflow = height + containerView.getHeight() - Device.DISPLAY_HEIGHT;
            containerView.setVisibility(height > Device.DISPLAY_HEIGHT ? View.INVISIBLE : View.VISIBLE);
            if (overflow > 0) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    height -= Device.STATUS_BAR_HEIGHT;
                }
                containerView.layout(0, height, Device.DISPLAY_WIDTH, containerView.getHeight() + height);
                containerView.setVisibility(View.VISIBLE);
            } else {
                height = Device.DISPLAY_HEIGHT - containerView.getHeight();
                bottom = Device.DISPLAY_HEIGHT;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    height -= Device.STATUS_BAR_HEIGHT;
                    bottom -= Device.STATUS_BAR_HEIGHT;
                }
                containerView.layout(0, height, Device.DISPLAY_WIDTH, bottom);
            }
            containerView.invalidate();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Calling overridePendingTransition right after super.finish replaces the exit animation.
        // The screen below gets none, and this one slides out to the bottom.
        if (customExit) {
            overridePendingTransition(0, R.anim.slide_out_to_bottom);
        }
    }

    PopupWindow menuPopup;
    private MenuAdapter menuAdapter;

    /**
     * Builds the drop-down menu from getMenuItems and toggles it from the more button. Choosing an
     * item closes the menu and acts on the item's name.
     */
    private void initPopupMenu() {
        ArrayList<BaseMenuEntity> entities = getMenuItems();
        if (entities == null) {
            LogUtil.w(TAG, "NO popupWindows list strings set.");
            return;
        }
        menuPopup = new PopupWindow(this);
        menuPopup.setWidth(getResources().getDimensionPixelSize(R.dimen.menu_item_width));
        // -2 is WRAP_CONTENT, so the height follows the number of rows.
        menuPopup.setHeight(-2);

        View contentView = getLayoutInflater().inflate(R.layout.view_menu_popup, null);
        contentView.setBackgroundColor(Color.parseColor("#313131"));

        menuPopup.setContentView(contentView);

        menuPopup.setFocusable(true);
        menuListView = (ListView) contentView.findViewById(R.id.menu_popup_listview);
        menuAdapter = new MenuAdapter(this);
        menuListView.setAdapter(menuAdapter);
        menuAdapter.updateData(getMenuItems());

        // Each tap toggles the menu, which shows 10dp left of and 5dp above the button's lower
        // edge.
        findViewById(R.id.more).setOnClickListener(view -> {
            if (menuPopup != null) {
                if (!menuPopup.isShowing()) {
                    menuPopup.showAsDropDown(view, Coder.dip2px(-10.0F), Coder.dip2px(-5.0F));
                } else {
                    menuPopup.dismiss();
                }
            }
        });
        sharePopup = new SharePopupWindow();
        menuListView.setOnItemClickListener((parent, view, position, id) -> {
            menuPopup.dismiss();
            // Looks up the tapped entry by position in a fresh getMenuItems list. It matches the
            // adapter because both come from the same builder.
            String name = getMenuItems().get(position).getName();
            if (TextUtils.equals(getString(R.string.menu_share), name)) {
                // Sharing needs the first detail for its text, and opens only if the share dialog
                // is not already added.
                if (sharePopup != null && !sharePopup.isAdded() && photoDetail != null) {
                    String content = String.format("%s\u624b\u673a\u6444\u5f71\u4f5c\u54c1\u300a%s\u300b-%s",
                            "#\u5149\u5f71\u6444\u5f71\u9986#", photoDetail.getDetail().desc,
                            photoDetail.getAuthor().author);
                    String title = String.format("%s\u624b\u673a\u6444\u5f71\u4f5c\u54c1\u300a%s\u300b-%s",
                            "#\u5149\u5f71\u6444\u5f71\u9986#", photoDetail.getDetail().desc,
                            photoDetail.getAuthor().author);
                    String shareUrl = "http://photos.example/share.html#pid=" + photoPid;
                    String imageUrl = photoUri;
                    // Rebuilds the same request as the shown photo, so its encoded cache key finds
                    // the file the pipeline has already downloaded. The dialog gets that file
                    // decoded as a bitmap. With no cache entry nothing happens, and with a missing
                    // file a not-finished toast shows.
                    ImageRequest request = ImageRequest.fromUri(ImageUtil.xmTFSCompressWithQa(photoUri,
                            Device.DISPLAY_WIDTH, 75));
                    CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(request, null);
                    BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache()
                            .getResource(cacheKey);
                    if (resource != null) {
                        File file = ((FileBinaryResource) resource).getFile();
                        if (file != null && file.exists()) {
                            sharePopup.show(getSupportFragmentManager(), "share", title, content, shareUrl,
                                    imageUrl, BitmapFactory.decodeFile(file.getPath()), imageUrl);
                        } else {
                            ToastUtil.show(R.string.download_not_finished);
                        }
                    }
                }
            } else if (TextUtils.equals("\u4fdd\u5b58", name)) {
                // Saves the display-width, quality-75 version of the photo, not the full-size
                // original.
                AttachmentUtil.saveMultimedia(ImageUtil.xmTFSCompressWithQa(photoUri, Device.DISPLAY_WIDTH, 75));
            }
        });
    }

    private void downloadOriginal(String photoUrl) {
        Observable.just(photoUrl)
                .subscribeOn(Schedulers.newThread())
                .filter(url -> !TextUtils.isEmpty(url))
                .flatMap(url -> ApiManager.download(photoUrl))
                .doOnSubscribe(() -> {
                    progressDialog = ProgressDialog.show(this, null, "\u4e0b\u8f7d\u539f\u56fe\u4e2d...");
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    try {
                        progressDialog.dismiss();
                        AttachmentUtil.saveMultimedia(response.body().bytes(), BbsApp.IMAGE_PATH + "gallery/",
                                "gallery_tmp.jpg");
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        response.body().close();
                    }
                }, e -> {
                    progressDialog.dismiss();
                    LogUtil.e("gallery download", e.toString());
                });
    }

    /**
     * Pairs each label with the icon at the same index, so the two arrays must stay the same
     * length. Each call builds a new list, which here holds one share entry.
     */
    final ArrayList<BaseMenuEntity> getMenuItems() {
        String[] strings = {
                getString(R.string.menu_share),
        };
        int[] icons = {
                R.drawable.publish_enter_photo_btn_p,
        };
        ArrayList<BaseMenuEntity> entities = new ArrayList<>(strings.length);
        for (int i = 0; i < strings.length; i++) {
            entities.add(new BaseMenuEntity(icons[i], strings[i]));
        }
        return entities;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Shows menu entries as white text on the menu background. The base adapter's newView and
     * bindView hooks pass each item on, cast to BaseMenuEntity.
     */
    class MenuAdapter extends BaseDataAdapter {

        @Override
        public void bindView(View view, int position, Object object) {
            bindItemView(view, position, (BaseMenuEntity) object);
        }

        @Override
        public View newView(Context context, int position, Object object, ViewGroup parent) {
            return createItemView(context, position, (BaseMenuEntity) object, parent);
        }

        public MenuAdapter(Context context) {
            super(context);
        }

        public void bindItemView(View view, int position, BaseMenuEntity object) {
            BaseMenuEntity entity = object;
            TextView textView = (TextView) view.findViewById(R.id.base_menu_item_name);
            textView.setTextColor(Color.WHITE);
            textView.setText(entity.getName());
            View divider = view.findViewById(R.id.divider);
            if (divider != null) {
                // The last row's divider is made invisible rather than gone, so every row keeps
                // the same height.
                if (position == getCount() - 1) {
                    divider.setVisibility(View.INVISIBLE);
                } else {
                    divider.setVisibility(View.VISIBLE);
                    divider.setBackgroundColor(Color.parseColor("#474340"));
                }
            }
        }

        public View createItemView(Context context, int position, BaseMenuEntity object, ViewGroup parent) {
            // Inflates with no parent, and gives each new row the menu item background. The
            // position and entity are not used here.
            View convertView = LayoutInflater.from(context).inflate(R.layout.base_menu_item, null);
            convertView.setBackgroundResource(R.drawable.gallery_menu_item_bg);
            return convertView;
        }
    }

    /**
     * Handles a tap on the exif type text. A web URL opens ACTION_VIEW limited to this app's
     * package, so one of its own activities must handle it. Any other string is read as JSON with
     * a required fid and optional name and navimg, and opens that board's thread list. Bad JSON or
     * a missing fid is only logged.
     */
    private class LinkSpan extends ClickableSpan {

        String url;

        public LinkSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            if (!TextUtils.isEmpty(url)) {
                if (URLUtil.isNetworkUrl(url)) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setPackage(getPackageName());
                    GalleryPhotoDetailActivity.this.startActivity(intent);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(url);
                        String forumName = jsonObject.optString("name");
                        String fid = jsonObject.getString("fid");
                        String forumImg = jsonObject.optString("navimg");
                        BbsNewsListActivity.Companion.openThreadListOfBoard(
                                fid, widget.getContext(),
                                forumName, "0", "0",
                                "0", forumImg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * The empty override skips ClickableSpan's default link color and underline, so the linked
         * text looks like the rest.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
        }
    }
}
