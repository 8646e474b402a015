/*
 * Feeds one vlayout section with a user's essays, loaded page by page from UserApi.getEssayList
 * and kept in step with app-local broadcasts. loadData restarts at page 1, and loadMore asks for
 * the next page only while hasMore is true. Both go through loadEssays, whose response passes
 * through handleEssayData into updateData, which swaps in a new list and refreshes the section. An
 * inner receiver, registered when the layout helper is created and unregistered on detach, edits
 * the shared essays list in place when follow, reply, like, delete, add and card-change events
 * arrive. A list holding one empty-type entry renders as an empty-state cell.
 */
package com.xiaomi.bbs.activity.user.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.forum.EssayListItemView;
import com.xiaomi.bbs.activity.forum.model.AuthorBean;
import com.xiaomi.bbs.activity.forum.model.CardBean;
import com.xiaomi.bbs.activity.forum.model.EssayData;
import com.xiaomi.bbs.activity.forum.model.FeelingBean;
import com.xiaomi.bbs.activity.forum.model.UserEssayData;
import com.xiaomi.bbs.activity.user.UserFragment;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.UserApi;
import com.xiaomi.bbs.ui.UserCenterEmptyView;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.util.Utils;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

public class UserEssayAdapter extends DelegateAdapter.Adapter<UserViewHolder> {
    private UserFragment fragment;
    private String userId;
    private List<EssayData> essays;
    private Context context;
    private EssayReceiver essayReceiver;
    private static String logTag = UserEssayAdapter.class.getSimpleName();
    /**
     * View type ids returned by getItemViewType and tested in onCreateViewHolder; any type other
     * than essayViewType builds the empty view.
     */
    private static int essayViewType = 200;
    private static int emptyViewType = 201;
    /**
     * Next page to request, counting from 1; loadData resets it to 1 and handleEssayData advances
     * it after each page that still has more after it.
     */
    private int currentPage;
    /**
     * Page size sent with every getEssayList request.
     */
    private static int pageSize = 20;
    /**
     * Set from the last response's total page count; while false, loadMore does nothing.
     */
    private boolean hasMore = false;
    /**
     * Package-private so the static startLoading and stopLoading setters can reach it; loadData
     * and loadMore both skip while it is true, so requests do not overlap.
     */
    boolean loading = false;

    /**
     * The list starts empty, so getItemCount is 0 until the first load returns.
     */
    public UserEssayAdapter(UserFragment fragment, Context context, String userId) {
        this.context = context;
        this.fragment = fragment;
        this.userId = userId;
        essays = new ArrayList<>();
    }

    /**
     * The broadcast receiver is created and registered here, when vlayout asks for the layout
     * helper, and unregistered in onDetachedFromRecyclerView.
     */
    @Override
    public LayoutHelper onCreateLayoutHelper() {
        essayReceiver = new EssayReceiver(context);
        essayReceiver.register();
        return new LinearLayoutHelper();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (essayReceiver != null) {
            essayReceiver.unregister();
        }
    }

