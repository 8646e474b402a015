/*
 * Turns a list of thread message fragments into a vertical stack of child views, one per fragment,
 * with the view type chosen by each fragment's type: styled text, hidden text, quotes, links,
 * images, attachments, embedded video and HTML. Call init before fillSegment, because click
 * handlers and rich-text spans use the stored activity, and the Wi-Fi state read there decides
 * image request sizes. Image URLs build up in a shared list, and each image view's tag holds its
 * index in that list for the photo viewer. fillSegment does not empty the list, so callers use
 * clearImages before refilling. onResume and onPause pass the host lifecycle on to any WebView
 * children.
 */
package com.xiaomi.bbs.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.ForumViewerActivity;
import com.xiaomi.bbs.activity.PhotoViewerActivity;
import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.hybrid.DefaultWebViewClient;
import com.xiaomi.bbs.model.BbsThreadDetailInfo;
import com.xiaomi.bbs.network.AttachNotifyDownloadManager;
import com.xiaomi.bbs.util.Coder;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.ImageUtil;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.widget.richtext.RichTextUtil;

import java.util.ArrayList;
import java.util.List;

public class ForumSegmentView extends LinearLayout {
    private static final String TAG = ForumSegmentView.class.getSimpleName();

    /**
     * Text size in dip, used by the text, hidden-text, quote and link fragment views.
     */
    private static final float FONT_SIZE = 17.0f;
    /**
     * Fallback image height when a fragment has no usable dimensions: two thirds of the display
     * width (1080 px gives 720 px). It is computed once, when the class loads.
     */
    private static final int IMG_SIZE = Device.DISPLAY_WIDTH * 2 / 3;

    private ForumViewerActivity mActivity;
    /**
     * Set only in init. When true, images load a small preview first and then a larger request;
     * otherwise a single smaller request is made.
     */
    private boolean wifiConnected = false;
    private String mThreadTitle;
    /**
     * URLs in the order their image views were built. A view's tag index points here, and the
     * whole list is handed to the photo viewer.
     */
    private ArrayList<String> mImageUrlList = new ArrayList<>();

    public ForumSegmentView(Context context) {
        super(context);
    }

