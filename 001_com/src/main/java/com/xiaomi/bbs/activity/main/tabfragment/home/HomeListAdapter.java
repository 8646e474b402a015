/*
 * Feeds the home list with rows of several layouts. getItemViewType picks each row's type from the
 * item's type string, or for posts from the view_type carried in its data. newView switches on
 * that same type to inflate a matching row class, so the two must stay in step. bindView then
 * gives every row the shared date format, the item's data and the fragment, and attaches a click
 * handler. For posts, that handler opens the thread and records a tracking event; every clicked
 * item is marked read.
 */
package com.xiaomi.bbs.activity.main.tabfragment.home;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.AccountActivity;
import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.activity.main.tabfragment.home.item.BaseHomeItem;
import com.xiaomi.bbs.activity.main.tabfragment.home.item.HomeActivityItemView;
import com.xiaomi.bbs.activity.main.tabfragment.home.item.HomeAdItemView;
import com.xiaomi.bbs.activity.main.tabfragment.home.item.HomeBannerItemView;
import com.xiaomi.bbs.activity.main.tabfragment.home.item.HomeEditorSelectionItemView;
import com.xiaomi.bbs.activity.main.tabfragment.home.item.HomeFirstEntranceItemView;
import com.xiaomi.bbs.activity.main.tabfragment.home.item.HomeHeadLineItemView;
import com.xiaomi.bbs.activity.main.tabfragment.home.item.HomeHotForumItemView;
import com.xiaomi.bbs.activity.main.tabfragment.home.item.HomeImageCoverItemView;
import com.xiaomi.bbs.activity.main.tabfragment.home.item.HomeImageFlowItemView;
import com.xiaomi.bbs.activity.main.tabfragment.home.item.HomeNormalWithTitleItemView;
import com.xiaomi.bbs.activity.main.tabfragment.home.item.HomeReaderRushItemView;
import com.xiaomi.bbs.activity.main.tabfragment.home.item.HomeRightSingleImageItemView;
import com.xiaomi.bbs.activity.main.tabfragment.home.item.HomeTalentRecommendationItemView;
import com.xiaomi.bbs.activity.main.tabfragment.home.item.HomeVideoItemView;
import com.xiaomi.bbs.activity.main.tabfragment.home.item.HomeVotingItemView;
import com.xiaomi.bbs.activity.main.tabfragment.home.item.HomeWebViewItemView;
import com.xiaomi.bbs.adapter.BaseDataAdapter;
import com.xiaomi.bbs.util.TrackUtil;

import java.text.SimpleDateFormat;

/**
 * 首页列表的适配器
 */

public class HomeListAdapter extends BaseDataAdapter<HomeBean.BodyListItem> {
    /**
     * Kept as the context for opening a thread when a row is clicked.
     */
    private AccountActivity activity;
    /**
     * Handed to every bound row through setFragment.
     */
    private HomeFragment fragment;
    /**
     * Built once in the constructor from the activity and reused for every row inflation.
     */
    private LayoutInflater inflater;

