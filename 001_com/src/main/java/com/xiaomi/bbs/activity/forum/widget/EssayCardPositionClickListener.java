/*
 * Click listener that holds a widget, an item position and a raw List; each click forwards all
 * three and the clicked view to EssayCardWidget.maybeNavigateToTopic, which decides what happens.
 */
package com.xiaomi.bbs.activity.forum.widget;

import android.view.View;

import java.util.List;

final class EssayCardPositionClickListener implements View.OnClickListener {

    private final EssayCardWidget widget;
    /**
     * Fixed when the listener is made; if the list changes later, this index is not updated here.
     */
    private final int              position;
    private final List             list;

    private EssayCardPositionClickListener(EssayCardWidget widget, int position, List list) {
        this.widget = widget;
        this.position = position;
        this.list = list;
    }

    public static View.OnClickListener create(EssayCardWidget widget, int position, List list) {
        return new EssayCardPositionClickListener(widget, position, list);
    }

    @Override
    public void onClick(View v) {
        EssayCardWidget.maybeNavigateToTopic(widget, position, list, v);
    }
}
