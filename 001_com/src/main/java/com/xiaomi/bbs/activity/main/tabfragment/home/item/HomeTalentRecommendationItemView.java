/*
 * Renders a horizontal row of user recommendation cards, each opening that user's profile on
 * click. bind stores the bean's config items, builds a fixed list of six entries that alternate
 * two sample users, and passes it to setRecommendation, which rebuilds the row from scratch. The
 * container is found in onFinishInflate, so bind must run after inflation.
 */
package com.xiaomi.bbs.activity.main.tabfragment.home.item;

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
import com.xiaomi.bbs.activity.main.tabfragment.home.HomeBean;
import com.xiaomi.bbs.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class HomeTalentRecommendationItemView extends BaseHomeItem {
    private Context context;
    private ArrayList<HomeBean.ConfigItem> configItems;
    private ArrayList<EssayRecommendUserInfo> recommendations;
    private LinearLayout recommendationList;

    @Override
    public void bind(HomeBean.DataBodyItemBean bean) {
        this.configItems = bean.config;
        this.recommendations = new ArrayList();
        // Fixed sample users, repeated to fill the list
        EssayRecommendUserInfo firstUser = new EssayRecommendUserInfo();
        firstUser.setAvatar("http://media.example/b2c-bbs/cn/100000001/avatar.jpg?_v=1487651706");
        firstUser.setMiid("100000001");
        firstUser.setUserName("DemoUser^_^");
        firstUser.setReason("Nova达人");
        firstUser.setIsFollow(0);
        EssayRecommendUserInfo secondUser = new EssayRecommendUserInfo();
        secondUser.setAvatar("http://media.example/b2c-bbs/cn/100000002/avatar.jpg?_v=1478768839");
        secondUser.setMiid("100000001");
        secondUser.setUserName("SampleUser");
        secondUser.setReason("Nova达人");
        // The same two objects are added three times each, alternating, so several cards are bound
        // to one shared instance.
        this.recommendations.add(secondUser);
        this.recommendations.add(firstUser);
        this.recommendations.add(secondUser);
        this.recommendations.add(firstUser);
        this.recommendations.add(secondUser);
        this.recommendations.add(firstUser);
        this.setRecommendation(this.recommendations);
    }

    /**
     * Children are removed before the null and empty check, so a null or empty list leaves the row
     * empty.
     */
    private void setRecommendation(List<EssayRecommendUserInfo> list) {
        this.recommendationList.removeAllViews();
        if(list != null && !list.isEmpty()) {
            Resources resources = this.context.getResources();
            int spacing = DensityUtil.dip2px(10.0F);

            for(int i = 0; i < list.size(); ++i) {
                EssayRecommendUserInfo info = list.get(i);
                // When inflate is given a root, it attaches the card to that root and returns the
                // root itself, so the new card is read back as the list's last child.
                ViewGroup parent = (ViewGroup)View.inflate(this.context, R.layout.essay_recommend_user_card, this.recommendationList);
                EssayRecommendUserCard card = (EssayRecommendUserCard)parent.getChildAt(parent.getChildCount() - 1);
                // The outer edges get the normal padding, and each inner gap is 10dp, placed only
                // on a card's left. With three cards: first gets padding on the left, second gets
                // 10dp on the left, third gets 10dp on the left and padding on the right; a single
                // card gets padding on both sides.
                int leftMargin = i == 0?resources.getDimensionPixelOffset(R.dimen.padding_normal):spacing;
                int rightMargin = i == list.size() - 1?resources.getDimensionPixelOffset(R.dimen.padding_normal):0;
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)card.getLayoutParams();
                params.setMargins(leftMargin, 0, rightMargin, 0);
                card.bind(info);
                // The lambda captures this iteration's info, so each card opens its own user's
                // profile.
                card.setOnClickListener(v -> UIHelper.gotoUserInfoActivity(getContext(), info.getMiid(), info.getUserName()));
            }

        }
    }

    public HomeTalentRecommendationItemView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.recommendationList = (LinearLayout)this.findViewById(R.id.recommendation_list);
    }
}
