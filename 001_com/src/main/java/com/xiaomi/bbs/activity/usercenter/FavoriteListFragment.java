/*
 * Lists the user's favorited posts with pull-to-refresh, handing loading and paging to a
 * FavoriteListPresenter that reads and fills this fragment's adapter. The adapter and presenter
 * are built in onAttach. A local broadcast receiver, registered in onCreate and released in
 * onDestroy, keeps the shown items in step with reply, like, delete and card-change broadcasts.
 * Edits to existing items only set dataChanged, and the list is redrawn on the next onResume,
 * while deletions update the adapter at once. loadingInProgress is set by the loading hooks, and
 * the presenter reads it to skip overlapping requests.
 */
package com.xiaomi.bbs.activity.usercenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.forum.model.CardBean;
import com.xiaomi.bbs.activity.usercenter.adapter.FavoriteListAdapter2;
import com.xiaomi.bbs.fragment.SimpleListFragment;
import com.xiaomi.bbs.model.ForumData;
import com.xiaomi.bbs.util.DensityUtil;

import java.util.ArrayList;

public class FavoriteListFragment extends SimpleListFragment {
    /**
     * Created in onAttach before the presenter, because the presenter's getAdapter and
     * handleResult use this field directly.
     */
    FavoriteListAdapter2 adapter;
    private boolean needsReload;
    /**
     * Set by the receiver when it edits items in place; onResume consumes it with a single
     * notifyDataSetChanged instead of redrawing on every broadcast.
     */
    private boolean dataChanged;
    /**
     * True between beginLoading and loadComplete; FavoriteListPresenter checks it in loadData and
     * loadMore.
     */
    boolean loadingInProgress = false;
    FavoriteActionReceiver actionReceiver;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registering in onCreate and unregistering in onDestroy keeps the receiver listening
        // while the fragment is in the background, so changes made on other screens still reach
        // the list.
        actionReceiver = new FavoriteActionReceiver(getContext());
        actionReceiver.register();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        adapter = new FavoriteListAdapter2(context);

