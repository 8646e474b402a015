/*
 * Loads the question list page by page, and the tab data, through two NetworkModel instances, and
 * reports list results to the view. Each list request carries a page number and a fixed size of
 * 10; a first request asks for page 1 and is marked as a refresh. On a list response with code 0,
 * a refresh replaces the accumulated answers and later pages append to them. The whole list then
 * goes to the view, and only after that is the requested page committed as current. hasNextPage
 * compares that page with the page count from the last response.
 */
package com.xiaomi.bbs.qanda.askeverybody;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.base.BBSBaseResult;
import com.xiaomi.bbs.base.ICallback;
import com.xiaomi.bbs.base.NetworkModel;
import com.xiaomi.bbs.base.NetworkRequestBean;
import com.xiaomi.bbs.qanda.newtablayout.IndexTab;
import com.xiaomi.bbs.qanda.qandalist.QAndAInfoResult;
import com.xiaomi.bbs.qanda.qandalist.QandABaseResult;
import com.xiaomi.bbs.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * presenter的实现，负责请求及响应数据的处理与返回
 */
public class AskEverybodyPresenter extends AskEverybodyContract.MVPPresenter {

    /**
     * tab活动url，请求活动信息需要
     */
    private static final String ANSWER_TAB_URL = "http://www.forum.example/app/forum/answerTab";
    /**
     * 每页请求数量
     */
    private static final String PAGE_SIZE = "10";

    /**
     * The last page whose response was applied; 0 until the first success.
     */
    private int currentPage;
    /**
     * The page sent by the latest list request, held until its response is applied.
     */
    private int requestedPage;
    /**
     * Total pages reported by the last successful list response.
     */
    private int pageCount;

    /**
     * 存储从网络拿到的和问题相关的消息
     */
    private ArrayList<QAndAInfoResult> answers = new ArrayList<>();

    /**
     * Separate models for the list request and the tab request; onDestroy cancels both.
     */
    private NetworkModel<QandABaseResult> listModel;
    private NetworkModel<IndexTab> answerTabModel;

    public AskEverybodyPresenter(AskEverybodyContract.MVPView view) {
        super(view);
        listModel = new NetworkModel<>(QandABaseResult.class);
        answerTabModel = new NetworkModel<>(IndexTab.class);
    }

    /**
     * 判断下还有没有页面，告知activity下滑到foot时，刷新本次的请求
     * @return 返回当前页_是否还有下一页面
     */
    public boolean hasNextPage(){
        // Both counters start at 0, so this is false before the first response. Example: with
        // page_count 3, after page 1 it is 1 < 3, true; after page 3 it is 3 < 3, false.
        return currentPage < pageCount;
    }


    /**
     * 发起请求，请求问题相关消息
     *
     * @param type
     * @param isFirstRequest
     */
    public void sendAskEverybodyRequest(String type, boolean isFirstRequest) {
        NetworkRequestBean requestBean = NetworkRequestBean.create("Path2/Q_AND_A_LIST");
        // A refresh restarts at page 1; otherwise the request follows the last applied page, so
        // currentPage 2 requests page 3.
        if (isFirstRequest) {
            requestedPage = 1;
        } else {
            // Committed to currentPage only once the response has been processed.
            requestedPage = currentPage + 1;
        }
        //TODO type 需要适配
        requestBean.addParam("page", String.valueOf(requestedPage));
        requestBean.addParam("size", PAGE_SIZE);
        // The refresh flag travels with the request and decides in onRequestSuccess whether
        // answers is cleared first.
        requestBean.setIsRefresh(isFirstRequest);
        listModel.execute(requestBean, (ICallback) mCallback);
    }

    /**
     * 发起请求，请求与问题相关的活动消息
     */
    public void sendAnswerTabRequest(){
        NetworkRequestBean request = NetworkRequestBean.create("Path1/ANSWER_TAB", ANSWER_TAB_URL);
        answerTabModel.execute(request, (ICallback) mCallback);
    }

    @Override
    protected void onRequestSuccess(NetworkRequestBean requestBean, BBSBaseResult baseResult) {
        if (baseResult == null) {
            return;
        }
        // Only list responses are handled here; results for any other path key return without
        // changes.
        if("Path2/Q_AND_A_LIST".equals(requestBean.getPathKey())){
            QandABaseResult qandABaseResult = (QandABaseResult) baseResult;
            //data数据处理前需判断code是否正常
            if(qandABaseResult.code != 0){
                ToastUtil.show(R.string.error_server);
                return;
            }
            // An exception anywhere in this block, such as a missing data object, skips the
            // currentPage update. The next footer scroll then asks for the same page again.
            try {
                List<QAndAInfoResult> answerList = qandABaseResult.data.data;
                //请求到的pageCount数据赋值
                pageCount = qandABaseResult.data.page_count;
                //刷新时需要先清空answers实体，再添加数据
                if (requestBean.isRefresh()) {
                    answers.clear();
                }
                answers.addAll(answerList);
                // The view receives the presenter's own list, which the adapter then holds by
                // reference.
                mView.setQAndAInfoList(answers);
                currentPage = requestedPage;
            } catch (Exception e) {
                // 数据异常时忽略
            }
        }
    }


    @Override
    protected void onRequestListSuccess(NetworkRequestBean requestBean, String result, String key) {
    }

    @Override
    protected void onError(String path, int statusCode, String debugMsg, boolean isUseNetworkCache) {
        super.onError(path, statusCode, debugMsg, isUseNetworkCache);
    }

    @Override
    public void onDestroy() {
        listModel.cancelAll();
        answerTabModel.cancelAll();
    }
}
