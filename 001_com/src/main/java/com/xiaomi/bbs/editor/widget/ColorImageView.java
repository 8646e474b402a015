/*
 * A swatch image that, when tapped, parses its stored color string and passes the int to the
 * editor manager as the font color. It then unselects the manager's color view and clears its
 * cached views. setColor and setMailEditorManager must both be called before the first tap,
 * because the click handler reads both fields without checks.
 */
package com.xiaomi.bbs.editor.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.xiaomi.bbs.editor.ui.MailEditorManager;

public class ColorImageView extends ImageView {

    private MailEditorManager editorManager;
    private String color;
    public ColorImageView(Context context) {
        super(context);
        setupClickListener(context);
    }

    public ColorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupClickListener(context);
    }

    public ColorImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupClickListener(context);
    }

    public void setColor(String color){
        this.color = color;
    }

    public void setMailEditorManager(MailEditorManager manager){
        this.editorManager = manager ;
    }

    /**
     * Every constructor installs this listener, so the swatch reacts to taps however it is
     * created.
     */
    private void setupClickListener(final Context context){
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Color.parseColor throws IllegalArgumentException for a string it does not
                // recognise, so the stored color must come from a valid set such as the panel's
                // presets.
                editorManager.setFontClolr(Color.parseColor(color));
                editorManager.getColorView().setSelected(false);
                editorManager.clearCachedViews();
            }
        });
    }
}
