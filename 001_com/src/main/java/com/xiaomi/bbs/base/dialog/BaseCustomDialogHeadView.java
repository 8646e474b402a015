/*
 * Title row for BaseCustomDialog: a LinearLayout whose title TextView is found after inflation and
 * then changed through its setters.
 */
package com.xiaomi.bbs.base.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.bbs.R;

public class BaseCustomDialogHeadView extends LinearLayout {
    private Context context;
    private TextView titleView;

    public BaseCustomDialogHeadView(Context context) {
        super(context);
        this.context = context;
    }

    @SuppressWarnings("unused")
    public BaseCustomDialogHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @SuppressWarnings("unused")
    public BaseCustomDialogHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // titleView is assigned only here, so the setters need this view to be inflated from a
        // layout that contains tvTitle.
        titleView = (TextView) findViewById(R.id.tvTitle);
    }

    public void setTitle(String title) {
        // The String form makes the title visible; the resource form below does not change its
        // visibility.
        titleView.setVisibility(VISIBLE);
        titleView.setText(title);
    }

    @SuppressWarnings("unused")
    public void setTitle(int title) {
        titleView.setText(title);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setTitleSizeInPx(int remSize) {
        // COMPLEX_UNIT_PX applies the size in raw pixels, with no density or font scaling.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, remSize);
    }
}
