/*
 * Builds a horizontal row of tab views that mirrors a ViewPager's pages and keeps the two in sync.
 * setup inflates one tab per map entry and wires tab clicks to the pager. It also registers a page
 * listener whose page and scroll events call selected, which restyles the old and new tab and
 * notifies an optional OnTabSelectedListener. The index field holds the initial page and is read
 * only inside setup.
 */
package com.xiaomi.bbs.widget.tablayout;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;

public class TopTabLayout extends LinearLayout {

    private String TAG = getClass().getSimpleName();

    private OnTabSelectedListener mListener;

    /**
     * Initial page; setIndex has to run before setup, because setup reads it once for the pager,
     * the listener and the first styling.
     */
    private int index = 0;

    public TopTabLayout(Context context) {
        super(context);

        init();
    }

    public TopTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public TopTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
    }

    public void setIndex(int index){
        this.index = index;
    }

    /**
     * Titles map to tabs in the map's iteration order, and each Boolean decides whether that tab's
     * icon view shows.
     */
    public void setup(@NonNull final ViewPager viewPager, @NonNull Map<String, Boolean> titles, @LayoutRes int resId) {
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null || titles == null) {
            Log.w(TAG, "setup fail, adapter is null");
            return;
        }
        viewPager.setCurrentItem(index);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Last page reported selected; it starts at index so the first scroll start compares
            // against the initial tab.
            int mPosition = index;
            int mState = ViewPager.SCROLL_STATE_IDLE;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Restyles here only while idle; during a drag or settle it just records the page,
                // and the scroll-state callback does the restyling.
                if (mState == ViewPager.SCROLL_STATE_IDLE) {
                    selected(viewPager.getCurrentItem(), position);
                }
                Log.d(TAG, "position:" + position + ",mPosition:" + mPosition);
                mPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                mState = state;
                // On leaving idle, restyles from the last recorded page to the pager's current
                // item; selected ignores the call when both are equal.
                if (state != ViewPager.SCROLL_STATE_IDLE && mPosition != -1) {
                    selected(viewPager.getCurrentItem(), mPosition);
                }
            }
        });

        // On a count mismatch the page listener is already registered but no tabs are built, so
        // selected returns early because getChildAt finds no children.
        if (adapter.getCount() != titles.size()) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        int position = 0;
        for (Map.Entry<String, Boolean> entry : titles.entrySet()) {
            // The layout must contain a TextView with android.R.id.title and a view with
            // android.R.id.icon, or the casts and calls below fail.
            View convertView = inflater.inflate(resId, null);
            addView(convertView);
            // Copied into a final local so each click listener captures its own tab position.
            final int pos = position;
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(pos);
                }
            });

            TextView textView = (TextView) convertView.findViewById(android.R.id.title);
            View targetView = convertView.findViewById(android.R.id.icon);
            textView.setTextSize(16);
            textView.setText(entry.getKey());
            targetView.setVisibility(INVISIBLE);
            if(entry.getValue()){
                targetView.setVisibility(VISIBLE);
            }

            position++;
        }

        // Apply the initial selection once every tab view exists
        for (int i = 0; i < position; i++) {
            // With three tabs and index 1 this calls selected(1,0) and selected(1,2), leaving tab
            // 1 white at full size and the others faded at 0.9. The listener fires twice.
            selected(index, i);
        }
    }

    /**
     * Returns without effect for equal positions or any position outside the current children.
     */
    private void selected(int position, int oldPosition) {
        if (position == oldPosition) {
            return;
        }
        View currentView = getChildAt(position);
        View otherView = getChildAt(oldPosition);
        if (currentView == null || otherView == null) {
            return;
        }

        // Clears view Animations only; running property animators are not cancelled, and the new
        // AnimatorSet starts alongside them.
        if (currentView.getAnimation() != null) {
            currentView.clearAnimation();
        }
        if (otherView.getAnimation() != null) {
            otherView.clearAnimation();
        }
        TextView title = (TextView) currentView.findViewById(android.R.id.title);
        title.setTextColor(Color.WHITE);
        animationSelected(currentView);

        title = (TextView) otherView.findViewById(android.R.id.title);
        title.setTextColor(Color.parseColor("#f9e4e4"));
        animationUnSelected(otherView);

        if(mListener != null){
            mListener.onTabSelectListener(currentView,position);
        }
    }

    private void animationSelected(View currentView) {
        // With a single value, ofFloat animates from the view's current scale to 1.0, so repeated
        // selection keeps the size steady.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(currentView, "scaleX", 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(currentView, "scaleY", 1.0f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(scaleX).with(scaleY);
        animatorSet.setDuration(300);
        animatorSet.start();
    }

    private void animationUnSelected(View currentView) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(currentView, "scaleX", 0.9f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(currentView, "scaleY", 0.9f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(scaleX).with(scaleY);
        animatorSet.setDuration(300);
        animatorSet.start();
    }

    public void setTabSelectedListener(OnTabSelectedListener listener){
        mListener = listener;
    }

    /**
     * Called with the newly selected tab view and its position on every effective selection,
     * including the initial styling in setup.
     */
    public interface OnTabSelectedListener{
        void onTabSelectListener(View view, int index);
    }
}
