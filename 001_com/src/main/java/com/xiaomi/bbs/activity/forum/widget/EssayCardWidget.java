/*
 * Renders a card bean of type "feeling", "deleted" or any other type inside a forum row. innerBind
 * picks one of two inflated layouts by card type and image count: a text row with an optional
 * thumbnail, or a text block above a FlowLayout of images. For each image, addImageView computes a
 * size, stores it in the shared imageWidth and imageHeight fields and adds the view; loadImage
 * then reads those fields to request a matching compressed image, so the two calls must run in
 * that order. Tapping an image opens the photo viewer at its index, and tapping the text or the
 * card opens the post.
 */
package com.xiaomi.bbs.activity.forum.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.ForumViewerActivity;
import com.xiaomi.bbs.activity.PhotoViewerActivity;
import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.activity.forum.model.CardBean;
import com.xiaomi.bbs.activity.forum.model.ImagesBean;
import com.xiaomi.bbs.util.DensityUtil;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.ImageUtil;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.widget.MLLinkMovementMethod;
import com.xiaomi.bbs.widget.flowlayout.FlowLayout;
import com.xiaomi.bbs.widget.richtext.CustomAtSpan;
import com.xiaomi.bbs.widget.smiley.SmileyParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 卡片
 */
public class EssayCardWidget extends LinearLayout {

    private LinearLayout cardLayout;
    private SimpleDraweeView avatar;
    private LinearLayout multiLayout;
    private LinearLayout singleLayout;
    private TextView content;
    private Context context;

    public EssayCardWidget(Context context) {
        this(context, null);
    }

    public EssayCardWidget(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EssayCardWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(context);
    }

    protected void init(Context context) {
        inflate(context, R.layout.essay_card_row, this);
        cardLayout = (LinearLayout) findViewById(R.id.card_layout);
        avatar = (SimpleDraweeView) findViewById(R.id.avatar);
        content = (TextView) findViewById(R.id.essay_card_content);

        singleLayout = (LinearLayout) findViewById(R.id.card_single_layout);
        multiLayout = (LinearLayout) findViewById(R.id.card_multi_layout);

        // Top margin above each image and right gap between images in a row.
        padding = context.getResources().getDimensionPixelOffset(R.dimen.padding_small);
        imageContainer = (FlowLayout) findViewById(R.id.imgContainer);
        multiContent = (TextView) findViewById(R.id.card_multi_content);
        followButton = (TextView) findViewById(R.id.followBtn);

        // Link movement lets the clickable author span in the feeling header receive taps.
        multiContent.setMovementMethod(MLLinkMovementMethod.getInstance());
        content.setMovementMethod(MLLinkMovementMethod.getInstance());
    }


    private TextView multiContent;
    private TextView followButton;
    private FlowLayout imageContainer;
    private int padding;
    private int imageSize;
    /**
     * Size of the image being added, written by addImageView and read by the following loadImage
     * call.
     */
    private double imageWidth;
    private double imageHeight;
    /**
     * Upper bound, in dp, for the longer side of a lone image.
     */
    private final float maxImageSize = 183.33f;

