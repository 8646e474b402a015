/*
 * Installs one shared custom layout into either a framework or a support ActionBar, and exposes
 * setters for its title, left title, home icon, right image action and action text. Both
 * constructors run the same steps: apply display options, set the custom layout, take the themed
 * context, build the double-tap detector, then look up the child views in initActionBarView. Every
 * touch on the bar goes to the GestureDetector. Its double tap scrolls up to two views, registered
 * through the scroll-top setters, back to their start. Only one of the two ActionBar fields is set
 * per instance, and show and hide act on whichever was given.
 */
package com.xiaomi.bbs.business.feedback.feedbacklist;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.business.feedback.detail.ActionMenu;
import com.xiaomi.bbs.business.feedback.utils.CompatUtils;
import com.xiaomi.bbs.util.StringUtils;

public class TitleActionBar {

    /**
     * Set only by the framework constructor; show and hide check it first.
     */
    private ActionBar actionBar;

    /**
     * Set only by the support constructor; show and hide use it when the framework field is null.
     */
    private android.support.v7.app.ActionBar supportActionBar;

    private View actionBarLayout;

    private ViewGroup titleLayout;

    private Context context;

    private ImageView icon;

    private ImageView imageAction;

    private TextView imageText;

    private View homeView;

    private View actionView;

    private TextView title;

    private TextView leftTitle;

    private View bottomLine;

    /**
     * Chooses the home action: true finishes the activity, false calls onBackPressed. It is set
     * through setClosable, which also swaps the icon.
     */
    private boolean closable;

    private GestureDetector gestureDetector;

    /**
     * Becomes true after either scroll-top setter runs and is never cleared; it gates the
     * double-tap handler.
     */
    private boolean canScrollTop;

    /**
     * Two fixed slots: index 0 comes from setViewCanScrollTop and index 1 from
     * setAnotherViewCanScrollTop. A slot left null fails both instanceof checks on double tap and
     * is skipped.
     */
    private View[] scrollViews = new View[2];

    /**
     * Created by initActionMenu and anchored on actionView; null until then.
     */
    private ActionMenu actionMenu;

    public TitleActionBar(ActionBar actionBar) {
        actionBar.setDisplayOptions(0x10, 0x1A);
        actionBar.setCustomView(R.layout.action_bar);

        context = actionBar.getThemedContext();
        gestureDetector = new GestureDetector(context, new ScrollTopOnDoubleTapListener());
        // The custom view returned here is the one inflated from R.layout.action_bar, and
        // initActionBarView searches it for every child id.
        actionBarLayout = actionBar.getCustomView();
        initActionBarView(actionBarLayout);

        this.actionBar = actionBar;
    }

    public TitleActionBar(android.support.v7.app.ActionBar supportActionBar) {
        supportActionBar.setDisplayOptions(0x10, 0x1A);
        supportActionBar.setCustomView(R.layout.action_bar);

        context = supportActionBar.getThemedContext();
        gestureDetector = new GestureDetector(context, new ScrollTopOnDoubleTapListener());
        actionBarLayout = supportActionBar.getCustomView();
        // After the views are looked up, the custom view's parent is cast to a Toolbar and its
        // absolute content insets are set to zero, so no start or end inset is left around the
        // custom layout.
        initActionBarView(actionBarLayout);

        ((Toolbar) (actionBarLayout.getParent())).setContentInsetsAbsolute(0, 0);
        this.supportActionBar = supportActionBar;
    }

    public GestureDetector getGestureDetector() {
        return gestureDetector;
    }

