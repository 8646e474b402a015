/*
 * List adapter for essays: newView creates an EssayListItemView for each row, and bindView passes
 * the EssayData to it. Views of any other class are left unbound.
 */
package com.xiaomi.bbs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.bbs.activity.forum.EssayListItemView;
import com.xiaomi.bbs.activity.forum.model.EssayData;

public class EssayListAdapter extends BaseDataAdapter<EssayData> {

    public EssayListAdapter(Context context) {
        super(context);
    }

    @Override
    public View newView(Context context, int i, EssayData essayData, ViewGroup viewGroup) {
        return new EssayListItemView(context);
    }

    @Override
    public void bindView(View view, int i, EssayData essayData) {
        if (view instanceof EssayListItemView) {
            ((EssayListItemView) view).bind(essayData);
        }
    }
}
