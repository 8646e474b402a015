/*
 * Lists public survey entries, using each item's type field as its view type. Survey and try
 * entries share one survey row layout, and both ad types share the CMS ad layout. bindView binds
 * only survey rows: it gives each a start listener that refreshes the whole list, then binds the
 * item.
 */
package com.xiaomi.bbs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.model.PublicSurveyInfo;
import com.xiaomi.bbs.ui.BaseListItem;
import com.xiaomi.bbs.ui.CmsAd;
import com.xiaomi.bbs.ui.PublicSurveyItemView;
import com.xiaomi.bbs.util.LogUtil;

public class PublicSurveyAdapter extends BaseDataAdapter<PublicSurveyInfo.SurveyInfo> {
    private static final String TAG = "PublicSurveyAdapter";

    public static final int TYPE_SURVEY = 1;
    public static final int TYPE_TRY = 2;
    public static final int TYPE_AD_IMG = 3;
    public static final int TYPE_AD_TITLE = 4;

    private LayoutInflater inflater = null;

    public PublicSurveyAdapter(Context context) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        mDataValid = true;
    }

    private Context context;

    @Override
    public int getViewTypeCount() {
        // Types run 1..4, so the pools cover 0..4.
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the raw type without a range check, so it must stay within 0..4 to fit
        // getViewTypeCount.
        return mData.get(position).type;
    }

    @Override
    public View newView(Context context, int position, PublicSurveyInfo.SurveyInfo item, ViewGroup parent) {
        BaseListItem view = null;
        // Survey and try use the same layout but keep separate recycle pools because their types
        // differ.
        switch (getItemViewType(position)) {
            case TYPE_SURVEY:
                view = (PublicSurveyItemView) inflater.inflate(R.layout.public_survey_list_item, null);
                break;
            case TYPE_TRY:
                view = (PublicSurveyItemView) inflater.inflate(R.layout.public_survey_list_item, null);
                break;
            case TYPE_AD_IMG:
            case TYPE_AD_TITLE:
                view = (CmsAd) inflater.inflate(R.layout.cms_ad, null);
                break;
        }
        return view;
    }

    @Override
    public void bindView(View view, int position, final PublicSurveyInfo.SurveyInfo item) {
        // A null item or view only logs an error and leaves the row unchanged.
        if (item != null && view != null) {
            if (view instanceof PublicSurveyItemView) {
                ((PublicSurveyItemView) view).setOnStartListener(new PublicSurveyItemView.OnStartListener() {
                    @Override
                    public void onStart() {
                        notifyDataSetChanged();
                    }
                });
                ((BaseListItem) view).bind(item);
            } else if (view instanceof CmsAd) {
                BaseListItem baseListItem = (BaseListItem) view;
            }
        } else {
            LogUtil.e(TAG, "bindview error");
        }
    }
}
