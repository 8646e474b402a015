package com.xiaomi.payment.ui.webview;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xiaomi.payment.R;

/**
 * Shown over a web page while the wallet signs the page in: a spinner and "signing in" with the
 * page's title; when the page has loaded, it tells LoginWebFragment to show the page.
 */
public class WebLoginProcessView extends LinearLayout {

    private final TextView mText;

    public WebLoginProcessView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        addView(new ProgressBar(context));
        mText = new TextView(context);
        addView(mText);
    }

    public void startLoginAnim(String title) {
        String text = getContext().getString(R.string.mibi_web_login);
        // A null title shows the signing-in text alone; otherwise the title follows it after a
        // space.
        mText.setText(title == null ? text : text + " " + title);
    }

    /**
     * The listener is called at once; nothing here waits for an animation.
     */
    void loginFinishAnim(LoginWebFragment.LoginProcessAnimFinishListener listener) {
        listener.OnLoginProcessAnimFinished();
    }
}
