/*
 * Compound row view that inflates its own layout and exposes the icon, title, subtitle, more-text
 * and more-icon child views through getters for callers to fill. Every constructor ends in the
 * three-argument one, which runs init.
 */
package com.xiaomi.bbs.activity.sign.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.util.DensityUtil;

public class NewSignPreference extends RelativeLayout {

    private SimpleDraweeView iconView;
    private TextView titleView;
    private TextView subTitleView;
    private TextView moreTextView;
    private ImageView moreIconView;

    public NewSignPreference(Context context) {
        this(context, null);
    }

    public NewSignPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewSignPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Passing this as root attaches the layout's children directly, so the lookups below find
        // them.
        View.inflate(context, R.layout.new_sign_preference, this);
        int padding = DensityUtil.dip2px(13.33f);
        // Set after super, so it overrides any horizontal padding given in XML and sets top and
        // bottom padding to zero.
        setPadding(padding, 0, padding, 0);
        iconView = (SimpleDraweeView) findViewById(R.id.iconView);
        titleView = (TextView) findViewById(R.id.titleView);
        subTitleView = (TextView) findViewById(R.id.subTitleView);
        moreTextView = (TextView) findViewById(R.id.moreText);
        moreIconView = (ImageView) findViewById(R.id.moreIcon);
    }

    /**
     * Each getter returns the view found once in init; calling it again gives the same instance.
     */
    public SimpleDraweeView getIconView() {
        return iconView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getSubTitleView() {
        return subTitleView;
    }

    public TextView getMoreTextView() {
        return moreTextView;
    }

    public ImageView getMoreIconView() {
        return moreIconView;
    }
}
