/*
 * Keeps one menu's items split between the row and the overflow. updateMenuView rebuilds the item
 * views, the overflow button and mOverflowItems. The show, hide and query overflow methods then
 * use the phone view's own list, or else a pop-up built from mOverflowItems. Every tap, in the row
 * or in the overflow, passes through onItemTapped, which closes the overflow before calling the
 * callback. setMenuView has to be called before updateMenuView.
 */
package com.braneto.internal.view.menu;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import braneto.v6.R;

/**
 * Fills an ActionMenuView with a menu's visible items. Past MAX_ACTION_ITEMS, the last slot is
 * the overflow button and the rest go behind it: the phone view's overflow list, or a pop-up on
 * tablets. A tap on an item goes to the callback, the screen.
 */
public class ActionMenuPresenter {
    /**
     * Counts the overflow button as one of the slots. Six visible items give three in the row,
     * then the button, with three behind it. Exactly four visible items are all shown and no
     * button is added.
     */
    private static final int MAX_ACTION_ITEMS = 4;

    private final Context mContext;
    private final MenuItem.OnMenuItemClickListener mCallback;
    private final List<MenuItem> mOverflowItems = new ArrayList<MenuItem>();
    private ActionMenuView mMenuView;
    private View mOverflowButton;
    private PopupMenu mOverflowPopup;

    public ActionMenuPresenter(Context context, MenuItem.OnMenuItemClickListener callback) {
        mContext = context;
        mCallback = callback;
    }

    /**
     * Also points the view back at this presenter, so the view can reach it through getPresenter.
     */
    public void setMenuView(ActionMenuView menuView) {
        mMenuView = menuView;
        menuView.setPresenter(this);
    }

    /** Shows the menu's visible items; a null menu empties the view. */
    public void updateMenuView(Menu menu) {
        // Walks from the last child down so that each removal leaves the indices still to be
        // visited unchanged. The base view drops every child, and a subclass may keep some.
        for (int i = mMenuView.getChildCount() - 1; i >= 0; i--) {
            if (mMenuView.filterLeftoverView(i)) {
                mMenuView.removeViewAt(i);
            }
        }
        List<MenuItem> items = new ArrayList<MenuItem>();
        for (int i = 0; menu != null && i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                items.add(menu.getItem(i));
            }
        }
        // The slot count goes down by one only when the items overflow. Five items give 3 in the
        // row and 2 behind the button. Four or fewer items all get a place in the row.
        int actionCount = items.size() > MAX_ACTION_ITEMS ? MAX_ACTION_ITEMS - 1 : items.size();
        for (int i = 0; i < actionCount; i++) {
            // Inserting at index i puts the items ahead of any child the filter kept.
            mMenuView.addView(newItemView(items.get(i)), i);
        }
        mOverflowItems.clear();
        // Copies the items, since subList is only a view of the local list.
        mOverflowItems.addAll(items.subList(actionCount, items.size()));

        // The button is made once and kept across updates. It is removed again only when nothing
        // overflows.
        if (!mOverflowItems.isEmpty() && mOverflowButton == null) {
            TextView button = newButton(mContext.getString(R.string.v6_more));
            ActionMenuView.LayoutParams lp = new ActionMenuView.LayoutParams(
                    ActionMenuView.LayoutParams.WRAP_CONTENT, ActionMenuView.LayoutParams.WRAP_CONTENT);
            lp.isOverflowButton = true;
            button.setLayoutParams(lp);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isOverflowMenuShowing()) {
                        hideOverflowMenu(true);
                    } else {
                        showOverflowMenu();
                    }
                }
            });
            mMenuView.addView(button);
            mOverflowButton = button;
        } else if (mOverflowItems.isEmpty() && mOverflowButton != null) {
            mMenuView.removeView(mOverflowButton);
            mOverflowButton = null;
        }
        // The phone view gets a new vertical list on each update, or null when nothing overflows.
        if (mMenuView instanceof PhoneActionMenuView) {
            LinearLayout list = null;
            if (!mOverflowItems.isEmpty()) {
                list = new LinearLayout(mContext);
                list.setOrientation(LinearLayout.VERTICAL);
                list.setLayoutParams(new ActionMenuView.LayoutParams(
                        ActionMenuView.LayoutParams.MATCH_PARENT, ActionMenuView.LayoutParams.WRAP_CONTENT));
                for (MenuItem item : mOverflowItems) {
                    list.addView(newItemView(item));
                }
            }
            ((PhoneActionMenuView) mMenuView).setOverflowMenuView(list);
        }
    }

    public boolean showOverflowMenu() {
        if (mMenuView instanceof PhoneActionMenuView) {
            return ((PhoneActionMenuView) mMenuView).showOverflowMenu();
        }
        if (mOverflowButton == null) {
            return false;
        }
        // The pop-up is built anew on each show from the current mOverflowItems. Each entry's id
        // is its index in that list, which the click listener uses to find the item again.
        mOverflowPopup = new PopupMenu(mContext, mOverflowButton);
        for (int i = 0; i < mOverflowItems.size(); i++) {
            mOverflowPopup.getMenu().add(Menu.NONE, i, i, mOverflowItems.get(i).getTitle());
        }
        mOverflowPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return onItemTapped(mOverflowItems.get(item.getItemId()));
            }
        });
        mOverflowPopup.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                // Clearing the field is what makes isOverflowMenuShowing return false once the
                // pop-up is gone.
                mOverflowPopup = null;
            }
        });
        mOverflowPopup.show();
        return true;
    }

    public boolean isOverflowMenuShowing() {
        if (mMenuView instanceof PhoneActionMenuView) {
            return ((PhoneActionMenuView) mMenuView).isOverflowMenuShowing();
        }
        return mOverflowPopup != null;
    }

    /** Hides the overflow items; the phone view always slides them away. */
    public boolean hideOverflowMenu(boolean animate) {
        if (mMenuView instanceof PhoneActionMenuView) {
            return ((PhoneActionMenuView) mMenuView).hideOverflowMenu();
        }
        if (mOverflowPopup == null) {
            return false;
        }
        mOverflowPopup.dismiss();
        return true;
    }

    private boolean onItemTapped(MenuItem item) {
        // Closes the overflow first, so the callback runs with the overflow already hidden.
        hideOverflowMenu(true);
        return mCallback.onMenuItemClick(item);
    }

    private TextView newItemView(final MenuItem item) {
        TextView view = newButton(item.getTitle());
        view.setEnabled(item.isEnabled());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemTapped(item);
            }
        });
        return view;
    }

    private TextView newButton(CharSequence text) {
        TextView button = new TextView(mContext);
        button.setText(text);
        // Converts 12 dp to pixels. A density of 2.0 gives 24 px of padding, and 1.5 gives 18 px.
        int padding = Math.round(12 * mContext.getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding, padding, padding);
        return button;
    }
}
