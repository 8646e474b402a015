/*
 * Shows a user's Q&A threads page by page in a vlayout DelegateAdapter. loadData resets pageNum to
 * 1, and loadMore fetches the current pageNum while hasMore is true. requestQandA calls
 * UserApi.accessQandAListData and handles each result in an anonymous Observer on the main thread.
 * A result replaces the list on page 1 and is appended on later pages, hasMore comes from the
 * server's page count, and pageNum moves forward only while more pages remain. Each item's content
 * picks its view type, and onCreateViewHolder builds the matching item view. An empty first page,
 * or a first-page result that is not a UserQandAList, becomes one placeholder shown by a
 * UserCenterEmptyView.
 */
package com.xiaomi.bbs.activity.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.activity.user.UserFragment;
import com.xiaomi.bbs.model.UserQandAList;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.UserApi;
import com.xiaomi.bbs.qanda.qandalist.QAndAInfoResult;
import com.xiaomi.bbs.qanda.qandalist.itemview.MorePicsViewItem;
import com.xiaomi.bbs.qanda.qandalist.itemview.OnlyTitleViewItem;
import com.xiaomi.bbs.qanda.qandalist.itemview.QAndAItemBaseView;
import com.xiaomi.bbs.qanda.qandalist.itemview.RightOnePicViewItem;
import com.xiaomi.bbs.ui.UserCenterEmptyView;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class UserQandAAdapter extends DelegateAdapter.Adapter<UserViewHolder> {

    /**
     * Consecutive types 300 to 304. onCreateViewHolder has no branch for TYPE_AD, so TYPE_AD,
     * TYPE_ONLY_TITLE and any other value all get an OnlyTitleViewItem.
     */
    private static final int TYPE_RIGHT_ONE_PIC = 300;//依次为右一张小图的问答条目，多张图的条目，广告，仅标题的条目
    private static final int TYPE_MORE_PICS = TYPE_RIGHT_ONE_PIC + 1;
    private static final int TYPE_AD = TYPE_MORE_PICS + 1;
    private static final int TYPE_ONLY_TITLE = TYPE_AD + 1;
    private static final int TYPE_EMPTY = TYPE_ONLY_TITLE + 1;

    public static final String TAG = UserQandAAdapter.class.getSimpleName();

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private Context context;

    private List<QAndAInfoResult> dataList = new ArrayList<>();
    private UserFragment fragment;

    /**
     * The next page to request; handleResult advances it only while hasMore is true.
     */
    private int pageNum;

    private boolean hasMore;

    /**
     * Package-private and changed by the static startLoading and stopLoading; it guards against
     * overlapping requests.
     */
    boolean loading;

    private String userId;

    public UserQandAAdapter(UserFragment mFragment, Context mContext, String mUserId) {
        context = mContext;
        fragment = mFragment;
        init(mUserId);
    }

    private void init(String mUserId) {
        hasMore = false;
        loading = false;
        userId = mUserId;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new LinearLayoutHelper();
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        UserViewHolder holder;
        // Each type gets its own item view class; the empty type gets the placeholder view.
        if (viewType == TYPE_EMPTY) {
            UserCenterEmptyView emptyview = new UserCenterEmptyView(context);
            holder = new UserViewHolder(emptyview);
        } else if (viewType == TYPE_RIGHT_ONE_PIC) {
            View item_view = new RightOnePicViewItem().newView(context, parent);
            holder = new UserViewHolder(item_view);
        } else if (viewType == TYPE_MORE_PICS) {
            View item_view = new MorePicsViewItem().newView(context, parent);
            holder = new UserViewHolder(item_view);
        } else {
            View item_view = new OnlyTitleViewItem().newView(context, parent);
            holder = new UserViewHolder(item_view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position)
    {
        final QAndAInfoResult result = dataList.get(position);
        if (result != null) {
            if (result.isEmptyType()) {
                if (holder.itemView instanceof UserCenterEmptyView) {
                    UserCenterEmptyView emptyView = (UserCenterEmptyView) holder.itemView;
                    emptyView.setEmptyTips(context.getString(R.string.no_qanda));
                }
            } else {
                // Binding depends on the item view's tag holding a QAndAItemBaseView. A null tag
                // skips the bind, but the click listener below is still set.
                final QAndAItemBaseView myViewItem = (QAndAItemBaseView) holder.itemView.getTag();  //返回的是一个QAndAItemBaseView具体item的实现
                if (result != null && myViewItem != null) {
                    myViewItem.bindView(context, result);
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //点击了职问答的item条目，进入问答的具体讨论页面
                        UIHelper.viewThread(context, result.id, null, null, -1);
                    }
                });
            }
        }
    }


    @Override
    public int getItemViewType(int position) {
        // A position outside the list yields 0. That matches no constant, so onCreateViewHolder
        // would fall to OnlyTitleViewItem.
        int type = 0;
        if (dataList != null && position >= 0 && position < dataList.size()) {
            QAndAInfoResult result = dataList.get(position);
            type = viewTypeOf(result);
        }
        return type;
    }

    /**
     * The order of checks matters: empty first, then ad, then title-only. Only an answer with
     * exactly one image gets TYPE_RIGHT_ONE_PIC; no answer, no image list, or zero or three images
     * all give TYPE_MORE_PICS.
     */
    private int viewTypeOf(QAndAInfoResult result) {
        if (result.isEmptyType()) {
            return TYPE_EMPTY;
        } else if (result.isAdType()) {
            return TYPE_AD;
        } else if (result.isOnlyTitle()) {//是否只有标题（无回答内容）
            return TYPE_ONLY_TITLE;
        } else if (result.recommendAnswer != null && result.recommendAnswer.imgUrls != null
                && (result.recommendAnswer.imgUrls.size() == 1)){
            //有最新回答和一张图片的布局
            return TYPE_RIGHT_ONE_PIC;
        }
        return TYPE_MORE_PICS;
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives 0 rows; after an empty first page there is 1 row, the
        // placeholder.
        return (dataList == null || dataList.isEmpty()) ? 0 : dataList.size();
    }

    private void setData(List<QAndAInfoResult> data) {
        if (data != null) {
            // Copies the incoming list. setData(dataList) therefore swaps in a new list with the
            // same items.
            dataList = new ArrayList<QAndAInfoResult>(data);
        } else {
            dataList.clear();
            // A null argument stands for "no data" and becomes a single placeholder row.
            QAndAInfoResult empty = new QAndAInfoResult().setEmptyType();
            dataList.add(empty);
        }
        notifyDataSetChanged();
    }

    public List<QAndAInfoResult> getData() {
        // Returns a new list, so changes the caller makes do not reach dataList.
        List<QAndAInfoResult> result = new ArrayList<>();
        if (dataList != null) {
            result.addAll(dataList);
        }
        return result;
    }

    public void loadData() {
        if (loading) {
            return;
        }
        // Resetting to 1 makes the next result replace the list instead of appending to it.
        pageNum = 1;
        requestQandA();
    }

    public void loadMore() {
        if (loading || !hasMore) {
            return;
        }
        // Requests pageNum as the last result left it, which is already the next page.
        requestQandA();
    }

    /**
     * The loading flag is set on subscribe and cleared on the main thread once the result has been
     * handled, so loadData and loadMore check it first.
     */
    private void requestQandA() {
        // Returns before subscribing, so loading is never set and a later call can retry.
        if (!Utils.Network.isNetWorkConnected(context)) {
            ToastUtil.show(R.string.network_error);
            return;
        }

        // pageNum is read here, when the request is built; the Observer reads the field again when
        // the result arrives.
        UserApi.accessQandAListData(pageNum, userId)
                .doOnSubscribe(UserQandALoadAction.create(this))
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(UserQandARefreshAction.create(this))
                .subscribe(new Observer() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged: no placeholder is shown and pageNum does not
                        // change.
                        LogUtil.d(TAG, e.toString());
                    }

                    @Override
                    public void onNext(Object value) {
                        BaseResult result = (BaseResult) value;
                        handleResult(result);
                    }

                    public void handleResult(BaseResult result) {
                        if (result != null && result.data instanceof UserQandAList) {
                            try {
                                UserQandAList qandaList = (UserQandAList) result.data;
                                List<QAndAInfoResult> itemList = qandaList.getQandADataList();

                                if ((itemList != null) && !itemList.isEmpty()) {

                                    if (pageNum == 1) {
                                        setData(itemList);
                                    } else {
                                        // Appends into the current list, then passes it through
                                        // setData to copy and refresh it.
                                        dataList.addAll(itemList);
                                        setData(dataList);
                                    }
                                    // With a page count of 3, page 1 sets hasMore true and pageNum
                                    // becomes 2. Page 3 sets hasMore false, and pageNum stays 3.
                                    hasMore = (pageNum < qandaList.getPageCount());
                                } else {
                                    if ((itemList == null) || itemList.isEmpty()) {
                                        hasMore = false;

                                        // Only an empty first page shows the placeholder; an empty
                                        // later page keeps the current rows and stops paging.
                                        if (pageNum == 1) {
                                            setData(null);  // 空数据
                                        }
                                    }
                                }

                                if (hasMore) {
                                    pageNum++;
                                }
                            } catch (Exception e) {
                                // Exceptions while unpacking the result are logged and swallowed
                                // here, so they do not leave onNext.
                                LogUtil.d(TAG, "exception: " + e.toString());
                            }
                        } else {
                            // A null result, or data of another type, shows the placeholder only
                            // on page 1.
                            if (pageNum == 1) {
                                setData(null);  // 空数据
                            }
                        }
                    }
                });

    }

    /**
     * Sets the loading flag on the given adapter.
     */
    static void startLoading(UserQandAAdapter adapter) {
        adapter.loading = true;
    }

    /**
     * Clears the loading flag on the given adapter.
     */
    static void stopLoading(UserQandAAdapter adapter) {
        adapter.loading = false;
    }
}
