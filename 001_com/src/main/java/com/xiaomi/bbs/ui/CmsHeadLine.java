/*
 * Fills a view flipper with ten single-line text rows on each bind and starts it rotating through
 * them with custom in and out animations.
 */
package com.xiaomi.bbs.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.model.CmsMainEntity;
import com.xiaomi.bbs.util.ToastUtil;

public class CmsHeadLine extends BaseListItem<CmsMainEntity> {

    private ViewFlipper flipper;
    private Context context;

    public CmsHeadLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        flipper = (ViewFlipper) findViewById(R.id.view_flipper);
    }

    @Override
    public void bind(CmsMainEntity post) {


        // The flipper is cleared and ten views are added on every bind.
        flipper.removeAllViews();
        for (int i = 0; i < 10; i++) {
            // Each row fills the flipper and shows one ellipsized line on white, with text that
            // begins with the row's index; the bound entity is not read.
            TextView hl = new TextView(context);
            hl.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            hl.setText(i + "你想一拍成名吗？永载星河史册，你愿意吗？");
            hl.setMaxLines(1);
            hl.setBackgroundColor(Color.WHITE);
            hl.setGravity(Gravity.CENTER_VERTICAL);
            hl.setEllipsize(TextUtils.TruncateAt.END);
            hl.setTextSize(13.33f);
            hl.setTextColor(Color.parseColor("#202020"));
            // A tap shows the row's own text as a toast.
            hl.setOnClickListener(v -> ToastUtil.show(hl.getText()));
            flipper.addView(hl);
        }

        flipper.setInAnimation(context, R.anim.headline_in);
        flipper.setOutAnimation(context, R.anim.headline_out);
        // Rows change every 3500 ms. startFlipping runs after the animations are set, so the first
        // change already uses them.
        flipper.setFlipInterval(3500);
        flipper.startFlipping();

    }
}
