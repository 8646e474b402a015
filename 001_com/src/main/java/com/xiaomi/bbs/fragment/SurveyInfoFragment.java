/*
 * Builds a survey tab that fetches one CMS response and shows it as a banner, a list of surveys
 * and a list of forum entries stacked inside a ScrollView with swipe-to-refresh. Page 1 is
 * requested as soon as the view is created and again on each refresh. A successful response
 * replaces the shared surveyCmsInfo field, and updateData then feeds both adapters from it,
 * stretches each ListView to its full content height so the outer ScrollView does the scrolling,
 * and sizes the banner to the screen width. initViews must run before any load, because the load
 * callbacks touch the refresh layout and the adapters it creates.
 */
package com.xiaomi.bbs.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.AccountActivity;
import com.xiaomi.bbs.activity.PrimeSurveyActivity;
import com.xiaomi.bbs.activity.WanInfoActivity;
import com.xiaomi.bbs.adapter.HomeThemeListAdapter;
import com.xiaomi.bbs.adapter.PublicSurveyAdapter;
import com.xiaomi.bbs.model.DispatchActionEntity;
import com.xiaomi.bbs.model.DispatchViewEntity;
import com.xiaomi.bbs.model.PublicSurveyInfo;
import com.xiaomi.bbs.model.SurveyCmsInfo;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.WanApi;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.util.TrackUtil;
import com.xiaomi.bbs.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class SurveyInfoFragment extends BaseFragment {
    private static final String TAG = "SurveyInfoFragment";
    private View rootView;
    private ListView surveyList;
    private ListView forumList;
    private SwipeRefreshLayout swipeRefreshLayout;

    private PublicSurveyAdapter surveyAdapter;

    private HomeThemeListAdapter forumAdapter;
    private View primeSurveyView;
    private View kuWanView;

    /**
     * scrollView is assigned in initViews, so a tab click before the view exists does nothing.
     */
    @Override
    public void onTabClicked() {
        if (scrollView != null) {
            scrollView.smoothScrollTo(0, 0);
        }
    }

    @Override
    public void onPageSelected(int position) {
        TrackUtil.track("5_cf\n", null);
        TrackUtil.track2("m", "", "cf");
    }

    /**
     * Holds the last successful response only; a failed or non-success reply leaves the previous
     * data in place.
     */
    SurveyCmsInfo surveyCmsInfo;
    private SimpleDraweeView bannerView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new hierarchy is inflated on every call, and all the view fields are reassigned by
        // initViews.
        rootView = inflater.inflate(R.layout.survey_information_fragment_layout, container, false);
        initViews();
        loadSurveyInfo(1);
        return rootView;
    }

    private void initViews() {
        surveyList = (ListView) rootView.findViewById(R.id.survey_list);
        forumList = (ListView) rootView.findViewById(R.id.forum_list);
        bannerView = (SimpleDraweeView) rootView.findViewById(R.id.survey_banner);
        scrollView = (ScrollView) rootView.findViewById(R.id.survey_scroll_view);
        scrollView.smoothScrollTo(0, 0);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.survey_swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
        swipeRefreshLayout.setColorSchemeColors(
                ContextCompat.getColor(getActivity(), R.color.orange),
                ContextCompat.getColor(getActivity(), R.color.orange_deep),
                ContextCompat.getColor(getActivity(), R.color.orange_light_deep));

        surveyAdapter = new PublicSurveyAdapter(getActivity());
        // The host activity must be an AccountActivity; the cast here and in the click handlers
        // throws otherwise.
        forumAdapter = new HomeThemeListAdapter((AccountActivity) getActivity(), getString(R.string.shequ_bbs_home));
        surveyList.setAdapter(surveyAdapter);
        forumList.setAdapter(forumAdapter);

        primeSurveyView = rootView.findViewById(R.id.rl_prime_survey);
        kuWanView = rootView.findViewById(R.id.rl_ku_wan);

        kuWanView.setOnClickListener(onClickListener);
        primeSurveyView.setOnClickListener(onClickListener);

        // Keeps the lists from taking focus, which could otherwise make the enclosing ScrollView
        // jump to them.
        surveyList.setFocusable(false);
        forumList.setFocusable(false);


        // Queued on the main looper, so this runs after the current callback returns rather than
        // during view creation.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, 10);
            }
        });

        surveyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Positions at or beyond the adapter count, such as footer rows, are ignored.
                if (position < surveyAdapter.getCount()) {
                    int itemViewType = surveyAdapter.getItemViewType(position);
                    PublicSurveyInfo.SurveyInfo item = surveyAdapter.getItem(position);
                    switch (itemViewType) {
                        // Only view types 1 and 2 dispatch an action. checkLogin is reached only
                        // when the action has a non-empty type, and the action is dispatched only
                        // if checkLogin returns true.
                        case 1:
                        case 2:
                            DispatchActionEntity mDispatchActionEntity = item.mDispatchActionEntity;
                            if (mDispatchActionEntity != null && !TextUtils.isEmpty(mDispatchActionEntity.action_type)
                                    && ((AccountActivity) getActivity()).checkLogin()) {
                                Utils.DispatchAction.dispatch(mDispatchActionEntity, (AccountActivity) getActivity());
                            }
                            break;
                    }
                }
            }
        });
    }


    /**
     * One listener serves both entry rows and picks the target activity by the clicked view's id.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.rl_prime_survey:
                    getActivity().startActivity(new Intent(getActivity(), PrimeSurveyActivity.class));
                    break;
                case R.id.rl_ku_wan:
                    getActivity().startActivity(new Intent(getActivity(), WanInfoActivity.class));
                    break;
            }
        }
    };

    /**
     * Sizes the banner to the full display width and scales the height by the first image's aspect
     * ratio. Example: a 750x300 image on a 1080-wide display gives ratio 0.4 and a height of 432.
     * Images with a zero width or height are skipped, which avoids a zero divisor and a
     * zero-height banner. This expects surveyCmsInfo and its banner to be non-null.
     */
    private void bindBanner() {

        ArrayList<DispatchViewEntity.ImgCell> imgList = surveyCmsInfo.banner.getViewEntity().imgList;
        if (imgList != null && !imgList.isEmpty()) {
            DispatchViewEntity.ImgCell imgCell = imgList.get(0);
            if (imgCell.width != 0 && imgCell.height != 0) {
                String image = imgCell.img;
                float ratio = (float) imgCell.height / imgCell.width;
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Device.DISPLAY_WIDTH,
                        (int) (Device.DISPLAY_WIDTH * ratio));
                bannerView.setLayoutParams(layoutParams);
                // FIT_XY does not distort here, because the view was just given the image's own
                // aspect ratio.
                bannerView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
                if (!TextUtils.isEmpty(image)) {
                    bannerView.setImageURI(Uri.parse(image));
                    bannerView.setOnClickListener(view -> {
                        // The action is read when the banner is clicked, so it follows the latest
                        // response and not the one present when the listener was set.
                        DispatchActionEntity actionEntity = surveyCmsInfo.banner.getActionEntity();
                        if (actionEntity != null && !TextUtils.isEmpty(actionEntity.action_type)
                                && ((AccountActivity) getActivity()).checkLogin()) {
                            Utils.DispatchAction.dispatch(actionEntity, (AccountActivity) getActivity());
                        }
                    });
                }
            }
        }
    }

    private ScrollView scrollView;


    SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Reloads page 1 one second after the swipe, through a one-off Handler on the main
            // thread; the spinner stays visible until the load callbacks clear it.
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    loadSurveyInfo(1);
                }
            }.sendEmptyMessageDelayed(0, 1000);
        }
    };

    private void loadSurveyInfo(int mCurrentPageNo) {
        // Results are observed on the main thread because every callback below updates views. The
        // refresh spinner is cleared on completion, on error and on each delivered item.
        WanApi.getSurveyCmsInfo(mCurrentPageNo).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SurveyCmsInfo>() {

                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);
                        LogUtil.e(TAG, "survey activity error:" + e.getMessage());
                    }

                    @Override
                    public void onNext(SurveyCmsInfo surveyCmsInfo) {
                        handleInfo(surveyCmsInfo);
                    }

                    public void handleInfo(SurveyCmsInfo surveyCmsInfo) {
                        swipeRefreshLayout.setRefreshing(false);
                        // A null response changes nothing; a non-success code shows the server
                        // message as a toast and keeps the old data.
                        if (surveyCmsInfo != null) {
                            if (surveyCmsInfo.code == BaseResult.SUCCESS_CODE) {
                                SurveyInfoFragment.this.surveyCmsInfo = surveyCmsInfo;
                                updateData();
                            } else {
                                ToastUtil.show(surveyCmsInfo.msg);
                            }
                        }
                        LogUtil.d(TAG, "activity:" + SurveyInfoFragment.this.surveyCmsInfo);
                    }
                });
    }

    public void updateData() {
        // The adapters are filled before the heights are set, because setListViewHeight measures
        // the adapters' current rows.
        surveyAdapter.updateData(filterActiveSurveys(surveyCmsInfo.mSurveyInfos));
        forumAdapter.updateData(surveyCmsInfo.mCmsEntities);
        setListViewHeight(surveyList);
        setListViewHeight(forumList);
        bindBanner();
    }

    /**
     * Parses an embedded JSON response into surveyCmsInfo; if parsing fails the exception is
     * printed and the field keeps its previous value.
     */
    private void loadLocalData() {
        JSONObject jb1 = null;
        try {
            jb1 = new JSONObject("{\"page_count\":8,\"total_count\":38,\"list\":[{\"id\":53,\"title\":\"小丑超声波儿童牙刷\",\"desc\":\"IPX7级防水 l 一键式开关 l 9600万次/分钟 l 棒棒糖软胶刷头\",\"type\":2,\"status\":0,\"start_time\":1479348000,\"end_time\":1479952800,\"img_url\":\"http://img.cdn.example/v1/MI_7230F3A58BDCB/5397659d84b39908c99be3ac5567bdc2.jpg\",\"app_icon\":1,\"total_amount\":32,\"total_member\":3226,\"total_num\":0,\"max_num\":0,\"tryout_num\":15,\"progressbar\":0,\"price\":0.01,\"action\":{\"action_type\":\"plugin\",\"id\":\"500001\",\"uri\":\"https://api.forum.example/bbsapp/forum/submodule/v/4/plugin/5\",\"header\":true,\"need_login\":true,\"extra\":{\"root_url\":\"http://wan.forum.example/activity/detail/activity_id/53\"}}},{\"id\":46,\"title\":\"米兔积木机器人\",\"desc\":\"高精度积木零件 l 手机智能遥控 l 模块化图形编程\",\"type\":2,\"status\":0,\"start_time\":1478142000,\"end_time\":1478570400,\"img_url\":\"http://img.cdn.example/v1/MI_7230F3A58BDCB/9085fc3df20f38e19430317d997bc29a.jpg\",\"app_icon\":2,\"total_amount\":52,\"total_member\":5278,\"total_num\":0,\"max_num\":0,\"tryout_num\":20,\"progressbar\":0,\"price\":0.01,\"action\":{\"action_type\":\"plugin\",\"id\":\"500001\",\"uri\":\"http://api.forum.example/bbsapp/forum/submodule/v/4/plugin/5\",\"header\":true,\"need_login\":true,\"extra\":{\"root_url\":\"http://wan.fo 11-21 11:59:34.462 19136-25572/com.xiaomi.bbs D/OkHttp: rum.example/activity/detail/activity_id/46\"}}}],\"forums\":[{\"view_type\":1,\"tid\":13255915,\"fid\":6,\"fname\":\"示例动态\",\"author\":\"示例公司\",\"authorid\":40418247,\"authorgroup\":\"示例公司技术团队\",\"uviptype\":2,\"uviplevel\":0,\"subject\":\"王明在互联网大会闭幕式致辞：中国正从模式创新转向原创技术创新\",\"dateline\":1479455500,\"lastpost\":1479704700,\"views\":22083,\"replies\":278,\"digest\":0,\"avatar\":\"http://cdn.forum.example/b2c-bbs/cn/40418247/avatar.jpg?_v=1440642608\",\"summary\":\"\",\"image_count\":1,\"extra\":[],\"color\":\"\",\"bg_color\":\"\",\"top\":0,\"stamp\":\"\",\"stamp_id\":-1,\"action\":{\"action_type\":\"thread\",\"tid\":13255915}},{\"view_type\":2,\"tid\":13250820,\"fid\":450,\"fname\":\"示例笔记本\",\"author\":\"示例用户\",\"authorid\":75267649,\"authorgroup\":\"示例达人\",\"uviptype\":2,\"uviplevel\":7,\"subject\":\"造型有点萌萌哒 示例便携鼠标开箱上手 99元搭配示例Air\",\"dateline\":1479209407,\"lastpost\":1480226760,\"views\":732,\"replies\":6,\"digest\":0,\"avatar\":\"http://cdn.forum.example/b2c-bbs/cn/75267649/avatar.jpg?_v=1441544048\",\"summary\":\"\",\"image_count\":18,\"extra\":[{\"img\":\"http://cdn.forum.example/b2c-bbs/cn/attachment/df4dc2bb4b3f53c650bb135231343a67.jpg\",\"width\":310,\"height\":217},{\"img\":\"http://cdn.forum.example/b2c-bbs/cn/attachment/3e70039f9697e22a0d826d6f0ae1ea64.jpg\",\"width\":310,\"height\":217},{\"img\":\"http://cdn.forum.example/b2c-bbs/cn/attachment/3e024fdea95959ede294f2cbe31250f9.jpg\",\"width\":310,\"height\":217}],\"color\":\"\",\"bg_color\":\"\",\"top\":0,\"stamp\":\"\",\"stamp_id\":0,\"action\":{\"action_type\":\"thread\",\"tid\":13250820}}],\"banner\":{\"view_type\":7,\"extra\":[{\"img\":\"http://cdn.forum.example/b2c-bbs/cn/position/thumb/5814427469118.jpg\",\"width\":720,\"height\":263}],\"action\":{\"action_type\":\"forum\",\"name\":\"示例MIX\",\"navimg\":\"http://cdn.forum.example/b2c-bbs/cn/forum/navimg/5810162a0f12b.png?_v=1477449258\",\"fid\":\"475\"}}}");
            surveyCmsInfo = new SurveyCmsInfo(jb1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 只保留正在进行中的活动，若一个都没有则保留列表中的第一个
     */
    private List<PublicSurveyInfo.SurveyInfo> filterActiveSurveys(List<PublicSurveyInfo.SurveyInfo> mPublicSurveyInfo) {
        // Times are compared in seconds (currentTimeMillis / 1000) with strict bounds. Example:
        // with start 100 and end 200, now 150 is kept, but now 100 or 200 is dropped. If no survey
        // is active, the first input survey is returned alone. Null or empty input gives an empty
        // list.
        List<PublicSurveyInfo.SurveyInfo> surveyInfos = new ArrayList<>();
        if (mPublicSurveyInfo != null && mPublicSurveyInfo.size() > 0) {
            for (PublicSurveyInfo.SurveyInfo surveyInfo : mPublicSurveyInfo) {
                if (surveyInfo.end_time > System.currentTimeMillis() / 1000 && System.currentTimeMillis() / 1000 > surveyInfo.start_time) {
                    surveyInfos.add(surveyInfo);
                }
            }
            if (surveyInfos.size() == 0) {
                surveyInfos.add(mPublicSurveyInfo.get(0));
            }
        }
        return surveyInfos;
    }


    /**
     * 修改listview的高度，来达到加载所有的listitem
     *
     * @param listViewTemp listview的对象
     */
    public void setListViewHeight(ListView listViewTemp) {
        // Inflates every row through the adapter, measures it at most as wide as the list with an
        // unspecified height, and adds one divider between each pair of rows. Example: three 100
        // px rows with a 2 px divider give 300 + 2 × 2 = 304 px.
        ListAdapter mAdapter = listViewTemp.getAdapter();
        if (mAdapter != null) {
            int totalHeight = 0;
            for (int i = 0; i < mAdapter.getCount(); i++) {
                View listItem = mAdapter.getView(i, null, listViewTemp);
                // A height spec of 0 equals makeMeasureSpec(0, UNSPECIFIED), so each row reports
                // its natural height.
                listItem.measure(View.MeasureSpec.makeMeasureSpec(listViewTemp.getWidth(), View.MeasureSpec.AT_MOST), 0);
                totalHeight += listItem.getMeasuredHeight();
                LogUtil.d(TAG, "listItem height:" + listItem.getMeasuredHeight());
            }
            LogUtil.d(TAG, "list_View:" + totalHeight);
            ViewGroup.LayoutParams params = listViewTemp.getLayoutParams();
            params.height = totalHeight + listViewTemp.getDividerHeight() * (mAdapter.getCount() - 1);
            listViewTemp.setLayoutParams(params);
        }
    }

    /**
     * Left empty, so this tab records no page start or end through these hooks.
     */
    @Override
    public void recordPageStart() {

    }

    @Override
    public void recordPageEnd() {

    }
}
