package com.xiaomi.bbs.activity.sign;

import static com.xiaomi.bbs.TestSupport.keepIdling;
import static com.xiaomi.bbs.TestSupport.openTab;
import static com.xiaomi.bbs.TestSupport.serverUser;
import static com.xiaomi.bbs.TestSupport.showFragment;
import static com.xiaomi.bbs.TestSupport.signInOnOwnThread;
import static com.xiaomi.bbs.TestSupport.tap;
import static com.xiaomi.bbs.TestSupport.texts;
import static com.xiaomi.bbs.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.google.gson.JsonObject;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.BbsFragmentActivity;
import com.xiaomi.bbs.activity.MainActivity;
import com.xiaomi.bbs.activity.sign.model.CalendarValue;
import com.xiaomi.bbs.activity.sign.widget.NewSignDialog;
import com.xiaomi.bbs.activity.usercenter.NewUserCenterFragment;
import com.xiaomi.bbs.model.BbsUserInfoDetail;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The my tab holds the day's sign-in state; the sign page's sign-in is recorded on the server
 * and shown in the sign dialog; a second one is not; the task list and the calendar (today signed) show.
 */
@RunWith(RobolectricTestRunner.class)
public class NewSignActivityTest {

    @Test
    public void signingInOnceADayIsRecordedAndShown() throws Exception {
        JsonObject me = serverUser("10002");
        int total = me.get("sign_total").getAsInt();
        signInOnOwnThread("10002");
        // the main screen's my tab: the profile comes with the day's sign-in state, not signed yet
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openTab(main, 4, NewUserCenterFragment.class);
        BbsUserInfoDetail detail = waitFor(() -> {
            BbsUserInfoDetail held = LoginManager.getInstance().getBbsUserInfoDetail();
            return held != null && held.qiandaoInfo != null ? held : null;
        });
        assertEquals(0, detail.sort);
        assertEquals(total, detail.qiandaoInfo.getTdays());

        // the sign page, as the screens open it: it signs in for the day and shows the sign dialog
        BbsFragmentActivity activity = showFragment(NewSignHomeFragment.class, null);
        // (the main screen may offer its update meanwhile: only the sign dialogs are looked at)
        Dialog dialog = waitFor(() -> signDialogs().isEmpty() ? null : signDialogs().get(0));
        assertEquals(total + 1, me.get("sign_total").getAsInt());
        dialog.dismiss();
        keepIdling(5000);

        // the reload shows today signed; the second sign-in it sends is refused and nothing more opens
        android.view.ViewGroup days = (android.view.ViewGroup) activity.findViewById(R.id.sevenDayContainer);
        assertTrue(days.getChildAt(0).isSelected());
        assertEquals(total + 1, me.get("sign_total").getAsInt());
        assertEquals(java.util.Collections.singletonList(dialog), signDialogs());

        // the task list: the server's tasks of the day
        android.view.View home = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        assertTrue(texts(home.findViewById(R.id.taskContainer)).contains("Sign in today"));

        // the calendar (the title bar's menu): this month, with today signed
        tap(home.findViewById(R.id.title_bar_menu_tv));
        android.content.Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewSignCalendar.class.getName(), open.getStringExtra("fragment"));
        com.xiaomi.bbs.activity.BbsFragmentActivity page = Robolectric.buildActivity(
                com.xiaomi.bbs.activity.BbsFragmentActivity.class, open).setup().get();
        java.util.Calendar now = java.util.Calendar.getInstance();
        assertEquals((now.get(java.util.Calendar.MONTH) + 1) + "月",
                ((android.widget.TextView) page.findViewById(R.id.monthView)).getText().toString());
        android.view.View calendar = page.findViewById(R.id.calendarView);
        waitFor(() -> !cells(calendar).isEmpty());
        CalendarValue today = null;
        for (CalendarValue c : cells(calendar)) {
            if (c.type == 0 && c.day.equals(String.valueOf(now.get(java.util.Calendar.DAY_OF_MONTH)))) today = c;
        }
        assertEquals(1, today.isSigned);
        assertEquals("1", firstOfMonth(cells(calendar)).day);
    }

    @Test
    public void moreThanFiveRecommendedGoodsAreAllShown() throws Exception {
        JsonObject me = serverUser("10002");
        JsonObject before = me.deepCopy();
        com.google.gson.JsonArray goods = forumserver.ForumServer.start().data.getAsJsonArray("goods");
        goods.add(goods.get(0).deepCopy()); // a sixth goods, past the five card colours
        try {
            signInOnOwnThread("10002");
            BbsFragmentActivity activity = showFragment(NewSignHomeFragment.class, null);
            String sixth = goods.get(5).getAsJsonObject().get("goods_show_name").getAsString();
            waitFor(() -> {
                // the page's content is inflated with the first answer
                android.view.ViewGroup list = (android.view.ViewGroup) activity.findViewById(R.id.recommendList);
                return list != null && list.getChildCount() == 6 && texts(list.getChildAt(5)).contains(sixth);
            });
        } finally {
            goods.remove(goods.size() - 1);
            restore(me, before);
        }
    }

    /** Signs out and puts the server's user back as it was, the day's sign-in undone. */
    static void restore(JsonObject user, JsonObject before) {
        com.xiaomi.bbs.TestSupport.signOut();
        user.entrySet().clear();
        for (java.util.Map.Entry<String, com.google.gson.JsonElement> e : before.entrySet()) user.add(e.getKey(), e.getValue());
    }

    static java.util.List<Dialog> signDialogs() {
        java.util.List<Dialog> shown = new java.util.ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof NewSignDialog) shown.add(d);
        }
        return shown;
    }

    static java.util.List<CalendarValue> cells(android.view.View calendar) {
        try {
            java.lang.reflect.Field f = calendar.getClass().getDeclaredField("values");
            f.setAccessible(true);
            return (java.util.List<CalendarValue>) f.get(calendar);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The first cell of the month itself (type 0), after the previous month's days. */
    static CalendarValue firstOfMonth(java.util.List<CalendarValue> cells) {
        for (CalendarValue c : cells) {
            if (c.type == 0) return c;
        }
        return null;
    }
}
