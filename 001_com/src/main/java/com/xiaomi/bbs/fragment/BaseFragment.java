/*
 * Base fragment that defers inflating its content layout until a subclass asks for it, and lays a
 * cover view over that content until hideCover is called. onCreateView wraps a ViewStub for
 * getLayoutRes() in a FrameLayout and adds the cover above it; getRootView then inflates the stub
 * once and caches the result in contentView. Later onCreateView calls hand back that cached
 * content directly, detached from its old parent. Subclasses override getLayoutRes, the tab and
 * page callbacks and the recording hooks.
 */
package com.xiaomi.bbs.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.util.Device;

/**
 * Fragment的基类
 */
public abstract class BaseFragment extends Fragment {

    public static final String LOADURL = "load_url";
    public static final String SHOWTITLE = "show_title";

    private ViewStub viewStub;
    private View contentView;
    private View coverView;

    public boolean showTitle = true;

    /**
     * A nonzero layout resource selects this class's stub-and-cover frame; 0 falls back to the
     * plain Fragment view.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final int layout = getLayoutRes();
        View view;
        if (layout != 0) {
            // Once content has been inflated it is reused when the view is recreated; it must be
            // removed from its old parent first, because a View can have only one parent and
            // adding it again would throw.
            if (contentView != null) {
                ViewGroup parent = (ViewGroup)contentView.getParent();
                if (parent != null) {
                    parent.removeView(contentView);
                }
                view = contentView;
            } else {
                Context context = this.getContext();
                FrameLayout frameLayout = new FrameLayout(context);
                // 内容布局延迟到getRootView时才inflate
                viewStub = new ViewStub(context, layout);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                frameLayout.addView(viewStub, layoutParams);

                View cover = getCover();
                if (cover != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // From KitKat on, the cover's content is pushed down by the status bar
                        // height.
                        cover.setPadding(0, Device.STATUS_BAR_HEIGHT, 0, 0);
                    }
                    // Added after the stub, so the cover is drawn on top of the content and, with
                    // FrameLayout's default match-parent params, covers it fully.
                    frameLayout.addView(cover);
                }
                view = frameLayout;
            }
        } else {
            view = super.onCreateView(inflater, container, savedInstanceState);
        }
        return view;
    }


    /**
     * Returns null if onCreateView has not built a stub, as when getLayoutRes is 0; the first call
     * inflates the stub, which replaces it in the frame, and later calls return the cached view.
     */
    protected View getRootView() {
        if (viewStub == null)
            return null;
        if (contentView == null) {
            contentView = viewStub.inflate();
        }
        return contentView;
    }

    @LayoutRes
    protected int getLayoutRes() {
        return 0;
    }

    @NonNull
    protected View getCover() {
        if (coverView == null) {
            coverView = LayoutInflater.from(getActivity()).inflate(R.layout.home_fragment_cover, null);
        }
        return coverView;
    }

    /**
     * Sets GONE at once and attaches a 300 ms fade from opaque to clear.
     */
    public void hideCover() {
        // 隐藏cover
        View cover = getCover();
        cover.setVisibility(View.GONE);
        AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setDuration(300);
        cover.setAnimation(animation);
    }

    /**
     * Mirror of hideCover: visible again with a 300 ms fade in.
     */
    protected void showCover() {
        // 显示cover
        View cover = getCover();
        cover.setVisibility(View.VISIBLE);
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(300);
        cover.setAnimation(animation);
    }

    public void onFragmentResume() {

    }

    /**
     * True only while the fragment is added to an activity that is not finishing.
     */
    public boolean activityVisible() {
        return (getActivity() != null && !getActivity().isFinishing() && isAdded());
    }

    protected void setCoverTitle(String title) {
        View cover = getCover();
        if (cover != null) {
            // Relies on the cover layout containing the home_fragment_cover_title TextView.
            TextView titleView = (TextView) cover.findViewById(R.id.home_fragment_cover_title);
            titleView.setText(title);
        }
    }


    /**
     * 点击tab tab点击事件
     * need override this function by subclass
     */
    public void onTabClicked() {

    }

    /**
     * 点击viewpager tab点击事件
     * need override this function by subclass
     */
    public void onPageSelected(int index) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Content is redrawn on resume only when it has been inflated.
        if (contentView != null) {
           contentView.invalidate();
        }
    }

    public void recordPageStart() {

    }
    public void recordPageEnd() {

    }
}
