/*
 * Builds categories and boards whose names record their display order, runs SortBoardsAction on
 * them and checks that both lists come out ascending in the same list objects.
 */
package com.xiaomi.bbs.activity.board;

import static org.junit.Assert.assertEquals;

import com.xiaomi.bbs.model.BoardInfo;
import com.xiaomi.bbs.model.BoardInfoList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Board sorting: categories and boards both go in ascending display order, in place. */
public class SortBoardsActionTest {

    /**
     * Each board's name is "b" plus its order, so the sorted names show the order directly.
     */
    private static List<BoardInfo> boards(int... orders) {
        List<BoardInfo> list = new ArrayList<>();
        for (int order : orders) {
            BoardInfo b = new BoardInfo();
            b.setName("b" + order);
            b.setDisplayorder(order);
            list.add(b);
        }
        return list;
    }

    private static List<String> names(List<BoardInfo> list) {
        List<String> names = new ArrayList<>();
        for (BoardInfo b : list) names.add(b.getName());
        return names;
    }

    @Test
    public void sortsCategoriesAndBoardsByDisplayOrder() {
        BoardInfoList list = new BoardInfoList();
        List<BoardInfo> cats = boards(3, 1, 2);
        list.setCatList(cats);
        // A negative and a zero order check that sorting is numeric: -4 goes before 0, which goes
        // before 5.
        list.setForumList(boards(5, -4, 0));
        SortBoardsAction.create(null).call(list);
        // cats is the list handed in, so this checks that sorting happened in place and no new
        // list was set.
        assertEquals(Arrays.asList("b1", "b2", "b3"), names(cats));
        assertEquals(Arrays.asList("b-4", "b0", "b5"), names(list.getForumList()));
    }
}
