/*
 * Shows the user center's tool rows as a vertical list inside a vlayout DelegateAdapter. Sections
 * come from the caller or, when none are given, from a built-in JSON list. Every position gets the
 * same UserCenterCell view, and onBindViewHolder sets its title, icon, unread mark and click
 * handler from the section. A click first dispatches the section's action through the hosting
 * AccountActivity and then records a statistics event named after the section type.
 */
package com.xiaomi.bbs.activity.usercenter.dAdapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.AccountActivity;
import com.xiaomi.bbs.activity.usercenter.model.UserCenterSection;
import com.xiaomi.bbs.activity.usercenter.widget.UserCenterCell;
import com.xiaomi.bbs.model.DispatchActionEntity;
import com.xiaomi.bbs.util.StringUtils;
import com.xiaomi.bbs.util.DensityUtil;
import com.xiaomi.bbs.util.ImageUtil;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.util.mistat.BBSMiStatInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心工具（签到，任务，会员中心，客户服务等）
 */

public class UserCenterToolsAdapter extends DelegateAdapter.Adapter<UserCenterViewHolder> {

    /**
     * Compile-time constants so they can serve as case labels in the click handler's switch; each
     * maps one section type to a statistics event name.
     */
    private static final String signType = "sign";
    private static final String taskType = "task";
    private static final String vipType = "vip";
    private static final String crowdFundingType = "crowdFunding";
    private static final String propsType = "props";
    private static final String feedbackType = "feedback";
    private static final String customerServiceType = "customerService";
    private static final String settingType = "setting";

    /**
     * Log tag used when a drawable lookup fails during binding.
     */
    public static final String TAG = UserCenterToolsAdapter.class.getSimpleName();
    private Context context;
    private ArrayList<UserCenterSection> sections;

    /**
     * A null or empty list selects the defaults; a non-empty one is copied, so the caller's later
     * edits don't shift positions.
     */
    public UserCenterToolsAdapter(Context context, List<UserCenterSection> sections) {
        this.context = context;
        if (sections == null || sections.isEmpty()){
            this.sections = buildDefaultSections();
        } else {
            this.sections = new ArrayList<>(sections);
        }
    }

