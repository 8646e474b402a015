/*
 * Provides a base screen for fragments. It inflates a shared layout with an action bar, a
 * notification bar, a progress overlay, an empty-state panel and two content slots, then puts the
 * subclass view into one slot chosen by isFullContentScreen. It switches between the progress,
 * error and content states through the IBBSView callbacks. Each Android lifecycle callback is
 * forwarded to a protected bbs-prefixed hook for subclasses. Listeners added through
 * registerListener, together with a built-in network listener registered in onActivityCreated, are
 * attached to IntentMessageManager and removed again in onDetach.
 */
package com.xiaomi.bbs.base.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.base.IBBSView;
import com.xiaomi.bbs.base.eventbus.intent.IntentMessageManager;
import com.xiaomi.bbs.base.eventbus.intent.IntentResultEvent;
import com.xiaomi.bbs.base.eventbus.intent.IntentResultEventListener;
import com.xiaomi.bbs.base.eventbus.intent.MessageType;
import com.xiaomi.bbs.base.notification.NotificationType;
import com.xiaomi.bbs.base.notification.YellowBar;
import com.xiaomi.bbs.base.widget.CustomActionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class BBSBaseFragment extends Fragment implements IBBSView {

    protected CustomActionBar customActionBar;
    private YellowBar yellowBar;
    private FrameLayout container;
    private FrameLayout belowActionBarContainer;
    private RelativeLayout emptyLayout;
    private TextView emptyHint;
    private FrameLayout progressBar;
    /**
     * Holds only the listeners added through registerListener, so that onDetach can unregister
     * exactly these from the shared manager.
     */
    private List<IntentResultEventListener> listeners = new ArrayList<IntentResultEventListener>();

    /**
     * A saved state takes priority; arguments are parsed only on a fresh creation, and
     * getArguments may return null when no arguments were set.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            ParseRecoverData(savedInstanceState);
        } else {
            Bundle deliverBundle = getArguments();
            parseDeliverData(deliverBundle);
        }
    }

    protected void ParseRecoverData(@Nullable Bundle savedInstanceState) {

    }

    protected void parseDeliverData(Bundle bundle) {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bbs_base_fragment_layout, container, false);
        customActionBar = (CustomActionBar) view.findViewById(R.id.customActionBar);
        this.container = (FrameLayout) view.findViewById(R.id.flContainer);
        belowActionBarContainer = (FrameLayout) view.findViewById(R.id.flBelowActionBarContainer);
        emptyLayout = (RelativeLayout) view.findViewById(R.id.list_empty);
        emptyHint = (TextView) view.findViewById(R.id.empty_hint);
        progressBar = (FrameLayout) view.findViewById(R.id.flProgressBar);
        // The yellow bar exists only from this point on, so initYellowBarTypes and updateYellowBar
        // must not be called before onCreateView.
        yellowBar = new YellowBar(getActivity());
        FrameLayout yellowBarContainer = (FrameLayout) view.findViewById(R.id.flYellowBar);
        yellowBarContainer.addView(yellowBar);
        // The unused slot is hidden. onDestroyView and openBusinessPage make the same
        // isFullContentScreen choice again, so that method must keep returning the same value.
        if (isFullContentScreen()) {
            this.container.addView(createView(inflater, this.container, savedInstanceState));
            this.container.setVisibility(View.VISIBLE);
            belowActionBarContainer.setVisibility(View.GONE);
        } else {
            belowActionBarContainer.addView(createView(inflater, belowActionBarContainer, savedInstanceState));
            belowActionBarContainer.setVisibility(View.VISIBLE);
            this.container.setVisibility(View.GONE);
        }
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickEmptyLayout();
            }
        });
        return view;
    }


    /**
     * initCustomActionBar runs before bbsViewCreated, so the subclass hook can rely on the action
     * bar already being set up.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initCustomActionBar();
        bbsViewCreated(view, savedInstanceState);
    }

    protected void bbsViewCreated(View view, @Nullable Bundle savedInstanceState) {

    }

    public void initYellowBarTypes(NotificationType[] types) {
        yellowBar.initYellowBarTypes(types);
    }

    public void updateYellowBar() {
        yellowBar.update();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // registerEvent ignores a listener it already holds, so running this again does not add a
        // second copy of the network listener.
        registerNetworkListener();
        bbsActivityCreated(savedInstanceState);
    }

    protected void bbsActivityCreated(@Nullable Bundle savedInstanceState) {

    }

    private void registerNetworkListener() {
        IntentMessageManager.getInstance().registerEvent(netStatusListener);
    }

    /**
     * Reacts to network status messages. For example, params {net_status=connected} call
     * onNetworkConnected only while the empty-state panel is visible, that is, while an error
     * screen is shown. The value disconnected always calls onNetworkDisconnected, and any other
     * value is ignored.
     */
    private IntentResultEventListener netStatusListener = new IntentResultEventListener() {
        @Override
        public void handleIntentResult(HashMap<String, String> params) {
            String netStatus = params.get("net_status");

            if ("connected".equals(netStatus)) {
                if (emptyLayout != null && emptyLayout.getVisibility() == View.VISIBLE) {
                    onNetworkConnected();
                }
            } else if ("disconnected".equals(netStatus)) {
                onNetworkDisconnected();
            }

        }

        // Overridden because the no-argument superclass constructor leaves the key null.
        @Override
        public String getKeyIdentifier() {
            return MessageType.MSG_TYPE_NET_STATUS_CHANGE;
        }
    };

    protected void onNetworkConnected() {

    }

    protected void onNetworkDisconnected() {

    }

    /**
     * Calls onResume and onPause directly, so bbsResume and bbsPause also run when the fragment is
     * shown or hidden, not only on lifecycle changes.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (hidden == false) {
            this.onResume();
        } else {
            this.onPause();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        bbsStart();
    }

    protected void bbsStart() {

    }

    @Override
    public void onResume() {
        super.onResume();
        bbsResume();
    }

    protected void bbsResume() {

    }

    @Override
    public void onPause() {
        super.onPause();
        bbsPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    protected void bbsPause() {

    }

    @Override
    public void onStop() {
        super.onStop();
        bbsStop();
    }

    protected void bbsStop() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the same slot that onCreateView filled with the subclass view.
        if (isFullContentScreen()) {
            unbindDrawables(container);
        } else {
            unbindDrawables(belowActionBarContainer);
        }
        bbsDestroyView();
    }

    protected void bbsDestroyView() {

    }

    /**
     * Recursively detaches background drawables from their views and empties each ViewGroup. An
     * AdapterView is neither descended into nor emptied, because its removeAllViews throws
     * UnsupportedOperationException.
     */
    public void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        bbsDestroy();
    }

    protected void bbsDestroy() {

    }

    /**
     * Unregisters every listener added through registerListener, and the network listener, so the
     * process-wide manager no longer calls into this fragment after it is detached.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        IntentMessageManager.getInstance().unRegisterEventAll(listeners);
        listeners.clear();
        IntentMessageManager.getInstance().unRegisterEvent(netStatusListener);
        bbsDetach();
    }

    protected void bbsDetach() {

    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    /**
     * Reports the fragment as destroyed whenever it has no activity, both before attach and after
     * detach.
     */
    @Override
    public boolean isDestroy() {
        return getActivity() == null;
    }

    @Override
    public boolean needProgress(String requestTag, boolean isRefresh) {
        return false;
    }

    /**
     * Hides the content and the empty panel while loading. hideProgress hides only the overlay, so
     * the content stays hidden until openBusinessPage or an error callback shows something.
     */
    @Override
    public void showProgress(String requestTag) {
        progressBar.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        container.setVisibility(View.GONE);
        belowActionBarContainer.setVisibility(View.GONE);
    }

    @Override
    public void hideProgress(String requestTag) {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Shows the empty panel with the given tips and hides both content slots; networkError does
     * the same. Tapping the panel calls onClickEmptyLayout.
     */
    @Override
    public void dataParseError(String code, String tips) {
        emptyLayout.setVisibility(View.VISIBLE);
        emptyHint.setText(tips);
        container.setVisibility(View.GONE);
        belowActionBarContainer.setVisibility(View.GONE);
    }

    @Override
    public void networkError(String code, String tips) {
        emptyLayout.setVisibility(View.VISIBLE);
        emptyHint.setText(tips);
        container.setVisibility(View.GONE);
        belowActionBarContainer.setVisibility(View.GONE);
    }

    /**
     * Reveals only the slot chosen by isFullContentScreen and hides the empty panel; the progress
     * overlay is left unchanged.
     */
    @Override
    public void openBusinessPage() {
        if (isFullContentScreen()) {
            container.setVisibility(View.VISIBLE);
        } else {
            belowActionBarContainer.setVisibility(View.VISIBLE);
        }
        emptyLayout.setVisibility(View.GONE);
    }

    protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void initCustomActionBar();

    protected abstract void onClickEmptyLayout();

    protected boolean isFullContentScreen() {
        return false;
    }

    /**
     * Null events are dropped; other events go to IntentMessageManager, which posts them only if
     * it is subscribed to the bus.
     */
    public void sendMessage(IntentResultEvent event) {
        if (event != null) {
            IntentMessageManager.getInstance().postMessage(event);
        }
    }

    /**
     * Tracks the listener both locally and in the shared manager, skipping null and
     * already-tracked listeners; onDetach undoes both.
     */
    public void registerListener(IntentResultEventListener eventListener) {
        if (eventListener != null && !listeners.contains(eventListener)) {
            listeners.add(eventListener);
            IntentMessageManager.getInstance().registerEvent(eventListener);
        }
    }

    /**
     * Returns null by default, which makes scrollTop do nothing; a subclass can return a ListView
     * or WebView to give it an effect.
     */
    public View getViewCanScrollTop() {
        return null;
    }

    public void scrollTop() {
        View viewCanScrollTop = getViewCanScrollTop();
        if (viewCanScrollTop != null) {
            // A ListView or WebView first gets a zero-distance scroll or fling and is then moved
            // to position zero; any other view type is left alone.
            if (viewCanScrollTop instanceof ListView) {
                ((ListView) viewCanScrollTop).smoothScrollBy(0, 0);
                ((ListView) viewCanScrollTop).setSelection(0);
            } else if (viewCanScrollTop instanceof WebView) {
                ((WebView) viewCanScrollTop).flingScroll(0, 0);
                ((WebView) viewCanScrollTop).scrollTo(0, 0);
            }
        }

    }

    /**
     * Delegates to scrollTop, so it has no effect unless getViewCanScrollTop is overridden.
     */
    public void clickHasSelectedItem() {
        scrollTop();
    }

    public ListView getAdParentListView() {
        return null;
    }

    public void updateWhenActivityResume() {

    }

    public void updateWhenActivityPause() {

    }

}
