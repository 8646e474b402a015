/*
 * Click listener that captures an EssayCardWidget and a raw List when made, and on each click
 * hands them and the clicked view to the widget's static handler for other content.
 */
package com.xiaomi.bbs.activity.forum.widget;

import android.view.View;

import java.util.List;

final class EssayCardListClickListener implements View.OnClickListener {

    private final EssayCardWidget widget;
    /**
     * Raw type: this class never reads the elements, so their type is up to
     * maybeNavigateToOtherContent.
     */
    private final List list;

    private EssayCardListClickListener(EssayCardWidget widget, List list) {
        this.widget = widget;
        this.list = list;
    }

    public static View.OnClickListener create(EssayCardWidget widget, List list) {
        return new EssayCardListClickListener(widget, list);
    }

    @Override
    public void onClick(View v) {
        EssayCardWidget.maybeNavigateToOtherContent(widget, list, v);
    }
}
