/*
 * Screen for writing and sending a forum reply. onCreate reads the thread, post and forum ids, the
 * reply target and any draft text and pictures from the intent. The send button runs send, which
 * uploads the pictures one at a time on the io scheduler, gathers their attachment ids in picture
 * order and then submits the reply, with the answer handled on the main thread. sendSubscription
 * is the shared state: it is set while a send runs, blocks a second one, is cleared when the send
 * ends and is cancelled in onDestroy. The static methods get the activity as an explicit parameter
 * where they need its state.
 */
package com.xiaomi.bbs.activity.forum;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.BaseActivity;
import com.xiaomi.bbs.activity.forum.model.ReplyResult;
import com.xiaomi.bbs.activity.photoPicker.PickImageResult;
import com.xiaomi.bbs.model.BbsApiManager;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.ThreadApi;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Writes a reply to a thread (extra_pid empty), with the pictures of a kept draft, or to one of
 * its replies (to its author extra_ruid, or to its own reply extra_rrid), and sends it. The caller gets "send_success" back, or the draft
 * ("edit_reply_content", "edit_reply_image") when the screen is left without sending.
 */
public class ForumReplyActivity extends BaseActivity {

    private String threadId;
    private String postId;
    private String forumId;
    private String replyName;
    private String replyUserId;
    /**
     * Together with replyUserId, used only when replying to a reply, through newReply.
     */
    private String replyReplyId;
    /**
     * When set, the essay endpoint is used whatever the other ids are.
     */
    private boolean isEssay;
    /**
     * Never null after onCreate; handed back unchanged when leaving without sending.
     */
    private ArrayList<PickImageResult> images;

