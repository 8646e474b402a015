/*
 * Click listener bound to one card bean. Each click hands that bean and the clicked view to the
 * widget's dislike method. The constructor is private, so instances come only from create.
 */
package com.xiaomi.bbs.activity.forum.widget;

import android.view.View;

import com.xiaomi.bbs.activity.forum.model.CardBean;

final class EssayCardActionListener implements View.OnClickListener {
    private final EssayCardWidget widget;
    private final CardBean bean;

    private EssayCardActionListener(EssayCardWidget widget, CardBean bean) {
        this.widget = widget;
        this.bean = bean;
    }

    public static View.OnClickListener create(EssayCardWidget widget, CardBean bean) {
        return new EssayCardActionListener(widget, bean);
    }

    @Override
    public void onClick(View view) {
        widget.dislike(bean, view);
    }
}
