package com.xiaomi.bbs.activity.member.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.xiaomi.bbs.util.DensityUtil;

/**
 * Spacing of the member centre's two-column goods grid (MemberCenterFragment): each cell keeps a
 * gap to its neighbour and to the row below.
 */
public class GoodsItemDecoration extends RecyclerView.ItemDecoration {
    private final int space = DensityUtil.dip2px(5f);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A view being removed gives -1, and -1 % 2 is -1 in Java, so it gets right-column
        // offsets.
        int position = parent.getChildAdapterPosition(view);
        // Even positions are the left column. The outer edges get 2 × space, and the middle gap is
        // space + space; with 5dp that is 10dp everywhere.
        outRect.left = position % 2 == 0 ? 2 * space : space;
        outRect.right = position % 2 == 0 ? space : 2 * space;
        outRect.bottom = 2 * space;
    }
}
