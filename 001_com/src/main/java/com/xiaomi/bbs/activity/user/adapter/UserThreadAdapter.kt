/*
 * Shows a user's threads as one vlayout DelegateAdapter section, fetched page by page from
 * UserApi.userThread2 for the given uid. loadData restarts at page 1 and loadMore continues only
 * while hasMore is set. Both do nothing while isLoading is set, and isLoading covers the time from
 * subscribe to termination. Results arrive on the main thread and replace the list, extend it, or
 * swap it for one placeholder row drawn by UserCenterEmptyView. A local broadcast receiver,
 * registered when vlayout requests the layout helper and unregistered on detach, removes the row
 * whose tid matches a deleted thread.
 */
package com.xiaomi.bbs.activity.user.adapter

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.xiaomi.bbs.R
import com.xiaomi.bbs.activity.UIHelper
import com.xiaomi.bbs.activity.user.UserFragment
import com.xiaomi.bbs.model.ForumData
import com.xiaomi.bbs.model.UserThreadList
import com.xiaomi.bbs.model.api.BaseResult
import com.xiaomi.bbs.model.api.UserApi
import com.xiaomi.bbs.ui.BaseListItem
import com.xiaomi.bbs.ui.UserCenterEmptyView
import com.xiaomi.bbs.util.ToastUtil
import com.xiaomi.bbs.util.Utils

import java.lang.ref.WeakReference
import java.text.SimpleDateFormat

import rx.Observer
import rx.android.schedulers.AndroidSchedulers

