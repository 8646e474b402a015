/*
 * Provides the shared screen frame for activities: onCreate inflates the layout from
 * getLayoutResId, pads the root below the status bar, finds the title bar views and wires the home
 * button to onBackPressed. Subclasses place one content view into the content container with
 * setCustomContentView. showFragment then swaps fragments inside that view, using its id as the
 * container. mHasSavedInstance is set in onSaveInstanceState and cleared in onResume, and
 * onBackPressed reads it to choose between the normal back handling and finish().
 */
package com.xiaomi.bbs.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.widget.CustomInsetsFrameLayout;

public abstract class BaseActivity extends MiThemeActivity {
    private static final String TAG = BaseActivity.class.getSimpleName();

    private View mTitleBar; // 导航栏
    private TextView mTitle; // 标题
    private ImageView mMenuIv;
    private TextView mRightTv;
    private View mHomeButton; // 导航栏左侧按钮
    private CustomInsetsFrameLayout mContentContainer;
    private View mDecoratedView;
    protected Handler mHandler;
    /**
     * True only between onSaveInstanceState and the next onResume, the window in which fragment
     * transactions from back handling are refused.
     */
    private boolean mHasSavedInstance = false;

    /**
     * One listener for the title bar; only the home button is registered with it, and only that id
     * triggers an action.
     */
    private OnClickListener mClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_bar_home:
                    onBackPressed();
                    break;
                default:
                    ;
            }

        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucent_2(true);
        mHandler = new Handler();

        // A subclass layout that overrides getLayoutResId must still contain every id looked up
        // below, or findViewById returns null and setOnClickListener on the home button throws.
        setContentView(getLayoutResId());
        // The window lies under the translucent status bar's tint: the frame starts below it.
        getBaseRootView().setPadding(0, Device.STATUS_BAR_HEIGHT, 0, 0);
        mContentContainer = (CustomInsetsFrameLayout) findViewById(R.id.content_container);

        // TitleBar
        mTitleBar = findViewById(R.id.title_bar_container);
        mTitle = (TextView) findViewById(R.id.title_bar_title);
        mHomeButton = findViewById(R.id.title_bar_home);
        mHomeButton.setOnClickListener(mClickListener);

        mMenuIv = (ImageView) findViewById(R.id.title_bar_menu_btn);
        mRightTv = (TextView) findViewById(R.id.title_bar_menu_tv);

        BbsApp.initCookiesIfHaveNot();
        setStatusBarTintEnabled(true);
        setTintColor(Color.WHITE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mHasSavedInstance = true;
    }

    protected int getLayoutResId() {
        return R.layout.base_activity;
    }

    /**
     * Factory hook for showFragment; the default returns null, so showFragment logs and does
     * nothing unless a subclass maps the tag to a new fragment.
     */
    protected Fragment newFragmentByTag(String tag) {
        return null;
    }

    public void showFragment(String tag, Bundle args, boolean addToBackStack) {
        showFragment(tag, null, args, addToBackStack);
    }

    public void showFragment(String tag, Bundle transitionArgs, Bundle args, boolean addToBackStack) {
        // mDecoratedView is set only by setCustomContentView, so that must be called before any
        // fragment can be shown.
        if (mDecoratedView == null) {
            LogUtil.w(TAG, "mDecoratedView is NOT FOUND.");
            return;
        }
        // The decorated view's id is the replace target; a layout root without an id gives
        // View.NO_ID (-1) and is rejected here.
        if (mDecoratedView.getId() <= 0) {
            throw new IllegalArgumentException("The activity in xml layout MUST has argument 'id'.");
        }
        if (transitionArgs != null) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // An existing fragment with this tag is reused and keeps its old arguments; args are
        // applied only when newFragmentByTag creates a fresh one. For example, calling
        // showFragment("a", args2, false) after "a" was shown with args1 still shows it with
        // args1.
        Fragment targetFragment = getFragmentByTag(tag);
        if (targetFragment == null) {
            targetFragment = newFragmentByTag(tag);
            if (targetFragment != null && args != null) {
                targetFragment.setArguments(args);
            }
        }
        if (targetFragment == null) {
            LogUtil.w(TAG, "NO fragment found by tag: " + tag);
            return;
        }
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.replace(mDecoratedView.getId(), targetFragment, tag);
        if (addToBackStack) {
            ft.addToBackStack(null);
        }
        // Allowing state loss lets the commit go through even after onSaveInstanceState instead of
        // throwing.
        ft.commitAllowingStateLoss();
    }

    public Fragment getFragmentByTag(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Keeps at most one inflated view in the container: any previous one is removed first, and a
     * null inflate result also clears mDecoratedView so showFragment stops working.
     */
    protected View setCustomContentView(int layoutResID) {
        View view = View.inflate(this, layoutResID, null);
        if (view != null) {
            if (mDecoratedView != null) {
                mContentContainer.removeView(mDecoratedView);
            }
            mContentContainer.addView(view);
            mDecoratedView = view;
        } else {
            if (mDecoratedView != null) {
                mContentContainer.removeView(mDecoratedView);
                mDecoratedView = null;
            }
        }
        return view;
    }

    public View getTitleBar() {
        return mTitleBar;
    }

    /**
     * Looked up on every call rather than cached.
     */
    public View getBaseRootView() {
        return findViewById(R.id.base_root_view);
    }

    @Override
    public void setTitle(int titleId) {
        if (mTitle != null) {
            mTitle.setText(titleId);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        if (mTitle != null) {
            mTitle.setText(title);
        }
    }

    public CharSequence getTitleText() {
        return mTitle == null ? null : mTitle.getText();
    }

    public ImageView getMenuIv() {
        return mMenuIv;
    }

    public TextView getRightTv() {
        return mRightTv;
    }

    /**
     * Unlike setTitle there is no null check, so this needs onCreate to have found the menu views.
     */
    public void setMenuBitmap(Bitmap bm) {
        mMenuIv.setImageBitmap(bm);
    }

    public void setRightText(String txt) {
        mRightTv.setText(txt);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back to the foreground, so state is no longer saved and normal back handling is allowed
        // again.
        mHasSavedInstance = false;

        updateAccount();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void canSlideFinish(boolean flag){
        if(mContentContainer!=null){
            mContentContainer.interceptTouch(flag);
        }
    }

    @Override
    public void onSlideFinish() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed may pop the fragment back stack, which the fragment manager refuses
        // after state is saved, so the activity just finishes in that window.
        if (!mHasSavedInstance) {
            super.onBackPressed();
        } else {
            finish();
        }
    }

}
