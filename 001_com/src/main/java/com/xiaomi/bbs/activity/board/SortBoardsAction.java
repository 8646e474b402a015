/*
 * Sorts both the category list and the forum list of each emitted BoardInfoList in place, by
 * ascending displayorder. Collections.sort is stable, so boards with equal order keep their
 * received order, and later stages see the sorted lists.
 */
package com.xiaomi.bbs.activity.board;

import com.xiaomi.bbs.model.BoardInfo;
import com.xiaomi.bbs.model.BoardInfoList;

import java.util.Collections;
import java.util.Comparator;

import rx.functions.Action1;

final class SortBoardsAction implements Action1 {
    private final BoardFragment2 fragment;

    private SortBoardsAction(BoardFragment2 fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(BoardFragment2 fragment) {
        return new SortBoardsAction(fragment);
    }

    @Override
    public void call(Object o) {
        //对板块进行排序
        BoardInfoList boardInfoList = (BoardInfoList) o;
        Comparator comparator = new Comparator() {
            @Override
            public int compare(Object first, Object second) {
                return compareByOrder((BoardInfo) first, (BoardInfo) second);
            }
            public int compareByOrder(BoardInfo first, BoardInfo second) {
                // Subtracting the orders sorts ascending: orders 3 and 1 give 2, so the board with
                // order 1 comes first.
                return first.getDisplayorder() - second.getDisplayorder();
            }
        };
        Collections.sort(boardInfoList.getCatList(), comparator);
        Collections.sort(boardInfoList.getForumList(), comparator);

    }
}
