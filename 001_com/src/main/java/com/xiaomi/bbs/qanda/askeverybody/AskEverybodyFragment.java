/*
 * Shows the question list as a pull-to-refresh list with a horizontal tab header and hands all
 * loading to AskEverybodyPresenter. The question type comes from the "q_and_a_type" argument or
 * saved state, falling back to "recommend", and goes to the adapter and to every list request.
 * Setup, pull-down, a tap on the empty layout and reconnection each request page 1 and the tab
 * data. Reaching the footer asks for the next page while the presenter reports more. The presenter
 * pushes its accumulated list back through setQAndAInfoList, and the result and error callbacks
 * stop the refresh indicators.
 */
package com.xiaomi.bbs.qanda.askeverybody;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.base.fragment.BBSBaseFragment;
import com.xiaomi.bbs.base.notification.NotificationType;
import com.xiaomi.bbs.base.widget.HorizontalColumnView;
import com.xiaomi.bbs.base.widget.IRefreshView;
import com.xiaomi.bbs.base.widget.OnScrollEdgeListener;
import com.xiaomi.bbs.base.widget.RefreshListView;
import com.xiaomi.bbs.model.api.ApiManager;
import com.xiaomi.bbs.qanda.newtablayout.IndexTab;
import com.xiaomi.bbs.qanda.qandalist.QAndAInfoResult;
import com.xiaomi.bbs.qanda.util.GlideUtil;
import com.xiaomi.bbs.qanda.util.NetWorkStatusManager;
import com.xiaomi.bbs.util.StringUtils;
import com.xiaomi.bbs.qanda.util.UiUtil;

import java.util.List;

/**
 * 论坛的tab“提问”页面
 */

public class AskEverybodyFragment extends BBSBaseFragment implements AskEverybodyContract.MVPView {

    public static final String TAG = AskEverybodyFragment.class.getSimpleName();


    /**
     * Used whenever the argument or saved value is missing or empty.
     */
    private static final String DEFAULT_TYPE = "recommend";

    /**
     * Sent with every list request and given once to the adapter in createView.
     */
    private String questionType;

    private RefreshListView refreshListView;

    private AskEverybodyListAdapter listAdapter;

    private HorizontalColumnView tabView;

    private AskEverybodyPresenter presenter;

    /**
     * Set in createView; it serves as the adapter's context and as the target for pausing and
     * resuming Glide.
     */
    private AskEverybodyActivity activity;

