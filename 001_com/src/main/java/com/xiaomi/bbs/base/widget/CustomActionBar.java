/*
 * Draws a custom title bar from actionbar_trans_layout, inflated into this LinearLayout, with a
 * status-bar spacer, left, center and right slots and a bottom divider. Construction binds all the
 * views, sets the spacer to the status bar height and attaches a double-tap detector to the root.
 * Each slot's setters make that slot visible and either fill its icon and text or replace its
 * children with a custom view. The right slot also anchors an optional ActionMenu popup. A double
 * tap scrolls a registered ListView or WebView back to its top.
 */
package com.xiaomi.bbs.base.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.qanda.util.ViewUtils;

public class CustomActionBar extends LinearLayout {

    private LinearLayout transRoot;
    private View statusBarView;
    private LinearLayout leftContainer;
    private ImageView leftIcon;
    private TextView leftTitleView;
    private RelativeLayout centerContainer;
    private TextView titleView;
    private LinearLayout rightContainer;
    private ImageView rightIcon;
    private TextView rightTitleView;
    private View bottomLineView;
    private GestureDetector gestureDetector;
    private View scrollableView;
    private ActionMenu actionMenu;

    /**
     * Delegates to the two-argument constructor, so initViews runs exactly once.
     */
    public CustomActionBar(Context context) {
        this(context, null);
    }

    public CustomActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * This constructor calls initViews, so every view field is bound before any setter runs.
     */
    public CustomActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * bindViews must run first, because the other two steps use statusBarView and transRoot.
     */
    private void initViews() {
        bindViews();
        adjustStatusBarHeight();
        initGestureDetector();
    }

    private void bindViews() {
        // The layout is attached to this view, so root is the bar itself and the lookups search
        // its newly added children.
        View root = inflate(getContext(), R.layout.actionbar_trans_layout, this);
        transRoot = (LinearLayout) root.findViewById(R.id.llTransRoot);
        statusBarView = root.findViewById(R.id.vStatusBar);
        leftContainer = (LinearLayout) root.findViewById(R.id.llLeftContainer);
        leftIcon = (ImageView) root.findViewById(R.id.ivLeft);
        leftTitleView = (TextView) root.findViewById(R.id.tvLeft);
        centerContainer = (RelativeLayout) root.findViewById(R.id.rlCenterContainer);
        titleView = (TextView) root.findViewById(R.id.tvTitle);
        rightContainer = (LinearLayout) root.findViewById(R.id.llRightContainer);
        rightIcon = (ImageView) root.findViewById(R.id.ivRight);
        rightTitleView = (TextView) root.findViewById(R.id.tvRight);
        bottomLineView = root.findViewById(R.id.vBottomLine);
    }

    private void initGestureDetector() {
        gestureDetector = new GestureDetector(getContext(), new DoubleTapListener());
        // Returning true claims every touch sequence that reaches the root, which lets the
        // detector see the down and up events it needs to spot a double tap.
        transRoot.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
    }

    private void adjustStatusBarHeight() {
        ViewGroup.LayoutParams params = statusBarView.getLayoutParams();
        // Sets the spacer's height to the status bar height reported by ViewUtils, in the pixels
        // that LayoutParams expect.
        int statusHeight = ViewUtils.getStatusHeight(getContext());
        params.height = statusHeight;
        statusBarView.setLayoutParams(params);
    }

    public void setActionBarBackgroundColor(int resId) {
        // resId is a color resource id, not a color value; it is resolved before it is applied.
        transRoot.setBackgroundColor(getContext().getResources().getColor(resId));
    }

    public void setNeedTranslucent() {
        // Clearing the background drawable also removes any color set through
        // setActionBarBackgroundColor, which leaves the bar transparent.
        transRoot.setBackgroundDrawable(null);
    }

    /**
     * An id of zero or below counts as no resource and gives an empty but visible left title.
     */
    public void setLeftTitle(int id) {
        if (id > 0) {
            setLeftTitle(getContext().getString(id));
        } else {
            setLeftTitle("");
        }
    }

    public void setLeftTitle(String title) {
        leftContainer.setVisibility(View.VISIBLE);
        leftTitleView.setText(title);
        leftTitleView.setVisibility(View.VISIBLE);
    }

