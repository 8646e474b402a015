/*
 * Turns the presenter's question list into list rows with four layouts. resolveViewType picks each
 * item's layout, and a new row view is built only when the list has none to recycle. The view
 * holder stored as the row's tag is then bound to the item along with the page's question type.
 * The data list is held by reference and only read, so after setDataList the caller must notify
 * the change.
 */
package com.xiaomi.bbs.qanda.askeverybody;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.xiaomi.bbs.qanda.qandalist.QAndAInfoResult;
import com.xiaomi.bbs.qanda.qandalist.itemview.AdViewItem;
import com.xiaomi.bbs.qanda.qandalist.itemview.MorePicsViewItem;
import com.xiaomi.bbs.qanda.qandalist.itemview.OnlyTitleViewItem;
import com.xiaomi.bbs.qanda.qandalist.itemview.QAndAItemBaseView;
import com.xiaomi.bbs.qanda.qandalist.itemview.RightOnePicViewItem;

import java.util.List;

/**
 * 列表信息显示的adapter
 */
public class AskEverybodyListAdapter extends BaseAdapter {

    //列表项分类
    private static final int TYPE_RIGHT_ONE_PIC = 0;
    private static final int TYPE_MORE_PICS = 1;
    private static final int TYPE_AD = 2;
    private static final int TYPE_ONLY_TITLE = 3;

    private Context context;
    private List<QAndAInfoResult> dataList;
    /**
     * The question type given to every row holder before it binds.
     */
    private String type;

    /**
     * 初始化context和type信息
     * @param context
     * @param type
     */
    public AskEverybodyListAdapter(Context context, String type) {
        this.context = context;
        this.type = type;
    }

    /**
     * 获取列表总数
     * @return
     */
    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter works before any data arrives.
        return dataList == null || dataList.isEmpty() ? 0 : dataList.size();
    }

    /**
     * 根据下标获取item QAndAInfoResult
     * @param position
     * @return
     */
    @Override
    public QAndAInfoResult getItem(int position) {
        // Out-of-range positions return null instead of throwing, and getView skips binding on
        // null.
        return dataList == null || position < 0 || dataList.size() <= position ? null : dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * 返回item view类型，为下面getView提供依据
     * @param position
     * @return
     */
    @Override
    public int getItemViewType(int position) {
        // Positions outside the data fall back to the one-picture type, so the returned value
        // always stays among the four declared types.
        return dataList != null && position >= 0 && dataList.size() > position ? resolveViewType(dataList.get(position)) : TYPE_RIGHT_ONE_PIC;
    }

    /**
     * 返回item类型
     * @param qAndAInfoResult
     * @return
     */
    private int resolveViewType(QAndAInfoResult qAndAInfoResult){
        // The checks run in order, so an ad item is an ad row even if it has one image, and a
        // title-only item is never tested for images. Example: a recommended answer with 1 image
        // gives TYPE_RIGHT_ONE_PIC; with 0 or 3 images, or with no recommended answer, it gives
        // TYPE_MORE_PICS.
        if (qAndAInfoResult.isAdType()) {
            return TYPE_AD;
        } else if (qAndAInfoResult.isOnlyTitle()) {
            return TYPE_ONLY_TITLE;
        } else if (qAndAInfoResult.recommendAnswer != null && qAndAInfoResult.recommendAnswer.imgUrls != null && qAndAInfoResult.recommendAnswer.imgUrls.size() == 1) {
            return TYPE_RIGHT_ONE_PIC;
        }
        return TYPE_MORE_PICS;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType returns, 0 through 3, so ListView's recycler can
        // keep one pool per type.
        return 4;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This local int shadows the String field of the same name, which is why the holder below
        // receives this.type.
        int type = getItemViewType(position);
        // A recycled convertView comes from the same view type, so only fresh rows need creating.
        // resolveViewType's four values never reach the default branch.
        if(convertView == null){
            switch (type){
                case TYPE_AD:
                    convertView = new AdViewItem().newView(context, parent);
                    break;
                case TYPE_ONLY_TITLE:
                    convertView = new OnlyTitleViewItem().newView(context, parent);
                    break;
                case TYPE_MORE_PICS:
                    convertView = new MorePicsViewItem().newView(context, parent);
                    break;
                case TYPE_RIGHT_ONE_PIC:
                    convertView = new RightOnePicViewItem().newView(context, parent);
                    break;
                default:
                    convertView = new OnlyTitleViewItem().newView(context, parent);
            }
        }
        QAndAInfoResult item = getItem(position);
        // The cast assumes newView stored a QAndAItemBaseView as the row's tag. Every bound row is
        // marked as recommended and given the page type before bindView.
        if(item != null){
            ((QAndAItemBaseView)convertView.getTag()).mIsRecommendType = true;
            QAndAItemBaseView tag = (QAndAItemBaseView) convertView.getTag();
            tag.setType(this.type);
            tag.bindView(context, item);
        }
        return convertView;
    }

    public void setDataList(List<QAndAInfoResult> answers) {
        // Keeps the caller's list without copying, so later changes to it show after
        // notifyDataSetChanged.
        this.dataList = answers;
    }
}
