/*
 * Base for home-feed rows bound to a HomeBean.DataBodyItemBean. Subclasses get a shared subject
 * renderer and a check on the host fragment's visibility, which they use to gate analytics events.
 * isFragmentVisible can only return true after setFragment has been called.
 */
package com.xiaomi.bbs.activity.main.tabfragment.home.item;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.main.tabfragment.home.HomeBean;
import com.xiaomi.bbs.fragment.BaseFragment;
import com.xiaomi.bbs.ui.BaseListItem;

public abstract class BaseHomeItem extends BaseListItem<HomeBean.DataBodyItemBean> {

    public BaseHomeItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Assigned only by setFragment. While it is null, isFragmentVisible reports false.
     */
    private BaseFragment fragment;

    public void setFragment(BaseFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * A null or empty subject hides the view. Otherwise the view is shown and gets the read or
     * unread title colour from hasReaded. The colour is set on every bind, so a reused view never
     * keeps the previous row's colour.
     */
    public void initSubject(TextView textView, HomeBean.DataBodyItemBean dataBodyItemBean) {
        if (TextUtils.isEmpty(dataBodyItemBean.subject)) {
            textView.setVisibility(GONE);
        } else {
            textView.setVisibility(VISIBLE);
            textView.setText(dataBodyItemBean.subject);
            if (dataBodyItemBean.hasReaded) {
                textView.setTextColor(getResources().getColor(R.color.home_item_title_text_color_has_reader));
            } else {
                textView.setTextColor(getResources().getColor(R.color.home_item_title_text_color));
            }
        }
    }

    public boolean isFragmentVisible() {
        if (fragment != null && fragment.isVisible()) {
            return true;
        }
        return false;
    }
}
