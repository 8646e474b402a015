package com.xiaomi.bbs.activity;

import android.os.Bundle;

import com.xiaomi.bbs.R;

/**
 * The news about my threads: the message screen opened on its system messages, whose rows show as
 * read once "read all" is pressed here.
 */
public class MyThreadNewsActivity extends MyMessageActivity {

    /**
     * This hides MyMessageActivity.isReadAll; it is a separate static flag for this screen only.
     */
    public static boolean isReadAll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isReadAll = false;
        setTitle(R.string.my_thread_news_title);
        // Opens on tab 1, the system messages.
        pager.setCurrentItem(1);
    }

    @Override
    protected void readAll() {
        // Set before the parent's request goes out, whatever that request's outcome.
        isReadAll = true;
        super.readAll();
    }
}