    /**
     * The type travels as the "q_and_a_type" argument, which parseDeliverData reads back; saved
     * state uses the same key.
     */
    public static AskEverybodyFragment newInstance(String type) {
        AskEverybodyFragment fragment = new AskEverybodyFragment();
        Bundle args = new Bundle();
        args.putString("q_and_a_type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void ParseRecoverData(@Nullable Bundle savedInstanceState) {
        // Restores the value written by onSaveInstanceState under the same key, with the same
        // empty fallback as the arguments.
        questionType = savedInstanceState.getString("q_and_a_type");
        if (StringUtils.isEmpty(questionType)) {
            questionType = DEFAULT_TYPE;
        }
    }

    @Override
    protected void parseDeliverData(Bundle bundle) {
        // A fragment with no arguments at all, such as one not built through newInstance, also
        // gets the default type.
        if (bundle == null) {
            questionType = DEFAULT_TYPE;
        } else {
            questionType = bundle.getString("q_and_a_type");
            if (StringUtils.isEmpty(questionType)) {
                questionType = DEFAULT_TYPE;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the resolved type so ParseRecoverData can restore it when the fragment is
        // recreated.
        outState.putString("q_and_a_type", questionType);
    }

    @Nullable
    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Assumes the host is AskEverybodyActivity; any other host makes this cast throw
        // ClassCastException.
        activity = (AskEverybodyActivity) getActivity();

        View view = inflater.inflate(R.layout.main_tab_fragment_ask_everybody, container, false);

        listAdapter = new AskEverybodyListAdapter(activity, questionType);

        refreshListView = (RefreshListView) view.findViewById(R.id.refreshListView);

        tabView = new HorizontalColumnView(getActivity(), getActivity());

        /**
         * 禁止在产生横向滑动时左右切换fragment
         * 添加HorizontalColumnView表头
         * 设置分割条高度
         * 设置adapter
         */
        refreshListView.disableWhenHorizontalMove();
        // The header is added before setAdapter, as ListView requires on older platform versions.
        // Item positions passed to listeners therefore count this header row.
        refreshListView.getRefreshableView().addHeaderView(tabView);
        refreshListView.setDividerHeight(0);
        refreshListView.getRefreshableView().setAdapter(listAdapter);
        refreshListView.setRefreshable(true);


        // Pull-down sends a page-1 request flagged as a refresh, so the presenter replaces its
        // list instead of extending it, and the tab data is requested again.
        refreshListView.setRefreshListener(new IRefreshView.OnRefreshListener() {
            @Override
            public void doRefreshInBackground() {
                //发起请求刷新页面
                presenter.sendAskEverybodyRequest(questionType , true);
                presenter.sendAnswerTabRequest();
            }
        });

        //根据item信息进行页面跳转
        refreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Because position includes header rows, the wrapping adapter from parent is asked
                // rather than listAdapter. It returns null for the tab header, and this check
                // skips that row.
                if (parent.getAdapter().getItem(position) != null) {
                    QAndAInfoResult infoResult = (QAndAInfoResult) parent.getAdapter().getItem(position);
                    if (infoResult != null) {
                        UIHelper.viewThread(getActivity(), infoResult.id, null, null, -1);
                    }
                }
            }
        });

        /**
         *设置滚动到尾部的回调
         * 首先判断当前网络状态
         *在经过状态判断后进行onScrollFoot重新加载
         */
        refreshListView.setOnScrollEdgeListener(new OnScrollEdgeListener() {
            @Override
            public void onScrollHead() {

            }

            //滚动到尾部
            @Override
            public void onScrollFoot() {
                // With no connection only a toast is shown, so the footer is never displayed
                // without a request behind it.
                if(NetWorkStatusManager.getInstance().isNotNetworkConnected()){
                    UiUtil.showToast(getActivity(),R.string.net_work_error);
                    return;
                }
                // hasNextPage stays false until the first page response sets the page count, and
                // again once the last page is applied. The footer shown here is hidden by
                // setQAndAInfoList or by an error callback.
                if(presenter.hasNextPage()){
                    presenter.sendAskEverybodyRequest(questionType , false);
                    refreshListView.showRefreshFooter();
                }
            }
        });
        refreshListView.setScrollListenerForStatus(new RefreshListView.OnScrollListenerForStatus() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }

            @Override
            public void onScroll() {
            }

