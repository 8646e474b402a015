/*
 * Adapts business types into grid cells and marks a cell when its item has an activity time the
 * user has not yet recorded locally. newView inflates each cell and binds it once. bindView then
 * refreshes the cell by passing the item and that marker flag to rebind. The stored time lives in
 * the session's user preferences, under a key built by getActivityTimePreferenceKey, which other
 * code can also call to write it.
 */
package com.xiaomi.payment.ui.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.payment.R;
import com.xiaomi.payment.data.ArrayAdapter;
import com.xiaomi.payment.data.Session;
import com.xiaomi.payment.model.BusinessType;
import com.xiaomi.payment.ui.item.BusinessGridItem;

public class BusinessGridAdapter extends ArrayAdapter<BusinessType> {
    private static final String PREFERENCE_ACTIVITY_TIME_PREFIX = "pref_activity_time_prefix";

    private Session mSession;

    public BusinessGridAdapter(Context context, Session session) {
        super(context);
        mSession = session;
    }

    @Override
    public View newView(Context context, int position, BusinessType data, ViewGroup parent) {
        BusinessGridItem businessGridItem = (BusinessGridItem) LayoutInflater.from(mContext).inflate(R.layout.mibi_business_grid_item, parent, false);
        businessGridItem.bind();

        return businessGridItem;
    }

    @Override
    public void bindView(View view, int position, BusinessType data) {
        if (data == null) {
            throw new IllegalStateException("BusinessType data is null at this position " + position);
        }
        // Without a session the stored time stays empty, so any non-empty activity time sets the
        // flag.
        String localActivityTime = "";
        if (mSession != null) {
            SharedPreferences preferences = mSession.getUserPreferences();
            localActivityTime = preferences.getString(getActivityTimePreferenceKey(data.mMarketType), "");
        }
        ((BusinessGridItem)view).rebind(data, !TextUtils.isEmpty(data.mActivityTime) && !TextUtils.equals(data.mActivityTime, localActivityTime));
    }

    /**
     * Plain concatenation with no separator: a market type of "game" gives
     * "pref_activity_time_prefixgame".
     */
    public static String getActivityTimePreferenceKey(String suffix) {
        return PREFERENCE_ACTIVITY_TIME_PREFIX + suffix;
    }
}
