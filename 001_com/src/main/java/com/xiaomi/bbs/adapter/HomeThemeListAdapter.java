/*
 * Renders the home theme list, where each CMS entry carries a numeric view type that selects a
 * card layout. getItemViewType clamps that number to the 23 declared types, and newView inflates
 * the layout for the result. bindView finds the card class through instanceof checks, gives some
 * cards the shared date format, and binds the entry. It then sets a tap handler and the
 * background. Taps dispatch the entry's action through the activity given to the constructor.
 */
package com.xiaomi.bbs.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.AccountActivity;
import com.xiaomi.bbs.model.CmsMainEntity;
import com.xiaomi.bbs.model.DispatchActionEntity;
import com.xiaomi.bbs.ui.CmsActivity;
import com.xiaomi.bbs.ui.CmsAd;
import com.xiaomi.bbs.ui.CmsBanner;
import com.xiaomi.bbs.ui.CmsEditorSelection;
import com.xiaomi.bbs.ui.CmsGalleryView;
import com.xiaomi.bbs.ui.CmsHeadLine;
import com.xiaomi.bbs.ui.CmsHotForum;
import com.xiaomi.bbs.ui.CmsImageCover;
import com.xiaomi.bbs.ui.CmsImageFlow;
import com.xiaomi.bbs.ui.CmsNormalWithTitle;
import com.xiaomi.bbs.ui.CmsRightSingleImage;
import com.xiaomi.bbs.ui.CmsTalentRecommendation;
import com.xiaomi.bbs.ui.CmsVideo;
import com.xiaomi.bbs.ui.CmsVoting;
import com.xiaomi.bbs.ui.CmsWebView;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.Utils;

import java.text.SimpleDateFormat;

public class HomeThemeListAdapter extends BaseDataAdapter<CmsMainEntity> {
    /**
     * One instance is shared by all adapters and passed to the cards through init. It formats
     * dates with the yyyy-MM-dd pattern.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private LayoutInflater inflater;
    /**
     * Serves both as the adapter context and as the target for dispatched actions.
     */
    private AccountActivity activity;
    private String source;

    public HomeThemeListAdapter(AccountActivity activity, String source) {
        super(activity);
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.source = source;
    }

    @Override
    public int getViewTypeCount() {
        // Sizes the recycler's type pools; every type returned by getItemViewType must be in 0..22 or
        // the list can throw.
        return 23;
    }

    @Override
    public int getItemViewType(int position) {
        // Reads mData directly, so position must be within the current data.
        CmsMainEntity cmsMainEntity = mData.get(position);
        int viewType = cmsMainEntity.getView_type();
        // For example, a view_type of 23 or -1 maps to 5, while 22 passes through unchanged.
        if (viewType < 0 || viewType >= getViewTypeCount()) {
            // Out-of-range types use the titled card, the same layout as the default case.
            return 5;
        }
        return viewType;
    }

    @Override
    public View newView(Context context, int position, final CmsMainEntity entity, ViewGroup parent) {
        View view = null;
        // Types 0 and 2 share the image flow layout, and 1 and 5 share the titled card. Types 13
        // to 16, 21 and 22 reach the default branch and also get the titled card.
        switch (getItemViewType(position)) {
            case 0:
            case 2:
                // Each cast checks that the inflated root is the expected card class. A layout
                // with a different root throws ClassCastException here.
                view = (CmsImageFlow) inflater.inflate(R.layout.cms_image_flow, null);
                break;

            case 3:
                view = (CmsActivity) inflater.inflate(R.layout.cms_activity, null);
                break;

            case 4:
                view = (CmsVoting) inflater.inflate(R.layout.cms_voting, null);
                break;

            case 5:
            case 1:
                view = (CmsNormalWithTitle) inflater.inflate(R.layout.cms_normal_with_title, null);
                break;

            case 6:
                view = (CmsAd) inflater.inflate(R.layout.cms_ad, null);
                break;

            case 7:
                view = (CmsBanner) inflater.inflate(R.layout.cms_banner, null);
                break;

            case 8:
                view = (CmsRightSingleImage) inflater.inflate(R.layout.cms_right_single_image, null);
                break;

            case 9:
                view = (CmsWebView) inflater.inflate(R.layout.cms_webview, null);
                break;

            case 10:
                view = (CmsVideo) inflater.inflate(R.layout.cms_video, null);
                break;

            // These layouts are returned without a cast, so their root class is tested only later
            // by the instanceof chain in bindView.
            case 17:
                view = inflater.inflate(R.layout.cms_headline, null);
                break;

            case 18:
                view = inflater.inflate(R.layout.cms_hot_forum, null);
                break;

            case 11:
                view = (CmsImageCover) inflater.inflate(R.layout.cms_image_cover, null);
                break;
            case 12:
                view = inflater.inflate(R.layout.cms_gallery, null);
                break;
            case 19:
                view = inflater.inflate(R.layout.cms_editor_selection, null);
                break;
            case 20:
                view = inflater.inflate(R.layout.cms_telent_recommendation, null);
                break;
            default:
                view = (CmsNormalWithTitle) inflater.inflate(R.layout.cms_normal_with_title, null);
                break;
        }
        return view;
    }

