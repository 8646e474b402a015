/*
 * Feeds the level-and-recommendation block of the user center into a vlayout DelegateAdapter as a
 * two-column grid. Sections come from the caller or, when none are given, from a built-in JSON
 * list. getItemViewType maps each section's type string to a view-type id, onCreateViewHolder
 * inflates the matching layout and stores that id in the holder, and onBindViewHolder fills it
 * from the section and the login manager's current user detail. Clicks go through
 * RecommendClickListener back to dispatchAction, which needs the context to be an AccountActivity.
 */
package com.xiaomi.bbs.activity.usercenter.dAdapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.AccountActivity;
import com.xiaomi.bbs.activity.usercenter.model.UserCenterSection;
import com.xiaomi.bbs.model.BbsUserInfoDetail;
import com.xiaomi.bbs.model.DispatchActionEntity;
import com.xiaomi.bbs.util.DensityUtil;
import com.xiaomi.bbs.util.ImageUtil;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 等级推荐模版
 */


public class UserCenterRecommendAdapter extends DelegateAdapter.Adapter<UserCenterViewHolder> {

    /**
     * Type strings compared with UserCenterSection.getType in getItemViewType; TextUtils.equals
     * makes the match exact and case-sensitive.
     */
    private final String levelTypeName = "level";
    private final String recommendTitleTypeName = "recommend_title";
    private final String recommendTypeName = "recommend";
    private final String buttonTypeName = "button";
    private final String emptyTypeName = "empty";

    /**
     * View-type ids returned by getItemViewType and kept in each holder's innerViewType; a type
     * that matches none falls back to the superclass id (0 for RecyclerView.Adapter), which
     * onCreateViewHolder turns into a blank View.
     */
    private final int titleViewType = 1;
    private final int levelViewType = 2;
    private final int recommendViewType = 3;
    private final int buttonViewType = 4;
    private final int emptyViewType = 5;

    private Context context;
    private ArrayList<UserCenterSection> sections;
    /**
     * Overwritten on every bind with the login manager's current detail, so the constructor
     * argument only holds until the first bind.
     */
    private BbsUserInfoDetail userInfo;

    /**
     * A null or empty list selects the built-in defaults; otherwise the list is copied, so later
     * edits to the caller's list can't change the item count or positions.
     */
    public UserCenterRecommendAdapter(Context context, BbsUserInfoDetail userInfo, List<UserCenterSection> sections) {
        this.context = context;
        this.userInfo = userInfo;
        if (sections == null || sections.isEmpty()) {
            this.sections = buildDefaultSections();
        } else {
            this.sections = new ArrayList<>(sections);
        }
    }

    /**
     * Parses a fixed JSON array holding a title, a level cell and a full-width button. Entries
     * that aren't objects or have an empty type are skipped; if parsing throws, the sections added
     * so far are kept, so the result may be empty but is never null.
     */
    private ArrayList<UserCenterSection> buildDefaultSections() {
        ArrayList<UserCenterSection> sections = new ArrayList<>();
        String json = "[{\"name\":\"等级推荐\",\"type\":\"recommend_title\",\"pic\":null,\"icon\":null,\"action\":null},"
                + "{\"name\":\"等级\",\"type\":\"level\",\"pic\":null,\"icon\":null,\"action\":" +
                "{\"action_type\":\"plugin\",\"id\":\"500001\",\"uri\":\"https://api.forum.example/bbsapp/forum/submodule/v/4/plugin/5\",\"header\":true,\"need_login\":true,\"extra\":{\"root_url\":\"http://bbs.forum.example/app/level\"},\"log_code\":\"3_grade\"}}," +
                "{\"name\":\"领取权益\",\"type\":\"button\",\"pic\":null,\"icon\":null,\"action\":{\"action_type\":\"fragment\",\"need_login\":true,\"title\":\"会员中心\",\"fragment\":\"com.xiaomi.bbs.activity.member.MemberCenterFragment\"}}]";

        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject sectionObject = jsonArray.optJSONObject(i);
                if (sectionObject != null) {
                    UserCenterSection section = new UserCenterSection();
                    section.setName(sectionObject.optString("name"));
                    section.setPic(sectionObject.optString("pic"));
                    String type = sectionObject.optString("type");
                    section.setIcon(sectionObject.optString("icon"));
                    JSONObject actionObject = sectionObject.optJSONObject("action");
                    // A section without a type is dropped here rather than shown as a blank cell.
                    if (!TextUtils.isEmpty(type)) {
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
        // Two spans per row with no gap; the lookup below makes title and button cells full width
        // and every other cell half width. With the defaults, the title fills row one, the level
        // cell takes the left half of row two, and the button, needing two spans, starts row
        // three.
        GridLayoutHelper edgeLayoutHelper = new GridLayoutHelper(2);
        edgeLayoutHelper.setGap(0);
        // With auto-expand off, a lone half-width cell keeps its single span instead of stretching
        // across the row.
        edgeLayoutHelper.setAutoExpand(false);

        edgeLayoutHelper.setSpanSizeLookup(new GridLayoutHelper.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The lookup receives positions in the whole composite list; subtracting this
                // helper's start position gives the index into sections that getItemViewType
                // expects.
                final int offsetPosition = position - getStartPosition();
                int viewType = UserCenterRecommendAdapter.this.getItemViewType(offsetPosition);
                return (viewType == UserCenterRecommendAdapter.this.titleViewType || viewType == UserCenterRecommendAdapter.this.buttonViewType) ? 2 : 1;
            }
        });

        // Adds 20 dp of space below the whole block.
        edgeLayoutHelper.setMargin(0, 0, 0, DensityUtil.dip2px(20));

        return edgeLayoutHelper;
    }