    /**
     * A null card hides the whole widget. Each branch sets the visibility of both layouts and the
     * avatar, so the result does not depend on what a previous bind showed.
     */
    public void innerBind(final CardBean card) {
        if (card != null) {
            setVisibility(VISIBLE);
            List<ImagesBean> images = card.getImages();
            String type = card.getType();
            if (TextUtils.equals(type, "feeling")) {
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                final String author = card.getAuthor();
                final String authorId = card.getAuthorId();
                // The header holds the author name and id between fixed marker characters. Both
                // spans cover the full header: CustomAtSpan styles it, and the ClickableSpan opens
                // the author's profile.
                String header = String.format("\u270f\ufe0e\u231c%s|%s\u231f", author, authorId);
                final SpannableString headerSpan = new SpannableString(header);
                headerSpan.setSpan(new CustomAtSpan(author), 0, headerSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                headerSpan.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        UIHelper.gotoUserInfoActivity(context, authorId, author);
                    }
                }, 0, headerSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.append(headerSpan);
                ssb.append(Utils.Essay.getAtContent(card.getMessage(), context));

                // Both image cases use the multi layout. They differ only in the click index and
                // in that addImageView sizes a lone image from its own width and height.
                if (images != null && images.size() != 0) {
                    if (images.size() == 1) {
                        singleLayout.setVisibility(GONE);
                        multiLayout.setVisibility(VISIBLE);
                        SmileyParser.setText(multiContent, ssb);

                        // Clearing first stops images from an earlier bind from piling up.
                        imageContainer.removeAllViews();
                        imageContainer.setVisibility(VISIBLE);

                        String img = images.get(0).getAttachment();

                        SimpleDraweeView imgView = new SimpleDraweeView(getContext());
                        addImageView(0, imgView, imageContainer, images);
                        loadImage(img, imgView);

                        // The viewer gets every image URL and starts at index 0.
                        imgView.setOnClickListener(view -> openPhotoViewer(view.getContext(), 0, extractImageUrls(images)));
                    } else {
                        // 超过一张图片
                        singleLayout.setVisibility(GONE);
                        multiLayout.setVisibility(VISIBLE);
                        SmileyParser.setText(multiContent, ssb);

                        imageContainer.setVisibility(VISIBLE);
                        imageContainer.removeAllViews();

                        for (int i = 0; i < images.size(); i++) {
                            String attachment = images.get(i).getAttachment();
                            SimpleDraweeView iv = new SimpleDraweeView(getContext());
                            // Copied into a final local so each click lambda keeps its own index.
                            final int position = i;
                            iv.setOnClickListener(view -> openPhotoViewer(view.getContext(), position, extractImageUrls(images)));
                            addImageView(i, iv, imageContainer, images);
                            loadImage(attachment, iv);
                        }
                    }
                } else {
                    singleLayout.setVisibility(VISIBLE);
                    multiLayout.setVisibility(GONE);
                    avatar.setVisibility(GONE);

                    SmileyParser.setText(content, ssb);
                    // Clears the delete icon that a "deleted" bind may have left on this shared
                    // TextView.
                    content.setCompoundDrawables(null, null, null, null);

                }
            } else if (TextUtils.equals(type, "deleted")) {
                String deleteText = card.getDeleteText();
                content.setText(deleteText);
                // Draws a 15dp square icon to the left of the text with a 6dp gap.
                // setCompoundDrawables uses the drawable's existing bounds, so setBounds must come
                // first.
                Drawable deleteDrawable = context.getResources().getDrawable(R.drawable.target_deleted_icon);
                deleteDrawable.setBounds(0, 0, DensityUtil.dip2px(15.0F), DensityUtil.dip2px(15.0F));
                content.setCompoundDrawablePadding(DensityUtil.dip2px(6.0F));
                content.setCompoundDrawables(deleteDrawable, null, null, null);

                singleLayout.setVisibility(VISIBLE);
                multiLayout.setVisibility(GONE);
                avatar.setVisibility(GONE);
            } else {
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                // Any other type shows "author：title". A null title leaves only the author and the
                // full-width colon.
                ssb.append(card.getAuthor() + "：");
                if (card.getTitle() != null) {
                    ssb.append(Utils.Essay.getAtContent(card.getTitle(), context));
                }
                SmileyParser.setText(content, ssb);
                content.setCompoundDrawables(null, null, null, null);
                if (images != null && images.size() != 0) {
                    if (images.size() != 0) {
                        singleLayout.setVisibility(VISIBLE);
                        multiLayout.setVisibility(GONE);
                        avatar.setVisibility(VISIBLE);

                        // Only the first image is shown, as a 71dp thumbnail requested at quality
                        // 75.
                        avatar.setImageURI(ImageUtil.xmTFSCompressWithQa(images.get(0).getAttachment(), DensityUtil.dip2px(71.0F), 75));
                    }
                } else {
                    singleLayout.setVisibility(VISIBLE);
                    multiLayout.setVisibility(GONE);
                    avatar.setVisibility(GONE);
                }
            }
            // All three targets open the same card. openCard ignores types other than feeling and
            // thread, so taps on a deleted card do nothing.
            content.setOnClickListener(view -> openCard(card));
            multiContent.setOnClickListener(view -> openCard(card));
            setOnClickListener(view -> openCard(card));
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * A "feeling" card opens in the essay viewer and a "thread" card in the thread viewer, both by
     * thread id. Any other type, including "deleted", is ignored.
     */
    private void openCard(final CardBean card) {
        if (TextUtils.equals(card.getType(), "feeling")) {
            ForumViewerActivity.viewEssay(getContext(), card.getThreadId(), null, null, 0, 0);
        } else if (TextUtils.equals(card.getType(), "thread")) {
            UIHelper.viewThread(getContext(), card.getThreadId(), "", card.getAuthorId(), 0, 0, false);
        }
    }

    /**
     * Chooses layout params from the image count, writes the chosen size into imageWidth and
     * imageHeight for loadImage, adds the view, and tags it with its position.
     */
    private void addImageView(int position, View img, FlowLayout container, List<ImagesBean> images) {
        FlowLayout.LayoutParams params = null;
        if (images.size() == 1) {
            ImagesBean bean = images.get(0);
            // Width and height arrive as strings. Double.parseDouble throws on null or non-numeric
            // text, so a lone image needs numeric dimensions.
            imageWidth = Double.parseDouble(bean.getWidth());
            imageHeight = Double.parseDouble(bean.getHeight());
            float maxSize = DensityUtil.dip2px(maxImageSize);
            // The three clauses together mean that either side reaches maxSize. In that case the
            // longer side becomes maxSize and the other side is scaled by the same ratio. Example
            // with maxSize 550px: 1100x800 gives ratio 2 and 550x400, while 300x200 stays
            // unchanged.
            if ((imageWidth >= maxSize && imageHeight >= maxSize) ||
                    (imageWidth >= maxSize && imageHeight < maxSize) ||
                    (imageWidth < maxSize && imageHeight >= maxSize)) {//如果宽高都大于最大值，或者宽或者高大于最大值
                if (imageWidth >= imageHeight) {//如果宽大于高，比例大的是宽
                    double ratio = (imageWidth / maxSize);
                    imageWidth = maxSize;
                    imageHeight = imageHeight / ratio;
                } else {
                    double ratio = (imageHeight / maxSize);
                    imageHeight = maxSize;
                    imageWidth = imageWidth / ratio;
                }
            }

            // The cast truncates, so 400.9 becomes 400.
            params = new FlowLayout.LayoutParams((int) imageWidth, (int) imageHeight);
            params.setMargins(0, padding, 0, 0);
        } else if (images.size() == 4) {
            // Example: a display width of 1080 with 40dp as 120px gives 320px per image.
            imageSize = (Device.DISPLAY_WIDTH - DensityUtil.dip2px(40.0F)) / 3;
            imageWidth = imageSize;
            imageHeight = imageSize;
            ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
            // A container two and a half images wide fits two images per row, so four images wrap
            // into a 2x2 grid. With 320px images the container is 800px.
            layoutParams.width = (int) (imageWidth * 2 + imageWidth / 2);
            container.setLayoutParams(layoutParams);
            params = new FlowLayout.LayoutParams((int) imageWidth, (int) imageHeight);
            // Even positions form the left column and get a right gap; odd positions end their
            // row.
            int focusMarginRight = (position % 2 < 1) ? padding : 0;
            params.setMargins(0, padding, focusMarginRight, 0);
        } else {
            imageSize = (Device.DISPLAY_WIDTH - DensityUtil.dip2px(40.0F)) / 3;
            imageWidth = imageSize;
            imageHeight = imageSize;
            ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
            // Restores the width that the four-image case may have narrowed on this same
            // container.
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            container.setLayoutParams(layoutParams);
            params = new FlowLayout.LayoutParams((int) imageWidth, (int) imageHeight);
            // In rows of three, positions 0 and 1 of each row get a right gap and the third does
            // not.
            int focusMarginRight = (position % 3 < 2) ? padding : 0;
            params.setMargins(0, padding, focusMarginRight, 0);
        }
        container.addView(img, params);
        img.setTag(position);
    }

    private void loadImage(String attachment, SimpleDraweeView iv) {
        double width = imageWidth;
        double height = imageHeight;
        // The compressed URL is sized to the longer side. ResizeOptions limits decoding to the
        // view's width and height, and setOldController passes the view's current controller to
        // the builder.
        int size = (int) (width > height ? width : height);
        String compressUrl = ImageUtil.xmTFSCompressWithQa(attachment, size, 75);
        ImageRequestBuilder requestBuilder = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(compressUrl))
                .setResizeOptions(new ResizeOptions((int) width, (int) height))
                .setAutoRotateEnabled(true);
        ImageRequest imageRequest = requestBuilder.build();

        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
        PipelineDraweeController controller = (PipelineDraweeController) controllerBuilder.setImageRequest(imageRequest).setOldController(iv.getController()).build();

        iv.setController(controller);
        iv.getHierarchy().setPlaceholderImage(R.color.forum_image_place_holder);
    }

    private ArrayList<String> extractImageUrls(List<ImagesBean> images) {
        ArrayList<String> urls;
        // A null list gives an empty list, so the viewer always receives a list.
        if (images == null) {
            urls = new ArrayList<>(0);
        } else {
            urls = new ArrayList<>(images.size());
            for (ImagesBean image : images) {
                urls.add(image.getAttachment());
            }
        }
        return urls;
    }

    final void openPhotoViewer(Context context, int position, ArrayList<String> urls) {
        // Extras are the URL list, the starting index and an empty subject.
        Intent intent = new Intent(context, PhotoViewerActivity.class);
        intent.putStringArrayListExtra("ext_data_list", urls);
        intent.putExtra("ext_cur_index", position);
        intent.putExtra("ext_subject", "");
        context.startActivity(intent);
    }
}
