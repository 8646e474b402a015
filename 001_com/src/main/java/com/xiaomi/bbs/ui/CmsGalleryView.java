/*
 * Shows up to five photo cards from the gallery home feed in a horizontal list, followed by a
 * "more" tile that dispatches the bound entity's action. The feed is requested once, when the view
 * is constructed. populateGallery builds the strip and is called both when the result arrives on
 * the main thread and on each bind. Building needs the inflated container and the loaded list, and
 * happens only while the container is empty, so whichever of the two calls comes last builds it
 * and later binds only replace the stored entity.
 */
package com.xiaomi.bbs.ui;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.AccountActivity;
import com.xiaomi.bbs.activity.GalleryPhotoDetailActivity;
import com.xiaomi.bbs.model.CmsMainEntity;
import com.xiaomi.bbs.model.DispatchActionEntity;
import com.xiaomi.bbs.model.GalleryInfo;
import com.xiaomi.bbs.model.GalleryInfoList;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.GalleryApi;
import com.xiaomi.bbs.util.Coder;
import com.xiaomi.bbs.util.ImageUtil;
import com.xiaomi.bbs.util.NoDoubleClickListener;
import com.xiaomi.bbs.util.Utils;

import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class CmsGalleryView extends BaseListItem<CmsMainEntity> {

    private LinearLayout container;
    private List<GalleryInfo> galleryInfos;
    private CmsMainEntity entity;

    public CmsGalleryView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        // Requests page 1, takes the result's data field and casts it to GalleryInfoList; a data
        // object of another type reaches onError through the cast.
        GalleryApi.galleryHome(1).map((BaseResult result) -> result.data).cast(GalleryInfoList.class)
         .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Object>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // On failure the error is only printed and no cards are built.
                e.printStackTrace();
            }

            @Override
            public void onNext(Object data) {
                updateGalleries((GalleryInfoList)data);
            }

            public void updateGalleries(GalleryInfoList data) {
                // A null result keeps any list already stored; populateGallery then returns early
                // if there is still none.
                if (data != null) {
                    galleryInfos = data.getGalleryInfoList();
                }
                populateGallery();
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        container = (LinearLayout) findViewById(R.id.gallery_list);
    }

    @Override
    public void bind(CmsMainEntity post) {
        // entity is stored after building; the more tile reads it when tapped, not when it is
        // built.
        populateGallery();
        entity = post;
    }

    private synchronized void populateGallery() {

        // Returns while the layout is not inflated, once cards exist, or before the feed has
        // loaded.
        if (container == null || container.getChildCount() != 0 || galleryInfos == null) {
            return;
        }

        final Context context = getContext();

        int paddingHorizontal = Coder.dip2px(5f);
        int imgHeight = Coder.dip2px(230);
        int listPadding = getResources().getDimensionPixelSize(R.dimen.list_item_padding);
        int count = 0;
        for (final GalleryInfo info : galleryInfos) {
            // Items of any type other than "photo" are skipped and not counted.
            if (!"photo".equals(info.getType())) {
                continue;
            }

            LinearLayout cont = new LinearLayout(context);
            cont.setOrientation(LinearLayout.VERTICAL);

            final int imgWidth = info.getWidth();
            final int imgPicHeight = info.getHeight();
            if (imgPicHeight <= 0) {
                continue;
            }

            final SimpleDraweeView imageView = new SimpleDraweeView(context);
            // count holds the cards added so far, so the first shown card, not the first list
            // item, gets the list's side padding on its left to line up with other list rows.
            if (count == 0) {
                imageView.setPadding(listPadding, 0, paddingHorizontal, 0);
            } else {
                imageView.setPadding(paddingHorizontal, 0, paddingHorizontal, 0);
            }

            // The width is scaled to keep the photo's aspect ratio at a fixed height of 230dp. For
            // example, 800x600 gives 230dp × 800/600 ≈ 306dp. A photo without a height was skipped
            // above, as it has no ratio to scale by.
            final int title_width = (int) ((float)imgWidth * ((float)imgHeight / (float)imgPicHeight));
            // The view is two paddings wider than the scaled photo so the padding does not eat
            // into it.
            final LinearLayout.LayoutParams lp_Image = new LinearLayout.LayoutParams(paddingHorizontal * 2 + title_width, imgHeight);
            // The photo URL, the scaled width and the value 75 go through
            // ImageUtil.xmTFSCompressWithQa. The resulting string is both loaded here and passed
            // to the detail screen.
            final String imgUrl = ImageUtil.xmTFSCompressWithQa(info.getPic(), title_width, 75);
            imageView.setImageURI(Uri.parse(imgUrl));
            cont.addView(imageView, lp_Image);
            TextView pageTitle = new TextView(context);
            pageTitle.setTextSize(13.0f);
            // Titles are one line, ellipsized, and half the photo's width, e.g. 153dp under a
            // 306dp photo.
            pageTitle.setMaxWidth(title_width / 2);
            pageTitle.setEllipsize(TextUtils.TruncateAt.END);
            pageTitle.setText(info.getDesc());
            pageTitle.setSingleLine(true);
            pageTitle.setTextColor(Color.parseColor("#202020"));
            LinearLayout.LayoutParams lp_text = new LinearLayout.LayoutParams(title_width / 2, LayoutParams.WRAP_CONTENT);
            if (count == 0) {
                // Margins mirror the image padding so each title starts under the left edge of its
                // photo.
                lp_text.setMargins(listPadding, Coder.dip2px(10), 0, 0);
            } else {
                lp_text.setMargins(paddingHorizontal, Coder.dip2px(10), 0, 0);
            }
            cont.addView(pageTitle, lp_text);
            cont.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    // Opens the detail screen with the original picture, the displayed size, the
                    // photo id and the thumbnail URL.
                    GalleryPhotoDetailActivity.showDetail(v.getContext(), info.getPic(), title_width, imgHeight, info.getPid(), imgUrl, null, false);
                }
            });

            container.addView(cont);
            count ++;
            // count grows only for added cards, so skipped items do not use up any of the five
            // places.
            if (count == 5) {
                break;
            }
        }
        ImageView getMore = new ImageView(context);
        getMore.setImageDrawable(getResources().getDrawable(R.drawable.cms_get_more));
        getMore.setBackgroundColor(Color.parseColor("#f5f5f5"));
        getMore.setScaleType(ImageView.ScaleType.CENTER);
        // The tile is 100dp wide plus one gap and the list padding. Its right margin is the list
        // padding, so the strip ends with the same inset it started with.
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(Coder.dip2px(100) + paddingHorizontal +
                listPadding, imgHeight);
        mParams.setMargins(paddingHorizontal, 0, listPadding, 0);
        container.addView(getMore, mParams);

        getMore.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                DispatchActionEntity actionEntity = entity.getActionEntity();
                // The action is dispatched only when the view's context is an AccountActivity; in
                // any other host the tap does nothing.
                if (context instanceof AccountActivity) {
                    Utils.DispatchAction.dispatch(actionEntity, (AccountActivity) context);
                }
            }
        });


        invalidate();
    }

}
