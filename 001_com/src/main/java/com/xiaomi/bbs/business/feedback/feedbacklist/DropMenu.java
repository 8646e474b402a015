/*
 * A clickable title bar that opens a focusable popup holding a grid of choices. initViews builds
 * both parts: the popup, whose root closes it on a tap, and the visible title row, which becomes
 * this frame's child. A click on the bar toggles the popup, anchored below the parent view when
 * there is one. Callers supply the grid's adapter and item listener, so closing the popup after a
 * pick needs a call to dismissWindow.
 */
package com.xiaomi.bbs.business.feedback.feedbacklist;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.business.feedback.utils.Build;

public class DropMenu extends FrameLayout implements View.OnClickListener {
    private final static int MENU_HEIGHT_OFFSET = 24;

    private PopupWindow popupWindow;
    private GridView gridView;
    private TextView titleView;

    private static final int MENU_MIN_WIDTH = 118;
    private static final int MENU_MAX_HEIGHT = 1700;

    public DropMenu(Context context) {
        super(context);
        initViews();
    }

    public DropMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public DropMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        View popedView = LayoutInflater.from(getContext()).inflate(R.layout.drop_menu_pop_view, null);
        // Clicks on the popup's root close it; clicks on grid items go to the grid's item listener
        // instead.
        popedView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWindow();
            }
        });
        // The popup fills the window, and the last argument makes it focusable, so it takes key
        // input such as back while shown.
        popupWindow = new PopupWindow(popedView,
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(createColorDrawable(android.R.color.transparent));
        gridView = (GridView) popedView.findViewById(R.id.gridview);

        // Inflated with attachToRoot false and then added by hand, so the title layout becomes a
        // child of this frame.
        View instance = LayoutInflater.from(getContext()).inflate(R.layout.drop_menu, this, false);
        titleView = (TextView) instance.findViewById(android.R.id.title);
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.drop_menu_icon, 0);
        addView(instance);

        setOnClickListener(this);
    }

    private Drawable createColorDrawable(int colorId) {
        return new ColorDrawable(getResources().getColor(colorId));
    }

    /**
     * 设置适配器
     *
     * @param adapter
     */
    public void setAdapter(ArrayAdapter adapter) {
        // A null adapter is ignored, and the grid keeps whatever adapter it had.
        if (adapter != null) {
            gridView.setAdapter(adapter);
        }
    }

    public void setOnDropItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        gridView.setOnItemClickListener(onItemClickListener);
    }

    /**
     * 移除窗口
     */
    public void dismissWindow() {
        popupWindow.dismiss();
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    @Override
    public void onClick(View v) {
        toggleWindow();
    }

    private void toggleWindow() {
        if (popupWindow.isShowing()) {
            dismissWindow();
        } else {
            // When Build reports level N or later, the popup gets an explicit height: the screen
            // height minus the bar's bottom edge. For example, 1920 - 300 = 1620 px, so it covers
            // only the space below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Rect rect = new Rect();
                this.getGlobalVisibleRect(rect); //主布局在屏幕中的位置。
                //popupWindow窗口的可用高度
                int measuredHeight = getResources().getDisplayMetrics().heightPixels - rect.bottom;
                popupWindow.setHeight(measuredHeight);
            }
            // The popup is anchored under the enclosing view. It falls back to this view when the
            // parent is missing or is not a View.
            if (getParent() != null && getParent() instanceof View) {
                popupWindow.showAsDropDown((View) getParent());
            } else {
                popupWindow.showAsDropDown(this);
            }
        }
    }

    public TextView getTitle() {
        return titleView;
    }
}
