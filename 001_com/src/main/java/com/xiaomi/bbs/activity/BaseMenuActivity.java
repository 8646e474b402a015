/*
 * Builds the title-bar popup menu lazily. The first getPopupListView call inflates the list, fills
 * a MenuAdapter from getPopupStringArrayList and creates the PopupWindow. showTitleMenu shows the
 * menu icon and makes it open the popup below itself. Subclasses supply the rows by overriding
 * getPopupStringArrayList and can attach item clicks to the returned ListView.
 */
package com.xiaomi.bbs.activity;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.adapter.BaseDataAdapter;
import com.xiaomi.bbs.model.BaseMenuEntity;

import java.util.ArrayList;

/**
 * A BaseActivity whose title bar menu button opens a popup list of the items that
 * getPopupStringArrayList gives.
 */
public abstract class BaseMenuActivity extends BaseActivity {

    private PopupWindow popupWindow;
    private ListView popupListView;

    /**
     * Empty by default, so a subclass that does not override it gets a popup with no rows.
     */
    protected ArrayList<BaseMenuEntity> getPopupStringArrayList() {
        return new ArrayList<>();
    }

    public ListView getPopupListView() {
        // Built only once, and the items are read only here, so a different list returned by
        // getPopupStringArrayList later is not shown.
        if (popupListView == null) {
            View content = LayoutInflater.from(this).inflate(R.layout.view_menu_popup, null);
            content.setBackgroundColor(Color.WHITE);
            popupListView = (ListView) content.findViewById(R.id.menu_popup_listview);
            MenuAdapter adapter = new MenuAdapter();
            popupListView.setAdapter(adapter);
            adapter.updateData(getPopupStringArrayList());
            popupWindow = new PopupWindow(this);
            popupWindow.setWidth(getResources().getDimensionPixelSize(R.dimen.menu_item_width));
            popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_popup_bg));
            popupWindow.setContentView(content);
            popupWindow.setFocusable(true);
        }
        return popupListView;
    }

    protected void showTitleMenu() {
        // Called first so that popupWindow exists before the click listener can use it.
        getPopupListView();
        ImageView menu = getMenuIv();
        menu.setImageResource(R.drawable.title_bar_menu);
        menu.setVisibility(View.VISIBLE);
        menu.setOnClickListener(v -> popupWindow.showAsDropDown(v));
    }

    protected void dismissPopupWindow() {
        // Does nothing when the popup was never built or is not showing.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private class MenuAdapter extends BaseDataAdapter<BaseMenuEntity> {
        MenuAdapter() {
            super(BaseMenuActivity.this);
        }

        @Override
        public View newView(android.content.Context context, int position, BaseMenuEntity item, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.home_plus_menu_item, null);
        }

        @Override
        public void bindView(View view, int position, BaseMenuEntity item) {
            ((TextView) view.findViewById(R.id.home_plus_menu_item_name)).setText(item.getName());
            ((ImageView) view.findViewById(R.id.home_plus_menu_item_icon)).setImageResource(item.getIcon());
            // The last row hides its divider; for example, with 3 items, position 2 hides it.
            // INVISIBLE keeps that row the same height as the others.
            view.findViewById(R.id.divider).setVisibility(position == getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
