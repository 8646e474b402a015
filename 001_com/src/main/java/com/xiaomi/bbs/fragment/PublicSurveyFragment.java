/*
 * Builds a pull-to-refresh ListView fed by WanApi, whose header holds the recommendation ViewPager
 * and the entry to PrimeSurveyActivity. load(n) is the single way in. Page 1 comes from first
 * show, pull or the retry view; it also reloads the recommendations and replaces the list. Later
 * pages are requested by scrolling to the bottom while page < pageCount, and they are appended.
 * The loading flag lets only one list request run at a time, and page and pageCount change only
 * when a page arrives. Taps on rows and on recommendation pages both go through dispatch.
 */
package com.xiaomi.bbs.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.AccountActivity;
import com.xiaomi.bbs.activity.PrimeSurveyActivity;
import com.xiaomi.bbs.adapter.PublicSurveyAdapter;
import com.xiaomi.bbs.model.DispatchActionEntity;
import com.xiaomi.bbs.model.PublicSurveyInfo;
import com.xiaomi.bbs.model.SurverRecommendInfo;
import com.xiaomi.bbs.model.api.WanApi;
import com.xiaomi.bbs.util.Utils;

import java.util.ArrayList;
import java.util.List;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The survey tab: the recommended pages over the list of surveys and trials, page by page, with
 * pull to refresh and a retry view when the first page fails. A tap on a survey or a
 * recommendation runs its action once the user is signed in.
 */
public class PublicSurveyFragment extends BaseFragment implements AbsListView.OnScrollListener {

    private PtrClassicFrameLayout ptrLayout;
    private ListView listView;
    private View refreshView;
    private ViewPager recommendPager;
    private PublicSurveyAdapter adapter;
    private RecommendAdapter recommendAdapter;
    /**
     * Last page shown; 0 until the first page arrives.
     */
    private int page;
    /**
     * Page total the server reported with the last page.
     */
    private int pageCount;
    /**
     * True while a list request runs; the recommendation request isn't counted.
     */
    private boolean loading;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.public_survey_fragment, container, false);
        ptrLayout = (PtrClassicFrameLayout) view.findViewById(R.id.ptrLayout);
        listView = (ListView) view.findViewById(R.id.list_view);
        refreshView = view.findViewById(R.id.survey_refresh);
        refreshView.setOnClickListener(PublicSurveyClickListener2.create(this));
        View header = inflater.inflate(R.layout.public_survey_header, listView, false);
        recommendPager = (ViewPager) header.findViewById(R.id.survey_recommend_pager);
        recommendAdapter = new RecommendAdapter();
        recommendPager.setAdapter(recommendAdapter);
        header.findViewById(R.id.rl_prime_survey).setOnClickListener(PublicSurveyClickListener.create(this));
        // The header is added before setAdapter, which ListView required on older Android
        // versions.
        listView.addHeaderView(header);
        adapter = new PublicSurveyAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count the header, so the item comes from the parent view. The header's
                // item isn't a SurveyInfo and is ignored.
                Object item = parent.getItemAtPosition(position);
                if (item instanceof PublicSurveyInfo.SurveyInfo) {
                    dispatch(((PublicSurveyInfo.SurveyInfo) item).mDispatchActionEntity);
                }
            }
        });
        ptrLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                load(1);
            }
        });
        load(1);
        return view;
    }

    @Override
    public void onTabClicked() {
        if (listView != null) {
            listView.smoothScrollToPosition(0);
        }
    }

    void load(final int requested) {
        // A pull during a running request is dropped here. That request's doAfterTerminate still
        // calls refreshComplete, so the refresh indicator ends.
        if (loading) {
            return;
        }
        loading = true;
        if (requested == 1) {
            // Recommendations refresh only with page 1 and ignore the loading flag. A failure is
            // only printed, and the old recommendation pages stay.
            WanApi.getSurveyCommend().observeOn(AndroidSchedulers.mainThread())
                    .subscribe(info -> recommendAdapter.update(info.mRecommendInfoList), Throwable::printStackTrace);
        }
        WanApi.getPublicSurveyInfo(requested)
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(() -> {
                    loading = false;
                    ptrLayout.refreshComplete();
                })
                .subscribe(info -> {
                    // A page without a list counts as empty but still updates page and pageCount.
                    List<PublicSurveyInfo.SurveyInfo> list = info.list == null
                            ? new ArrayList<>() : info.list;
                    // Page 1 replaces the rows, so a refresh doesn't duplicate them; later pages
                    // extend the adapter's list.
                    ArrayList<PublicSurveyInfo.SurveyInfo> data = requested == 1 ? new ArrayList<>() : adapter.getData();
                    data.addAll(list);
                    adapter.updateData(data);
                    page = requested;
                    pageCount = info.page_count;
                    refreshView.setVisibility(View.GONE);
                }, throwable -> {
                    // A failed page keeps what is shown; the retry view appears only when the list
                    // has no rows. page is unchanged, so scrolling requests the same page again.
                    if (adapter.getCount() == 0) {
                        refreshView.setVisibility(View.VISIBLE);
                    }
                });
    }

    void onClick(View view) {
        startActivity(new Intent(getActivity(), PrimeSurveyActivity.class));
    }

    void onRefreshClick(View view) {
        refreshView.setVisibility(View.GONE);
        load(1);
    }

    void dispatch(DispatchActionEntity action) {
        // The action is checked first, so a tap without an action never calls checkLogin. The host
        // activity must be an AccountActivity or the cast throws.
        if (action != null && !TextUtils.isEmpty(action.action_type)
                && ((AccountActivity) getActivity()).checkLogin()) {
            Utils.DispatchAction.dispatch(action, (AccountActivity) getActivity());
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header: a header and 20 rows give 21, so the last position is 20.
        // With page 2 and pageCount 2, nothing more loads.
        if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1
                && page < pageCount) {
            load(page + 1);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * One page per recommendation, showing its first image.
     */
    class RecommendAdapter extends PagerAdapter {
        private final List<SurverRecommendInfo.RecommendInfo> infos = new ArrayList<>();

        void update(List<SurverRecommendInfo.RecommendInfo> list) {
            infos.clear();
            infos.addAll(list);
            notifyDataSetChanged();
            // The pager takes no room when there are no recommendations.
            recommendPager.setVisibility(infos.isEmpty() ? View.GONE : View.VISIBLE);
        }

        @Override
        public int getCount() {
            return infos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its view itself, because instantiateItem returns the view.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            SurverRecommendInfo.RecommendInfo info = infos.get(position);
            SimpleDraweeView image = new SimpleDraweeView(container.getContext());
            // A recommendation without images gets a blank page that still responds to taps.
            if (info.extra != null && !info.extra.isEmpty()) {
                image.setImageURI(Uri.parse(info.extra.get(0).img));
            }
            image.setOnClickListener(SurveyRecommendClickListener.create(this, info));
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        void onRecommendClick(SurverRecommendInfo.RecommendInfo info, View view) {
            dispatch(info.action);
        }
    }
}
