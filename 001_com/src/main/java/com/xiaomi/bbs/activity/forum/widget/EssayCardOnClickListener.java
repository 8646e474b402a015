/*
 * Click listener bound to one card bean. Each click passes that bean and the clicked view to the
 * widget's gotoDetail method. The constructor is private, so instances come only from create.
 */
package com.xiaomi.bbs.activity.forum.widget;

import android.view.View;

import com.xiaomi.bbs.activity.forum.model.CardBean;

final class EssayCardOnClickListener implements View.OnClickListener {
    private final EssayCardWidget widget;
    private final CardBean bean;

    private EssayCardOnClickListener(EssayCardWidget widget, CardBean bean) {
        this.widget = widget;
        this.bean = bean;
    }

    public static View.OnClickListener create(EssayCardWidget widget, CardBean bean) {
        return new EssayCardOnClickListener(widget, bean);
    }

    @Override
    public void onClick(View view) {
        widget.gotoDetail(bean, view);
    }
}
