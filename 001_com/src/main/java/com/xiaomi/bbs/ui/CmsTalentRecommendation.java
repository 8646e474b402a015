/*
 * Shows a horizontal list of recommended-user cards. bind ignores its entity, builds six entries
 * alternating between two fixed profiles, and hands them to setRecommendation. setRecommendation
 * clears the container, then inflates and binds one card per entry. onFinishInflate must have
 * found the container first.
 */
package com.xiaomi.bbs.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.activity.forum.model.EssayRecommendUserInfo;
import com.xiaomi.bbs.activity.forum.widget.EssayRecommendUserCard;
import com.xiaomi.bbs.model.CmsMainEntity;
import com.xiaomi.bbs.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class CmsTalentRecommendation extends BaseListItem<CmsMainEntity> {

    private LinearLayout recommendationList;
    private ArrayList<EssayRecommendUserInfo> recommendations;

    private Context context;

    public CmsTalentRecommendation(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.recommendationList = (LinearLayout) findViewById(R.id.recommendation_list);
    }

    @Override
    public void bind(CmsMainEntity cmsMainEntity) {
        // A new list is built on each bind. Each info object is added three times, so cards at
        // even indexes share one object and cards at odd indexes share the other.
        this.recommendations = new ArrayList<>();
        EssayRecommendUserInfo info = new EssayRecommendUserInfo();
        info.setAvatar("http://cdn.example/b2c-bbs/cn/100000001/avatar.jpg?_v=1487651706");
        info.setMiid("100000001");
        info.setUserName("SampleUser^_^");
        info.setReason("Acme达人");
        info.setIsFollow(0);
        EssayRecommendUserInfo info1 = new EssayRecommendUserInfo();
        info1.setAvatar("http://cdn.example/b2c-bbs/cn/100000002/avatar.jpg?_v=1478768839");
        info1.setMiid("100000001");
        info1.setUserName("DemoUser");
        info1.setReason("Acme达人");
        this.recommendations.add(info1);
        this.recommendations.add(info);
        this.recommendations.add(info1);
        this.recommendations.add(info);
        this.recommendations.add(info1);
        this.recommendations.add(info);
        this.setRecommendation(this.recommendations);
    }

    private void setRecommendation(List<EssayRecommendUserInfo> list) {
        this.recommendationList.removeAllViews();
        // A null or empty list leaves the container empty after clearing.
        if (list != null && !list.isEmpty()) {
            Resources resources = this.context.getResources();
            int cardMargin = DensityUtil.dip2px(10.0f);

            for (int i = 0; i < list.size(); i++) {

                // With a non-null root, View.inflate attaches the card and returns the root
                // itself, so the new card is the container's last child.
                View childView = View.inflate(this.context,
                        R.layout.essay_recommend_user_card,
                        this.recommendationList);

                EssayRecommendUserInfo userInfo = list.get(i);
                EssayRecommendUserCard card = (EssayRecommendUserCard) ((ViewGroup) childView)
                        .getChildAt(((ViewGroup) childView).getChildCount() - 1);
                // Example with six entries: card 0 gets padding_normal on the left and cards 1 to
                // 5 get 10dp. Only card 5 gets padding_normal on the right.
                int leftMargin = i == 0 ? resources.getDimensionPixelOffset(R.dimen.padding_normal) : cardMargin;
                int rightMargin = i == list.size() - 1 ? resources.getDimensionPixelOffset(R.dimen.padding_normal) : 0;
                ((LinearLayout.LayoutParams) card.getLayoutParams()).setMargins(leftMargin, 0, rightMargin, 0);
                card.bind(userInfo);
                // Each click opens the user page with the miid and name captured for that card's
                // entry.
                card.setOnClickListener(v -> UIHelper.gotoUserInfoActivity(getContext(), userInfo.getMiid(), userInfo.getUserName()));
            }
        }
    }
}