    /**
     * Parses a fixed JSON array of five tool entries. Non-object entries and entries with an empty
     * type are skipped; a parse failure is printed and whatever was built is returned, so the list
     * is never null but may be empty.
     */
    private ArrayList<UserCenterSection> buildDefaultSections() {
        final ArrayList<UserCenterSection> sections = new ArrayList<>();
        String json = "[{\"name\":\"签到\",\"type\":\"sign\",\"pic\":\"http://cdn.images.example/b2c-bbs/cn/fds/1528688476_7144427.png\",\"icon\":\"user_center_sign_icon\",\"action\":" +
                "{\"action_type\":\"fragment\",\"need_login\":true,\"title\":\"签到\",\"fragment\":\"com.xiaomi.bbs.activity.sign.NewSignHomeFragment\"}},"
                + "{\"name\":\"任务\",\"type\":\"task\",\"pic\":\"http://cdn.images.example/b2c-bbs/cn/fds/1528688472_2576671.png\",\"icon\":\"user_center_task_icon\",\"action\":" +
                "{\"action_type\":\"fragment\",\"need_login\":true,\"title\":\"任务\",\"fragment\":\"com.xiaomi.bbs.activity.usercenter.TaskFragment\"}}," +
                "{\"name\":\"会员中心\",\"type\":\"props\",\"pic\":\"http://cdn.images.example/b2c-bbs/cn/fds/1528688483_2017320.png\",\"icon\":\"user_center_props_icon\",\"action\":" +
                "{\"action_type\":\"fragment\",\"need_login\":true,\"title\":\"会员中心\",\"fragment\":\"com.xiaomi.bbs.activity.member.MemberCenterFragment\"}}," +
                "{\"name\":\"客户服务\",\"type\":\"CustomerService\",\"pic\":\"http://cdn.images.example/b2c-bbs/cn/fds/1511432572_6387887.jpg\",\"icon\":\"user_center_customer_service_icon\",\"action\":" +
                "{\"action_type\":\"plugin\",\"id\":500001,\"uri\":\"https://api.forum.example/bbsapp/forum/submodule/v/4/plugin/5\",\"header\":true,\"need_login\":true,\"extra\":{\"root_url\":\"https://m.shop.example/#/user/servies?from=inside\"},\"log_code\":\"3_custom\"}}," +
                "{\"name\":\"设置\",\"type\":\"setting\",\"pic\":\"http://cdn.images.example/b2c-bbs/cn/fds/1528688469_5737847.png\",\"icon\":\"user_center_setting_icon\",\"action\":" +
                "{\"action_type\":\"activity\",\"need_login\":false,\"title\":\"设置\",\"fragment\":\"com.xiaomi.bbs.activity.SettingsActivity\"}}]";

        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject sectionObject = jsonArray.optJSONObject(i);
                if (sectionObject != null){
                    UserCenterSection section = new UserCenterSection();
                    section.setName(sectionObject.optString("name"));
                    section.setPic(sectionObject.optString("pic"));
                    String type = sectionObject.optString("type");
                    section.setIcon(sectionObject.optString("icon"));
                    JSONObject actionObject = sectionObject.optJSONObject("action");
                    if (!TextUtils.isEmpty(type)){
                        DispatchActionEntity entity = new DispatchActionEntity(actionObject);
                        section.setAction(entity);
                        section.setType(type);
                        sections.add(section);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sections;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        final LinearLayoutHelper helper = new LinearLayoutHelper();
        // The same dimension is read for top and bottom, giving equal spacing above and below the
        // list.
        int topMargin = context.getResources().getDimensionPixelOffset(R.dimen.dimenPx23);
        int bottomMargin = context.getResources().getDimensionPixelOffset(R.dimen.dimenPx23);
        helper.setMarginTop(topMargin);
        helper.setMarginBottom(bottomMargin);
        return helper;
    }

    @Override
    public UserCenterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserCenterViewHolder(new UserCenterCell(context));
    }

    @Override
    public void onBindViewHolder(UserCenterViewHolder holder, int position) {
        final UserCenterSection section = sections.get(position);
        // A null section, or an item view that isn't a UserCenterCell, leaves the cell as it was
        // last bound.
        if (holder.itemView instanceof UserCenterCell && section != null) {
            UserCenterCell centerCell = (UserCenterCell) holder.itemView;
            centerCell.titleView.setText(section.getName());
            String picUrl = section.getPic();
            // A network URL takes priority over the icon name: it is loaded resized for 30 dp at
            // quality 75.
            if (URLUtil.isNetworkUrl(picUrl)) {
                String url = ImageUtil.xmTFSCompressWithQa(picUrl, DensityUtil.dip2px(30), 75);
                centerCell.iconView.setImageURI(url);
            } else {
                try {
                    // -1 means no drawable; an id is looked up only when an icon name is set, and
                    // any id not above 0 falls back to a transparent image, so a recycled cell
                    // loses its previous icon.
                    int drawableId = -1;
                    if (StringUtils.notEmpty(section.getIcon())) {
                        drawableId = Utils.Resources.getDrawableId(context, section.getIcon());
                    }
                    if (drawableId > 0) {
                        centerCell.iconView.setImageURI(Utils.Resources.getDrawableUri(drawableId));
                    } else {
                        centerCell.iconView.setImageURI(Utils.Resources.getDrawableUri(R.color.transparent));
                    }
                } catch (Exception e) {
                    LogUtil.d(TAG, "drawableId not found!");
                }
            }
            centerCell.hasUnRead(section.hasUnRead);
            // The anonymous listener captures this section, so a rebind replaces it with one for
            // the new section.
            centerCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The action is dispatched before the event is recorded, so the statistic is
                    // still counted when dispatchAction returns early.
                    dispatchAction(section.getAction());
                    String type = section.getType();
                    String eventName = null;
                    // Case labels must match the type exactly; a type with no case leaves
                    // eventName null, and that null is still passed to recordCountEvent.
                    switch (type) {
                        case signType:
                            eventName = "mine_sign";
                            break;
                        case taskType:
                            eventName = "mine_task";
                            break;
                        case vipType:
                            eventName = "mine_vip";
                            break;
                        case crowdFundingType:
                            eventName = "mine_crowdfunding";
                            break;
                        case propsType:
                            eventName = "mine_props";
                            break;
                        case feedbackType:
                            eventName = "mine_feedback";
                            break;
                        case customerServiceType:
                            eventName = "mine_service";
                            break;
                        case settingType:
                            eventName = "mine_setting";
                            break;
                    }
                    BBSMiStatInterface.recordCountEvent(eventName, "click");
                }
            });
        }
    }

    /**
     * Unlike the recommendation adapter, an empty action type is ignored here too, not just a null
     * one. The cast means the context must be an AccountActivity.
     */
    private void dispatchAction(DispatchActionEntity action) {
        if (action == null || TextUtils.isEmpty(action.action_type)) {
            return;
        }
        Utils.DispatchAction.dispatch(action, (AccountActivity) context);
    }

    /**
     * All rows share one view type, the superclass default.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }


    @Override
    public int getItemCount() {
        return sections.size();
    }
}
