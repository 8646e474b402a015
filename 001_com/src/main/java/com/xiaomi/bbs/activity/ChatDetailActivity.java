/*
 * Shows one private-message conversation, picked by the dialog id and author id from the intent,
 * in a RecyclerView. The newest page is fetched first, and older pages are prepended as the user
 * scrolls to the top. The page field drives both the request and how results are merged: 1 means
 * rebuild the list, higher values mean prepend, and each non-empty successful load advances it to
 * the returned page plus one. Sending a reply resets page to 1 and reloads, so the whole
 * conversation is rebuilt. isLoading is set while a fetch runs and blocks scroll-triggered
 * fetches.
 */
package com.xiaomi.bbs.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.user.LinearLayoutManagerWithSmoothScroller;
import com.xiaomi.bbs.adapter.ChatDetailAdapter;
import com.xiaomi.bbs.loader.BaseResult;
import com.xiaomi.bbs.model.ChatApiManager;
import com.xiaomi.bbs.model.ChatDetailInfo;
import com.xiaomi.bbs.util.AsyncTaskUtils;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.widget.EmptyLoadingViewPlus;
import com.xiaomi.bbs.widget.MLEditText;

import java.util.ArrayList;
import com.xiaomi.bbs.BbsApp;

public class ChatDetailActivity extends BaseActivity{

    public static final String EXTRA_KEY_DIALOG_ID = "extra_dialog_id";
    public static final String EXTRA_KEY_AUTHOR_ID = "extra_author_id";
    public static final String EXTRA_KEY_TITLE = "extra_title";

    private static final String TAG = ChatDetailActivity.class.getSimpleName();

    private static final int PAGE_SIZE = 10;
    private BaseActivity activity;
    private String title;
    /**
     * Defaults to 0 when the intent carries no dialog id.
     */
    private int dialogId;
    private String authorId;
    private RecyclerView recyclerView;
    /**
     * Next page to request. updateBaseListView also reads it to decide between rebuilding the list
     * and prepending to it.
     */
    private int page = 1;
    private EmptyLoadingViewPlus loadingView;
    private VirtualLayoutManager layoutManager;
    private DelegateAdapter delegateAdapter;
    private ChatDetailAdapter chatDetailAdapter;
    private MLEditText replyEditText;
    private View replyButton;
    /**
     * Refreshed on every scroll callback, so it holds the first visible position at the moment
     * scrolling stops.
     */
    private int firstVisiblePosition;
    private boolean isLoading;