    @Override
    public void bindView(View view, int position, final CmsMainEntity entity) {
        // For each card that takes the date format, init runs before bind so the format is set
        // when bind uses it.
        if (view instanceof CmsNormalWithTitle) {
            ((CmsNormalWithTitle) view).init(dateFormat);
            ((CmsNormalWithTitle) view).bind(entity);

        } else if (view instanceof CmsImageFlow) {
            ((CmsImageFlow) view).init(dateFormat);
            ((CmsImageFlow) view).bind(entity);
        } else if (view instanceof CmsActivity) {
            ((CmsActivity) view).init(dateFormat);
            ((CmsActivity) view).bind(entity);
        } else if (view instanceof CmsVoting) {
            ((CmsVoting) view).init(dateFormat);
            ((CmsVoting) view).bind(entity);
        } else if (view instanceof CmsBanner) {
            ((CmsBanner) view).bind(entity);
        } else if (view instanceof CmsAd) {
            ((CmsAd) view).bind(entity);
        } else if (view instanceof CmsRightSingleImage) {
            ((CmsRightSingleImage) view).init(dateFormat);
            ((CmsRightSingleImage) view).bind(entity);
        } else if (view instanceof CmsWebView) {
            ((CmsWebView) view).bind(entity);
        } else if (view instanceof CmsVideo) {
            ((CmsVideo) view).bind(entity);
        } else if (view instanceof CmsImageCover) {
            ((CmsImageCover) view).bind(entity);
        } else if (view instanceof CmsGalleryView) {
            ((CmsGalleryView) view).bind(entity);
        } else if (view instanceof CmsHeadLine) {
            ((CmsHeadLine) view).bind(entity);
        } else if (view instanceof CmsHotForum) {
            ((CmsHotForum) view).bind(entity);
        } else if (view instanceof CmsEditorSelection) {
            ((CmsEditorSelection) view).bind(entity);
        } else if (view instanceof CmsTalentRecommendation) {
            ((CmsTalentRecommendation) view).bind(entity);
        }
        // The listener is replaced on each bind, so a recycled card dispatches the entry it now
        // shows. Entries with no action or an empty action_type ignore taps.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (entity != null) {
                    DispatchActionEntity actionEntity = entity.getActionEntity();
                    if (null != actionEntity && !TextUtils.isEmpty(actionEntity.action_type)) {
                        Utils.DispatchAction.dispatch(actionEntity, activity);
                    }
                }
            }
        });
        // Color.parseColor throws IllegalArgumentException on a malformed color string. The catch
        // logs the error and keeps the view's previous background.
        try {
            String bgColor = entity.getBg_color();
            if (!TextUtils.isEmpty(bgColor)) {
                view.setBackgroundColor(Color.parseColor(bgColor));
            } else {
                // Resets the background because a recycled view may still carry a color set for an
                // earlier entry.
                view.setBackgroundResource(R.drawable.list_item_bg);
            }
        } catch (Exception e) {
            LogUtil.d(HomeThemeListAdapter.class.getSimpleName(), "error bg_color!");
        }

    }
}
