/*
 * Stand-in for the phone system framework's ActionBar (outside code): a bar view with the
 * screen's title or a custom view, shown as the display options say.
 */
package braneto.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ActionBar {
    private final LinearLayout mBarView;
    private final TextView mTitleView;
    private final FrameLayout mCustomFrame;
    private View mCustomView;
    private int mDisplayOptions = android.app.ActionBar.DISPLAY_SHOW_HOME
            | android.app.ActionBar.DISPLAY_SHOW_TITLE;

    public ActionBar(Context context) {
        mBarView = new LinearLayout(context);
        mTitleView = new TextView(context);
        mCustomFrame = new FrameLayout(context);
        mBarView.addView(mTitleView);
        mBarView.addView(mCustomFrame, new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        applyDisplayOptions();
    }

    public View getView() {
        return mBarView;
    }

    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    public CharSequence getTitle() {
        return mTitleView.getText();
    }

    public void setCustomView(int resId) {
        mCustomFrame.removeAllViews();
        mCustomView = LayoutInflater.from(mBarView.getContext()).inflate(resId, mCustomFrame, false);
        mCustomFrame.addView(mCustomView);
    }

    public View getCustomView() {
        return mCustomView;
    }

    public int getDisplayOptions() {
        return mDisplayOptions;
    }

    public void setDisplayOptions(int options) {
        setDisplayOptions(options, -1);
    }

    public void setDisplayOptions(int options, int mask) {
        mDisplayOptions = (mDisplayOptions & ~mask) | (options & mask);
        applyDisplayOptions();
    }

    private void applyDisplayOptions() {
        mTitleView.setVisibility((mDisplayOptions & android.app.ActionBar.DISPLAY_SHOW_TITLE) != 0
                ? View.VISIBLE : View.GONE);
        mCustomFrame.setVisibility((mDisplayOptions & android.app.ActionBar.DISPLAY_SHOW_CUSTOM) != 0
                ? View.VISIBLE : View.GONE);
    }
}
