/*
 * Tests the wallet's pattern lock through PatternActivity. start builds the activity with the
 * payment session, the account and the pattern type, and draw feeds touch events across the cells
 * of its LockPatternView. The lock's state is read from the Session named in the intent. A pattern
 * set in one activity is therefore checked by a later one under the same session name. The second
 * test marks a recharge-and-pay process in the session's memory storage, then checks that the
 * recharge dialog doesn't start PatternActivity.
 */
package com.xiaomi.payment.ui;

import static com.xiaomi.bbs.TestSupport.signInAccount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.xiaomi.payment.R;
import com.xiaomi.payment.component.LockPatternView;
import com.xiaomi.payment.data.MibiLockPatternUtils;
import com.xiaomi.payment.data.Session;
import com.xiaomi.payment.entry.EntryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The wallet's pattern lock, set, then checked with a wrong and the right pattern; a recharge
 * made to pay an order doesn't ask for it again.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PatternActivityTest {

    /**
     * Each pair is a row and a column of the 3 by 3 grid. PATTERN runs along the top row and then
     * down to the middle right, and WRONG shares no cell with it.
     */
    private static final int[][] PATTERN = {{0, 0}, {0, 1}, {0, 2}, {1, 2}};
    private static final int[][] WRONG = {{2, 0}, {2, 1}, {2, 2}, {1, 1}};

    @Test
    public void setThenWrongThenRightPattern() throws Exception {
        Account account = signInAccount("10001");

        // setting the pattern: drawn, then drawn again to confirm
        ActivityController<PatternActivity> choose = start(account, "s-pattern", PatternActivity.PATTERN_TYPE_ENABLE);
        // Enabling takes the pattern twice, first drawn and then confirmed, and only after that
        // does the activity finish with RESULT_OK.
        draw(choose.get(), PATTERN);
        draw(choose.get(), PATTERN);
        assertTrue(choose.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(choose.get()).getResultCode());
        Session session = Session.get("s-pattern");
        // The lock is kept in the session, so a new activity with the same session name checks
        // against it.
        assertTrue(MibiLockPatternUtils.isMibiLockPatternEnabled(session));

        // checking it: a wrong pattern is refused with the tries left, the right one lets in
        ActivityController<PatternActivity> verify = start(account, "s-pattern", PatternActivity.PATTERN_TYPE_VERIFY);
        draw(verify.get(), WRONG);
        TextView header = (TextView) verify.get().findViewById(R.id.header_text);
        // After one wrong pattern, the header text is formatted with 4.
        assertEquals(verify.get().getString(R.string.mibi_lockpattern_need_to_unlock_wrong, 4),
                header.getText().toString());
        assertEquals(1, MibiLockPatternUtils.getWrongConfirmAttempts(session));
        draw(verify.get(), PATTERN);
        assertTrue(verify.get().isFinishing());
        assertEquals(PatternActivity.RESULT_VERIFIED_OK, shadowOf(verify.get()).getResultCode());
        // The right pattern sets the wrong-attempt count back to 0.
        assertEquals(0, MibiLockPatternUtils.getWrongConfirmAttempts(session));
    }

    @Test
    public void rechargeToPayAnOrderSkipsThePatternCheck() throws Exception {
        // The server is started because the recharge dialog loads its data from it.
        forumserver.ForumServer.start();
        Account account = signInAccount("10001");
        ActivityController<PatternActivity> choose = start(account, "s-order", PatternActivity.PATTERN_TYPE_ENABLE);
        draw(choose.get(), PATTERN);
        draw(choose.get(), PATTERN);
        Session session = Session.get("s-order");
        assertTrue(MibiLockPatternUtils.isMibiLockPatternEnabled(session));

        // the order's page recharges the shortfall as MibiPaymentOrderFragment does: its process
        // is marked to skip the pattern, and the recharge opens with the process id
        session.getMemoryStorage().put("process-order", "payment_recharge_and_pay", true);
        session.getMemoryStorage().put("process-order", "payment_price", 500L);
        session.getMemoryStorage().put("process-order", "show_pattern_verify", false);
        Bundle arguments = new Bundle();
        arguments.putString("process_id", "process-order");
        arguments.putString("payment_session", "s-order");
        arguments.putParcelable("payment_account", account);
        // A plain Activity is the caller, and the recharge it starts is recorded on it.
        Activity order = Robolectric.buildActivity(Activity.class).setup().get();
        // The entry named mibi.recharge is opened for a result with request code 0 and the process
        // id among its arguments.
        EntryManager.getInstance().enterForResult("mibi.recharge", order, arguments, 0);
        Intent recharge = shadowOf(order).getNextStartedActivity();
        ActivityController<RechargeDialogActivity> dialog = Robolectric.buildActivity(RechargeDialogActivity.class, recharge).setup();
        // The dialog is given window focus, as a window that is shown would get.
        dialog.windowFocusChanged(true);
        // The wait ends once the grid has items, which means the dialog has loaded. Any pattern
        // check would have been started by then.
        com.xiaomi.payment.MiliCenterEntryActivityTest.waitFor(() -> ((android.widget.GridView) dialog.get().findViewById(R.id.gridview)).getCount() > 0);
        Intent started = shadowOf(dialog.get()).getNextStartedActivity();
        // The test passes if nothing was started or if what was started is not PatternActivity.
        // The assertion message shows the intent.
        assertTrue(String.valueOf(started), started == null || !PatternActivity.class.getName().equals(started.getComponent().getClassName()));
    }

    private static org.robolectric.shadows.ShadowActivity shadowOf(Activity activity) {
        return org.robolectric.Shadows.shadowOf(activity);
    }

    private static ActivityController<PatternActivity> start(Account account, String session, int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PatternActivity.class)
                .putExtra("payment_session", session)
                .putExtra("payment_account", account)
                .putExtra("payment_pattern_type", type);
        ActivityController<PatternActivity> controller = Robolectric.buildActivity(PatternActivity.class, intent).setup();
        // Idling the main looper runs the work the activity has posted, before the test draws.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** Drags a finger across the cells, as a user draws a pattern. */
    private static void draw(Activity activity, int[][] cells) {
        LockPatternView view = (LockPatternView) activity.findViewById(R.id.lock_pattern);
        // The view is split into a 3 by 3 grid, and each touch lands on the centre of its cell. In
        // a 300 by 300 view, cell {1, 2} is touched at x 250, y 150.
        float w = view.getWidth() / 3f;
        float h = view.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            // The first cell is pressed down and the later ones are moved through, with each event
            // 1 ms after the one before.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.onTouchEvent(MotionEvent.obtain(t, t + i, action, (cells[i][1] + 0.5f) * w, (cells[i][0] + 0.5f) * h, 0));
        }
        int[] last = cells[cells.length - 1];
        // The finger lifts on the last cell, which ends the pattern.
        view.onTouchEvent(MotionEvent.obtain(t, t + cells.length, MotionEvent.ACTION_UP,
                (last[1] + 0.5f) * w, (last[0] + 0.5f) * h, 0));
        // Idling the looper lets the activity handle the finished pattern before the test checks
        // it.
        ShadowLooper.idleMainLooper();
    }
}
