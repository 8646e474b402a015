package com.xiaomi.bbs.activity.usercenter;

import static com.xiaomi.bbs.activity.usercenter.NewUserCenterFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.MainActivity;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 5, the message home's private tab (MessageListPresenter), signed in as 10001. */
@RunWith(RobolectricTestRunner.class)
public class MessageHomePrivateTest {
    final UserListsTest session = new UserListsTest();

    @Before
    public void signIn() throws Exception {
        session.signIn();
    }

    @After
    public void signOut() {
        session.signOut();
    }

    /**
     * The private tab lists my dialogues from the server after the system notices' row; tapping a
     * dialogue opens its chat.
     */
    @Test
    public void privateTabShowsMyDialoguesAndOpensOne() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View messages = NewUserCenterFragmentTest.myTab(main).getView().findViewById(R.id.tabIconMessage);
        MessageHomeFragment home = UserListsTest.open(main, messages::performClick, MessageHomeFragment.class);
        ((ViewPager) home.getView().findViewById(R.id.view_pager)).setCurrentItem(2);
        assertTrue(waitFor(() -> UserListsTest.shows(home.getActivity(), "Welcome aboard!")));

        ArrayList<View> found = new ArrayList<>();
        home.getActivity().getWindow().getDecorView().findViewsWithText(found, "Welcome aboard!", View.FIND_VIEWS_WITH_TEXT);
        View row = found.get(0);
        while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
        ListView list = (ListView) row.getParent();
        assertEquals(1, list.getPositionForView(row));
        assertTrue(NewUserCenterFragmentTest.texts(list.getChildAt(0)).contains("系统消息"));
        list.performItemClick(row, list.getPositionForView(row), 0);

        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(301, chat.getIntExtra("extra_dialog_id", 0));
        assertEquals("10002", chat.getStringExtra("extra_author_id"));
    }
}
