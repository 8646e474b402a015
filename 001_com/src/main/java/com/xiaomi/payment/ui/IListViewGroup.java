package com.xiaomi.payment.ui;

import java.util.ArrayList;

/**
 * A list group with one head item of type G, followed by items of type I.
 */
public interface IListViewGroup<G, I> {

    /** set the group head item */
    public void setGroup(G group);

    /** get the group head item */
    public G getGroup();

    /** add single normal item */
    public void addItem(I item);

    /** add normal item set */
    public void addItemSet(ArrayList<I> itemSet);

    /** Get the item count in group */
    public int getSize();

    /** Get the item at the given position */
    public I getItem(int position);

}