    private EditText contentView;
    private View progressView;
    private Subscription sendSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_reply_activity);
        // Top padding of the status bar's height keeps the content below it.
        findViewById(R.id.root_view).setPadding(0, Device.STATUS_BAR_HEIGHT, 0, 0);
        Intent intent = getIntent();
        threadId = intent.getStringExtra(ForumConstants.EXTRA_KEY_TID);
        postId = intent.getStringExtra(ForumConstants.EXTRA_KEY_PID);
        forumId = intent.getStringExtra(ForumConstants.EXTRA_KEY_FID);
        replyName = intent.getStringExtra(ForumConstants.EXTRA_KEY_NAME);
        replyUserId = intent.getStringExtra(ForumConstants.EXTRA_KEY_RUID);
        replyReplyId = intent.getStringExtra(ForumConstants.EXTRA_KEY_RRID);
        isEssay = intent.getBooleanExtra(ForumConstants.EXTRA_IS_ESSAY, false);
        images = intent.getParcelableArrayListExtra("edit_reply_image");
        // Without a kept draft the list is empty, so later size checks and iteration never meet
        // null.
        if (images == null) {
            images = new ArrayList<>();
        }

        contentView = (EditText) findViewById(R.id.reply_content);
        progressView = findViewById(R.id.reply_progress);
        TextView titleView = (TextView) findViewById(R.id.reply_title);
        // The title keeps its layout text unless a reply target's name is given.
        if (!TextUtils.isEmpty(replyName)) {
            titleView.setText(getString(R.string.forumreplyOthear, replyName));
        }
        String draft = intent.getStringExtra("edit_reply_content");
        if (!TextUtils.isEmpty(draft)) {
            contentView.setText(draft);
        }
        ((TextView) findViewById(R.id.reply_image_count)).setText(images.isEmpty() ? ""
                : getString(R.string.forum_reply_image_count, images.size()));
        View.OnClickListener listener = ForumReplyClickListener.create(this);
        findViewById(R.id.reply_send).setOnClickListener(listener);
        findViewById(R.id.reply_cancel).setOnClickListener(listener);
    }

    /**
     * Cancel goes through onBackPressed, so the draft is handed back as well.
     */
    static void onInitViewClick(ForumReplyActivity activity, View view) {
        if (view.getId() == R.id.reply_send) {
            activity.send();
        } else if (view.getId() == R.id.reply_cancel) {
            activity.onBackPressed();
        }
    }

    /**
     * Uploads the pictures one by one, in their order, then sends the reply with their ids.
     */
    private void send() {
        // While a send runs its subscription is kept, so further taps do nothing until it ends.
        if (sendSubscription != null) {
            return;
        }
        String message = contentView.getText().toString();
        // Each path is paired with its position, and concatMap waits for one upload to finish
        // before starting the next, so uploads run in order, one at a time. The pairs are
        // collected into one container and turned into a single id list, however many pictures
        // there are.
        Observable<ArrayList<Integer>> imageIds = Observable.just(images)
                .map(ForumReplyListFunc.create(this))
                .flatMap(paths -> Observable.range(0, ((ArrayList<String>) paths).size())
                        .concatMap(i -> ThreadApi.sendImage(((ArrayList<String>) paths).get(i), forumId)
                                .map(result -> new Pair<Integer, BaseResult>(i, result))))
                .map(ForumReplyPairFunc.getInstance())
                .collect(ForumReplyDefaultFunc.getInstance(), ForumReplyMapPutAction.getInstance())
                .map(ForumReplyMapFunc.getInstance());
        // Uploads and submit run on the io scheduler and the answer arrives on the main thread;
        // the start and terminate actions bracket the whole request.
        sendSubscription = imageIds
                .flatMap(ForumReplySubmitFunc.create(this, message, threadId, postId, forumId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(ForumReplyFirstAction.create(this))
                .doOnTerminate(ForumReplySecondAction.create(this))
                .subscribe(result -> onSent((BaseResult<ReplyResult>) result), error -> {
                    // After an error the subscription is cleared so that send can be tapped again.
                    sendSubscription = null;
                    ToastUtil.show(R.string.network_error);
                });
    }

    private void onSent(BaseResult<ReplyResult> result) {
        sendSubscription = null;
        // Only the success code closes the screen with RESULT_OK; otherwise the screen stays and
        // shows the server's message, or a generic one when there is none.
        if (result != null && result.code == BaseResult.SUCCESS_CODE) {
            Intent data = new Intent();
            data.putExtra("send_success", true);
            setResult(RESULT_OK, data);
            finish();
        } else {
            ToastUtil.show(result == null || TextUtils.isEmpty(result.msg)
                    ? getString(R.string.operation_error) : result.msg);
        }
    }

    /** The picked pictures' file paths, in their order. */
    static ArrayList<String> formatImageList(ForumReplyActivity activity, ArrayList picked) {
        ArrayList<String> paths = new ArrayList<>();
        for (Object image : picked) {
            paths.add(((PickImageResult) image).path);
        }
        return paths;
    }

    /** An upload's answer as (position, attachment id); a failed upload gives no id. */
    static Pair<Integer, Integer> convertImagePair(Pair pair) {
        // E.g. (2, result with aid "17") gives (2, 17); a null result, missing data or an empty
        // aid gives (2, null).
        BaseResult<BbsApiManager.SendImageResult> result = (BaseResult<BbsApiManager.SendImageResult>) pair.second;
        Integer aid = null;
        if (result != null && result.data != null && !TextUtils.isEmpty(result.data.aid)) {
            aid = Integer.valueOf(result.data.aid);
        }
        return new Pair<>((Integer) pair.first, aid);
    }

    /**
     * A TreeMap keeps the entries sorted by picture position, whatever order they are put in.
     */
    static TreeMap<Integer, Integer> createImageMap() {
        return new TreeMap<>();
    }

    static void putImagePair(TreeMap map, Pair pair) {
        // Pictures whose upload gave no id are left out, so positions 0..2 with 1 failing give
        // only the ids of 0 and 2, still in order.
        if (pair.second != null) {
            map.put(pair.first, pair.second);
        }
    }

    /** The attachment ids in the pictures' order. */
    static ArrayList<Integer> convertImageMap(TreeMap map) {
        ArrayList<Integer> ids = new ArrayList<>();
        for (Object entry : map.entrySet()) {
            ids.add((Integer) ((Map.Entry) entry).getValue());
        }
        return ids;
    }

    static Observable<BaseResult<ReplyResult>> submitWithImages(ForumReplyActivity activity, String message,
            String tid, String pid, String fid, ArrayList images) {
        // An essay reply takes precedence; a reply to a reply, with a non-empty pid, sends no
        // picture ids; only a reply to the thread itself sends them.
        if (activity.isEssay) {
            return ThreadApi.sendEssayReply(message, tid, "0", pid, fid, "0");
        }
        if (!TextUtils.isEmpty(pid)) {
            return (Observable) ThreadApi.newReply(tid, pid, activity.replyReplyId, activity.replyUserId,
                    LoginManager.getInstance().getUserId(), message);
        }
        return ThreadApi.sendReply(message, images, tid, "0", pid, fid, "0");
    }

    static void onSendStart(ForumReplyActivity activity) {
        // Disabling send while a request runs adds to the check on sendSubscription.
        activity.progressView.setVisibility(View.VISIBLE);
        activity.findViewById(R.id.reply_send).setEnabled(false);
    }

    static void onSendEnd(ForumReplyActivity activity) {
        // Runs when the request ends, whether it succeeded or failed.
        activity.progressView.setVisibility(View.GONE);
        activity.findViewById(R.id.reply_send).setEnabled(true);
    }

    /** Leaving without sending hands the draft back to the thread. */
    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        // RESULT_CANCELED still carries the text and the pictures, so the caller gets the draft
        // back.
        data.putExtra("edit_reply_content", contentView.getText().toString());
        data.putParcelableArrayListExtra("edit_reply_image", images);
        setResult(RESULT_CANCELED, data);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Stops a pending send so its callbacks don't run on a finished activity.
        if (sendSubscription != null) {
            sendSubscription.unsubscribe();
        }
        super.onDestroy();
    }
}
