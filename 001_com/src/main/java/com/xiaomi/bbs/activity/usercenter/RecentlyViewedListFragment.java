/*
 * Shows recently read threads from a JSON list kept in shared preferences, reading and parsing it
 * off the main thread and filling the adapter on the main thread. The fragment creates its
 * LoadTask in onAttach and starts the single load in onViewCreated; LoadTask holds the adapter,
 * builds the Rx chain and opens a tapped thread. There is no paging: loadMore does nothing.
 */
package com.xiaomi.bbs.activity.usercenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.activity.usercenter.adapter.RecentlyViewedAdapter;
import com.xiaomi.bbs.fragment.SimpleListFragment2;
import com.xiaomi.bbs.fragment.SimpleListFragmentPresenter;
import com.xiaomi.bbs.model.api.ApiManager;
import com.xiaomi.bbs.model.SimpleThreadData;
import com.xiaomi.bbs.util.Utils;

import java.util.ArrayList;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The threads read lately, newest first, as the thread screen keeps them on this device; a row
 * opens its thread.
 */
public class RecentlyViewedListFragment extends SimpleListFragment2 {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The presenter must exist before onViewCreated, which asks getPresenter() to load.
        setPresenter(new LoadTask(context));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyView.setText(R.string.no_recently_viewed_hint);
        // The hint view becomes the list's empty view, so it shows whenever the adapter has no
        // rows, including before the cache is read.
        getListView().setEmptyView(emptyView);
        hideCover();
        getPresenter().loadData();
    }

    static class LoadTask implements SimpleListFragmentPresenter {
        private final Context context;
        private final RecentlyViewedAdapter adapter;

        LoadTask(Context context) {
            this.context = context;
            this.adapter = new RecentlyViewedAdapter(context);
        }

        @Override
        public void loadData() {
            // readCache runs on an io thread and the adapter update on the main thread; an error,
            // such as unparsable JSON, is only printed and the rows stay as they were.
            Observable.fromCallable(this::readCache)
                    .map(RecentlyViewedMapFunc.getInstance())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(Object list) {
                            adapter.updateData((ArrayList<SimpleThreadData>) list);
                        }
                    });
        }

        private ArrayList<SimpleThreadData> readCache() {
            SharedPreferences sp = context.getSharedPreferences(Utils.Preference.VIEWED_SP_KEY, Context.MODE_PRIVATE);
            String json = sp.getString(Utils.Preference.VIEWED_KEY, null);
            // No stored value or an empty string gives null rather than an empty list;
            // mapRecentlyViewed maps such a null to an empty list.
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            return ApiManager.gson.fromJson(json, new TypeToken<ArrayList<SimpleThreadData>>() {
            }.getType());
        }

        /**
         * No cache yet reads as an empty list.
         */
        static ArrayList<SimpleThreadData> mapRecentlyViewed(ArrayList<SimpleThreadData> list) {
            return list == null ? new ArrayList<>() : list;
        }

        @Override
        public void loadMore() {
        }

        @Override
        public void onItemClick(ListView parent, View view, int position, long id) {
            // getItemAtPosition counts any header views of the list; anything that is not a
            // SimpleThreadData, null included, opens nothing.
            Object item = parent.getItemAtPosition(position);
            if (item instanceof SimpleThreadData) {
                SimpleThreadData thread = (SimpleThreadData) item;
                UIHelper.viewThread(context, thread.tid, null, thread.authorId, 0);
            }
        }

        @Override
        public ListAdapter getAdapter() {
            return adapter;
        }
    }
}