class UserThreadAdapter(fragment: UserFragment, private val context: Context, private val uid: String) :
        DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Passed to every BaseListItem through init before bind, so items share one year-month-day
     * formatter.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd")
    private var dataList = ArrayList<ForumData>()
    /**
     * The adapter holds its receiver only weakly; while registered, LocalBroadcastManager holds
     * the strong reference.
     */
    private var receiverRef: WeakReference<ActionReceiver>? = null
    /**
     * Next page to request; it advances only after a non-empty page when more pages remain.
     */
    private var page = 1
    private var isLoading = false
    /**
     * Starts false, so loadMore does nothing until a first page reports a pageCount above 1.
     */
    private var hasMore = false
    // View type used for the placeholder shown when there are no threads
    private val emptyViewType = 1000
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Maps ForumData.viewType values to layouts; any type not listed uses the same layout as type
     * 1.
     */
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            emptyViewType -> CommonViewHolder(
                    UserCenterEmptyView(context)
            )
            2 -> CommonViewHolder(
                    inflater.inflate(R.layout.bbs_newsreader_image_flow2, null)
            )
            8 -> CommonViewHolder(
                    inflater.inflate(R.layout.bbs_newsglobal_single_image2, null)
            )
            1 -> CommonViewHolder(
                    inflater.inflate(R.layout.bbs_newsreader_normal_with_title2, null)
            )
            4 -> CommonViewHolder(
                    inflater.inflate(R.layout.bbs_newsreader_voting2, null)
            )
            else -> CommonViewHolder(
                    inflater.inflate(R.layout.bbs_newsreader_normal_with_title2, null)
            )
        }
    }

    /**
     * Registers the deletion receiver as a side effect, so deletions are tracked once vlayout asks
     * for this helper; rows stack in one column.
     */
    override fun onCreateLayoutHelper(): LayoutHelper {
        receiverRef = WeakReference(ActionReceiver(context, this))
        receiverRef?.get()?.register()
        return LinearLayoutHelper()
    }

    /**
     * Stops deletion broadcasts once the list is gone; the receiver drops its manager, so later
     * register calls do nothing.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView?) {
        super.onDetachedFromRecyclerView(recyclerView!!)
        receiverRef?.get()?.unregister()
    }

    /**
     * Copies the input, so callers, including addEmptyLayout passing dataList itself, never share
     * the backing list.
     */
    fun updateData(data: List<ForumData>) {
        this.dataList = ArrayList(data)
        notifyDataSetChanged()
    }

    /**
     * Returns a copy so ActionReceiver can loop over it while removing from the real list.
     */
    fun getData(): ArrayList<ForumData> {
        val list = ArrayList<ForumData>()
        dataList?.let {
            list.addAll(it)
        }
        return list
    }

    /**
     * A call made while a request is in flight is dropped, not queued.
     */
    fun loadData() {
        if (!isLoading) {
            page = 1
            fetchThreads()
        }
    }

    fun loadMore() {
        if (!isLoading && hasMore) {
            fetchThreads()
        }
    }

    /**
     * The single row is marked empty, which getItemViewType maps to emptyViewType.
     */
    fun addEmptyLayout() {
        dataList.clear()
        val data = ForumData()
                .setEmptyType()
        dataList.add(data)
        updateData(dataList)
    }

    /**
     * Offline, only a toast is shown; page, hasMore and isLoading stay as they were.
     */
    private fun fetchThreads() {
        if (Utils.Network.isNetWorkConnected(context)) {
            // Observing on the main thread keeps every list change and notify on the UI thread.
            UserApi.userThread2(page, uid).doOnSubscribe { isLoading = true }.doAfterTerminate { isLoading = false }.observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<BaseResult<*>> {
                        override fun onCompleted() {

                        }

                        // Errors are only printed; page is unchanged, so the next loadData or
                        // loadMore asks for the same page again.
                        override fun onError(e: Throwable?) {
                            e?.printStackTrace()
                        }

                        override fun onNext(baseResult: BaseResult<*>?) {
                            if (baseResult?.data is UserThreadList) {
                                val list = baseResult.data as UserThreadList
                                // An empty first page replaces the whole list with the placeholder
                                // row; an empty later page keeps the rows already shown.
                                if (list.threadDataList.isNullOrEmpty()) {
                                    if (page == 1) {
                                        addEmptyLayout()
                                    }
                                    hasMore = false
                                } else {
                                    if (page == 1) {
                                        updateData(list.threadDataList)
                                    } else {
                                        dataList.addAll(list.threadDataList)
                                        updateData(dataList)
                                    }
                                    // Example: page 1 with pageCount 3 sets hasMore and moves to
                                    // page 2; after page 3, 3 < 3 is false and page stays 3.
                                    hasMore = page < list.pageCount
                                    if (hasMore) {
                                        page++
                                    }
                                }
                            } else {
                                // A result of another type puts the placeholder only on page 1;
                                // later pages leave rows and hasMore untouched.
                                if (page == 1) {
                                    addEmptyLayout()
                                }
                            }
                        }

                    })
        } else {
            ToastUtil.show(R.string.network_error)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        val forumData = dataList[position]
        holder?.itemView!!.let {
            if (it is BaseListItem<*>) {
                val item = (it as BaseListItem<ForumData>)
                item.init(dateFormat)
                item.bind(forumData)
                // Each bind replaces the click listener, so a recycled view opens the thread of
                // its current row.
                holder?.itemView?.setOnClickListener {
                    UIHelper.viewThread(context, forumData.tid, "", "", 0)
                }
            } else if (it is UserCenterEmptyView) {
                (holder?.itemView as UserCenterEmptyView).setEmptyTips(context.getString(R.string.no_threads))
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The placeholder row overrides whatever viewType the ForumData carries.
        return if (dataList[position].isEmptyType()) {
            emptyViewType
        } else {
            dataList[position].viewType
        }
    }

    override fun getItemCount(): Int {
        return dataList?.size ?: 0
    }

    class CommonViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView)

    /**
     * Holds the adapter weakly so a registered receiver does not keep the adapter alive.
     */
    class ActionReceiver(context: Context, adapter: UserThreadAdapter) : BroadcastReceiver() {

        private var adapterRef: WeakReference<UserThreadAdapter>? = WeakReference(adapter)
        private var broadcastManager: LocalBroadcastManager? = LocalBroadcastManager.getInstance(context)

        fun register() {
            val intentFilter = IntentFilter()
            intentFilter.addAction("thread_delete_action")
            broadcastManager?.registerReceiver(this, intentFilter)
        }

        fun unregister() {
            broadcastManager?.unregisterReceiver(this)
            broadcastManager = null
        }

        override fun onReceive(context: Context, intent: Intent) {
            if (TextUtils.equals(intent.action, "thread_delete_action")) {
                val threadId = intent.getStringExtra("thread_id_key")
                try {
                    // A collected adapter throws here and the empty catch ignores the broadcast.
                    val adapter = adapterRef?.get() ?: throw NullPointerException()
                    for (data in adapter.getData()) {
                        // Only the first row whose tid equals the broadcast thread id is removed;
                        // a null id matches only a null tid.
                        if (data == null || !TextUtils.equals(data.tid, threadId)) {
                            continue
                        }
                        adapterRef?.get()?.dataList?.remove(data)
                        adapterRef?.get()?.notifyDataSetChanged()
                        break
                    }
                } catch (e: Exception) {

                }

            }
        }
    }
}
