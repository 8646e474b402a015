/*
 * Shows the thread's like button and count, and lets the user like the thread once. bind reads the
 * ThreadLike from detailInfo to pick the icon and label, then attaches the click handler.
 * likeThread checks the network, the login state and any earlier like before calling ThreadApi. On
 * success it updates the views, changes the shared ThreadLike object, broadcasts the new count and
 * asks ForumViewerActivity to update its own count. Context is cast to AccountActivity and, after
 * a successful like or code 439, to ForumViewerActivity.
 */
package com.xiaomi.bbs.activity.forum.row;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.AccountActivity;
import com.xiaomi.bbs.activity.ForumViewerActivity;
import com.xiaomi.bbs.activity.forum.ForumRowFactory;
import com.xiaomi.bbs.activity.forum.ForumViewItem;
import com.xiaomi.bbs.activity.forum.model.BbsThreadDetailInfo;
import com.xiaomi.bbs.activity.forum.model.LikeResultBean;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.ThreadApi;
import com.xiaomi.bbs.util.DensityUtil;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.util.Utils;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class ForumLikeButtonRow extends LinearLayout implements ForumViewItem{

    private ImageView likeButton;
    private TextView likeCount;
    /**
     * Used for the network check and for both activity casts.
     */
    Context context;

    public ForumLikeButtonRow(Context context) {
        this(context, null);
    }

    public ForumLikeButtonRow(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForumLikeButtonRow(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.forum_like_button_row, this);

        likeButton = (ImageView) findViewById(R.id.like_button);
        likeCount = (TextView) findViewById(R.id.like_count);
    }

    @Override
    public void initLayout(int index, ForumRowFactory.ForumRowWrap wrap) {
        // 30 dp converted to pixels above and below; no side padding.
        int dp30 = DensityUtil.dip2px(30);
        setPadding(0, dp30, 0, dp30);
    }

    @Override
    public void bind(ForumRowFactory.ForumRowWrap wrap) {
        // Returns before the click listener is set, so the views keep their earlier state.
        if(wrap == null || wrap.detailInfo == null || wrap.detailInfo.getThreadLike() == null)
            return;

        BbsThreadDetailInfo.ThreadLike like = wrap.detailInfo.getThreadLike();


        if(like != null) {
            if (like.isLike) {
                likeButton.setImageResource(R.drawable.forum_like);
            } else {
                likeButton.setImageResource(R.drawable.forum_unlike);
            }

            // A zero count shows a fixed label instead of a number. Otherwise like_string is
            // formatted with the count, for example with 5.
            if(like.likeCount == 0) {
                likeCount.setText("赞");
            } else {
                likeCount.setText(getResources().getString(R.string.like_string, like.likeCount));
            }
        }

        // The lambda captures this exact ThreadLike instance. Changes made in handleLikeResult are
        // seen by later taps, so a second tap takes the already-liked branch.
        likeButton.setOnClickListener(v -> likeThread(like, wrap));
    }

    void likeThread(final BbsThreadDetailInfo.ThreadLike like, final ForumRowFactory.ForumRowWrap wrap) {
        if (Utils.Network.isNetWorkConnected(context)) {
            if (((AccountActivity) context).checkLogin()) {
                // An earlier like only shows a toast and sends no request.
                if (like.isLike) {
                    ToastUtil.show("您已赞过~");
                } else {
                    // Results are delivered on the main thread because handleLikeResult updates
                    // the icon and the text.
                    ThreadApi.likeThread(wrap.detailInfo.getThreadId()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber() {
                        @Override
                        public void onNext(Object object) {
                            handleLikeResult((BaseResult) object);
                        }

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            // Network or parsing failures show the generic operation_error toast
                            // after logging.
                            ToastUtil.show(R.string.operation_error);
                        }

                        public void handleLikeResult(BaseResult result) {
                            // A success code with LikeResultBean data updates everything. A
                            // success code with other data toasts result.msg. Code 439 reloads and
                            // toasts. Any other code shows nothing.
                            if (result.code == BaseResult.SUCCESS_CODE) {
                                if (result.data instanceof LikeResultBean) {
                                    ToastUtil.show(R.string.like_successed);
                                    LikeResultBean data = (LikeResultBean) result.data;
                                    likeButton.setImageResource(R.drawable.forum_like);
                                    likeCount.setVisibility(View.VISIBLE);
                                    // The shown count comes from the server's LikeResultBean. The
                                    // local model count is separately incremented by one, and that
                                    // local value is what gets broadcast.
                                    likeCount.setText(getResources()
                                            .getString(R.string.like_string, data.getLikeCount()));
                                    like.isLike = true;
                                    like.likeCount++;
                                    Utils.Thread.broadcastLikeAction(context, wrap.detailInfo.getThreadId(), like.likeCount,
                                            like.isLike);
                                    ((ForumViewerActivity) context).updateLikeCount(wrap.detailInfo);
                                } else {
                                    ToastUtil.show(result.msg);
                                }
                            } else if (result.code == 439) {
                                // reload the thread data and show the server message
                                ((ForumViewerActivity) context).loadData(false);
                                ToastUtil.show(result.msg);
                            }
                        }
                    });
                }
            }
        } else {
            ToastUtil.show(R.string.network_error);
        }
    }
}
