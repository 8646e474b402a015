/*
 * Builds a horizontal LinearLayout of eight color swatches, each a ColorImageView drawn with
 * ImageUtil.drawCirclePoint and linked to the shared MailEditorManager. Only the constructor that
 * takes a manager fills the panel; the other three leave it empty with a null manager.
 */
package com.xiaomi.bbs.plugin.editor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.xiaomi.bbs.plugin.editor.ui.MailEditorManager;
import com.xiaomi.bbs.util.ImageUtil;
import com.xiaomi.bbs.util.Coder;

public class ColorImagePanel extends LinearLayout {

    private MailEditorManager mailEditorManager;

    /**
     * ARGB hex strings. Each swatch passes its string to Color.parseColor when it is clicked.
     */
    private static final String[] colors = new String[]{
            "#FF1EBDC0",
            "#FFF8375B",
            "#FFFD8F43",
            "#FFA4CE3B",
            "#FF35DAB6",
            "#FF199DE1",
            "#FF9581F3",
            "#FF000000",
    };

    public ColorImagePanel(Context context) {
        super(context);
    }

    public ColorImagePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorImagePanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The manager is assigned before init runs because drawImageView copies it into each swatch.
     * If the order were reversed, every swatch would get null.
     */
    public ColorImagePanel(Context context, MailEditorManager mailEditorManager) {
        this(context);
        this.mailEditorManager = mailEditorManager;
        init(context);
    }

    private void init(Context context){
        // The bound 8 is hard-coded to match the length of colors, so adding a color also means
        // changing it.
        for (int i = 0; i < 8 ;i++){
            addView(drawImageView(context, colors[i]),setParams());
        }
    }

    private ImageView drawImageView(Context context, String color){
        ColorImageView iv = new ColorImageView(context);
        iv.setImageBitmap(ImageUtil.drawCirclePoint(color, Coder.dip2px(7.0f)));
        iv.setColor(color);
        // 14dp of padding on each side surrounds the small circle bitmap and enlarges the
        // clickable area.
        iv.setPadding(Coder.dip2px(14.0f),Coder.dip2px(14.0f),Coder.dip2px(14.0f),Coder.dip2px(14.0f));
        iv.setMailEditorManager(mailEditorManager);
        return iv;
    }

    private LinearLayout.LayoutParams setParams(){
        // Zero-sized wrap width plus weight 1.0 makes the eight swatches share the row width
        // equally, with a fixed height of 43dp.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Coder.dip2px(43.0f),1.0f);
        return params;
    }

}
