package com.xiaomi.bbs.activity.board;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.content.Intent;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.BbsFragmentActivity;
import com.xiaomi.bbs.activity.BbsNewsListActivity;

import forumserver.ForumServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1: MainActivity's boards tab shows the server's boards by category; a board opens its threads. */
@RunWith(RobolectricTestRunner.class)
public class BoardFragmentTest {

    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void boardsTabShowsTheServersBoardsByCategoryAndOpensOne() throws Exception {
        ForumServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BbsFragmentActivity.class)
                .putExtra("fragment", BoardFragment.class.getName());
        BbsFragmentActivity main = Robolectric.buildActivity(BbsFragmentActivity.class, intent).setup().get();
        BoardFragment boards = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof BoardFragment) boards = (BoardFragment) f;
        }
        RecyclerView list = (RecyclerView) boards.getView().findViewById(R.id.mRecycleView);
        waitFor(() -> list.getChildCount() >= 5);

        // the server's categories, each followed by its boards
        List<String> shown = new ArrayList<>();
        View tips = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = (TextView) (row.findViewById(R.id.boardGroupNameView) != null
                    ? row.findViewById(R.id.boardGroupNameView) : row.findViewById(R.id.boardNameView));
            shown.add(name.getText().toString());
            if (name.getText().toString().equals("Tips and help")) tips = row;
        }
        assertEquals(Arrays.asList("Phones", "Phone news", "Tips and help", "Community", "Photography"), shown);

        // opening a board shows its threads
        tips.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(BbsNewsListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra(BbsNewsListActivity.Companion.getEXTRA_KEY_BOARD_ID()));
    }
}