    private Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            return false;
        }
    };

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Older messages load only when the list settles at its very top, a non-empty page has
            // already loaded (page is 2 or more) and no fetch is running. For example, after the
            // first page, page is 2, so reaching item 0 fetches page 2.
            if(firstVisiblePosition == 0 && newState == RecyclerView.SCROLL_STATE_IDLE && page >= 2 && !isLoading) {
                loadChatDetailFromNetTask();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        }
    };

    /**
     * Starts this screen with the three extras that onCreate reads back. A null activity starts
     * nothing.
     */
    public static void openChatDetail(Activity activity,String title,int dialogId,String authorId){
        if(activity != null){
            Intent intent = new Intent();
            intent.setClass(activity,ChatDetailActivity.class);
            intent.putExtra(EXTRA_KEY_TITLE,title);
            intent.putExtra(EXTRA_KEY_DIALOG_ID,dialogId);
            intent.putExtra(EXTRA_KEY_AUTHOR_ID,authorId);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomContentView(R.layout.chat_detail_activity);
        title = getIntent().getStringExtra(EXTRA_KEY_TITLE);
        dialogId = getIntent().getIntExtra(EXTRA_KEY_DIALOG_ID,0);
        authorId = getIntent().getStringExtra(EXTRA_KEY_AUTHOR_ID);
        setTitle(title);
        // Besides setting page to 1, this stores this activity for the finishing check in the load
        // callback.
        resetPaging();
        initViews();
        loadChatDetailFromNetTask();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void resetPaging() {
        page = 1;
        activity = this;
    }

    private void initViews() {
        loadingView = (EmptyLoadingViewPlus) findViewById(R.id.loading);
        initRecyclerView();
        replyButton = findViewById(R.id.chat_detail_reply_btn);
        replyEditText = (MLEditText) findViewById(R.id.chat_detail_reply_content);
        replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReply();
            }
        });
    }

    private void sendReply(){
        hideKeyboard();
        String content = replyEditText.getText().toString();
        // An empty reply only shows a toast, and no request is sent.
        if (TextUtils.isEmpty(content)) {
            ToastUtil.show(getString(R.string.message_can_not_be_empty));
        }else {
            sendComment(dialogId, authorId, content);
        }
    }

    private void sendComment(final int dialogId,final String authorId,final String content) {
        AsyncTaskUtils.exeNetWorkTask(new AsyncTask<Void, Void, ChatApiManager.PostMessageInfoResult>(){
            ChatApiManager.PostMessageInfoResult postResult = null;

            @Override
            protected ChatApiManager.PostMessageInfoResult doInBackground(Void... params) {
                postResult = ChatApiManager.sendComment(dialogId, authorId, content);
                return postResult;
            }

            @Override
            protected void onPostExecute(ChatApiManager.PostMessageInfoResult postMessageInfoResult) {
                super.onPostExecute(postMessageInfoResult);
                if(isFinishing())return;
                if(postMessageInfoResult != null) {
                    // On success, page goes back to 1 before the reload so the result replaces the
                    // whole list, and the input is cleared. A failure code shows the server's
                    // error text, and a null result shows a generic send-failure message.
                    if(postMessageInfoResult.code == ChatApiManager.CODE_SUCCESS){
                        page = 1;
                        loadChatDetailFromNetTask();
                        replyEditText.setText("");
                    }else {
                        ToastUtil.show(postMessageInfoResult.errorDescription);
                    }
                }else{
                    ToastUtil.show(getString(R.string.send_message_failed));
                }
            }

        }, new Void[] {});
    }

    private void initRecyclerView() {
        layoutManager = new LinearLayoutManagerWithSmoothScroller(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        delegateAdapter = new DelegateAdapter(layoutManager);
        recyclerView.setAdapter(delegateAdapter);
        recyclerView.addOnScrollListener(scrollListener);
    }

    public void loadChatDetailFromNetTask() {
        AsyncTaskUtils.exe(BbsApp.ASYNC_EXECUTOR_LEVEL_NETWORK, new AsyncTask<Void, Void, ChatApiManager.ChatDetailInfoResult>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingView.startLoading(true);
                // Set before the request runs. onPostExecute clears it first, even when the
                // activity is finishing.
                isLoading = true;
            }

            @Override
            protected ChatApiManager.ChatDetailInfoResult doInBackground(Void... params) {
                // Requests PAGE_SIZE (10) messages of the current page for this dialog and author.
                return ChatApiManager.getChatInfoDetail(dialogId, authorId, page, PAGE_SIZE);
            }

            @Override
            protected void onPostExecute(ChatApiManager.ChatDetailInfoResult result) {
                super.onPostExecute(result);
                isLoading = false;
                if (activity.isFinishing()) {
                    return;
                }

                if (result != null && result.code == ChatApiManager.CODE_SUCCESS) {
                    loadingView.stopLoading(true);
                    loadingView.onFinish();
                    // updateBaseListView runs before page advances, so it still sees the number of
                    // the page just fetched. page moves on only for a non-empty list: a result for
                    // page 2 with items sets page to 3, while an empty one leaves it at 2.
                    updateBaseListView(result);
                    if (result.mainList != null && result.mainList.size() > 0) {
                        page = result.page + 1;
                    }
                } else {
                    // Only a failed first page shows the error view. A failure while loading older
                    // pages leaves the current list as it is.
                    if(page == 1){
                        loadingView.onError(false, BaseResult.ResultStatus.DATA_ERROR, messageCallback);
                    }
                }
            }
        }, new Void[] {});
    }

    public void updateBaseListView(ChatApiManager.ChatDetailInfoResult result) {
        if (result == null || result.mainList == null) return;
        // First page: all adapters are dropped, the results go into a new adapter and the list
        // scrolls to the last item, so 10 messages scroll to position 9.
        if (page == 1) {
            delegateAdapter.clear();
            chatDetailAdapter = new ChatDetailAdapter(this,result.mainList);
            delegateAdapter.addAdapter(chatDetailAdapter);
            scrollToPosition(result.mainList.size() - 1);
        } else if (page > 1) {
            // Older page: the messages are prepended to the adapter's data, then the list scrolls
            // to the new index of the previous top item. With 10 prepended items, the old top
            // message sits at position 10 and stays in view. An empty result changes nothing.
            if(result.mainList.isEmpty()) return;
            ArrayList<ChatDetailInfo> chatDetailInfoList = chatDetailAdapter.getData();
            chatDetailInfoList.addAll(0, result.mainList);
            chatDetailAdapter.updateData(chatDetailInfoList);
            scrollToPosition(result.mainList.size());
        }


    }

    private void scrollToPosition(int position) {
        if (layoutManager != null) {
            // Places the item at the top edge of the list with no offset.
            layoutManager.scrollToPositionWithOffset(position, 0);
        }
    }

    /**
     * Hides the soft keyboard from whichever view has focus; nothing happens when no view is
     * focused.
     */
    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        if (imm != null && focus != null) {
           imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

}