    /**
     * Every id looked up here must exist in the layout. The touch and home listeners are installed
     * at once, so a later setOnHomeClickListener replaces the default close/back behaviour.
     */
    public void initActionBarView(View actionBarView) {
        title = (TextView) actionBarView.findViewById(android.R.id.title);
        leftTitle = (TextView) actionBarView.findViewById(R.id.tvLeftTitle);
        homeView = actionBarView.findViewById(android.R.id.home);
        icon = (ImageView) actionBarView.findViewById(R.id.action_bar_icon);
        actionView = actionBarView.findViewById(R.id.image_action_view);
        imageAction = (ImageView) actionBarView.findViewById(R.id.image_action);
        titleLayout = (ViewGroup) actionBarView.findViewById(R.id.title_layout);
        imageText = (TextView) actionBarView.findViewById(R.id.content);
        bottomLine = actionBarView.findViewById(R.id.vBottomLine);

        actionBarView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Returning true consumes every touch on the bar, so the detector receives the
                // full down/up sequence it needs to recognise a double tap.
                return true;
            }
        });

        homeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CompatUtils resolves the hosting Activity from the view; when it yields null the
                // click does nothing.
                Activity activity = CompatUtils.getActivity(v);
                if (activity != null) {
                    if (closable) {
                        activity.finish();
                    } else {
                        activity.onBackPressed();
                    }
                }
            }
        });
    }

    public Context getContext() {
        return context;
    }

    public void setClosable(boolean closable) {
        this.closable = closable;
        // Example: setClosable(true) shows the close drawable and makes home finish the activity;
        // setClosable(false) restores the back arrow and back-press handling.
        setIcon(closable ? R.drawable.action_bar_close_black : R.drawable.left_array_normal);
    }

    public void setIcon(int iconResId) {
        this.icon.setImageResource(iconResId);
    }

    public void setLeftContentDescription(String description){
        this.icon.setContentDescription(description);
    }

    public void setLeftTitle(int leftTitle) {
        this.leftTitle.setVisibility(View.VISIBLE);
        this.leftTitle.setText(leftTitle);
    }

    /**
     * Text that StringUtils.isEmpty reports as empty leaves the view's current text and visibility
     * untouched. The int overload, by contrast, always shows the view.
     */
    public void setLeftTitle(String leftTitle) {
        if (!StringUtils.isEmpty(leftTitle)) {
            this.leftTitle.setVisibility(View.VISIBLE);
            this.leftTitle.setText(leftTitle);

        }
    }

    /**
     * Takes a color resource id, resolved through the themed context's resources, not a packed
     * color value.
     */
    public void setLeftTitleTextColor(int leftTitleColor) {
        this.leftTitle.setTextColor(context.getResources().getColor(leftTitleColor));
    }

    public void setImageAction(int resid) {
        imageAction.setImageResource(resid);
        imageAction.setVisibility(View.VISIBLE);
    }

    public void setRightContentDescription(String description){
        imageAction.setContentDescription(description);
    }

    public void setImageActionContentDescription(CharSequence description) {
        imageAction.setContentDescription(description);
    }


    public void setImageText(String text) {
        imageText.setText(text);
        imageText.setVisibility(View.VISIBLE);
    }

    public void setImageText(int resId) {
        imageText.setText(resId);
        imageText.setVisibility(View.VISIBLE);
    }

    /**
     * The hidden state uses GONE, so the text gives up its layout space.
     */
    public void setImageTextVisible(boolean visible) {
        imageText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public String getImageText() {
        return imageText.getText().toString();
    }

    public void setImageTextColor(int colorId) {
        imageText.setTextColor(colorId);
        imageText.setTextColor(context.getResources().getColor(colorId));
    }

    /**
     * TextView.setTextSize(float) reads the value in scaled pixels.
     */
    public void setImageTextSizeSP(float sizeSP) {
        imageText.setTextSize(sizeSP);
    }

    public View getActionBarParentLayout() {
        return actionBarLayout;
    }

    /**
     * Unlike setTitle(CharSequence), this overload also makes the title visible, undoing the GONE
     * applied by setCustomView.
     */
    public void setTitle(int resId) {
        title.setVisibility(View.VISIBLE);
        title.setText(resId);
    }

    public void showBottomLine(){
        bottomLine.setVisibility(View.VISIBLE);
    }

    public void setTitle(CharSequence title) {
        this.title.setText(title);
    }

    public void setTitleTextColor(int colorId) {
        title.setTextColor(context.getResources().getColor(colorId));
    }

    /**
     * Registering a view also enables double tap. Calling again overwrites slot 0 rather than
     * adding a further view.
     */
    public void setViewCanScrollTop(View scrollableView) {
        canScrollTop = true;
        this.scrollViews[0] = scrollableView;
    }

    public void setAnotherViewCanScrollTop(View scrollableView) {
        canScrollTop = true;
        this.scrollViews[1] = scrollableView;
    }

    /**
     * Inflates with attachToRoot false so titleLayout supplies the layout params, then adds the
     * view itself. The built-in title is hidden.
     */
    public void setCustomView(int layoutResId) {
        title.setVisibility(View.GONE);
        View customView = LayoutInflater.from(titleLayout.getContext())
                .inflate(layoutResId, titleLayout, false);
        titleLayout.addView(customView);
    }

    public void setCustomView(View customView) {
        title.setVisibility(View.GONE);
        titleLayout.addView(customView);
    }

    /**
     * Returns the child at index 1, or null when titleLayout has fewer than two children. Views
     * added by later setCustomView calls sit at higher indexes and are not returned.
     */
    public View getCustomView() {
        return titleLayout.getChildCount() > 1 ? titleLayout.getChildAt(1) : null;
    }

    public void setOnHomeClickListener(View.OnClickListener listener) {
        homeView.setOnClickListener(listener);
    }

    /**
     * The same listener goes on the image action container and on the text, so a tap on either
     * part of the right action triggers it.
     */
    public void setOnActionClickListener(View.OnClickListener listener) {
        actionView.setOnClickListener(listener);

        imageText.setOnClickListener(listener);
    }

    /**
     * invalidateActionMenu uses actionMenu directly and relies on this having run; showActionMenu
     * simply does nothing until then.
     */
    public void initActionMenu(ActionMenu.PopupMenuCallBack callBack) {
        actionMenu = new ActionMenu(this.getContext(), this.actionView);
        actionMenu.initializePopupMenu(callBack);
    }

    public void invalidateActionMenu() {
        actionMenu.invalidateOptionsMenu();
    }

    public void showActionMenu() {
        if (actionMenu != null) {
            actionMenu.showPopupMenu();
        }
    }

    public TextView getTitle() {
        return title;
    }

    // Double tap on the action bar scrolls the registered views back to the top.
    private class ScrollTopOnDoubleTapListener extends
                                               GestureDetector.SimpleOnGestureListener {
        /**
         * A ListView jumps to position 0 and then gets smoothScrollBy(0, 0); a WebView scrolls to
         * the origin and gets a zero-velocity fling. Other view types are left alone. Returning
         * false reports the double tap as not consumed.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (canScrollTop && scrollViews != null) {
                for (View scrollView : scrollViews) {
                    if (scrollView instanceof ListView) {
                        ListView listView = (ListView) scrollView;
                        listView.setSelection(0);
                        listView.smoothScrollBy(0, 0);
                    } else if (scrollView instanceof WebView) {
                        WebView webView = (WebView) scrollView;
                        webView.scrollTo(0, 0);
                        webView.flingScroll(0, 0);
                    }
                }
            }

            return false;
        }
    }

    /**
     * Prefers the framework bar; the support bar is used only when the framework field is null.
     */
    public void show() {
        if (actionBar != null) {
            actionBar.show();
        } else
        if (supportActionBar != null) {
            supportActionBar.show();
        }
    }

    public void hide() {
        if (actionBar != null) {
            actionBar.hide();
        } else
        if (supportActionBar != null) {
            supportActionBar.hide();
        }
    }
}
