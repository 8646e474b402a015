/*
 * Shows a four-column grid of user counters inside a vlayout DelegateAdapter, with one cell per
 * section. The sections come from the caller's list. When that list is null or empty, they come
 * from a built-in JSON default instead. Each cell's value is looked up by section type in the map
 * passed to setUserDataStatus. Until that map is set, every cell shows 0 in the muted color and
 * gets no click handler. Clicking a cell with a usable action dispatches it through the hosting
 * AccountActivity and records a statistics event named after the section type.
 */
package com.xiaomi.bbs.activity.usercenter.dAdapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.AccountActivity;
import com.xiaomi.bbs.activity.usercenter.model.UserCenterSection;
import com.xiaomi.bbs.model.BbsUserInfoDetail;
import com.xiaomi.bbs.model.DispatchActionEntity;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.util.mistat.BBSMiStatInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterDashboardAdapter extends DelegateAdapter.Adapter<UserCenterViewHolder> {

    private final String[] tabKeys = new String[]{"dynamic", "coins", "sign", "image"};
    private Context context;
    private BbsUserInfoDetail userInfo;

    private Map<String, String> userDataStatus;
    private int normalColor;
    private int valueColor;
    private int hGap;

    /**
     * Copied from the constructor's list, so later changes to the caller's list do not reach the
     * adapter; list order is display order.
     */
    private ArrayList<UserCenterSection> sections;

    public UserCenterDashboardAdapter(Context context, BbsUserInfoDetail userInfo, List<UserCenterSection> list) {
        this.context = context;
        this.userInfo = userInfo;

        // A null or empty list falls back to the built-in sections, so the grid is only empty here
        // if the default JSON yields nothing.
        if (list == null || list.isEmpty()) {
            sections = parseDefaultSections();
        } else {
            sections = new ArrayList<>(list);
        }
        //默認值
        normalColor = this.context.getResources().getColor(R.color.all9);
        valueColor = this.context.getResources().getColor(R.color.dashboard_black);

        // Horizontal spacing between grid columns, applied in onCreateLayoutHelper.
        hGap = this.context.getResources().getDimensionPixelOffset(R.dimen.dimenPx100);
    }

    /**
     * Builds the default sections from an inline JSON array of four entries typed creates, favs,
     * follows and fans, each with a login-requiring fragment action. Entries that are not objects
     * or have an empty type are skipped. On JSONException the trace is printed and the list built
     * so far is returned, which is empty when the array literal itself fails to parse.
     */
    private ArrayList<UserCenterSection> parseDefaultSections() {
        ArrayList<UserCenterSection> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray("[{\"name\":\"创作\",\"type\":\"creates\",\"pic\":null,\"icon\":null,\"action\":{\"action_type\":\"fragment\",\"need_login\":true,\"title\":\"创作\",\"fragment\":\"com.xiaomi.bbs.activity.user.UserFragment\",\"extra\":{\"index\":0}}},{\"name\":\"收藏\",\"type\":\"favs\",\"pic\":null,\"icon\":null,\"action\":{\"action_type\":\"fragment\",\"need_login\":true,\"title\":\"收藏\",\"fragment\":\"com.xiaomi.bbs.activity.usercenter.FavoriteListFragment\",\"extra\":{\"index\":-1}}},{\"name\":\"关注\",\"type\":\"follows\",\"pic\":null,\"icon\":null,\"action\":{\"action_type\":\"fragment\",\"need_login\":true,\"title\":\"关注\",\"fragment\":\"com.xiaomi.bbs.activity.usercenter.FollowingFragment\"}},{\"name\":\"粉丝\",\"type\":\"fans\",\"pic\":null,\"icon\":null,\"action\":{\"action_type\":\"fragment\",\"need_login\":true,\"title\":\"粉丝\",\"fragment\":\"com.xiaomi.bbs.activity.usercenter.FollowerFragment\"}}]");
            for (int i = 0; i < array.length(); i++) {
                JSONObject itemObject = array.optJSONObject(i);
                if (itemObject != null) {
                    UserCenterSection sc = new UserCenterSection();

                    sc.setName(itemObject.optString("name"));
                    sc.setPic(itemObject.optString("pic"));
                    String dType = itemObject.optString("type");
                    sc.setIcon(itemObject.optString("icon"));
                    JSONObject action = itemObject.optJSONObject("action");
                    if (!TextUtils.isEmpty(dType)) {
                        sc.setAction(new DispatchActionEntity(action));
                        sc.setType(dType);
                        list.add(sc);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Only stores the map; nothing here refreshes the views, so cells show new counts on their
     * next bind. Keys are expected to equal the section types follows, fans, creates and favs.
     */
    public void setUserDataStatus(Map<String, String> userDataStatus) {
        this.userDataStatus = userDataStatus;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // Four columns of weight 25 each give every cell a quarter of the width, and the item
        // count comes from the current sections. Auto-expand is off, so a short last row keeps
        // quarter-width cells instead of stretching them.
        GridLayoutHelper helper = new GridLayoutHelper(4, getItemCount());
        helper.setWeights(new float[]{25, 25, 25, 25});
        helper.setHGap(hGap);
        helper.setAutoExpand(false);
        int v = context.getResources().getDimensionPixelOffset(R.dimen.dimenPx66);
        helper.setMargin(v, v, v, v);
        return helper;
    }

    @Override
    public UserCenterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.user_center_dashboard_cell_layout, null);
        UserCenterViewHolder viewHolder = new UserCenterViewHolder(view);
        viewHolder.dashboardTitle = (TextView) view.findViewById(R.id.cellTitle);
        viewHolder.dashboardValue = (TextView) view.findViewById(R.id.cellValue);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(UserCenterViewHolder holder, int position) {
        final UserCenterSection section = sections.get(position);
        holder.dashboardTitle.setText(section.getName());
        // A type missing from the map yields null, which the TextView shows as empty text.
        if (userDataStatus != null) {
            if (TextUtils.equals(section.getType(), "follows")) {
                holder.dashboardValue.setText(userDataStatus.get("follows"));
            } else if (TextUtils.equals(section.getType(), "fans")) {
                holder.dashboardValue.setText(userDataStatus.get("fans"));
            } else if (TextUtils.equals(section.getType(), "creates")) {
                holder.dashboardValue.setText(userDataStatus.get("creates"));
            } else if (TextUtils.equals(section.getType(), "favs")) {
                holder.dashboardValue.setText(userDataStatus.get("favs"));
            }
            holder.dashboardValue.setTextColor(valueColor);

            final DispatchActionEntity action = section.getAction();
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dispatch needs the context to be an AccountActivity, and the cast throws
                    // otherwise; for a section type other than the four known ones, the event name
                    // stays null.
                    if (action != null && action.action_type != null) {
                        Utils.DispatchAction.dispatch(action, (AccountActivity) context);

                        String event = null;
                        if (TextUtils.equals(section.getType(), "follows")) {
                            event = "mine_follow";
                        } else if (TextUtils.equals(section.getType(), "fans")) {
                            event = "mine_fans";
                        } else if (TextUtils.equals(section.getType(), "creates")) {
                            event = "mine_creates";
                        } else if (TextUtils.equals(section.getType(), "favs")) {
                            event = "mine_favs";
                        }
                        BBSMiStatInterface.recordCountEvent(event, "click");
                    }
                }
            });
        } else {
            // Without status data, the cell shows a placeholder 0 in normalColor and no listener
            // is attached on this path.
            holder.dashboardValue.setText(String.valueOf(0));
            holder.dashboardValue.setTextColor(normalColor);
        }
    }

    @Override
    public int getItemCount() {
        return sections.size();
    }
}
