/*
 * Renders one row of a user summary, made of an icon, a title and an optional value. setValue
 * makes the value text and the icon take turns: an empty value hides the text and shows the icon,
 * while a non-empty one shows the text and blanks the icon. The setters return the item so calls
 * can be chained. showTips and hideTips add or remove a small dot drawable to the right of the
 * title.
 */
package com.xiaomi.bbs.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.util.UIAdapter;

public class UserCentralInfoItem extends ResponsiveRelativeLayout {
    private ImageView icon;
    private TextView title, value;
    /**
     * Dot diameter and gap in dip, converted to pixels by UIAdapter when the dot is drawn.
     */
    private int tipSize = 6;
    private int tipPadding = 2;

    public UserCentralInfoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating the row layout into this view in the constructor lets the lookups below find
        // the children before any setter is called.
        inflate(context, R.layout.user_centarl_info_item, this);

        icon = (ImageView) findViewById(R.id.icon);
        title = (TextView) findViewById(R.id.title);
        value = (TextView) findViewById(R.id.value);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        icon = (ImageView) findViewById(R.id.icon);
        // The icon starts with the check-in drawable until setIcon replaces it.
        icon.setImageDrawable(getResources().getDrawable(R.drawable.user_central_check_in));
        title = (TextView) findViewById(R.id.title);
        value = (TextView) findViewById(R.id.value);
    }

    public UserCentralInfoItem setIcon(int iconResId) {
        Drawable drawableIcon = getResources().getDrawable(iconResId);
        icon.setImageDrawable(drawableIcon);

        icon.setVisibility(VISIBLE);
        return this;
    }

    public UserCentralInfoItem setTitle(String titleStr) {
        title.setText(titleStr);
        return this;
    }

    public UserCentralInfoItem setValue(String srcValue) {
        if(TextUtils.isEmpty(srcValue)){
            value.setVisibility(GONE);
            icon.setVisibility(VISIBLE);
        }else{
            value.setVisibility(VISIBLE);
            // INVISIBLE rather than GONE keeps the icon's space in the layout while the value text
            // is shown.
            icon.setVisibility(INVISIBLE);
        }
        value.setText(srcValue);
        return this;
    }

    public void showTips(){
        Drawable drawable = getResources().getDrawable(R.drawable.point);
        int size = UIAdapter.getInstance().getHeightPixelFromDip(tipSize);
        drawable.setBounds(0, 0, size, size);
        int padding = UIAdapter.getInstance().getHeightPixelFromDip(tipPadding);
        title.setCompoundDrawablePadding(padding);
        // The left padding equals the dot size plus the gap, 6 dip + 2 dip converted to pixels,
        // which matches the width the dot adds on the right.
        title.setPadding(size + padding, 0, 0, 0);
        title.setCompoundDrawables(null, null, drawable, null);
    }

    public void hideTips(){
        // Clears the dot and resets the padding showTips added; any other padding the title had is
        // also set to zero.
        title.setCompoundDrawables(null, null, null, null);
        title.setPadding(0, 0, 0, 0);
    }
}