    /**
     * Copies data so later edits to the caller's list do not reach the adapter. A null list
     * becomes a single empty-type entry, which getItemViewType maps to the empty view, so the
     * section shows a no-essays cell instead of nothing.
     */
    public void updateData(List<EssayData> data) {
        if (data != null) {
            essays = new ArrayList<>(data);
        } else {
            EssayData emptyData = new EssayData().setEmptyType();
            essays = new ArrayList<>();
            essays.add(emptyData);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns a new list holding the same EssayData objects: callers can add or remove entries
     * without touching the adapter, but edits to the items themselves are shared.
     */
    public ArrayList<EssayData> getData() {
        ArrayList<EssayData> localEssays = new ArrayList<>();
        if (essays != null) {
            localEssays.addAll(essays);
        }
        return localEssays;
    }

    /**
     * Restarting at page 1 makes the response replace the whole list instead of appending.
     */
    public void loadData() {
        if (!loading) {
            currentPage = 1;
            loadEssays();
        }
    }

    /**
     * Requests currentPage, which handleEssayData has already moved one past the last loaded page.
     */
    public void loadMore() {
        if (!loading && hasMore) {
            loadEssays();
        }
    }

    /**
     * Patches the matching entries of the current list when another screen reports a change, so
     * the list stays current without a reload.
     */
    private class EssayReceiver extends BroadcastReceiver {

        private LocalBroadcastManager broadcastManager;

        EssayReceiver(Context context) {
            broadcastManager = LocalBroadcastManager.getInstance(context);
        }

        public void register() {
            IntentFilter filter = new IntentFilter();
            filter.addAction("follow_action");
            filter.addAction("reply_action");
            filter.addAction("like_action");
            filter.addAction("delete_action");
            filter.addAction("add_action");
            filter.addAction("modify_card");
            broadcastManager.registerReceiver(this, filter);
        }

        public void unregister() {
            broadcastManager.unregisterReceiver(this);
            broadcastManager = null;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(logTag, intent.getAction());
            LogUtil.d(logTag, intent.getExtras().keySet().toString());
            String action = intent.getAction();
            if (TextUtils.equals(action, "follow_action")) {
                String fid = intent.getStringExtra("follow_user_key");
                boolean isFollow = intent.getBooleanExtra("is_follow_key", false);
                if (essays != null) {
                    for (EssayData essay : essays) {
                        AuthorBean bean = essay.getAuthor();
                        if (bean != null && TextUtils.equals(bean.getMiid(), fid)) {
                            // Every essay whose author matches the followed id is updated: 1 when
                            // followed, -1 when not.
                            bean.setIsFan(isFollow ? 1 : -1);
                            notifyDataSetChanged();
                        }
                    }
                }
            } else if (TextUtils.equals(action, "reply_action")) {
                String threadId = intent.getStringExtra("thread_id_key");
                // A missing reply count extra gives -1, and that value is stored as is.
                int replyCount = intent.getIntExtra("reply_count_key", -1);
                if (essays != null) {
                    // All essays of the thread are updated, not only the first.
                    for (EssayData essayData : essays) {
                        FeelingBean feelingBean = essayData.getFeeling();
                        if (feelingBean != null && TextUtils.equals(feelingBean.getThreadId(), threadId)) {
                            feelingBean.setReplies(replyCount);
                            notifyDataSetChanged();
                        }
                    }
                }
            } else if (TextUtils.equals(action, "like_action")) {
                // Both the like count and whether the current user likes the thread are copied
                // onto each matching essay.
                String threadId = intent.getStringExtra("thread_id_key");
                int likeCount = intent.getIntExtra("like_count_key", -1);
                boolean status = intent.getBooleanExtra("like_status", false);
                if (essays != null) {
                    for (EssayData essayData : essays) {
                        FeelingBean feelingBean = essayData.getFeeling();
                        if (feelingBean != null && TextUtils.equals(feelingBean.getThreadId(), threadId)) {
                            feelingBean.getLikeStatus().setLikeCount(likeCount);
                            feelingBean.getLikeStatus().setIsLike(status);
                            notifyDataSetChanged();
                        }
                    }
                }
            } else if (TextUtils.equals(action, "delete_action")) {
                String threadId = intent.getStringExtra("thread_id_key");
                if (essays != null) {
                    for (EssayData essayData : essays) {
                        FeelingBean feelingBean = essayData.getFeeling();
                        if (feelingBean != null && TextUtils.equals(feelingBean.getThreadId(), threadId)) {
                            // Returning right after the remove stops the for-each loop before its
                            // iterator runs over the changed list, so only the first matching
                            // essay is removed.
                            essays.remove(essayData);
                            notifyDataSetChanged();
                            return;
                        }
                    }
                }
            } else if (TextUtils.equals(action, "add_action")) {
                String threadId = intent.getStringExtra("thread_id_key");
                // Fetches the added thread and, on the main thread, prepends its essays to a copy
                // of the current list before swapping that copy in with updateData.
                UserApi.getSingleEssay(threadId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<BaseResult>() {
                            @Override public void onCompleted() { }

                            @Override public void onError(Throwable e) {
                                e.printStackTrace();
                            }

                            @Override public void onNext(BaseResult baseResult) {
                                if (baseResult != null && baseResult.data instanceof UserEssayData) {
                                    UserEssayData userEssayData = (UserEssayData) baseResult.data;
                                    ArrayList<EssayData> localEssays = getData();
                                    if (localEssays == null) {
                                        localEssays = new ArrayList<>();
                                    }
                                    // Index 0 places the new essays above those already loaded.
                                    localEssays.addAll(0, userEssayData.getFeelings());
                                    updateData(localEssays);
                                }
                            }
                        });

                // Runs at once, before the fetch above returns; the list itself only changes in
                // onNext.
                notifyDataSetChanged();
            } else if (TextUtils.equals(action, "modify_card")) {
                String cardId = intent.getStringExtra("card_id_key");
                // Iterates a copy, but the EssayData objects are shared, so the card edits below
                // show up in the adapter's own list.
                ArrayList<EssayData> essays = getData();
                if (essays != null) {
                    for (EssayData essayData : essays) {
                        FeelingBean feelingBean = essayData.getFeeling();
                        if (feelingBean != null) {
                            String lCardId = feelingBean.getCardId();
                            // Essays with no card id are skipped, so they never match, even when
                            // the intent's card id is null or empty.
                            if (lCardId != null && !TextUtils.isEmpty(lCardId)) {
                                if (TextUtils.equals(feelingBean.getCardId(), cardId)) {
                                    CardBean cardBean = essayData.getCard();
                                    // The type is read before it is overwritten with deleted, so
                                    // the message can tell a thread card from a short-post card:
                                    // the topic-deleted text for thread, the micro-post-deleted
                                    // text otherwise.
                                    boolean isThread = TextUtils.equals(cardBean.getType(), "thread");
                                    cardBean.setType("deleted");
                                    if (isThread) {
                                        cardBean.setDeleteText("该主题已被删除！");
                                    } else {
                                        cardBean.setDeleteText("该微帖已被删除！");
                                    }
                                    // The essay no longer counts as a forward once its card is
                                    // gone.
                                    essayData.setForward(false);
                                }
                            }
                        }
                    }
                    // A single refresh after the loop, even when no card matched.
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * The loading flag is set on subscribe and cleared on the main thread once the result has been
     * handled, whether the stream completed or failed, so a failed request never blocks later
     * loads. When offline, only a toast is shown and nothing is requested.
     */
    private void loadEssays() {
        if (Utils.Network.isNetWorkConnected(context)) {
            UserApi.getEssayList(userId, currentPage, pageSize)
                    .doOnSubscribe(EssayStartAction.create(this))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doAfterTerminate(EssayStopAction.create(this))
                    .subscribe(new Observer<BaseResult>() {
                        @Override public void onCompleted() { }

                        @Override public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override public void onNext(BaseResult result) {
                            if (result != null) {
                                if (result.data instanceof UserEssayData) {
                                    UserEssayData data = (UserEssayData) result.data;
                                    handleEssayData(data);
                                } else if (currentPage == 1) {
                                    updateData(null);
                                }
                            }
                        }
                    });
        } else {
            ToastUtil.show(R.string.network_error);
        }
    }

    /**
     * Page 1 replaces the list; later pages append to the current list and pass it to updateData,
     * which copies it. If page 1 has null essays, updateData shows the empty cell.
     */
    private void handleEssayData(UserEssayData userEssayData) {
        if (userEssayData != null) {
            if (currentPage == 1) {
                updateData(userEssayData.getFeelings());
            } else {
                essays.addAll(userEssayData.getFeelings());
                updateData(essays);
            }
            // With 3 total pages, loading page 2 sets hasMore and moves currentPage to 3; loading
            // page 3 clears hasMore and leaves currentPage at 3, so loadMore stops.
            hasMore = currentPage >= userEssayData.getTotalPage() ? false : true;
            if (hasMore) {
                currentPage++;
            }
        } else {
            hasMore = false;
        }
    }

    /**
     * An essay row gets a full-width, wrap-content EssayListItemView; every other type gets the
     * empty-state view.
     */
    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        UserViewHolder holder;
        if (viewType == essayViewType) {
            EssayListItemView itemView = new EssayListItemView(context);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            holder = new UserViewHolder(itemView);
        } else {
            UserCenterEmptyView emptyView = new UserCenterEmptyView(context);
            holder = new UserViewHolder(emptyView);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        // Positions past the end of the list are hidden instead of bound.
        if (position < essays.size()) {
            holder.itemView.setVisibility(View.VISIBLE);
            EssayData data = essays.get(position);
            if (holder.itemView instanceof EssayListItemView) {
                ((EssayListItemView) holder.itemView).bind(data);
            } else if (holder.itemView instanceof UserCenterEmptyView) {
                ((UserCenterEmptyView) holder.itemView).setEmptyTips(context.getResources().getString(R.string.no_essays));
            } else {
                // A holder view of any other class is hidden.
                holder.itemView.setVisibility(View.GONE);
            }
        } else {
            holder.itemView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return essays == null ? 0 : essays.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry counts as an essay row; only entries flagged isEmptyType use the empty
        // view.
        EssayData data = essays.get(position);
        if (data != null) {
            if (data.isEmptyType) {
                return emptyViewType;
            }
        }
        return essayViewType;
    }

    /**
     * Static setter for the loading flag that loadData and loadMore check; stopLoading below
     * clears it.
     */
    static void startLoading(UserEssayAdapter adapter) {
        adapter.loading = true;
    }

    static void stopLoading(UserEssayAdapter adapter) {
        adapter.loading = false;
    }
}