    /**
     * Chooses the layout from the view-type id and stores that id in innerViewType, so binding
     * branches on the holder rather than on the position.
     */
    @Override
    public UserCenterViewHolder onCreateViewHolder(ViewGroup parent, int innerViewType) {
        UserCenterViewHolder holder;
        if (innerViewType == titleViewType) {
            holder = new UserCenterViewHolder(View.inflate(context, R.layout.user_center_recommend_title_cell_layout, null));
            holder.innerViewType = innerViewType;
        } else if (innerViewType == levelViewType) {
            holder = createLevelViewHolder(innerViewType);
        } else if (innerViewType == recommendViewType) {
            holder = createRecommendViewHolder(innerViewType);
        } else if (innerViewType == buttonViewType) {
            holder = createButtonViewHolder(innerViewType);
        } else if (innerViewType == emptyViewType) {
            holder = createEmptyViewHolder(innerViewType);
        } else {
            // Unknown ids get an empty view; innerViewType stays 0, so onBindViewHolder fills
            // nothing and only attaches the click listener.
            holder = new UserCenterViewHolder(new View(context));
        }

        return holder;
    }

    @NonNull
    private UserCenterViewHolder createRecommendViewHolder(int innerViewType) {
        View recommendView = View.inflate(context, R.layout.user_center_recommend_row_cell_layout, null);
        UserCenterViewHolder holder = new UserCenterViewHolder(recommendView);
        holder.recommendType = (TextView) recommendView.findViewById(R.id.recommend_type);
        holder.recommendName = (TextView) recommendView.findViewById(R.id.recommend_name);
        holder.recommendPic = (SimpleDraweeView) recommendView.findViewById(R.id.recommend_pic);
        holder.innerViewType = innerViewType;
        return holder;
    }

    @NonNull
    private UserCenterViewHolder createButtonViewHolder(int innerViewType) {
        View buttonView = View.inflate(context, R.layout.user_center_recommend_button_layout, null);
        UserCenterViewHolder holder = new UserCenterViewHolder(buttonView);
        holder.recommendButton = (TextView) buttonView.findViewById(R.id.recommend_button);
        holder.innerViewType = innerViewType;
        return holder;
    }

    @NonNull
    private UserCenterViewHolder createLevelViewHolder(int innerViewType) {
        View levelView = View.inflate(context, R.layout.user_center_recommend_level_layout, null);
        UserCenterViewHolder holder = new UserCenterViewHolder(levelView);
        holder.vipProgressBar = (ProgressBar) levelView.findViewById(R.id.vipProgressBar);
        holder.vipProgressText = (TextView) levelView.findViewById(R.id.vipProgressText);
        holder.vipTips = (TextView) levelView.findViewById(R.id.vip_tips);
        holder.innerViewType = innerViewType;
        return holder;
    }