    /**
     * One formatter with a four-digit year, month and day pattern, shared by all rows and passed
     * to each row's init on every bind.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * The activity serves both as the base adapter's context and as the inflater's source.
     */
    public HomeListAdapter(AccountActivity activity, HomeFragment fragment, String url) {
        super(activity);
        this.activity = activity;
        this.fragment = fragment;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Must stay above every value getItemViewType returns, because the list keeps a separate
     * recycle pool per type. getItemViewType also uses this count as the upper bound, so post
     * view_type values 0 to 22 are accepted.
     */
    @Override
    public int getViewTypeCount() {
        return 23;
    }

    @Override
    public int getItemViewType(int position) {
        // Known item types map to fixed view types. A post takes the view_type carried in its
        // data when it lies within the view type range. A post without data or with an
        // out-of-range view_type, and any other type, falls back to 1.
        String itemType = mData.get(position).type;
        // Example: a post whose view_type is 12 gets type 12, while a post with view_type 30 gets
        // 1. A banner item gets 7 whatever its data holds. A content_recommend item gets 19, which
        // uses the same layout as type 12 but a separate recycle pool.
        return "banner".equals(itemType) ? 7 :
                "first_entrance".equals(itemType) ? 21 :
                        "image_ad".equals(itemType) ? 6 :
                                "content_recommend".equals(itemType) ? 19 :
                                        "video_ad".equals(itemType) ? 10 :
                                                "text_carousel".equals(itemType) ? 17 :
                                                        "post".equals(itemType) && mData.get(position).data != null
                                                                && mData.get(position).data.view_type >= 0
                                                                && mData.get(position).data.view_type < getViewTypeCount() ?
                                                                mData.get(position).data.view_type : 1;
    }

    /**
     * The item argument is not read, because the layout depends only on the type computed for the
     * position.
     */
    @Override
    public View newView(Context context, int position, final HomeBean.BodyListItem item, ViewGroup parent) {
        BaseHomeItem view;
        switch (getItemViewType(position)) {
            // Types 0 and 2 inflate the same layout yet stay distinct types, so their recycled
            // views are never swapped.
            case 0:   //大图
                // Inflating with a null parent leaves the root's layout attributes unresolved
                // against the list. The cast assumes the layout's root element is this class.
                view = (HomeImageFlowItemView) inflater.inflate(R.layout.home_image_flow_item_view, null);
                break;
            case 1:
                view = (HomeNormalWithTitleItemView) inflater.inflate(R.layout.home_normal_with_title_item_view, null);
                break;
            case 2:
                view = (HomeImageFlowItemView) inflater.inflate(R.layout.home_image_flow_item_view, null);
                break;
            case 3:
                view = (HomeActivityItemView) inflater.inflate(R.layout.home_activity_item_view, null);
                break;
            case 4:
                view = (HomeVotingItemView) inflater.inflate(R.layout.home_voting_item_view, null);
                break;
            case 5:
                view = (HomeNormalWithTitleItemView) inflater.inflate(R.layout.home_normal_with_title_item_view, null);
                break;
            case 6:   //广告
                view = (HomeAdItemView) inflater.inflate(R.layout.home_ad_item_view, null);
                break;
            case 7:
                view = (HomeBannerItemView) inflater.inflate(R.layout.home_banner_item_view, null);
                break;
            case 8:
                view = (HomeRightSingleImageItemView) inflater.inflate(R.layout.home_right_single_image_item_view, null);
                break;
            case 9: //h5内置活动
                view = (HomeWebViewItemView) inflater.inflate(R.layout.home_webview_item_view, null);
                break;
            case 10:      //视频
                view = (HomeVideoItemView) inflater.inflate(R.layout.home_video_item_view, null);
                break;
            case 11: //带封面的文本
                view = (HomeImageCoverItemView) inflater.inflate(R.layout.home_image_cover_item_view, null);
                break;
            case 12:    //编辑精选
                view = (HomeEditorSelectionItemView) inflater.inflate(R.layout.home_editor_selection_item_view, null);
                break;
            case 13:
                view = (HomeReaderRushItemView) inflater.inflate(R.layout.home_reader_rush_item_view, null);
                break;
            case 17:
                view = (HomeHeadLineItemView) inflater.inflate(R.layout.home_headline_item_view, null);
                break;
            case 18:
                view = (HomeHotForumItemView) inflater.inflate(R.layout.home_hot_forum_item_view, null);
                break;
            case 19:    //编辑精选
                view = (HomeEditorSelectionItemView) inflater.inflate(R.layout.home_editor_selection_item_view, null);
                break;
            case 20:
                view = (HomeTalentRecommendationItemView) inflater.inflate(R.layout.home_talent_recommendation_item_view, null);
                break;
            case 21:
                view = (HomeFirstEntranceItemView) inflater.inflate(R.layout.home_first_entrance_item_view, null);
                break;
            // Catches types with no case above, such as post view_type 14, 15, 16 or 22, which
            // then render with the normal titled layout.
            default:
                view = (HomeNormalWithTitleItemView) inflater.inflate(R.layout.home_normal_with_title_item_view, null);
                break;
        }
        // Every branch yields a BaseHomeItem, and bindView checks for that before binding.
        return view;

    }

    @Override
    public void bindView(final View view, int position, final HomeBean.BodyListItem item) {
        // With a null item or data, nothing is bound and no new click listener is set.
        if (item != null && item.data != null) {
            // init runs before bind on every bind and passes the shared formatter.
            if (view instanceof BaseHomeItem) {
                ((BaseHomeItem) view).init(dateFormat);
                ((BaseHomeItem) view).bind(item.data);
                ((BaseHomeItem) view).setFragment(fragment);
            }
            // A fresh listener is attached on each bind and captures this item. A recycled view
            // therefore acts on the item it was last bound to.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item != null && item.data != null) {
                        // Only posts navigate; other types only get the read flag.
                        if ("post".equals(item.type)) {
                            String tid = item.data.tid;
                            // A null or empty tid skips both navigation and tracking, but the item
                            // is still marked read below.
                            if (!TextUtils.isEmpty(tid)) {
                                // Opens the thread by its tid, passing empty strings and 0 for the
                                // remaining arguments.
                                UIHelper.viewThread(activity, tid, "", "", 0);
                                // The track event fires only after navigation starts, with "t" and
                                // the thread id.
                                TrackUtil.track2("t", "", tid);
                            }
                        }
                        // Set on the data object kept in the adapter's list, so it is visible to
                        // later binds of this item.
                        item.data.hasReaded = true;
                    }

                }
            });
        }
    }

}
