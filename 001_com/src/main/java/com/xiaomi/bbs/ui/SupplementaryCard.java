/*
 * A dialog with no title, built from the supplementary_card layout. It closes through its close
 * button, and its commit button passes the dialog to a listener set by the caller.
 */
package com.xiaomi.bbs.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.util.Coder;

public class SupplementaryCard extends Dialog {

    public interface OnCommitClickListener {
        void onClick(Dialog dialog);
    }

    private OnCommitClickListener commitListener;

    public SupplementaryCard(Context context) {
        super(context);
        // requestFeature must come before setContentView, because a window feature cannot be
        // requested after content is added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.supplementary_card);
        // Touches outside do not dismiss the dialog, though the back key can still cancel it.
        setCanceledOnTouchOutside(false);
        initViews();
    }

    private void initViews(){
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        View view = findViewById(R.id.commit);
        view.setBackgroundColor(Color.parseColor("#ff6600"));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a commit click does nothing, and this handler never
                // dismisses the dialog.
                if(commitListener != null) {
                    commitListener.onClick(SupplementaryCard.this);
                }
            }
        });
        // Below KitKat only, adds 30dp of bottom padding to the root view, converted to pixels by
        // Coder.dip2px.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            findViewById(R.id.root_view).setPadding(0, 0, 0, Coder.dip2px(30));
        }
    }

    public void setOnCommitClickListener(OnCommitClickListener listener) {
        this.commitListener = listener;
    }
}
