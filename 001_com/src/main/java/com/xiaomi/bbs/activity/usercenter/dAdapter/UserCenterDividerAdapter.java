/*
 * Adds one static divider row to the vlayout user-center list, hosted by a LinearLayoutHelper and
 * inflated from the divider layout, with nothing to bind.
 */
package com.xiaomi.bbs.activity.usercenter.dAdapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.xiaomi.bbs.R;

public class UserCenterDividerAdapter extends DelegateAdapter.Adapter<UserCenterViewHolder> {
    private Context context;

    public UserCenterDividerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new LinearLayoutHelper();
    }

    @Override
    public UserCenterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.user_center_divider_cell_layout, null);
        UserCenterViewHolder viewHolder = new UserCenterViewHolder(view);
        // The divider view is kept on the holder but never changed; binding is empty because the
        // row carries no data.
        viewHolder.dividerView = view.findViewById(R.id.divider);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(UserCenterViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return 1;
    }

}