        setPresenter(new FavoriteListPresenter(this, context));
    }

    /**
     * Restyles the shared empty view as the no-favorites hint: a 120dp image above grey 12sp text.
     */
    final void showEmptyHint() {
        TextView emptyView = getEmptyView();
        int imageSize = DensityUtil.dip2px(120.0f);
        emptyView.setCompoundDrawablePadding(10);
        Drawable drawable = getResources().getDrawable(R.drawable.essay_no_reply);
        // setCompoundDrawables draws at the drawable's existing bounds, so the bounds must be set
        // first or nothing visible is drawn.
        drawable.setBounds(0,0, imageSize,imageSize);
        emptyView.setCompoundDrawables(null, drawable,null,null);
        emptyView.setTextSize(12.0f);
        emptyView.setText(getString(R.string.no_favorite_list_hint));
        emptyView.setTextColor(getResources().getColor(R.color.all9));
        getListView().setEmptyView(emptyView);
    }

    /**
     * Uses the same layout as showEmptyHint but with an error image and a retry-button drawable in
     * the bottom slot; FavoriteListObserver treats a non-null bottom drawable as the sign that a
     * click should reload.
     */
    final void showErrorState() {
        TextView emptyView = getEmptyView();
        int imageSize = DensityUtil.dip2px(120.0f);
        emptyView.setCompoundDrawablePadding(10);
        Drawable drawable = getResources().getDrawable(R.drawable.essay_error);
        Drawable buttonDrawable = getResources().getDrawable(R.drawable.retry_button);
        buttonDrawable.setBounds(0, 0, DensityUtil.dip2px(100.0f), DensityUtil.dip2px(30.0f));
        drawable.setBounds(0,0, imageSize,imageSize);
        // The argument order is left, top, right, bottom, so the retry button sits below the text.
        emptyView.setCompoundDrawables(null, drawable, null, buttonDrawable);
        emptyView.setTextSize(12.0f);
        emptyView.setText(getString(R.string.access_favorite_list_error));
        emptyView.setTextColor(getResources().getColor(R.color.all9));
        getListView().setEmptyView(emptyView);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPresenter();
        // Applies, once, the item edits that broadcasts made while the fragment was away, then
        // clears the flag.
        if (dataChanged) {
            dataChanged = false;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets the default hint text early; showEmptyHint and showErrorState later restyle the
        // same view.
        emptyView.setText(getString(R.string.no_favorite_list_hint));

        needPullToRefresh(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (actionReceiver != null) {
            actionReceiver.unregister();
        }
    }

    @Override
    protected void beginLoading(boolean isLoadingMore) {
        super.beginLoading(isLoadingMore);
        // Together with loadComplete, this brackets each request so overlapping loadData or
        // loadMore calls are skipped.
        loadingInProgress = true;
    }

    @Override
    protected void loadComplete(boolean isLoadMore) {
        super.loadComplete(isLoadMore);
        loadingInProgress = false;
    }

    /**
     * An inner class, so it can read the fragment's adapter and set dataChanged directly.
     */
    private class FavoriteActionReceiver extends BroadcastReceiver {
        private LocalBroadcastManager broadcastManager;
        FavoriteActionReceiver(Context context) {
            broadcastManager = LocalBroadcastManager.getInstance(context);
        }

        public void register() {
            IntentFilter filter = new IntentFilter();
            filter.addAction("reply_action");
            filter.addAction("like_action");
            filter.addAction("delete_action");
            filter.addAction("add_action");
            filter.addAction("thread_delete_action");
            filter.addAction("modify_card");
            broadcastManager.registerReceiver(this, filter);
        }

        public void unregister() {
            broadcastManager.unregisterReceiver(this);
            // Dropping the manager makes the receiver single-use: calling register after
            // unregister would dereference null.
            broadcastManager = null;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, "reply_action")) {
                String threadId = intent.getStringExtra("thread_id_key");
                // When the extra is missing, -1 is stored as the reply count.
                int replies = intent.getIntExtra("reply_count_key", -1);
                ArrayList<ForumData> data = adapter.getData();
                if (data != null) {
                    for (ForumData forumData : data) {
                        // There is no break: every item with this thread id is updated, so
                        // duplicate entries of the same thread stay consistent.
                        if (forumData != null && TextUtils.equals(forumData.getTid(), threadId)) {
                            forumData.setReplies(replies);
                            dataChanged = true;
                        }
                    }
                }
            } else if (TextUtils.equals(action, "like_action")) {
                String threadId = intent.getStringExtra("thread_id_key");
                int likes = intent.getIntExtra("like_count_key", -1);
                // Both the like flag and the like count come from the broadcast; missing extras
                // give false and -1.
                boolean like = intent.getBooleanExtra("like_status", false);
                ArrayList<ForumData> data = adapter.getData();
                if (data != null) {
                    for (ForumData forumData : data) {
                        if (forumData != null && TextUtils.equals(forumData.getTid(), threadId)) {
                            forumData.setLike(like);
                            forumData.setLikes(likes);
                            dataChanged = true;
                        }
                    }
                }
            } else if (TextUtils.equals(action, "delete_action") || TextUtils.equals(action, "thread_delete_action")) {
                String threadId = intent.getStringExtra("thread_id_key");
                ArrayList<ForumData> data = FavoriteListFragment.this.adapter.getData();
                if (data != null) {
                    for (ForumData forumData : data) {
                        if (forumData != null && TextUtils.equals(forumData.getTid(), threadId)) {
                            // The break right after removal is required, because continuing a
                            // for-each over a list that was just modified throws
                            // ConcurrentModificationException; only the first match is removed.
                            data.remove(forumData);
                            // Unlike edits, a removal refreshes the adapter immediately instead of
                            // waiting for onResume.
                            adapter.updateData(data);
                            break;
                        }
                    }
                }
            } else if (TextUtils.equals(action, "modify_card")) {
                // The card id extra is matched against each item's attached card thread id, so
                // every forwarded card of that thread is marked deleted.
                String threadId = intent.getStringExtra("card_id_key");
                ArrayList<ForumData> data = FavoriteListFragment.this.adapter.getData();
                if (data != null) {
                    for (ForumData forumData : data) {
                        CardBean card = forumData.getCard();
                        if (card != null) {
                            String cardTid = card.getThreadId();
                            if (cardTid != null && !TextUtils.isEmpty(cardTid) && TextUtils.equals(cardTid, threadId)) {
                                // The original type is read before setType overwrites it, to
                                // choose between the thread-deleted and essay-deleted texts.
                                boolean isThread = TextUtils.equals(card.getType(), "thread");
                                card.setType("deleted");
                                if (isThread) {
                                    card.setDeleteText(getString(R.string.thread_deleted));
                                } else {
                                    card.setDeleteText(getString(R.string.essay_deleted));
                                }
                                // Forwarding is switched off for items whose card now points at
                                // deleted content.
                                forumData.setIsForwardable(0);
                                dataChanged = true;
                            }
                        }

                    }

                }
            }
            if (TextUtils.equals(action, "add_action")) {
                intent.getStringExtra("thread_id_key");
            }
        }
    }
}
