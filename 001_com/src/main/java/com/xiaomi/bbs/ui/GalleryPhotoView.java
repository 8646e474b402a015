/*
 * Shows one gallery photo in a list, with its description, author, like count, like button and an
 * optional "from" line that links to a shop. bind sizes the photo to the screen width and loads it
 * through Fresco. It also sets the click handlers: a tap opens the detail screen, using a
 * shared-element transition on Lollipop and later. The like button, the count text and a double
 * tap all call likePhoto. likePhoto needs a login. It plays a heart animation and marks the photo
 * as liked locally, then calls GalleryApi and raises the shown count when the server confirms.
 * When the view leaves the window, its image is removed from Fresco's memory cache.
 */
package com.xiaomi.bbs.ui;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.AccountActivity;
import com.xiaomi.bbs.activity.BbsNewsListActivity;
import com.xiaomi.bbs.activity.GalleryPhotoDetailActivity;
import com.xiaomi.bbs.model.GalleryInfo;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.GalleryApi;
import com.xiaomi.bbs.util.Coder;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.ImageUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;

public class GalleryPhotoView extends BaseListItem<GalleryInfo> {

    GallerySimpleImageView photo;
    TextView descView;
    TextView likeCountView;
    private TextView authorView;
    private TextView phoneView;
    private ImageView likeButton;
    private ImageView likeImage;
    /**
     * Set through setShopUrl and read only when bind builds the link span. It must be set before
     * bind to take effect. It holds either a network URL or a JSON board description.
     */
    private String shopUrl;
    private int horizontalPadding = Coder.dip2px(33f);
    /**
     * True while the heart animation runs. It stops a second animation from starting and keeps
     * bind from hiding the heart in the middle of the animation.
     */
    private boolean likeAnimating = false;
    /**
     * Remembered so onDetachedFromWindow can remove the same image from the memory cache.
     */
    private Uri imageUri;

    private GalleryInfo galleryInfo;

