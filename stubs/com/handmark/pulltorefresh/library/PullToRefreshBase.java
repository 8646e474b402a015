/*
 * Stand-in for the handmark Android-PullToRefresh library's PullToRefreshBase (not served by any
 * registry): a vertical layout of a header ("loading" row) above the refreshable view. Dragging
 * down from the top of that view past a threshold and letting go, or autoRefresh(), starts a
 * pull-down refresh; onRefreshComplete() ends it. Pull-up refreshes are started by the subclass.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, MANUAL_REFRESHING, OVERSCROLLING
    }

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnPullStartListener<V extends View> {
        void onPullStart(PullToRefreshBase<V> refreshView);
    }

    public interface OnPullEventListener<V extends View> {
        void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
    }

    private final FrameLayout headerParent;
    private final TextView headerText;
    protected final T refreshableView;
    private State state = State.RESET;
    /**
     * Starts as BOTH in this stub, whereas the library's default mode is PULL_FROM_START.
     */
    private Mode mode = Mode.BOTH;
    private Mode currentMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;
    private OnPullStartListener<T> onPullStartListener;
    private OnPullEventListener<T> onPullEventListener;
    private float downY = -1;
    private final int pullThreshold;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        headerParent = new FrameLayout(context);
        headerText = new TextView(context);
        headerText.setGravity(Gravity.CENTER);
        headerText.setText("…");
        headerParent.addView(headerText, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        headerParent.setVisibility(GONE);
        addView(headerParent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        pullThreshold = ViewConfiguration.get(context).getScaledTouchSlop() * 8;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the refreshable view shows its very top, so a drag down may start a refresh. */
    protected abstract boolean isReadyForPullStart();

    public T getRefreshableView() {
        return refreshableView;
    }

    public FrameLayout getHeaderLoadingViewParent() {
        return headerParent;
    }

    public State getState() {
        return state;
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Mode getCurrentMode() {
        return currentMode;
    }

    public boolean isRefreshing() {
        return state == State.REFRESHING || state == State.MANUAL_REFRESHING;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
    }

    public void setOnPullStartListener(OnPullStartListener<T> listener) {
        onPullStartListener = listener;
    }

    public void setOnPullEventListener(OnPullEventListener<T> listener) {
        onPullEventListener = listener;
    }

    /** Starts a pull-down refresh as if the user had pulled. */
    public void autoRefresh() {
        if (!isRefreshing()) {
            startRefresh(Mode.PULL_FROM_START);
        }
    }

    public void setRefreshing() {
        // Sets the state to REFRESHING here, where the library's setRefreshing() sets
        // MANUAL_REFRESHING.
        autoRefresh();
    }

    public void onRefreshComplete() {
        if (state != State.RESET) {
            headerParent.setVisibility(GONE);
            setState(State.RESET);
        }
    }

    protected void startRefresh(Mode direction) {
        // In this stub every refresh start obeys the mode, autoRefresh() and setRefreshing()
        // included, so DISABLED, MANUAL_REFRESH_ONLY and PULL_FROM_END turn away a pull-down
        // start; the library's setRefreshing() starts one whatever the mode.
        if (mode == Mode.DISABLED || (mode != Mode.BOTH && mode != direction)) {
            return;
        }
        currentMode = direction;
        if (direction == Mode.PULL_FROM_START) {
            headerParent.setVisibility(VISIBLE);
        }
        setState(State.REFRESHING);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (direction == Mode.PULL_FROM_START) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    private void setState(State newState) {
        state = newState;
        if (onPullEventListener != null) {
            onPullEventListener.onPullEvent(this, newState, currentMode);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isRefreshing()) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = isReadyForPullStart() ? ev.getY() : -1;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (downY >= 0 && ev.getY() - downY > pullThreshold / 8f) {
                    currentMode = Mode.PULL_FROM_START;
                    if (onPullStartListener != null) {
                        onPullStartListener.onPullStart(this);
                    }
                    setState(State.PULL_TO_REFRESH);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (downY < 0 || isRefreshing()) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // The header stays hidden and does not move while the finger drags; only the state
                // changes, becoming RELEASE_TO_REFRESH past eight touch slops (64 px at a slop of
                // 8 px), whereas the library pulls its header along with the finger.
                State s = ev.getY() - downY > pullThreshold ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
                if (s != state) {
                    setState(s);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                if (state == State.RELEASE_TO_REFRESH) {
                    startRefresh(Mode.PULL_FROM_START);
                } else {
                    setState(State.RESET);
                }
                return true;
            default:
                return true;
        }
    }
}
