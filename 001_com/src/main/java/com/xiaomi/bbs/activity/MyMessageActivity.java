package com.xiaomi.bbs.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.fragment.ChatListFragment;
import com.xiaomi.bbs.fragment.SystemMessageFragment;
import com.xiaomi.bbs.model.api.UserApi;

import rx.android.schedulers.AndroidSchedulers;

/**
 * My messages: the private chats (tab 0) and the system messages (tab 1), each tab with a dot
 * while it holds unread messages, and "read all" in the title bar.
 */
public class MyMessageActivity extends BaseActivity {

    /**
     * Set once the user has marked all messages read; the lists then show every row as read.
     */
    public static boolean isReadAll;

    /**
     * A page of this screen, told to redraw when the read state changes.
     */
    public interface Notice {
        void notice();
    }

    /**
     * Kept in tab order: index 0 is the chats and 1 the system messages, matching tabs and
     * unreadDots.
     */
    private final Fragment[] pages = {new ChatListFragment(), new SystemMessageFragment()};
    private View[] unreadDots;
    protected ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomContentView(R.layout.my_message_activity);
        setTitle(R.string.my_message_title);
        // The flag is static, so it is reset on every open; otherwise an earlier "read all" would
        // carry over to this screen.
        isReadAll = false;
        pager = (ViewPager) findViewById(R.id.message_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
        View[] tabs = {findViewById(R.id.message_tab_chat), findViewById(R.id.message_tab_system)};
        for (int i = 0; i < tabs.length; i++) {
            // A copy of i, because the lambda can only capture an effectively final value.
            final int index = i;
            tabs[i].setOnClickListener(v -> pager.setCurrentItem(index));
        }
        unreadDots = new View[]{findViewById(R.id.message_tab_chat_dot), findViewById(R.id.message_tab_system_dot)};
        setRightText(getString(R.string.message_read_all));
        getRightTv().setOnClickListener(v -> readAll());
    }

    protected void readAll() {
        // Dots and rows change only after the server confirms; a failure just prints the stack
        // trace and leaves every dot as it was.
        UserApi.readAllMessage("all")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    isReadAll = true;
                    for (int i = 0; i < pages.length; i++) {
                        // Every page must implement Notice, or the cast throws ClassCastException.
                        hideUnRead(i);
                        ((Notice) pages[i]).notice();
                    }
                }, Throwable::printStackTrace);
    }

    public void showUnRead(int index) {
        // The index must be 0 or 1; any other value throws ArrayIndexOutOfBoundsException.
        unreadDots[index].setVisibility(View.VISIBLE);
    }

    public void hideUnRead(int index) {
        unreadDots[index].setVisibility(View.GONE);
    }
}
