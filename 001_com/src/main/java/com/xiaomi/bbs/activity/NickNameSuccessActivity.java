package com.xiaomi.bbs.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.xiaomi.bbs.R;

/**
 * Tells the user that the nickname given in "nickname" is now theirs; the button closes it.
 */
public class NickNameSuccessActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomContentView(R.layout.nickname_success_activity);
        // Without a "nickname" extra, the message is formatted with the text null in its place.
        setTitle(R.string.nickname_success_title);
        ((TextView) findViewById(R.id.nickname_success_text)).setText(
                getString(R.string.nickname_success_message, getIntent().getStringExtra("nickname")));
        // Done only closes the screen; no result is returned.
        findViewById(R.id.nickname_success_done).setOnClickListener(v -> finish());
    }
}
