/*
 * Renders one cell in a vlayout DelegateAdapter that shows up to five images from the user's
 * medalList and up to five from uvipMedalList, or an empty view for each list that has nothing.
 * The constructor reads sizes from resources and builds a single UserCenterSection from an inline
 * JSON action. Both click handlers dispatch that same action, and only when userInfo.isMaster is
 * 1. Each bind clears the containers first, so rebinding a reused holder does not stack images.
 * The adapter's context must be an AccountActivity, because dispatching casts it to one.
 */
package com.xiaomi.bbs.activity.user.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.AccountActivity;
import com.xiaomi.bbs.activity.usercenter.model.UserCenterSection;
import com.xiaomi.bbs.model.BbsUserInfoDetail;
import com.xiaomi.bbs.model.DispatchActionEntity;
import com.xiaomi.bbs.util.DensityUtil;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.ImageUtil;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserHomeAdapter extends DelegateAdapter.Adapter<UserViewHolder> {

    /**
     * Public, static and not final; getItemViewType returns it for the single position.
     */
    public  static int ViewType = 100;

    private BbsUserInfoDetail userInfo;
    private Context context;

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private int normalPadding;
    /**
     * Width and height of each image, in pixels, and also the size passed to the compressed-URL
     * helper.
     */
    private int imageSize = DensityUtil.dip2px(25);
    private UserCenterSection userCenterSection;
    /**
     * Screen height minus the status bar, the title bar and 42dp. For example, a 1920px display
     * with a 60px status bar, a 144px title bar and 126px for 42dp gives 1920 - 330 = 1590.
     */
    private int contentHeight;

    public UserHomeAdapter(Context mContext, BbsUserInfoDetail mUserInfo) {
        this.context = mContext;
        this.userInfo = mUserInfo;
        final Resources resources = mContext.getResources();
        normalPadding = resources.getDimensionPixelOffset(R.dimen.padding_normal);
        int titlebarHeight = Device.STATUS_BAR_HEIGHT + resources.getDimensionPixelSize(R.dimen.title_bar_height) + DensityUtil.dip2px(42);
        contentHeight = Device.DISPLAY_HEIGHT - titlebarHeight;
        // Must run in the constructor so that userCenterSection exists before any click. If
        // parsing throws, the exception is logged and userCenterSection stays null.
        initAction();
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // One item that takes the full row, which matches getItemCount returning 1.
        return new SingleLayoutHelper();
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with a null root, so the layout's own root layout params are not applied by the
        // inflater.
        View cellLayout = View.inflate(context, R.layout.user_home_cell_layout, null);
        UserViewHolder holder = new UserViewHolder(cellLayout);

        holder.medalContainer = (LinearLayout) cellLayout.findViewById(R.id.user_medal_container);
        holder.ivMedalArrow = (ImageView) cellLayout.findViewById(R.id.ivMedalArrow);
        holder.medalEmptyView = cellLayout.findViewById(R.id.user_medal_emptyView);
        holder.productContainer = (LinearLayout) cellLayout.findViewById(R.id.user_product_container);
        holder.ivProductArrow = (ImageView) cellLayout.findViewById(R.id.ivProductArrow);
        holder.productEmptyView = cellLayout.findViewById(R.id.user_product_emptyView);

        return holder;
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        // Each list is bound independently; an empty medal list does not affect the product row.
        bindMedal(holder);
        bindProduct(holder);
    }

    private void initAction() {
        try {
            // A fixed array holding one action object. The loop keeps the first object it reads
            // and then breaks.
            final String actionjson = "[{\"action\": {\"action_type\": \"plugin\", \"id\": 500001, \"uri\": \"https://api.community.example/bbsapp/forum/submodule/v/4/plugin/5\", \"header\": true, \"need_login\": true, \"extra\": {\"root_url\": \"http://bbs.community.example/app/medal\"},\"log_code\": \"3_medal\"}}]";
            JSONArray sectionArray = new JSONArray(actionjson);
            for (int i = 0; i < sectionArray.length(); i++) {
                JSONObject sectionItem = sectionArray.getJSONObject(i);
                if (sectionItem != null) {
                    // optJSONObject returns null when "action" is absent, and that null is passed
                    // to DispatchActionEntity as is.
                    JSONObject action = sectionItem.optJSONObject("action");
                    userCenterSection = new UserCenterSection();
                    userCenterSection.setAction(new DispatchActionEntity(action));
                    break;
                }
            }

        } catch (Exception e) {
            LogUtil.d(UserHomeAdapter.class.getSimpleName(), "exception: " + e.toString());
        }
    }

    private void bindProduct(UserViewHolder holder) {
        ArrayList<BbsUserInfoDetail.UvipMedal> medalList = userInfo.uvipMedalList;
        // Clears first because holders are reused; without this, every rebind would append more
        // image views.
        holder.productContainer.removeAllViews();
        if (medalList != null && !medalList.isEmpty()) {
            // Caps the row at five images: a list of 7 gives 5 views, and a list of 3 gives 3.
            final int size = medalList.size() < 5 ? medalList.size() : 5;
            holder.productEmptyView.setVisibility(View.GONE);
            for (int i = 0; i < size; i++) {
                BbsUserInfoDetail.UvipMedal productItem = medalList.get(i);
                // Stops at the first null entry, so entries after it are never shown even when
                // they fall under the cap.
                if (productItem == null) {
                    break;
                }

                SimpleDraweeView iv = new SimpleDraweeView(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageSize, imageSize);
                params.setMargins(0, 0, normalPadding, 0);
                // Requests an image compressed to imageSize with quality 75, and shows a
                // placeholder colour until it loads.
                iv.setImageURI(ImageUtil.xmTFSCompressWithQa(productItem.image, imageSize, 75));
                iv.getHierarchy().setPlaceholderImage(R.color.forum_image_place_holder);
                holder.productContainer.addView(iv, params);
            }
            // Only for isMaster == 1; here the whole cell becomes clickable, not just the product
            // arrow.
            if (userInfo.isMaster == 1) {
                holder.ivProductArrow.setVisibility(View.VISIBLE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 产品勋章专区
                        dispatchAction(userCenterSection.getAction());
                    }
                });
            }
        } else {
            // Shown when uvipMedalList is null or empty.
            holder.productEmptyView.setVisibility(View.VISIBLE);
        }
    }

    private void bindMedal(UserViewHolder holder) {
        ArrayList<BbsUserInfoDetail.Medal> medalList = userInfo.medalList;
        holder.medalContainer.removeAllViews();
        if (medalList != null && !medalList.isEmpty()) {
            final int size = medalList.size() < 5 ? medalList.size() : 5;
            holder.medalEmptyView.setVisibility(View.GONE);
            for (int i = 0; i < size; i++) {
                BbsUserInfoDetail.Medal medal = medalList.get(i);
                if (medal == null) {
                    break;
                }

                SimpleDraweeView iv = new SimpleDraweeView(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageSize, imageSize);
                params.setMargins(0, 0, normalPadding, 0);
                iv.setImageURI(ImageUtil.xmTFSCompressWithQa(medal.image, imageSize, 75));
                iv.getHierarchy().setPlaceholderImage(R.color.forum_image_place_holder);
                holder.medalContainer.addView(iv, params);
            }
            if (userInfo.isMaster == 1) {
                holder.ivMedalArrow.setVisibility(View.VISIBLE);
                // In the medal row only the arrow is clickable, unlike the product row, which sets
                // the listener on itemView.
                holder.ivMedalArrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 勋章专区
                        dispatchAction(userCenterSection.getAction());
                    }
                });
            }

        } else {
            // Shown when medalList is null or empty.
            holder.medalEmptyView.setVisibility(View.VISIBLE);
        }
    }

    private void dispatchAction(DispatchActionEntity dispatchActionItem) {
        // Does nothing for a null entity or an empty action_type, so a failed initAction parse
        // leaves clicks inert as long as the entity itself exists.
        if (dispatchActionItem == null || TextUtils.isEmpty(dispatchActionItem.action_type)) {
            return;
        }
        // Casts context to AccountActivity; any other context type throws ClassCastException here.
        Utils.DispatchAction.dispatch(dispatchActionItem, (AccountActivity) context);
    }


    @Override
    public int getItemViewType(int position) {
        return ViewType;
    }

    @Override
    public int getItemCount() {
        // Always exactly one cell, however many medals there are.
        return 1;
    }
}