    public ForumSegmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ForumSegmentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    /**
     * Only direct WebView children (video and HTML fragments) are resumed. The loop does not
     * search nested views.
     */
    public void onResume() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if(child instanceof WebView) {
                ((WebView)child).onResume();
            }
        }
    }
    public void onPause() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if(child instanceof WebView) {
                ((WebView)child).onPause();
            }
        }
    }

    /**
     * Must run before fillSegment. Network state is sampled only here, so a later switch to or
     * from Wi-Fi does not change image sizing for views built afterwards.
     */
    public void init(ForumViewerActivity activity) {
        this.mActivity = activity;
        if (Utils.Network.isWifiConnected(mActivity)) {
            wifiConnected = true;
        }
    }

    /**
     * Returns the first image URL registered by genIvOfFrag, or null when no image fragment with a
     * non-empty URL has been built.
     */
    public String getTopImage() {
        if (!mImageUrlList.isEmpty()) {
            return mImageUrlList.get(0);
        }
        return null;
    }

    public void setTitle(String title) {
        mThreadTitle = title;
    }

    /**
     * Call before refilling so that new image tags start again from index 0 and the viewer list
     * holds no stale URLs.
     */
    public void clearImages() {
        mImageUrlList.clear();
    }

    /**
     * Old child views are discarded first. A fragment that is null, or whose builder returns null,
     * adds no view, so the child count can be smaller than the list size.
     */
    public void fillSegment(List<BbsThreadDetailInfo.MsgFrag> segments) {
        removeAllViews();
        View segFrag_view;
        for (BbsThreadDetailInfo.MsgFrag segFrag : segments) {
            segFrag_view = buildViewOfFrag(segFrag);
            if (segFrag_view != null) {
                addView(segFrag_view);
            }
        }
    }

    /**
     * Dispatches on the fragment type. A type not matched by any branch leaves the result null,
     * and fillSegment skips it.
     */
    private View buildViewOfFrag(BbsThreadDetailInfo.MsgFrag segFrag) {
        View segFrag_view = null;
        if (segFrag == null) {
            return segFrag_view;
        }
        if (segFrag.type == BbsThreadDetailInfo.MsgType.text) {
            segFrag_view = genTvOfFrag(segFrag);
        } else if (segFrag.type == BbsThreadDetailInfo.MsgType.hide_txt) {
            segFrag_view = genTvOfFrag_hide(segFrag);
        } else if (segFrag.type == BbsThreadDetailInfo.MsgType.image) {
            segFrag_view = genIvOfFrag(segFrag);
        } else if (segFrag.type == BbsThreadDetailInfo.MsgType.face) {
            segFrag_view = genIvFaceOfFrag(segFrag);
        } else if (segFrag.type == BbsThreadDetailInfo.MsgType.attachment) {
            segFrag_view = genRlOfFrag_attachment(segFrag);
        } else if (segFrag.type == BbsThreadDetailInfo.MsgType.video) {
            segFrag_view = genWbOfFrag_video(segFrag);
        } else if (segFrag.type == BbsThreadDetailInfo.MsgType.quote) {
            segFrag_view = genTvOfFrag_quote(segFrag);
        } else if (segFrag.type == BbsThreadDetailInfo.MsgType.html) {
            segFrag_view = genWbOfFrag_html(segFrag);
        } else if (segFrag.type == BbsThreadDetailInfo.MsgType.link) {
            segFrag_view = genTvOfFrag_link(segFrag);
        }
        return segFrag_view;
    }

    /**
     * RichTextUtil sets the text and its spans. This method only provides layout: full width with
     * 7dp above and below.
     */
    private TextView genTvOfFrag(BbsThreadDetailInfo.MsgFrag segFrag) {
        TextView tv = new TextView(getContext());

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, Coder.dip2px(7.0f), 0, Coder.dip2px(7.0f));
        tv.setLayoutParams(layoutParams);
        tv.setTextColor(getResources().getColor(R.color.black_70_transparent));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FONT_SIZE);
        tv.setLineSpacing(Coder.px2dip(60), 1.0f);
        RichTextUtil.addSpannable2Tv(mActivity, tv, segFrag);
        return tv;
    }

    private TextView genIvFaceOfFrag(BbsThreadDetailInfo.MsgFrag segFrag) {
        return null;
    }

    /**
     * Hidden-text box: padded and shaded like a quote, with press feedback, and a tap opens the
     * comment flow through onClickComment with null arguments.
     */
    private TextView genTvOfFrag_hide(BbsThreadDetailInfo.MsgFrag segFrag) {
        final int padding = Coder.dip2px(13.33f);
        TextView tv = new TextView(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, Coder.dip2px(7.0f), 0, Coder.dip2px(7.0f));
        tv.setPadding(padding, padding, padding, padding);
        tv.setLayoutParams(layoutParams);
        tv.setBackgroundColor(getResources().getColor(R.color.bbs_reply_bg_color));
        tv.setTextColor(getResources().getColor(R.color.black_70_transparent));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FONT_SIZE);
        tv.setText(segFrag.content.trim());
        tv.setLineSpacing(Coder.dip2px(60), 1.0f);
        tv.setMovementMethod(MLLinkMovementMethod.getInstance());
        // Returning false lets the event go on to the link movement method and the click listener,
        // so only the background changes here.
        tv.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // ACTION_DOWN shows a fixed light grey press colour. ACTION_UP restores the
                    // reply background colour.
                    v.setBackgroundColor(Color.argb(255, 229, 229, 229));
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundColor(getResources().getColor(R.color.bbs_reply_bg_color));
                }
                return false;
            }
        });
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onClickComment(null, null);
            }
        });
        return tv;
    }

    /**
     * name is the visible text and content is the target URL. With an empty content, name is
     * copied into content (changing the fragment itself) and rendered as ordinary rich text with
     * no click handling.
     */
    private View genTvOfFrag_link(final BbsThreadDetailInfo.MsgFrag segFrag) {
        TextView tv = new TextView(getContext());
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FONT_SIZE);
        SpannableString ss = new SpannableString(segFrag.name);
        if (!TextUtils.isEmpty(segFrag.content)) {
            final MLURLSpan span = new MLURLSpan(segFrag.content);
            // The span covers the whole name, so any tap on the text triggers the click listener
            // below.
            ss.setSpan(span, 0, segFrag.name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(ss);
            tv.setMovementMethod(MLLinkMovementMethod.getInstance());
            span.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = span.getURL();
                    // For a thread link, both known prefixes are stripped to leave the thread id.
                    // For example, the short prefix followed by "12345" yields "12345". Anything
                    // after the id is kept.
                    if (!TextUtils.isEmpty(url) && (url.contains("http://bbs.xiaomi.cn/t-") || url.contains("http://bbs.xiaomi.cn/thread/index/tid/"))) {
                        String tid = url.replace("http://bbs.xiaomi.cn/t-", "").replace("http://bbs.xiaomi.cn/thread/index/tid/", "");
                        UIHelper.viewThread(mActivity, tid, "", "", 77777);
                    } else if (!TextUtils.isEmpty(url) && (url.contains("http://bbs.xiaomi.cn/u-detail-") || url.contains("http://bbs.xiaomi.cn/user/detail/miid/"))) {
                        String uid = url.replace("http://bbs.xiaomi.cn/u-detail-", "").replace("http://bbs.xiaomi.cn/user/detail/miid/", "");
                        mActivity.gotoUserInfoActivity(uid, "");
                    } else {
                        // Links ending in .mp4 go to an external player. If starting it throws,
                        // the exception is only logged and the link falls through to the plugin
                        // below.
                        if (!TextUtils.isEmpty(url) && url.endsWith(".mp4")) {
                            try {
                                //用外部播放器播放
                                openWithOutPlayer(url);
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Any other URL is passed as "root_url" in a bundle to the plugin
                        // launcher.
                        Bundle bundle = new Bundle();
                        bundle.putString("root_url", span.getURL());
                        new UIHelper.PluginBuilder("500001", 5).withExtBundle(bundle).startActivity(mActivity);
                    }
                }
            });
        } else {
            segFrag.content = segFrag.name;
            RichTextUtil.addSpannable2Tv(mActivity, tv, segFrag);
        }
        return tv;
    }

    /**
     * Implicit VIEW intent typed video/mp4, so the system picks a video app. A failure to resolve
     * is thrown to the caller, which catches it.
     */
    private void openWithOutPlayer(String url){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.parse(url),  "video/mp4");
        mActivity.startActivity(intent);
    }

    /**
     * HTML fragment: it reuses the video WebView layout and casts any inflated layout params to
     * LinearLayout params. Every "<table" is rewritten into a style block plus a table tag
     * carrying the post_table class. This rewrite changes segFrag.content itself.
     */
    @SuppressLint("NewApi")
    private View genWbOfFrag_html(BbsThreadDetailInfo.MsgFrag segFrag) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        WebView webview = (WebView) inflater.inflate(R.layout.bbs_newsdetail_frag_video, null, false);
        LinearLayout.LayoutParams layoutParams = null;
        if (null != webview.getLayoutParams()) {
            layoutParams = (LinearLayout.LayoutParams) webview.getLayoutParams();
        } else {
            layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        webview.setLayoutParams(layoutParams);
        webview.setWebViewClient(new DefaultWebViewClient(mActivity));
        // Margins are set after setLayoutParams, but on the same params object, so they still take
        // effect at layout.
        layoutParams.setMargins(0, Coder.dip2px(7.0f), 0, Coder.dip2px(7.0f));
        WebSettings webSettings = webview.getSettings();
        // Overview mode together with wide viewport fits wide content to the view's width.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        String css_content = "<style>.post_table{width:100%;line-height:1.4em;background:#eee;font-family:\"Helvetica Neue\",Helvetica,Arial,sans-serif;border-spacing:1px;}.post_table td{padding:0.6em;background:#fff;color:#666;}.post_table tr:first-child td,.post_table tr td:first-child{color:#333;background:#f5f5f5;}</style><table class=\"post_table\"";
        segFrag.content = segFrag.content.replace("<table", css_content);
        // A null base URL means relative links in the markup are not resolved against any site.
        webview.loadDataWithBaseURL(null, segFrag.content, "text/html", "UTF-8", null);
        return webview;
    }

    /**
     * Quote box styled like hidden text but with no touch or click handlers. The trimmed setText
     * is followed by RichTextUtil, which sets the final text.
     */
    private View genTvOfFrag_quote(final BbsThreadDetailInfo.MsgFrag segFrag) {
        final int padding = Coder.dip2px(13.33f);
        TextView tv = new TextView(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, Coder.dip2px(7.0f), 0, Coder.dip2px(7.0f));
        tv.setPadding(padding, padding, padding, padding);
        tv.setLayoutParams(layoutParams);
        tv.setBackgroundColor(getResources().getColor(R.color.bbs_reply_bg_color));
        tv.setTextColor(getResources().getColor(R.color.black_70_transparent));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FONT_SIZE);
        tv.setText(segFrag.content.trim());
        RichTextUtil.addSpannable2Tv(mActivity, tv, segFrag);
        return tv;
    }

    private static boolean isWebUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url.trim()).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * A video URL that is not http(s) produces no view. Otherwise the WebView gets a fixed 200dp
     * height, with file access off and JavaScript on, and loads the URL directly.
     */
    private View genWbOfFrag_video(BbsThreadDetailInfo.MsgFrag segFrag) {
        if (!isWebUrl(segFrag.content)) {
            return null;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        WebView webview = (WebView) inflater.inflate(R.layout.bbs_newsdetail_frag_video, null, false);
        ViewGroup.LayoutParams layoutParams = null;
        if (null != webview.getLayoutParams()) {
            layoutParams = webview.getLayoutParams();
        } else {
            layoutParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        layoutParams.height = Coder.dip2px(200);
        webview.setLayoutParams(layoutParams);
        webview.getSettings().setAllowFileAccess(false);
        webview.getSettings().setJavaScriptEnabled(true);//让webview支持执行脚本。
        webview.loadUrl(segFrag.content);
        return webview;
    }

    /**
     * Attachment row. A tap shows a toast and starts a background download that uses content as
     * the URL and name as the file name.
     */
    private View genRlOfFrag_attachment(final BbsThreadDetailInfo.MsgFrag segFrag) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.bbs_newsdetail_frag_attachment, null, false);
        TextView name = (TextView) view.findViewById(R.id.bbs_newsdetail_frag_attachment_name);
        TextView size = (TextView) view.findViewById(R.id.bbs_newsdetail_frag_attachment_size);
        name.setText(String.format("下载：%s", segFrag.name));
        double fsize = segFrag.size;
        // Size is in bytes. For example, 512 shows "512.0B" because a double is printed, 1536
        // shows "1.50KB", and 2097152 shows "2.00M".
        if (fsize < 1024.00) {
            size.setText(String.valueOf(fsize) + "B");
        } else if (fsize < 1048576.00) {
            fsize = fsize / 1024.00;
            size.setText(String.format("%.2f", fsize) + "KB");
        } else {
            fsize = fsize / 1048576.00;
            size.setText(String.format("%.2f", fsize) + "M");
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToastUtil.show(String.format("开始在后台下载附件：%s", segFrag.name));
                AttachNotifyDownloadManager.getInstance().download(mActivity, segFrag.content, segFrag.name);
            }
        });
        return view;
    }

    /**
     * With both dimensions known, the width is the display width minus 2×13.33dp and the height
     * keeps the aspect ratio. For example, 1080 − 40 = 1040 wide, and an 800×600 image gives
     * 1040×600/800 = 780 high (integer division). Otherwise the image is full width and IMG_SIZE
     * high.
     */
    private ImageView genIvOfFrag(final BbsThreadDetailInfo.MsgFrag segFrag) {
        SimpleDraweeView iv = new SimpleDraweeView(getContext());
        int displaySize = 0;
        int width = 0;
        int height = 0;
        LinearLayout.LayoutParams layoutParams;
        if (segFrag.width > 0 && segFrag.height > 0) {
            width = (Device.DISPLAY_WIDTH - 2 * Coder.dip2px(13.33f));
            height = width * segFrag.height / segFrag.width;
            layoutParams = new LinearLayout.LayoutParams(width, height);
        } else {
            layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, IMG_SIZE);
        }
        layoutParams.setMargins(0, Coder.dip2px(7.0f), 0, Coder.dip2px(7.0f));
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        iv.setLayoutParams(layoutParams);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iv.setBackgroundColor(Color.argb(0xff, 0xe5, 0xe5, 0xe5));
        // Only non-empty URLs are registered. The tag is the index of this URL in the list at the
        // moment it is added.
        if (!TextUtils.isEmpty(segFrag.content)) {
            mImageUrlList.add(segFrag.content);
            iv.setTag("" + (mImageUrlList.size() - 1));
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int curIndex = 0;
                    // An empty tag falls back to index 0. The list is read when the click happens,
                    // so it includes images added after this one.
                    if (!TextUtils.isEmpty(v.getTag().toString())) {
                        curIndex = Integer.parseInt(v.getTag().toString());
                    }
                    Intent intent = new Intent(mActivity, PhotoViewerActivity.class);
                    intent.putStringArrayListExtra("ext_data_list", mImageUrlList);
                    intent.putExtra("ext_cur_index", curIndex);
                    intent.putExtra("ext_subject", mThreadTitle);
                    mActivity.startActivity(intent);
                }
            });
        }
        // displaySize is the longer side of the computed box. It stays 0 in the fallback layout,
        // which selects the display-width formulas below.
        if (width > 0 && height > 0) {
            displaySize = width < height ? height : width;
        }
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
        // On Wi-Fi, a 264 px preview loads first, then 60% of displaySize (1040 gives 624) or
        // display width × 546/900. Off Wi-Fi, a single request uses 50% of displaySize or display
        // width × 546/1080. Both requests pass 90 as the last argument.
        if (wifiConnected) {
            builder.setLowResImageRequest(ImageRequest.fromUri(ImageUtil.xmTFSCompressWithQa(segFrag.content, 264, 90))).setImageRequest(ImageRequest.fromUri(ImageUtil.xmTFSCompressWithQa(segFrag.content, displaySize > 0 ? (int) (displaySize * .6) : Device.DISPLAY_WIDTH * 546 / 900, 90)));
        } else {
            builder.setImageRequest(ImageRequest.fromUri(ImageUtil.xmTFSCompressWithQa(segFrag.content, displaySize > 0 ? (int) (displaySize * .5) : Device.DISPLAY_WIDTH * 546 / 1080, 90)));
        }
        // Passing the view's old controller lets Fresco reuse it, and animated images start
        // playing on their own.
        DraweeController controller = builder.setOldController(iv.getController()).setAutoPlayAnimations(true).build();
        iv.setController(controller);
        GenericDraweeHierarchy hierarchy = iv.getHierarchy();
        // If no hierarchy exists, one is built with a 300 ms fade and a grey placeholder. If one
        // exists, the fade, placeholder and failure image are set on it.
        if (hierarchy == null) {
            hierarchy = new GenericDraweeHierarchyBuilder(getResources()).setFadeDuration(300)
                    .setPlaceholderImage(getResources().getDrawable(R.drawable.default_loading_grey)).build();
            iv.setHierarchy(hierarchy);
        } else {
            hierarchy.setFadeDuration(300);
            hierarchy.setPlaceholderImage(getResources().getDrawable(R.drawable.default_loading_grey));
            hierarchy.setFailureImage(getResources().getDrawable(R.drawable.default_loading_grey));
        }
        return iv;
    }

    /**
     * Style block plus an opening table tag with the post_table class. Its text matches the inline
     * string used for HTML fragments.
     */
    private static final String TABLE_FORMATTER = "<style>.post_table{width:100%;line-height:1.4em;background:#eee;font-family:\"Helvetica Neue\",Helvetica,Arial,sans-serif;border-spacing:1px;}.post_table td{padding:0.6em;background:#fff;color:#666;}.post_table tr:first-child td,.post_table tr td:first-child{color:#333;background:#f5f5f5;}</style><table class=\"post_table\"";
}
