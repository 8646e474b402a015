package com.xiaomi.payment.data;

import android.content.Context;
import android.view.View;

/**
 * An ArrayAdapter in which at most one item is selected; each row is bound with whether it is the
 * selected one, and the listener hears of every selection.
 */
public abstract class CheckableArrayAdapter<T> extends ArrayAdapter<T> {

    public interface OnItemSelectedListener<T> {
        void onSelected(T item);
    }

    /**
     * Selection is kept by position, -1 for none; new data keeps the position, which may then
     * point at another item or past the end.
     */
    protected int mSelectedPosition = -1;
    private OnItemSelectedListener<T> mListener;

    public CheckableArrayAdapter(Context context) {
        super(context);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener<T> listener) {
        mListener = listener;
    }

    @Override
    public final void bindView(View view, int position, T data) {
        // Final, so subclasses bind only through the variant with the checked flag.
        bindView(view, position, data, position == mSelectedPosition);
    }

    public abstract void bindView(View view, int position, T data, boolean checked);

    public void setItemSelected(T data) {
        // An item not in the data gives -1: the selection is cleared and the listener is not told.
        setPositionSelected(indexOf(data));
    }

    /** Selects the item at the position (-1: none) and tells the listener of it. */
    public void setPositionSelected(int position) {
        mSelectedPosition = position;
        notifyDataSetChanged();
        // The listener hears every selection, also of the position already selected; a position at
        // or past getCount makes getItem throw.
        if (position >= 0 && mListener != null) {
            mListener.onSelected(getItem(position));
        }
    }

    public void clearSelection() {
        mSelectedPosition = -1;
        notifyDataSetChanged();
    }

    /** The selected item, or null. */
    public T getSelectedItem() {
        // The range check covers a selection left past the end after the data shrank.
        return mSelectedPosition >= 0 && mSelectedPosition < getCount() ? getItem(mSelectedPosition) : null;
    }
}