    public void setLeftTitleSize(int id) {
        // The size is resolved to pixels and applied as COMPLEX_UNIT_PX, so it is not scaled a
        // second time.
        int textSize = getResources().getDimensionPixelSize(id);
        leftTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    public void setLeftTitleColor(int id) {
        leftTitleView.setTextColor(getResources().getColor(id));
    }

    public void showLeftWhiteIcon() {
        setLeftIcon(R.drawable.action_bar_back_white);
    }

    public void showLeftBlackIcon() {
        setLeftIcon(R.drawable.left_array_normal);
    }

    /**
     * Shows both the container and the icon and leaves the title text as it was.
     */
    public void setLeftIcon(int resId) {
        leftContainer.setVisibility(View.VISIBLE);
        leftIcon.setImageResource(resId);
        leftIcon.setVisibility(View.VISIBLE);
    }

    public void setLeftIconContentDescription(CharSequence description) {
        leftIcon.setContentDescription(description);
    }

    public void setCustomLeftView(int id) {
        // Inflated against leftContainer so its layout params suit that parent, but not attached;
        // the View overload attaches it.
        View view = LayoutInflater.from(getContext()).inflate(id, leftContainer, false);
        setCustomLeftView(view);
    }

    public void setCustomLeftView(View v) {
        // This also removes the bound leftIcon and leftTitleView. Later left icon and title
        // setters still update those detached views, but nothing of them appears.
        leftContainer.removeAllViews();
        leftContainer.addView(v);
        leftContainer.setVisibility(View.VISIBLE);
    }

    public void setLeftOnClickListener(OnClickListener listener) {
        // The listener sits on the container, not on the icon or the title alone.
        leftContainer.setOnClickListener(listener);
    }

    public void setRightTitle(int id) {
        if (id > 0) {
            setRightTitle(getContext().getString(id));
        } else {
            setRightTitle("");
        }
    }

    public void setRightTitle(String title) {
        rightContainer.setVisibility(View.VISIBLE);
        rightTitleView.setText(title);
        rightTitleView.setVisibility(View.VISIBLE);
    }

    public String getRightTitle() {
        // Returns the current text even while the title view is hidden.
        return rightTitleView.getText().toString();
    }

    public void hideRightTitle() {
        // Hides only the text; the right container and the icon keep their visibility.
        rightTitleView.setVisibility(View.GONE);
    }

    public void setRightTitleColor(int id) {
        rightTitleView.setTextColor(getResources().getColor(id));
    }

    public void setRightTitleSize(int id) {
        int textSize = getResources().getDimensionPixelSize(id);
        rightTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    public void setRightTitleBackground(int id) {
        // Ids of zero or below are ignored, so the current background and gravity stay in place.
        if (id > 0) {
            rightTitleView.setBackgroundDrawable(getResources().getDrawable(id));
            rightTitleView.setGravity(Gravity.CENTER);
        }
    }

    public void setRightIcon(int id) {
        rightContainer.setVisibility(View.VISIBLE);
        rightIcon.setImageResource(id);
        rightIcon.setVisibility(View.VISIBLE);
    }

    public void setRightIcon(int id, CharSequence description) {
        setRightIcon(id);
        rightIcon.setContentDescription(description);
    }

    public void setRightIconContentDescription(CharSequence description) {
        rightIcon.setContentDescription(description);
    }

    public void setCustomRightView(int id) {
        View view = LayoutInflater.from(getContext()).inflate(id, rightContainer, false);
        setCustomRightView(view);
    }

    public void setCustomRightView(View v) {
        // As on the left side, this detaches rightIcon and rightTitleView, while rightContainer
        // stays the anchor of the popup menu.
        rightContainer.removeAllViews();
        rightContainer.addView(v);
        rightContainer.setVisibility(View.VISIBLE);
    }

    public void setRightOnClickListener(OnClickListener listener) {
        rightContainer.setOnClickListener(listener);
    }

    public void setTitle(int i) {
        // Unlike the side titles, an id of zero or below hides the whole center slot instead of
        // showing empty text.
        if (i > 0) {
            setTitle(getContext().getString(i));
        } else {
            centerContainer.setVisibility(View.GONE);
        }
    }

    public void setTitle(String title) {
        // Null or empty text hides the center slot; titleView keeps its old text, but it cannot be
        // seen.
        if (!TextUtils.isEmpty(title)) {
            centerContainer.setVisibility(View.VISIBLE);
            titleView.setText(title);
        } else {
            centerContainer.setVisibility(View.GONE);
        }
    }

    public void setTitleColor(int id) {
        titleView.setTextColor(getResources().getColor(id));
    }

    public void setOnClickTitleListener(OnClickListener listener) {
        titleView.setOnClickListener(listener);
    }

    public void setCustomCenterView(int id) {
        View v = LayoutInflater.from(getContext()).inflate(id, centerContainer, false);
        setCustomCenterView(v);
    }

    public void setCustomCenterView(View v) {
        // This detaches titleView as well, so later setTitle calls only show or hide the container
        // that holds the custom view.
        centerContainer.removeAllViews();
        centerContainer.addView(v);
        centerContainer.setVisibility(View.VISIBLE);
    }

    public void setBottomLineVisible(boolean visible) {
        bottomLineView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void initActionMenu(ActionMenu.PopupMenuCallBack callback) {
        // Anchors the popup to the right container and builds a new ActionMenu on every call,
        // replacing any earlier one.
        actionMenu = new ActionMenu(getContext(), rightContainer);
        actionMenu.initializePopupMenu(callback);
    }

    public void invalidateActionMenu() {
        // Requires initActionMenu to have run first, since actionMenu is used here without a null
        // check.
        actionMenu.invalidateOptionsMenu();
    }

    public void showActionMenu() {
        if (actionMenu != null) {
            actionMenu.showPopupMenu();
        }
    }

    public void setViewCanScrollTop(View view) {
        // Only a ListView or a WebView gets scroll-to-top handling; any other view is stored but
        // ignored on a double tap.
        scrollableView = view;
    }

    private class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent ev) {
            // Returning false tells the detector that the double tap was not handled.
            if (scrollableView == null) {
                return false;
            }
            if (scrollableView instanceof ListView) {
                ListView lv = (ListView) scrollableView;
                // setSelection jumps to the first item, and the zero-distance smoothScrollBy that
                // follows ends any fling still running.
                lv.setSelection(0);
                lv.smoothScrollBy(0, 0);
                return true;
            } else if (scrollableView instanceof WebView) {
                WebView webView = (WebView) scrollableView;
                // Resets both axes, so any horizontal scroll offset is lost as well.
                webView.scrollTo(0, 0);
                webView.flingScroll(0, 0);
                return true;
            }
            return false;
        }
    }
}
