/*
 * A clickable color swatch: a click sets its color as the editor font color and redraws the
 * manager's color indicator to match. Every constructor binds the listener, but the color and
 * manager must be set before the first click.
 */
package com.xiaomi.bbs.plugin.editor.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.xiaomi.bbs.plugin.editor.ui.MailEditorManager;
import com.xiaomi.bbs.util.ImageUtil;
import com.xiaomi.bbs.util.Coder;

public class ColorImageView extends ImageView {

    private String color;
    private MailEditorManager mailEditorManager;

    public ColorImageView(Context context) {
        super(context);
        bindClickListener(context);
    }

    public ColorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindClickListener(context);
    }

    public ColorImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        bindClickListener(context);
    }

    /**
     * The string must be accepted by Color.parseColor, such as "#FF1EBDC0". It is parsed again on
     * every click.
     */
    public void setColor(String color){
        this.color = color;
    }

    public void setMailEditorManager(MailEditorManager mailEditorManager){
        this.mailEditorManager = mailEditorManager;
    }

    private void bindClickListener(Context context){
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the font color is applied, the indicator view is deselected and redrawn
                // with the same 7dp circle, and the manager's cached views are cleared.
                mailEditorManager.setFontClolr(Color.parseColor(color));
                ImageView colorView = mailEditorManager.getColorView();
                colorView.setSelected(false);
                colorView.setImageBitmap(ImageUtil.drawCirclePoint(color, Coder.dip2px(7.0f)));
                mailEditorManager.clearCachedViews();
            }
        });
    }

}
