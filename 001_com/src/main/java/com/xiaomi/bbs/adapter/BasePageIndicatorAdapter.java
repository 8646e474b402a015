/*
 * Pager adapter base for looping galleries: with two or more items it reports MAX_GALLERY_COUNT
 * pages and maps each page back to an item by modulo, so swiping can run far past the real item
 * count.
 */
package com.xiaomi.bbs.adapter;

import android.content.Context;

public abstract class BasePageIndicatorAdapter<T> extends BasePageAdapter<T> {

    public static final int MAX_GALLERY_COUNT = 500;

    public BasePageIndicatorAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        if (mData.size() == 1) {
            return 1;
        }
        return mData.size() == 0 ? 0 : MAX_GALLERY_COUNT;
    }

    @Override
    public T getData(int position) {
        if (position < 0 || position >= getReallyCount()) {
            // For example, page 7 over 3 real items reads item 7 % 3 = 1.
            return mData.get(position % (getReallyCount()));
        }
        return mData.get(position);
    }

    public int getReallyCount() {
        return mData != null ? mData.size() : 0;
    }


    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE whenever there is data makes the pager rebuild its pages on
        // notifyDataSetChanged.
        return getReallyCount() > 0 ? POSITION_NONE : super.getItemPosition(object);
    }


}