            //滚动时的状态控制滚动条
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image loading is paused while the list moves and resumed at rest. The scrollbar
                // is visible only during touch scrolling or flinging.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
                        GlideUtil.resumeGlideRequests(activity);
                        refreshListView.getRefreshableView().setVerticalScrollBarEnabled(false);
                        break;
                    }
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING: {
                        GlideUtil.pauseGlideRequests(activity);
                        refreshListView.getRefreshableView().setVerticalScrollBarEnabled(true);
                        break;
                    }
                    default:
                        break;
                }
            }
        });

        // Fills the header from the embedded tab JSON right away, before any network response
        // arrives.
        IndexTab result = registerNetworkListener();
        setAnswerTab(result);
        return view;
    }


    @Override
    public void initCustomActionBar() {
        customActionBar.setActionBarBackgroundColor(R.color.white);
        customActionBar.setTitle(R.string.main_tab_answer);
        customActionBar.setLeftIcon(R.drawable.new_icon_back);
        customActionBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow delegates to the host activity, so it behaves like the system
                // back key.
                getActivity().onBackPressed();
            }
        });
        customActionBar.setBottomLineVisible(false);
    }


    @Override
    protected void onClickEmptyLayout() {
        // Tapping the empty layout retries the same pair of requests that pull-down sends.
        presenter.sendAskEverybodyRequest(questionType, true);
        presenter.sendAnswerTabRequest();
    }

    private void onEmptyCallback(String stateType, String debugMsg) {
    }

    @Override
    public void bbsActivityCreated(@Nullable Bundle savedInstanceState) {
        super.bbsActivityCreated(savedInstanceState);
        // The presenter is first created here. Every handler that calls it reads the field when it
        // runs, so they rely on this method having run first; bbsDestroy does too.
        presenter = new AskEverybodyPresenter(this);
        /**
         * 实例化presenter，并请求
         */
        presenter.sendAskEverybodyRequest(questionType , true);
        presenter.sendAnswerTabRequest();
        /**
         * 设置notification类型
         */
        initYellowBarTypes(new NotificationType[]{NotificationType.NETWORK, NotificationType.FAKE_STATUS});
    }

    @Override
    public void bbsResume() {
        super.bbsResume();

        // Refreshes the notification bar for the types set in bbsActivityCreated each time the
        // page resumes.
        updateYellowBar();
    }

    @Override
    protected void bbsPause() {
        super.bbsPause();
    }

    /**
     * Stops only the indicator that matches the request kind: the pull-down for a refresh, the
     * footer for a next-page load. The adapter's list is replaced, not appended to, so the caller
     * must pass the full accumulated list.
     */
    public void onResponseSuccess(List<QAndAInfoResult> answers, boolean isRefresh) {
        //数据应答成功后刷新隐藏刷新动作
        if (isRefresh) {
            refreshListView.refreshComplete();
        } else {
            refreshListView.hideRefreshFooter();
        }
        listAdapter.setDataList(answers);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * A failure keeps the current rows and only stops the matching indicator.
     */
    public void onResponseFail(String debugMsg, boolean isRefresh) {
        if (isRefresh) {
            refreshListView.refreshComplete();
        } else {
            refreshListView.hideRefreshFooter();
        }
    }

    @Override
    public void dataParseError(String debugMsg, String url) {
        super.dataParseError(debugMsg, url);
        // Both indicators are stopped because this callback does not say whether a refresh or a
        // next-page request failed.
        refreshListView.refreshComplete();
        refreshListView.hideRefreshFooter();
    }

    @Override
    public void networkError(String debugMsg, String responseErrorInfo) {
        super.networkError(debugMsg, responseErrorInfo);
        // Stops both indicators for the same reason as dataParseError.
        refreshListView.refreshComplete();
        refreshListView.hideRefreshFooter();
    }

    @Override
    public void setQAndAInfoList(List<QAndAInfoResult> answerTabList) {
        // The presenter calls this with its own accumulated list, and the adapter keeps that
        // reference. Later clears and additions in the presenter therefore show up on the next
        // notifyDataSetChanged.
        refreshListView.refreshComplete();
        refreshListView.hideRefreshFooter();
        listAdapter.setDataList(answerTabList);
        listAdapter.notifyDataSetChanged();
    }

    private IndexTab registerNetworkListener(){
        // Builds the header data from a JSON constant with the shared Gson instance. Nothing is
        // registered and no network call is made.
        String BBSUrl = "{\"small\":{\"tabList\":[{\"text\":\"答题\",\"icon\":\"https://attach.forum.example/album/201712/15/160451ullmce6lyvd9ocle.png\",\"color\":\"\",\"red\":true,\"url\":\"http://www.forum.example/app/rewardList?page=0\",\"activeIcon\":\"qanda_answer_icon\",\"activeColor\":\"\"},{\"text\":\"提问\",\"icon\":\"https://attach.forum.example/album/201712/15/160457lojwg8b2lv00ad9j.png\",\"color\":\"\",\"red\":false,\"url\":\"http://www.forum.example/app/needLogin/postQA\",\"activeIcon\":\"qanda_ask_icon\",\"activeColor\":\"\"},{\"text\":\"BUG反馈\",\"icon\":\"https://attach.forum.example/album/201712/15/160500osm2y0up9a9rpysp.png\",\"color\":\"\",\"red\":false,\"url\":\"http://www.forum.example/forum.php?_app=0&mod=bugfeedback&fid=16\",\"activeIcon\":\"qanda_feedback_icon\",\"activeColor\":\"\"},{\"text\":\"刷机包\",\"icon\":\"https://attach.forum.example/album/201712/15/160504y8u8n8ujxmmmakbn.png\",\"color\":\"\",\"red\":false,\"url\":\"http://www.forum.example/zt/rom/download.php\",\"activeIcon\":\"qanda_download_icon\",\"activeColor\":\"\"},{\"text\":\"内测申请\",\"icon\":\"https://attach.forum.example/album/201712/29/193554gqa3yt0y0glp0l00.png\",\"color\":\"\",\"red\":false,\"url\":\"https://www.forum.example/hd/applyAlpha\",\"activeIcon\":\"qanda_inside_test_icon\",\"activeColor\":\"\"}],\"tabBackground\":\"\"},\"normal\":{\"tabList\":[{\"text\":\"答题\",\"icon\":\"https://attach.forum.example/album/201712/15/160417ey9srfsq3anystac.png\",\"color\":\"\",\"red\":true,\"url\":\"http://www.forum.example/app/rewardList?page=0\",\"activeIcon\":\"qanda_answer_icon\",\"activeColor\":\"\"},{\"text\":\"提问\",\"icon\":\"https://attach.forum.example/album/201712/15/160428sfny4ntzjdykgljd.png\",\"color\":\"\",\"red\":false,\"url\":\"http://www.forum.example/app/needLogin/postQA\",\"activeIcon\":\"qanda_ask_icon\",\"activeColor\":\"\"},{\"text\":\"BUG反馈\",\"icon\":\"https://attach.forum.example/album/201712/15/160434fzzikilohaklilih.png\",\"color\":\"\",\"red\":false,\"url\":\"http://www.forum.example/forum.php?_app=0&mod=bugfeedback&fid=16\",\"activeIcon\":\"qanda_feedback_icon\",\"activeColor\":\"\"},{\"text\":\"刷机包\",\"icon\":\"https://attach.forum.example/album/201712/15/160440h9gz2dece4szbocv.png\",\"color\":\"\",\"red\":false,\"url\":\"http://www.forum.example/zt/rom/download.php\",\"activeIcon\":\"qanda_download_icon\",\"activeColor\":\"\"},{\"text\":\"内测申请\",\"icon\":\"https://attach.forum.example/album/201712/29/193539wj1hb6bhh161rqct.png\",\"color\":\"\",\"red\":false,\"url\":\"https://www.forum.example/hd/applyAlpha\",\"activeIcon\":\"qanda_inside_test_icon\",\"activeColor\":\"\"}],\"tabBackground\":\"\"}}";
        return ApiManager.gson.fromJson(BBSUrl, IndexTab.class);
    }

    @Override
    public void setAnswerTab(IndexTab answerTabResult){
        tabView.setDataList(answerTabResult, TAG);
    }

    @Override
    public View getViewCanScrollTop() {
        // Returns null before createView has run, since refreshListView is not set yet.
        return refreshListView != null ? refreshListView.getRefreshableView() : null;
    }

    /**
     * After reconnection both the first page and the tab data are requested again, and the refresh
     * flag makes the list start over.
     */
    @Override
    public void onNetworkConnected() {
        /**
         * 断掉后重新连接，由于网络问题，需要重新请求信息
         */
        presenter.sendAskEverybodyRequest(questionType, true);
        presenter.sendAnswerTabRequest();
    }

    @Override
    protected void bbsDestroy() {
        super.bbsDestroy();
        // Cancels pending requests on both of the presenter's network models.
        presenter.onDestroy();
    }

    @Override
    public void clickHasSelectedItem() {
        super.clickHasSelectedItem();

        // Guards against calls that arrive before createView; autoRefresh then starts a refresh on
        // the list.
        if (refreshListView != null) {
            refreshListView.autoRefresh();
        }
    }
}
