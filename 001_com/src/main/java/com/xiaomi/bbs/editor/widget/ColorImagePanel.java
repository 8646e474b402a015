/*
 * Lays out a row of round color swatches, one per preset color string, each handed the editor
 * manager so that a tap can set the font color. Only the constructor that takes a manager fills
 * the panel; the three standard view constructors leave it empty and the manager null.
 */
package com.xiaomi.bbs.editor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.xiaomi.bbs.editor.ui.MailEditorManager;
import com.xiaomi.bbs.util.ImageUtil;
import com.xiaomi.bbs.util.Coder;

public class ColorImagePanel extends LinearLayout {

    private MailEditorManager editorManager;
    /**
     * Each entry is an #AARRGGBB string. The same string draws the swatch and is later parsed by
     * Color.parseColor on click, so it must be in a form that method accepts.
     */
    private static final String[] presetColors = new  String[] {
            "#FF1EBDC0", "#FFF8375B","#FFFD8F43","#FFA4CE3B","#FF35DAB6","#FF199DE1","#FF9581F3","#FF000000"
    };

    public ColorImagePanel(Context context) {
        super(context);
    }

    public ColorImagePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorImagePanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ColorImagePanel(Context context , MailEditorManager editorManager){
        this(context);
        // The manager must be assigned before addColorViews runs, because createColorView copies
        // this field into every swatch; swapping these lines would leave each swatch with a null
        // manager.
        this.editorManager = editorManager;
        addColorViews(context);
    }

    private void addColorViews(Context context){
        for(int i = 0;i < presetColors.length;i ++){
            addView(createColorView(context,presetColors[i]),createItemParams());
        }
    }

    private ImageView createColorView(Context context,String color){
        ColorImageView  colorImageView = new ColorImageView(context);
        // The circle bitmap is drawn from the same color string the swatch stores, and the 14dp
        // padding on every side enlarges the touch area around it.
        colorImageView.setImageBitmap(ImageUtil.drawCirclePoint(color, Coder.dip2px(7)));
        colorImageView.setColor(color);
        colorImageView.setPadding(Coder.dip2px(14),Coder.dip2px(14),Coder.dip2px(14),Coder.dip2px(14));
        colorImageView.setMailEditorManager(editorManager);
        return colorImageView;
    }

    private  LayoutParams createItemParams(){
        // WRAP_CONTENT width with weight 1 splits the spare width evenly, so each of the eight
        // swatches gets one eighth of it, at a fixed 43dp height.
        return new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Coder.dip2px(43),1);
    }
}
