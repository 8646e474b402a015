/*
 * Pages through a user's threads. load asks for page `page` of PAGE_SIZE rows, appends what
 * arrives to the adapter on the main thread and moves to the next page. The loading and hasMore
 * flags stop overlapping requests and requests past the last page. Scrolling to rest with the last
 * row visible calls load again. After every response, the empty view shows when the adapter holds
 * no rows.
 */
package com.xiaomi.bbs.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.adapter.BaseDataAdapter;
import com.xiaomi.bbs.model.PostListInfo;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.UserApi;

import java.util.ArrayList;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The threads of the user given in "extra_author_id" (none: the signed-in user), page by page as the list is scrolled to
 * its end, each with its replies and views.
 */
public class MyPostsListActivity extends BaseActivity implements AbsListView.OnScrollListener {
    /**
     * A page with fewer rows than this is taken as the last one.
     */
    private static final int PAGE_SIZE = 20;

    private String authorId;
    private PostsAdapter adapter;
    private TextView emptyView;
    /**
     * Pages are 1-based. The page number advances only when a PostListInfo arrives, so a failed
     * request leaves the same page to be asked for next.
     */
    private int page = 1;
    /**
     * Set while a request is out, so a scroll during a load does not send a second request for the
     * same page.
     */
    private boolean loading;
    /**
     * Starts true and turns false after a short page; from then on load returns at once.
     */
    private boolean hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomContentView(R.layout.my_posts_list_activity);
        setTitle(R.string.my_posts_title);
        authorId = getIntent().getStringExtra("extra_author_id");
        ListView listView = (ListView) findViewById(R.id.list_view);
        emptyView = (TextView) findViewById(R.id.empty_view);
        adapter = new PostsAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        load();
    }

    private void load() {
        if (loading || !hasMore) {
            return;
        }
        // Without an author the list is the signed-in user's own; nobody signed in gives no request.
        Observable<BaseResult> request = authorId == null
                ? UserApi.getMyThreadList(page, PAGE_SIZE) : UserApi.getMyThreadList(page, PAGE_SIZE, authorId);
        if (request == null) {
            return;
        }
        loading = true;
        request.observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(() -> loading = false)
                .subscribe(result -> {
                    if (result != null && result.data instanceof PostListInfo) {
                        ArrayList<PostListInfo.PostInfo> posts = ((PostListInfo) result.data).postList;
                        // For example, 20 rows keep hasMore true and the next load asks for page
                        // 2, while 7 rows set it false and end paging.
                        hasMore = posts.size() >= PAGE_SIZE;
                        page++;
                        // Earlier rows are kept: the new page is appended to getData's list, which
                        // is then passed to updateData.
                        ArrayList<PostListInfo.PostInfo> data = adapter.getData();
                        data.addAll(posts);
                        adapter.updateData(data);
                    }
                    // Also runs when the result holds no PostListInfo, so an unusable first answer
                    // still shows the empty view.
                    emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                }, Throwable::printStackTrace);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // For example, with rows 0 to 39 loaded, stopping with row 39 on screen asks for the next
        // page. Scrolling that is still moving does not.
        if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == adapter.getCount() - 1) {
            load();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    private static class PostsAdapter extends BaseDataAdapter<PostListInfo.PostInfo> {
        PostsAdapter(Context context) {
            super(context);
        }

        @Override
        public View newView(Context context, int position, PostListInfo.PostInfo item, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.my_posts_list_item, null);
        }

        @Override
        public void bindView(View view, int position, PostListInfo.PostInfo item) {
            ((TextView) view.findViewById(R.id.post_subject)).setText(item.getSubject());
            ((TextView) view.findViewById(R.id.post_counts)).setText(
                    view.getContext().getString(R.string.my_posts_counts, item.getReplies(), item.getViews()));
        }
    }
}
