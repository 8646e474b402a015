/*
 * Wraps any object for a choice list. The label is taken from a FeedbackSelectOption.Item's name
 * or a ForumNode's name, and is null for anything else. asList wraps each element of a collection
 * in iteration order.
 */
package com.xiaomi.bbs.business.feedback.detail;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.business.feedback.detail.option.FeedbackSelectOption;
import com.xiaomi.bbs.base.asynctask.NoProguard;

import java.util.ArrayList;
import java.util.Collection;

public class ListEntry implements NoProguard {

    private final String display;

    /**
     * This is a string resource id for the prompt text, not a list entry.
     */
    public static final int MAKE_YOUR_CHOICE = R.string.make_choice;

    /**
     * This wraps a plain string, which neither branch recognizes, so its display label is null.
     */
    public static final ListEntry EMPTY = new ListEntry("empty");

    public ListEntry(Object o) {
        this.object = o;

        if (o instanceof FeedbackSelectOption.Item) {
            display = ((FeedbackSelectOption.Item) o).name;
        } else if (o instanceof ForumNode) {
            display = ((ForumNode) o).getName();
        } else {
            display = null;
        }
    }

    public String getDisplay() {
        return display;
    }

    /**
     * A null collection gives null, not an empty list. An empty collection gives an empty list.
     */
    public static ArrayList<ListEntry> asList(Collection<?> os) {
        if (os == null) {
            return null;
        }
        ArrayList<ListEntry> entries = new ArrayList<ListEntry>();
        for (Object o : os) {
            entries.add(new ListEntry(o));
        }
        return entries;
    }

    /**
     * The wrapped original object, which callers can read back after a choice is made.
     */
    public final Object object;
}
