/*
 * Compound follow button: a RelativeLayout that inflates a title, an icon and a progress bar and
 * exposes setters acting on them. Every setter checks its child for null, so the call is ignored
 * if the layout lacks that view. The expanded flag only records the last expand or collapse call.
 * Callers drive the loading spinner through showLoading and hideLoading.
 */
package com.xiaomi.bbs.activity.forum.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xiaomi.bbs.R;

public class FollowBtn extends RelativeLayout {

    private TextView    titleView;
    private ImageView   iconView;
    private ProgressBar progressBar;
    private boolean     expanded;

    public FollowBtn(Context context) {
        this(context, null);
    }

    public FollowBtn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FollowBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.follow_btn_layout, this);
        // The title id comes from another library's R class, so the inflated layout must use that
        // id for setText and setTextColor to take effect.
        titleView = (TextView) findViewById(com.xiaomi.passport.R.id.title);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        Drawable progressDrawable = progressBar.getIndeterminateDrawable();
        if (progressDrawable != null) {
            // Tints the indeterminate spinner opaque white; SRC_IN keeps the drawable's alpha
            // shape and replaces its color.
            progressDrawable.setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN);
        }

        iconView = (ImageView) findViewById(R.id.iconView);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public ImageView getIconView() {
        return iconView;
    }

    /**
     * Both expand and collapse make the icon visible and swap its arrow image. If there is no icon
     * view, neither the flag nor the image changes, so expandStatus keeps its last value.
     */
    public void expand() {
        if (iconView != null) {
            expanded = true;
            iconView.setVisibility(VISIBLE);
            iconView.setImageResource(R.drawable.forum_expand_up);
        }
    }

    public void collapse() {
        if (iconView != null) {
            expanded = false;
            iconView.setVisibility(VISIBLE);
            iconView.setImageResource(R.drawable.forum_expand_down);
        }
    }

    public boolean expandStatus() {
        return expanded;
    }

    public void hideIcon() {
        if (iconView != null) {
            iconView.setVisibility(GONE);
        }
    }

    public void setText(CharSequence text) {
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    public void setTextColor(int color) {
        if (titleView != null) {
            titleView.setTextColor(color);
        }
    }

    public void setText(int resId) {
        if (titleView != null) {
            titleView.setText(resId);
        }
    }

    public void showLoading() {
        if (progressBar != null) {
            progressBar.setVisibility(VISIBLE);
        }
    }

    public void hideLoading() {
        if (progressBar != null) {
            progressBar.setVisibility(GONE);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (titleView != null) {
            titleView.setSelected(selected);
        }
    }

}