    @NonNull
    private UserCenterViewHolder createEmptyViewHolder(int innerViewType) {
        // The empty cell is a bare centered TextView, so binding writes the section name straight
        // into itemView.
        TextView tipsView = new TextView(context);
        tipsView.setGravity(Gravity.CENTER);
        UserCenterViewHolder holder = new UserCenterViewHolder(tipsView);
        holder.innerViewType = innerViewType;
        return holder;
    }

    @Override
    public void onBindViewHolder(UserCenterViewHolder holder, int position) {
        // Position indexes sections directly, matching getItemCount; the holder's innerViewType,
        // not the section's type, selects which fields are filled.
        int viewType = holder.innerViewType;
        final UserCenterSection section = sections.get(position);
        // Re-reads the logged-in user's detail on every bind; when it is null nothing is filled
        // and any listener from an earlier binding is removed, so cells do nothing before login.
        userInfo = LoginManager.getInstance().getBbsUserInfoDetail();
        if (userInfo != null) {
            if (viewType == levelViewType) {
                holder.vipProgressBar.setProgress(userInfo.progress);
                holder.vipProgressText.setText(userInfo.experience);
                String uvipLevelStr = userInfo.uvipLevel;
                int currentLevel = 0;
                // Only a non-blank, all-digit string is parsed; anything else counts as level 0. A
                // digit string beyond int range makes parseInt throw.
                if (uvipLevelStr != null && !TextUtils.isEmpty(uvipLevelStr.trim()) && TextUtils.isDigitsOnly(uvipLevelStr)) {
                    currentLevel = Integer.parseInt(uvipLevelStr);
                }
                // Remaining percentage is 100 minus progress and the target is the next level:
                // progress 35 with level "2" shows 65 and 3. A level such as " 2" fails
                // isDigitsOnly, counts as 0 and gives target 1.
                holder.vipTips.setText(String.format("还差%d%%,成为VIP%d", 100 - userInfo.progress, currentLevel + 1));
            } else if (viewType == recommendViewType) {
                // Only http or https URLs are loaded, resized for a 40 dp view at quality 75;
                // anything else, including an empty pic, shows the placeholder color.
                if (URLUtil.isNetworkUrl(section.getPic())) {
                    holder.recommendPic.setImageURI(ImageUtil.xmTFSCompressWithQa(section.getPic(), DensityUtil.dip2px(40), 75));
                } else {
                    holder.recommendPic.setImageURI(Utils.Resources.getDrawableUri(R.color.forum_image_place_holder));
                }
                int extra1 = section.getExtra1();
                // Only 0 and 1 have labels; any other value leaves the label's current text in
                // place.
                if (extra1 == 0) {
                    holder.recommendType.setText("限量兑换");
                } else if (extra1 == 1) {
                    holder.recommendType.setText("幸运抽奖");
                }
                holder.recommendName.setText(section.getName());
            } else if (viewType == buttonViewType) {
                holder.recommendButton.setText(section.getName());
            } else if (viewType == emptyViewType) {
                View view = holder.itemView;
                if (view instanceof TextView) {
                    ((TextView) view).setText(section.getName());
                }
            }

            // A new listener per bind ties the recycled cell to the section at this position.
            holder.itemView.setOnClickListener(RecommendClickListener.create(this, section));

        } else {
            holder.itemView.setOnClickListener(null);
        }
    }

    /**
     * Package-private so RecommendClickListener can call it. Returns early when there is no action
     * or no action type. The cast requires the adapter to have been built with an AccountActivity
     * context; any other context throws ClassCastException on click.
     */
    void dispatchAction(DispatchActionEntity action) {
        if (action == null || action.action_type == null) {
            return;
        }
        Utils.DispatchAction.dispatch(action, (AccountActivity) context);
    }

    /**
     * A null section or an unknown type falls through to the superclass value.
     */
    @Override
    public int getItemViewType(int position) {
        final UserCenterSection section = sections.get(position);
        if (section != null) {
            String type = section.getType();
            if (TextUtils.equals(type, levelTypeName)) {
                return levelViewType;
            } else if (TextUtils.equals(type, recommendTypeName)) {
                return recommendViewType;
            } else if (TextUtils.equals(type, recommendTitleTypeName)) {
                return titleViewType;
            } else if (TextUtils.equals(type, buttonTypeName)) {
                return buttonViewType;
            } else if (TextUtils.equals(type, emptyTypeName)) {
                return emptyViewType;
            }
        }

        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return sections.size();
    }
}
