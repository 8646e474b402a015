/*
 * Starts the in-process ForumServer, signs in user 10001 and asks UserApi for the users
 * recommended after author 10002 is followed, keeping the one with miid 2001. It inflates the real
 * card layout into a LinearLayout shown by a bare activity, binds that user and taps its
 * FollowBtn. It then polls until the server's stored follow list for 10001 contains 2001 and the
 * button title shows the followed state.
 */
package com.xiaomi.bbs.activity.forum.widget;

import static com.xiaomi.bbs.TestSupport.signIn;
import static com.xiaomi.bbs.TestSupport.tap;
import static com.xiaomi.bbs.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.forum.model.EssayRecommendUserInfo;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.UserApi;

import forumserver.ForumServer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A user recommended after a follow is followed from its card's FollowBtn. */
@RunWith(RobolectricTestRunner.class)
public class EssayRecommendUserCardTest {

    @Test
    public void followingARecommendedUserChangesTheServersFollowList() throws Exception {
        ForumServer server = ForumServer.start();
        signIn("10001");
        // the recommendations an essay row asks for once its author (10002) is followed
        BaseResult result = UserApi.recommendUser("10002").toBlocking().first();
        EssayRecommendUserInfo alice = null;
        // The cast of result.data is unchecked. The loop keeps the last match, and if there is
        // none alice stays null and the next line throws.
        for (EssayRecommendUserInfo u : (List<EssayRecommendUserInfo>) result.data) {
            if ("2001".equals(u.getMiid())) alice = u;
        }
        assertEquals("alice", alice.getUserName());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout container = new LinearLayout(activity);
        // With a root given, View.inflate attaches the layout to container and returns container,
        // so the card is its child 0.
        ViewGroup parent = (ViewGroup) View.inflate(activity, R.layout.essay_recommend_user_card, container);
        activity.setContentView(container);
        EssayRecommendUserCard card = (EssayRecommendUserCard) parent.getChildAt(0);
        card.bind(alice);
        FollowBtn button = (FollowBtn) card.findViewById(R.id.followBtn);
        tap(button);

        JsonArray follows = null;
        // The follow array is looked up once, after the tap; the wait then only sees changes the
        // server makes to this same array object.
        for (JsonElement u : server.data.getAsJsonArray("users")) {
            if ("10001".equals(u.getAsJsonObject().get("uid").getAsString())) follows = u.getAsJsonObject().getAsJsonArray("follows");
        }
        // Copied into an effectively final local so the lambda below can capture it.
        JsonArray mine = follows;
        // Both conditions are needed: the server must have recorded the follow, and the app must
        // have handled the reply and updated the button.
        waitFor(() -> mine.contains(new JsonPrimitive("2001")) && "已关注".equals(button.getTitleView().getText().toString()));
        assertTrue(mine.toString(), mine.contains(new JsonPrimitive("2001")));
        assertEquals("已关注", button.getTitleView().getText().toString());
    }
}
