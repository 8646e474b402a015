/*
 * Builds a grid of equal cells from the items added before load, filling the rows cell by cell.
 * Smiley cells edit the picker's text field, animemoji cells call the picker's animemoji listener,
 * and items beyond the grid are not shown. Each item built is also added to the picker adapter's
 * item cache. Image worker and popup window must be set before load, since each item receives them
 * when it is built.
 */
package com.xiaomi.bbs.widget.smiley;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.imagecache.ImageWorker;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the smiley picker: a grid of column x row cells, built when the page is first
 * loaded. A smiley page holds up to column x row - 1 smileys and a delete key in its last cell; a
 * tap puts the smiley's text at the cursor of the picker's text field, and the delete key deletes
 * before it. An animemoji page fills every cell; a tap goes to the picker's animemoji listener, a
 * long press to its popup window.
 */
public class SmileyPage extends LinearLayout {

    /**
     * Set as soon as load starts, which makes any later call return at once.
     */
    public boolean mIsInited;
    /**
     * These three are kept as given; this class does not read them.
     */
    public final int mTabIndex;
    public final int mPageNum;
    public final int mPageIndex;

    private final int mColumn;
    private final int mRow;
    private final boolean mIsAnime;
    private final SmileyPicker mPicker;
    /**
     * Filled by addSmiley in display order; cell n shows item n.
     */
    private final List<SmileyItemData> mItems = new ArrayList<SmileyItemData>();
    private ImageWorker mImageWorker;
    private IAnimePopupWindow mPopupWindow;

    public SmileyPage(Context context, int column, int row, int tabIndex, int pageNum, int pageIndex,
                      boolean isAnime, SmileyPicker picker) {
        super(context);
        setOrientation(VERTICAL);
        mColumn = column;
        mRow = row;
        mTabIndex = tabIndex;
        mPageNum = pageNum;
        mPageIndex = pageIndex;
        mIsAnime = isAnime;
        mPicker = picker;
    }

    public void addSmiley(SmileyItemData data) {
        mItems.add(data);
    }

    public void setImageWorker(ImageWorker imageWorker) {
        mImageWorker = imageWorker;
    }

    public void setPopupWindow(IAnimePopupWindow popupWindow) {
        mPopupWindow = popupWindow;
    }

    /** Builds the cells; a page is built once. */
    public void load() {
        if (mIsInited) {
            return;
        }
        mIsInited = true;
        // Counts cells across all rows, so with 7 columns the first cell of row 1 is cell 7.
        int cell = 0;
        for (int r = 0; r < mRow; r++) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(HORIZONTAL);
            for (int c = 0; c < mColumn; c++, cell++) {
                View view;
                if (cell < mItems.size()) {
                    view = newItem(mItems.get(cell), cell);
                } else if (!mIsAnime && cell == mColumn * mRow - 1) {
                    view = newDeleteKey();
                } else {
                    // Empty cells still take a share of the weight, so a partly filled row keeps
                    // the cells the same size.
                    view = new View(getContext());
                }
                row.addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
            // Height 0 with weight 1 makes the rows share the page height equally.
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
    }

    private SmileyItem newItem(final SmileyItemData data, int position) {
        SmileyItem item = new SmileyItem(getContext(), R.layout.smiley_item, data.isAnimemojiItem(), mImageWorker);
        if (data.isAnimemojiItem()) {
            // The cell index is passed to the animemoji item along with its data.
            item.setAnimemoji(data.mAnimemoji, position);
            item.setPopupWindow(mPopupWindow);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so a listener set on the picker after load
                    // still applies.
                    SmileyPicker.OnAnimemojiClickListener l = mPicker.getOnAnimemojiOnClickListener();
                    if (l != null) {
                        l.onClick(data.mAnimemoji);
                    }
                }
            });
        } else {
            item.setImageDrawable(getResources().getDrawable(data.mImageResId));
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditText edit = mPicker.getEditText();
                    if (edit != null) {
                        // A field with no selection reports -1, which is raised to 0.
                        int start = Math.max(edit.getSelectionStart(), 0);
                        int end = Math.max(edit.getSelectionEnd(), 0);
                        // Min and max order the ends of a selection made backwards; the smiley's
                        // text replaces any selected text.
                        edit.getText().replace(Math.min(start, end), Math.max(start, end), data.mText);
                    }
                }
            });
        }
        // Adds the item to the adapter's cache list, which clearAllPages empties.
        mPicker.mAdapter.getSmileyCaches().add(item);
        return item;
    }

    private View newDeleteKey() {
        SmileyItem key = new SmileyItem(getContext(), R.layout.smiley_item, false, null);
        key.setImageDrawable(getResources().getDrawable(R.drawable.smiley_delete));
        key.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText edit = mPicker.getEditText();
                if (edit != null) {
                    // A key-down and key-up pair makes the field treat it as a normal backspace.
                    edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
                }
            }
        });
        return key;
    }
}