    public GalleryPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        enableRipple(false);
        setBackgroundResource(R.drawable.list_item_normal);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        photo = (GallerySimpleImageView) findViewById(R.id.photo);
        likeButton = (ImageView)findViewById(R.id.like);
        descView = (TextView)findViewById(R.id.desc);
        authorView = (TextView)findViewById(R.id.author);
        likeCountView = (TextView)findViewById(R.id.like_count);
        phoneView=(TextView)findViewById(R.id.phone);
        likeImage=(ImageView)findViewById(R.id.like_img);
    }

    public void setShopUrl(String url){
        shopUrl=url;
    }

    @Override
    @SuppressWarnings({"unchecked"})
    public void bind(GalleryInfo info) {
        galleryInfo = info;

        if (!likeAnimating){
            likeImage.setVisibility(INVISIBLE);
        }

        float maxWidth = Device.DISPLAY_WIDTH - horizontalPadding;
        photo.getLayoutParams().width = (int)maxWidth;
        // This uses the same aspect-ratio scaling as the activity item: height = image height *
        // (available width / image width).
        photo.getLayoutParams().height = (int)(info.getHeight() * (maxWidth / info.getWidth()));

        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
        imageUri = Uri.parse(ImageUtil.xmTFSCompressWithQa(info.getPic(), Device.DISPLAY_WIDTH, 75));
        builder.setImageRequest(ImageRequestBuilder.newBuilderWithSource(imageUri).setProgressiveRenderingEnabled(true).build());
        builder.setOldController(photo.getController());
        photo.setController(builder.build());

        descView.setText(info.getDesc());
        authorView.setText(info.getAuthor());
        // getLike returns the like count as a string, and likePhoto later parses it as an integer.
        likeCountView.setText(String.format("%s人喜欢", info.getLike()));
        likeButton.setImageResource(info.isLike() ? R.drawable.gallery_like : R.drawable.gallery_unlike);


        OnClickListener likeClickListener = v -> likePhoto();
        likeButton.setOnClickListener(likeClickListener);
        likeCountView.setOnClickListener(likeClickListener);

        photo.setOnDoubleClickListener(v -> likePhoto());
        photo.setOnClickListener(v -> {
            Activity activity = (Activity) getContext();
            Bundle options;
            // On Lollipop and later, the photo is given a transition name and paired with the
            // detail screen. The last argument tells showDetail whether a transition is being
            // used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                photo.setTransitionName("photo");
                descView.setTransitionName("desc");
                options = ActivityOptions.makeSceneTransitionAnimation(activity,
                        new Pair<View, String>(photo, "photo")).toBundle();
            } else {
                options = null;
            }
            GalleryPhotoDetailActivity.showDetail(activity, info.getPic(), info.getWidth(), info.getHeight(),
                    info.getPid(), null, options, Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        });

        String phone=info.getPhone();
        // With an empty phone the view is cleared, so a recycled item does not keep the previous
        // text.
        if(!TextUtils.isEmpty(phone)){
            // The phone text is colored and also carries a ShopLinkSpan built from the current
            // shopUrl. It appears after a label and a tab.
            ForegroundColorSpan phoneSpan=new ForegroundColorSpan(Color.parseColor("#4ea0e9"));
            SpannableString phoneSpan1=new SpannableString(phone);
            phoneSpan1.setSpan(phoneSpan,0,phone.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            phoneSpan1.setSpan(new ShopLinkSpan(shopUrl),0,phone.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            SpannableStringBuilder builder2=new SpannableStringBuilder();
            builder2.append("来自\t").append(phoneSpan1);
            // LinkMovementMethod is needed for the ClickableSpan to receive taps on the text.
            phoneView.setMovementMethod(LinkMovementMethod.getInstance());
            phoneView.setText(builder2);
        } else {
            phoneView.setText("");
        }
    }

    final void likePhoto() {
        // The item is captured when the call is made, so the network callback updates that item
        // even if the view is rebound in the meantime.
        final GalleryInfo info = galleryInfo;
        // The context must be an AccountActivity. When checkLogin returns false, nothing in this
        // method runs.
        if( ((AccountActivity) getContext()).checkLogin()) {

            if (!likeAnimating)
                playLikeAnimation();

            // The liked state is shown and stored before the server replies.
            likeButton.setImageResource(R.drawable.gallery_like);
            info.setLike(true);

            GalleryApi.like(info.getPid()).
                    observeOn(AndroidSchedulers.mainThread()).
                    subscribe(result -> {
                        // The count is raised only when the result data is a Map whose "code"
                        // entry is the string "200". For example, a stored count of "12" becomes
                        // 13, the stored string becomes "13" and the text shows 13.
                        if (result.data instanceof Map && "200".equals(((Map) result.data).get("code"))) {
                            int count = Integer.parseInt(info.getLike()) + 1;
                            info.setLike("" + count);
                            likeCountView.setText(String.format("%d人喜欢", count));
                        }
                    }, Throwable::printStackTrace);
        }
    }

    private void playLikeAnimation() {
        // Builds one combined animation on the heart. From 0 to 250ms it fades in and grows from
        // 0.6x to 1.2x. From 249ms it shrinks to 0.9x, and from 449ms it grows to 1.02x. From 800
        // to 1000ms it shrinks to 0.3x and fades out. All scaling is centered. Passing false keeps
        // each animation's own interpolator, and fillAfter holds each step's end scale until the
        // next step starts.
        AnimationSet animationSet=new AnimationSet(false);
        final float scaleFactor = 1.2f;
        ScaleAnimation scaleAnimation0=new ScaleAnimation( scaleFactor*.5f,1f*scaleFactor,scaleFactor*.5f,1f*scaleFactor,Animation.RELATIVE_TO_SELF,.5f,Animation.RELATIVE_TO_SELF,.5f);
        scaleAnimation0.setInterpolator(new AccelerateInterpolator());
        scaleAnimation0.setDuration(250L);
        scaleAnimation0.setFillAfter(true);
        ScaleAnimation scaleAnimation1=new ScaleAnimation( scaleFactor*1f,.75f*scaleFactor,scaleFactor*1f,.75f*scaleFactor,Animation.RELATIVE_TO_SELF,.5f,Animation.RELATIVE_TO_SELF,.5f);
        scaleAnimation1.setStartOffset(249L);
        scaleAnimation1.setFillAfter(true);
        scaleAnimation1.setDuration(125L);
        ScaleAnimation scaleAnimation2=new ScaleAnimation( scaleFactor*.75f,.85f*scaleFactor,scaleFactor*.75f,.85f*scaleFactor,Animation.RELATIVE_TO_SELF,.5f,Animation.RELATIVE_TO_SELF,.5f);
        scaleAnimation2.setStartOffset(449L);
        scaleAnimation2.setDuration(125L);
        scaleAnimation2.setFillAfter(true);
        final ScaleAnimation scaleAnimation3=new ScaleAnimation( scaleFactor*.85f,.25f*scaleFactor,scaleFactor*.85f,.25f*scaleFactor,Animation.RELATIVE_TO_SELF,.5f,Animation.RELATIVE_TO_SELF,.5f);
        scaleAnimation3.setStartOffset(800L);
        scaleAnimation3.setDuration(200L);

        AlphaAnimation alphaAnimation=new AlphaAnimation(0f,1f);
        alphaAnimation.setInterpolator(new AccelerateInterpolator());
        alphaAnimation.setDuration(250L);

        final AlphaAnimation alphaAnimation2=new AlphaAnimation(1f,0f);
        alphaAnimation2.setStartOffset(800L);
        alphaAnimation2.setDuration(200L);

        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(alphaAnimation2);
        animationSet.addAnimation(scaleAnimation0);
        animationSet.addAnimation(scaleAnimation1);
        animationSet.addAnimation(scaleAnimation2);
        animationSet.addAnimation(scaleAnimation3);

        // The start and end callbacks show and hide the heart and keep likeAnimating in step with
        // the animation.
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override

            public void onAnimationStart(Animation animation) {
                likeImage.setVisibility(VISIBLE);
                likeAnimating=true;
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                likeImage.setVisibility(INVISIBLE);
                likeAnimating=false;
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        likeImage.startAnimation(animationSet);
    };

    public SimpleDraweeView getPhoto() {
        return photo;
    }

    public TextView getDesc() {
        return descView;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The flag is cleared so that the next bind hides the heart.
        likeAnimating=false;
        if(imageUri!=null){
            // Removing the decoded image from Fresco's memory cache frees memory for views that
            // are off screen. The image is requested again on the next bind.
            ImagePipelineFactory.getInstance().getImagePipeline().evictFromMemoryCache(imageUri);
        }
    }

    /**
     * Opens the shop link when the phone text is tapped. The url is taken when the span is
     * created.
     */
    private class ShopLinkSpan extends ClickableSpan {
        String url;

        public ShopLinkSpan(String url){
            this.url=url;
        }

        @Override
        public void onClick(View widget) {
            // A null or empty url makes the tap do nothing.
            if(TextUtils.isEmpty(url)){
                return;
            }
            // A network URL opens as a VIEW intent limited to this app's own package. NEW_TASK is
            // added because the view's context is used to start it.
            if(URLUtil.isNetworkUrl(url)){
                Uri uri=Uri.parse(url);
                Intent intent=new Intent(Intent.ACTION_VIEW,uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage(getContext().getPackageName());
                getContext().startActivity(intent);
            } else{
                try{
                    // Any other url is parsed as JSON. "fid" is required, so a missing one throws
                    // and is caught. "name" and "navimg" are optional and default to empty, and
                    // together they open the board's thread list.
                    JSONObject json=new JSONObject(url);
                    String title = json.optString("name");
                    String board = json.getString("fid");
                    String navimg = json.optString("navimg");
                    BbsNewsListActivity.Companion.openThreadListOfBoard(board,widget.getContext(),title,"0","0","0", navimg);
                }catch(JSONException e){
                    e.printStackTrace();
                }

            }
        }

        // Leave the draw state untouched so no default link styling is applied
        @Override
        public void updateDrawState(TextPaint ds) {
        }
    }
}
