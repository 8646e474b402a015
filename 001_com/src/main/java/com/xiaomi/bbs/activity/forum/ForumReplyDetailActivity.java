/*
 * Shows one post together with its replies and lets the user add a reply. onCreate reads the
 * thread and post ids from the intent and closes at once if either is empty. Otherwise loadReplies
 * fetches the detail on the main thread, stores the forum, author and thread ids in fields, binds
 * the ForumReplyRow, and sets the activity result to the post id and reply count. The edit button
 * calls toReply, which opens ForumReplyActivity for a result; when that reports send_success,
 * loadReplies runs again so both the row and the result are refreshed.
 */
package com.xiaomi.bbs.activity.forum;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.BaseActivity;
import com.xiaomi.bbs.activity.forum.model.BbsThreadDetailInfo;
import com.xiaomi.bbs.activity.forum.row.ForumReplyRow;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.ThreadApi;
import com.xiaomi.bbs.util.Coder;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class ForumReplyDetailActivity extends BaseActivity
{
    /**
     * 获取回复成功后回复的post的id，回复总数
     */
    public static final String REPLY_POST_ID = "reply_post_id";
    public static final String REPLY_COUNT = "reply_count";


    /**
     * Matched in onActivityResult; only results for this code trigger a reload.
     */
    private final static int REQUEST_REPLY_CODE = 5;

    /**
     * Uses the runtime class name, so a subclass logs under its own name.
     */
    private String logTag = getClass().getSimpleName();

    private ForumReplyRow replyRow;
    private TextView edtButton;
    private String threadId;
    private String forumId;

    String postId;
    String authorId;
    String authorName;//user name of the post
    private View rootView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // statusBar comes from the base class and is checked for null before the status icons are
        // switched to dark.
        if (statusBar != null) {
            statusBar.setStatusBarDarkMode(true);
        }
        setContentView(R.layout.forum_reply_detail_layout);


        setTranslucentStatus(true);
        setStatusBarTintEnabled(true);
        setTintColor(Color.WHITE);

        replyRow = (ForumReplyRow) findViewById(R.id.replyRow);
        edtButton = (TextView) findViewById(R.id.edtButton);

        findViewById(R.id.title_bar_home).setOnClickListener(v -> onBackPressed());
        ((TextView) findViewById(R.id.title_bar_title)).setText(R.string.replyDetailNavTitle);

        // The lambda reads postId, authorId and authorName when tapped, not when registered, so it
        // uses the values that loadReplies filled in; it passes null as the replied-reply id.
        edtButton.setOnClickListener(v -> toReply(postId, authorId, null, authorName));


        rootView = findViewById(R.id.root_view);
        // The top padding keeps content below the status bar, which setTranslucentStatus made
        // translucent; without it the layout would draw under the bar.
        rootView.setPadding(0, Device.STATUS_BAR_HEIGHT, 0, 0);


        Intent intent  = getIntent();
        threadId       = intent.getStringExtra("tid");
        postId         = intent.getStringExtra("pid");
        // Both extras are required; with either missing, the activity finishes without loading
        // anything.
        if(TextUtils.isEmpty(threadId) || TextUtils.isEmpty(postId))
        {
            finish();
        }
        else
        {
            loadReplies();
        }
    }

    private void loadReplies()
    {
        // observeOn moves onNext to the main thread, which handleResult needs because it updates
        // views; errors are only printed, so a failed load leaves the screen as it was.
        ThreadApi.getAllReply(threadId, postId).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseResult<BbsThreadDetailInfo>>()
        {
            @Override
            public void onCompleted()
            {

            }

            @Override
            public void onError(Throwable e)
            {
                e.printStackTrace();
            }

            @Override
            public void onNext(BaseResult result)
            {
                handleResult((BaseResult<BbsThreadDetailInfo>)result);
            }

            public void handleResult(BaseResult<BbsThreadDetailInfo> result)
            {

                // A null data fails instanceof, so nothing is bound or returned to the caller;
                // only the log line still runs.
                if(result.data instanceof BbsThreadDetailInfo)
                {
                    BbsThreadDetailInfo threadDetailInfo = result.data;

                    // The server values replace the intent's threadId and fill forumId, which
                    // toReply requires before it will open the reply screen.
                    threadId = threadDetailInfo.getThreadId();
                    forumId = threadDetailInfo.getForumId();
                    authorId = threadDetailInfo.getAuthorid();
                    authorName = threadDetailInfo.getAuthor();
                    edtButton.setText(getString(R.string.forumreplyOthear, authorName));
                    // An empty thread id from the server skips binding the row, but the result
                    // intent below is still set.
                    if(!TextUtils.isEmpty(threadId))
                    {
                        ForumRowFactory.ForumRowWrap forumRowWrap = new ForumRowFactory.ForumRowWrap();
                        forumRowWrap.isLast = true;
                        forumRowWrap.detailInfo = threadDetailInfo;


                        replyRow.initLayout(0, forumRowWrap);
                        replyRow.bind(forumRowWrap);
                    }

                    // Set on each successful load, so when the user leaves, the caller gets the
                    // latest post id and reply count, including replies just added.
                    Intent intent = new Intent();
                    intent.putExtra(REPLY_POST_ID, threadDetailInfo.getPostId());
                    intent.putExtra(REPLY_COUNT, threadDetailInfo.getReplyCount());
                    setResult(Activity.RESULT_OK, intent);
                }

                LogUtil.d(logTag, result.toString());
            }
        });
    }

    /**
     * 回复
     * @param postId 回复的post的id
     * @param replyUid 回复用户id
     * @param replyPid 回复评论pid
     * @param replyUname 回复用户名
     */
    public void toReply(String postId, String replyUid, String replyPid, String replyUname)
    {
        // Nothing happens unless checkLogin returns true; after that, the user's allowreply right
        // decides between opening the editor and showing a toast.
        if(checkLogin())
        {
            if(LoginManager.getInstance().mBbsUserInfo.rights.allowreply)
            {

                // forumId stays empty until loadReplies has succeeded, so a tap before then is
                // silently ignored.
                if (!TextUtils.isEmpty(forumId))
                {

                    Intent intent = new Intent(this, ForumReplyActivity.class);
                    intent.putExtra("extra_tid", threadId);
                    intent.putExtra("extra_pid", postId);
                    intent.putExtra("extra_fid", forumId);
                    intent.putExtra("extra_ruid", replyUid);
                    intent.putExtra("extra_rrid", replyPid);
                    intent.putExtra("extra_name", replyUname);
                    // The extras carry the thread, post, forum and target user; onActivityResult
                    // picks up the outcome under REQUEST_REPLY_CODE.
                    startActivityForResult(intent, REQUEST_REPLY_CODE);
                }
            }
            else
            {
                ToastUtil.show(getResources().getString(R.string.rights_allowreply_false));
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        //返回code
        if(requestCode == REQUEST_REPLY_CODE && data!=null)
        {
            // resultCode is not checked; a reload happens only when the returned intent carries
            // send_success true, and a null intent is already skipped above.
            boolean finish = data.getBooleanExtra("send_success", false);
            if (finish == true)
            {
                ToastUtil.show("评论成功");
                loadReplies();
            }
        }
    }


    /**
     * 显示回复完成Token
     */
    private void showTipPopup(String tip)
    {
        final PopupWindow popupWindow = new PopupWindow(this);
        popupWindow.setHeight(Coder.dip2px(48));
        popupWindow.setWidth(Device.DISPLAY_WIDTH);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tipView = new TextView(this);
        tipView.setText(tip);
        tipView.setBackgroundColor(0xffffa53c);
        tipView.setTextColor(Color.WHITE);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        tipView.setGravity(Gravity.CENTER);

        popupWindow.setFocusable(true);
        popupWindow.setContentView(tipView);
        int height = 0;

        height -= (Coder.dip2px(48) + Coder.dip2px(50));
        popupWindow.showAsDropDown(edtButton, 0, height);

        int duration = 1200, delay = 500;

        tipView.animate().setStartDelay(delay).setDuration(duration).alpha(0).setListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                popupWindow.dismiss();
            }
        }).start();
    }
}
