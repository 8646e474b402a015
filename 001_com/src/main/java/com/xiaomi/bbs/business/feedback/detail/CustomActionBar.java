/*
 * Inflates a bar with left, center and right regions plus a status bar placeholder and a bottom
 * divider, all bound once during construction. Each region shows a default icon or title, or a
 * custom view that replaces the region's children. The setters reveal a region's container as they
 * fill it. The right container also anchors an optional ActionMenu popup. A gesture detector on
 * the root layout turns a double tap on the bar's background into a scroll to the top of a
 * registered ListView or WebView.
 */
package com.xiaomi.bbs.business.feedback.detail;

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

    /**
     * Root of the inflated layout; it carries the background and the double-tap touch listener.
     */
    private LinearLayout rootLayout;
    private View statusBarView;
    private LinearLayout leftContainer;
    private ImageView leftIcon;
    private TextView leftTitle;
    private RelativeLayout centerContainer;
    private TextView titleView;
    private LinearLayout rightContainer;
    private ImageView rightIcon;
    private TextView rightTitle;
    private View bottomLine;
    /**
     * Stays null until initActionMenu runs.
     */
    private ActionMenu actionMenu;
    private GestureDetector gestureDetector;
    /**
     * View scrolled to the top on double tap; null or any type other than ListView or WebView
     * makes the double tap do nothing.
     */
    private View scrollTopView;


    /**
     * Delegates to the two-argument constructor with no attributes.
     */
    public CustomActionBar(Context context) {
        this(context, null);
    }

    public CustomActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * This constructor also runs initViews, so every child view field is bound.
     */
    public CustomActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Order matters: bindViews fills the fields that adjustStatusBarHeight and initGestureDetector
     * read, and without it they would work on null views.
     */
    private void initViews() {
        bindViews();
        adjustStatusBarHeight();
        initGestureDetector();
    }

    /**
     * bind views
     */
    private void bindViews() {
        // Inflating with this as root attaches the layout to the bar and returns the bar itself,
        // so the lookups below search the bar's own tree.
        View v = inflate(getContext(), R.layout.actionbar_trans_layout, this);
        rootLayout = (LinearLayout) v.findViewById(R.id.llTransRoot);
        statusBarView = v.findViewById(R.id.vStatusBar);
        leftContainer = (LinearLayout) v.findViewById(R.id.llLeftContainer);
        leftIcon = (ImageView) v.findViewById(R.id.ivLeft);
        leftTitle = (TextView) v.findViewById(R.id.tvLeft);
        centerContainer = (RelativeLayout) v.findViewById(R.id.rlCenterContainer);
        titleView = (TextView) v.findViewById(R.id.tvTitle);
        rightContainer = (LinearLayout) v.findViewById(R.id.llRightContainer);
        rightIcon = (ImageView) v.findViewById(R.id.ivRight);
        rightTitle = (TextView) v.findViewById(R.id.tvRight);
        bottomLine = v.findViewById(R.id.vBottomLine);
    }

    private void initGestureDetector() {
        gestureDetector = new GestureDetector(getContext(), new DoubleTapScrollListener());
        // Returning true claims the touch from its down event onward, so the detector receives the
        // full sequence it needs to recognise a double tap. Touches consumed by clickable children
        // never reach this listener.
        rootLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });

    }

    /**
     * set the status bar placeholder height to the status bar height
     */
    private void adjustStatusBarHeight() {
        ViewGroup.LayoutParams params = statusBarView.getLayoutParams();
        // Uses the layout params from the inflated layout, so the placeholder reserves exactly the
        // status bar's height above the bar's content.
        params.height = ViewUtils.getStatusHeight(getContext());
        statusBarView.setLayoutParams(params);
    }

    /**
     * set background to null
     */
    public void setNeedTranslucent() {
        // Drops the background so whatever lies behind the bar shows through.
        rootLayout.setBackgroundDrawable(null);
    }

    /**
     * set left title
     */
    public void setLeftTitle(int resourceId) {
        // A non-positive id is treated as no resource and shows an empty title, leaving the left
        // container visible.
        if (resourceId > 0) {
            setLeftTitle(getContext().getString(resourceId));
        } else {
            setLeftTitle("");
        }
    }

    /**
     * set left title
     */
    public void setLeftTitle(String title) {
        leftContainer.setVisibility(VISIBLE);
        leftTitle.setText(title);
        leftTitle.setVisibility(VISIBLE);
    }

    /**
     * set left title size
     */
    public void setLeftTitleSize(int sizeDimenResId) {
        // getDimensionPixelSize already yields pixels, so the size is applied in px units rather
        // than the default sp.
        leftTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(sizeDimenResId));
    }

    /**
     * set left title color
     */
    public void setLeftTitleColor(int colorResId) {
        leftTitle.setTextColor(getResources().getColor(colorResId));
    }

    /**
     * show back white icon on the left
     */
    public void showLeftWhiteIcon() {
        setLeftIcon(R.drawable.action_bar_back_white);
    }

    /**
     * show back black icon on the left
     */
    public void showLeftBlackIcon() {
        setLeftIcon(R.drawable.left_array_normal);
    }

    /**
     * set left icon
     */
    public void setLeftIcon(int drawableId) {
        leftContainer.setVisibility(VISIBLE);
        leftIcon.setImageResource(drawableId);
        leftIcon.setVisibility(VISIBLE);
    }

    /**
     * set left icon content description
     */
    public void setLeftIconContentDescription(CharSequence description) {
        leftIcon.setContentDescription(description);
    }

    /**
     * custom left container view
     */
    public void setCustomLeftView(int resId) {
        // Inflates against leftContainer only to get matching layout params; the View overload
        // does the attaching.
        setCustomLeftView(LayoutInflater.from(getContext()).inflate(resId, leftContainer, false));
    }

    /**
     * custom left container view
     */
    public void setCustomLeftView(View v) {
        // now just support one view
        leftContainer.removeAllViews();
        // removeAllViews also detaches the bound leftIcon and leftTitle, so later setLeftIcon or
        // setLeftTitle calls change views that are no longer in the container.
        leftContainer.addView(v);
        leftContainer.setVisibility(VISIBLE);
    }

    /**
     * set left container listener
     */
    public void setLeftOnClickListener(OnClickListener listener) {
        leftContainer.setOnClickListener(listener);
    }


    /**
     * set right title
     */
    public void setRightTitle(int resourceId) {
        // As on the left, a non-positive id gives an empty but visible title.
        if (resourceId > 0) {
            setRightTitle(getContext().getString(resourceId));
        } else {
            setRightTitle("");
        }
    }

    /**
     * set right title
     */
    public void setRightTitle(String title) {
        rightContainer.setVisibility(VISIBLE);
        rightTitle.setText(title);
        rightTitle.setVisibility(VISIBLE);
    }

    /**
     * get right title text
     */
    public String getRightTitle() {
        // Returns the text even while it is hidden by hideRightTitle.
        return rightTitle.getText().toString();
    }

    /**
     * hide right title
     */
    public void hideRightTitle() {
        // Only the text is hidden; the right container and any icon stay visible.
        rightTitle.setVisibility(GONE);
    }

    /**
     * set right title color
     */
    public void setRightTitleColor(int colorResId) {
        rightTitle.setTextColor(getResources().getColor(colorResId));
    }

    /**
     * set right title size
     */
    public void setRightTitleSize(int sizeDimenResId) {
        rightTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(sizeDimenResId));
    }

    /**
     * set right title background
     */
    public void setRightTitleBackground(int drawableResId) {
        // Ids of zero or less are ignored; the gravity change centers the text within the new
        // background.
        if (drawableResId > 0) {
            rightTitle.setBackgroundDrawable(getResources().getDrawable(drawableResId));
            rightTitle.setGravity(Gravity.CENTER);
        }
    }

    /**
     * set right icon
     */
    public void setRightIcon(int drawableId) {
        rightContainer.setVisibility(VISIBLE);
        rightIcon.setImageResource(drawableId);
        rightIcon.setVisibility(VISIBLE);
    }

    /**
     * set right icon
     */
    public void setRightIcon(int drawableId, CharSequence description) {
        setRightIcon(drawableId);
        rightIcon.setContentDescription(description);
    }

    /**
     * set right icon content description
     */

    public void setRightIconContentDescription(CharSequence description) {
        rightIcon.setContentDescription(description);
    }

    /**
     * set right container view
     */
    public void setCustomRightView(int resId) {
        setCustomRightView(LayoutInflater.from(getContext()).inflate(resId, rightContainer, false));
    }

    /**
     * set right container view
     */
    public void setCustomRightView(View v) {
        // Like the left side, this detaches the bound rightIcon and rightTitle; initActionMenu
        // still anchors its popup to this container.
        rightContainer.removeAllViews();
        rightContainer.addView(v);
        rightContainer.setVisibility(VISIBLE);
    }

    /**
     * set right container listener
     */
    public void setRightOnClickListener(OnClickListener listener) {
        rightContainer.setOnClickListener(listener);
    }

    /**
     * set title
     */
    public void setTitle(int resourceId) {
        // Unlike the side titles, a non-positive id hides the whole center container.
        if (resourceId > 0) {
            setTitle(getContext().getString(resourceId));
        } else {
            centerContainer.setVisibility(GONE);
        }
    }

    /**
     * set title text
     */
    public void setTitle(String title) {
        // Null or empty text hides the center container instead of showing a blank title.
        if (!TextUtils.isEmpty(title)) {
            centerContainer.setVisibility(VISIBLE);
            titleView.setText(title);
            titleView.setVisibility(VISIBLE);
        } else {
            centerContainer.setVisibility(GONE);
        }
    }

    /**
     * set title color
     */
    public void setTitleColor(int colorResId) {
        titleView.setTextColor(getResources().getColor(colorResId));
    }

    /**
     * set title size
     */
    public void setTitleSize(int textSize) {
        if (titleView != null) {
            // The one-argument setTextSize takes scaled pixels (sp), unlike the pixel sizes used
            // for the side titles.
            titleView.setTextSize(textSize);
        }
    }

    /**
     * set titleView center listener
     */
    public void setOnClickTitleListener(OnClickListener listener) {
        titleView.setOnClickListener(listener);
    }

    /**
     * custom center container view
     */
    public void setCustomCenterView(int resId) {
        setCustomCenterView(LayoutInflater.from(getContext()).inflate(resId, centerContainer, false));
    }

    /**
     * custom center container view
     */
    public void setCustomCenterView(View v) {
        // Removing all children detaches titleView, which is how getCustomCenterView tells a
        // custom view apart from the default title.
        centerContainer.removeAllViews();
        titleView.setVisibility(GONE);
        centerContainer.addView(v);
        centerContainer.setVisibility(VISIBLE);
    }

    /**
     * get custom center view
     * return null for no custom center view
     */
    public View getCustomCenterView() {
        View customCenterView = null;
        // After setCustomCenterView the custom view is the only child, at index 0, and the
        // title view is no longer attached.
        if (titleView.getParent() != centerContainer && centerContainer.getChildCount() > 0) {
            customCenterView = centerContainer.getChildAt(0);
        }
        return customCenterView;
    }

    /**
     * set bottom divide line visible
     */
    public void setBottomLineVisible(boolean visible) {
        bottomLine.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * init popup menu anchored to the right container
     */
    public void initActionMenu(ActionMenu.PopupMenuCallBack callBack) {
        // Anchors the popup to the right container; the callback's create pass and first prepare
        // pass run immediately.
        actionMenu = new ActionMenu(getContext(), rightContainer);
        actionMenu.initializePopupMenu(callBack);
    }

    public void invalidateActionMenu() {
        // Requires a prior initActionMenu, since actionMenu stays null until then; showActionMenu
        // instead skips silently.
        actionMenu.invalidateOptionsMenu();
    }

    /**
     * show popup menu
     */
    public void showActionMenu() {
        if (actionMenu != null) {
            actionMenu.showPopupMenu();
        }
    }

    /**
     * hide status bar
     */
    public void hideStatusBar() {
        if (statusBarView != null) {
            statusBarView.setVisibility(GONE);
        }
    }

    /**
     * when double click background, it can scroll the webview/listview to top
     */
    public void setViewCanScrollTop(View scrollTopView) {
        // Only ListView and WebView are handled; passing null turns the double-tap scroll off.
        this.scrollTopView = scrollTopView;
    }


    /**
     * double tap to scroll the listview/webview to top
     */
    private class DoubleTapScrollListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Returns true only when a supported view was scrolled, telling the detector the tap
            // was handled.
            boolean consume = false;
            if (scrollTopView instanceof ListView) {
                ListView listView = (ListView) scrollTopView;
                // Jumps straight to the first row rather than animating there.
                listView.setSelection(0);
                listView.smoothScrollBy(0, 0);
                consume = true;
            } else if (scrollTopView instanceof WebView) {
                WebView webView = (WebView) scrollTopView;
                // Moves the page to its top-left corner at once.
                webView.scrollTo(0, 0);
                webView.flingScroll(0, 0);
                consume = true;
            }
            return consume;
        }
    }
}
