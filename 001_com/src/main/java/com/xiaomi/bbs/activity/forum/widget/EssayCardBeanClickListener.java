/*
 * Click listener that captures one EssayCardWidget and one CardBean when made, then on every click
 * passes both, plus the clicked view, to the widget's static card-navigation handler.
 */
package com.xiaomi.bbs.activity.forum.widget;

import android.view.View;

import com.xiaomi.bbs.activity.forum.model.CardBean;

final class EssayCardBeanClickListener implements View.OnClickListener {

    private final EssayCardWidget widget;
    private final CardBean        bean;

    private EssayCardBeanClickListener(EssayCardWidget widget, CardBean bean) {
        this.widget = widget;
        this.bean = bean;
    }

    /**
     * Each call returns a fresh instance typed as a plain View.OnClickListener, so no click state
     * is shared between cards.
     */
    public static View.OnClickListener create(EssayCardWidget widget, CardBean bean) {
        return new EssayCardBeanClickListener(widget, bean);
    }

    @Override
    public void onClick(View v) {
        EssayCardWidget.maybeNavigateToCard(widget, bean, v);
    }
}
